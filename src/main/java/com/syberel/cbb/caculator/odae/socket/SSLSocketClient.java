/*
 * Opens a TLS client connection to a configured host and port, using a PKCS12 key store and a JKS
 * trust store from one directory, and writes byte arrays over it. init stores the target and calls
 * initForODAE, which builds the SSL context, connects, limits the socket to TLSv1.2 and four ECDHE
 * GCM suites, and wraps its streams. reconnect closes and repeats init with the stored values. The
 * available flag is set only after a full setup and is cleared by close or a failed write, so
 * callers check isAvailable before sending.
 */
package com.syberel.cbb.caculator.odae.socket;

import com.huawei.bsp.as.util.IOUtil;
import com.syberel.cbb.caculator.odae.socket.util.ConstValue;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SSLSocketClient {

    private static final Logger LOGGER = LoggerFactory.getLogger(SSLSocketClient.class);

    /**
     * Passed to setEnabledCipherSuites, this replaces the default list, so the handshake fails
     * unless the server accepts one of these four.
     */
    private static final String[] SSL_CIPHER_SUITES = {
        "TLS_ECDHE_RSA_WITH_AES_256_GCM_SHA384",
        "TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256",
        "TLS_ECDHE_ECDSA_WITH_AES_256_GCM_SHA384",
        "TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256" };

    /**
     * Read timeout in milliseconds (120000 ms = 120 s), applied to the socket; a read on inStream
     * blocking longer throws SocketTimeoutException.
     */
    private static final int SOCKET_TIMEOUT = 120000;

    private final String[] sSLProtocols = {"TLSv1.2"};
    /**
     * Kept with the port and certificate path so reconnect can rebuild the same connection.
     */
    private String odaeFloatIp = "";
    private String sslCertPath = "";

    private int odaeDataPort = ConstValue.ODAE_DATA_PORT_DEFAULT;
    private SSLSocket client;
    private DataOutputStream out;
    private DataInputStream inStream;

    private boolean available = false;

    public SSLSocketClient() {

    }

    /**
     * init ssl socket, reconnect using this interface.
     *
     * @param host - odae float ip
     * @param port - odae data port
     * @param path - ssl config file path
     * @return true if the socket was initialized successfully, otherwise false
     */
    public boolean init(String host, int port, String path) {
        // Saved before connecting, so reconnect retries the same target even when this attempt
        // fails.
        odaeFloatIp = host;
        odaeDataPort = port;
        sslCertPath = path;

        return initForODAE();
    }

    private boolean initForODAE() {
        LOGGER.warn("SSLSocketClient is initializing... for ODAE ");
        //read manifest.json, for certs

        String serverCertPath = sslCertPath + File.separator + "server.p12";
        String trustCertPath = sslCertPath + File.separator + "trust.jks";

        // A path containing "./" also matches "../" segments; false is returned before any file is
        // opened or any field besides the three targets changes.
        if (serverCertPath.contains("./") || trustCertPath.contains("./")) {
            return false;
        }

        boolean initialized = false;
        // Both stores are opened first and closed by try-with-resources; a missing file throws
        // IOException, which leads to close below.
        try (InputStream serverCert = Files.newInputStream(Paths.get(serverCertPath));
        InputStream serverTrustCert = Files.newInputStream(Paths.get(trustCertPath))) {

            String manifestJsonPath = sslCertPath + File.separator + "manifest.json";
            // This one password unlocks the PKCS12 store and also recovers its private keys at the
            // KeyManagerFactory step.
            String serverKeyStore = ManiFestConfigData.getServerKey(manifestJsonPath);

            // A null or empty password returns false without calling close, so any earlier stream
            // fields are left as they were.
            if (StringUtils.isEmpty(serverKeyStore)) {
                return initialized;
            }
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            keyStore.load(serverCert, serverKeyStore.toCharArray());
            KeyStore trustKeyStone = KeyStore.getInstance("JKS");
            // A null password loads the trust store's certificates without checking its integrity.
            trustKeyStone.load(serverTrustCert, null);
            KeyManagerFactory keyCertManage = KeyManagerFactory.getInstance("SunX509");
            keyCertManage.init(keyStore, serverKeyStore.toCharArray());

            TrustManagerFactory trustCertManage = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustCertManage.init(trustKeyStone);

            SSLContext sslContext = SSLContext.getInstance("SSL");
            sslContext.init(
                keyCertManage.getKeyManagers(),
                trustCertManage.getTrustManagers(),
                null);
            // Connects at once, but the TLS handshake runs on first I/O, so a handshake failure
            // appears as an IOException from the first write in sendBinaryData.
            Socket socket = sslContext.getSocketFactory().createSocket(odaeFloatIp, odaeDataPort);
            if (socket instanceof SSLSocket) {
                this.client = (SSLSocket) socket;
            }

            // Set before any I/O so the pending handshake uses only these suites and TLSv1.2.
            this.client.setEnabledCipherSuites(SSL_CIPHER_SUITES);
            this.client.setEnabledProtocols(sSLProtocols);
            this.client.setSoTimeout(SOCKET_TIMEOUT);
            this.client.setKeepAlive(true);
            this.out = new DataOutputStream(this.client.getOutputStream());
            this.inStream = new DataInputStream(this.client.getInputStream());

            initialized = true;
            available = true;
            LOGGER.warn("SSLSocketClient initialization finished!! SUCCESS! the port is {}", this.odaeDataPort);
        } catch (CertificateException | UnrecoverableKeyException | NoSuchAlgorithmException | KeyStoreException
            | IOException | KeyManagementException e) {
            if (LOGGER.isWarnEnabled()) {
                LOGGER.warn("Exception in SSLSocketClient initializing....SSLSocketClient initialization FAILED!!");
            }
            // Releases whatever was opened before the failure and clears available.
            close();
        }
        return initialized;
    }

    /**
     * reconnect socket.
     *
     * @return true if reconnect successfully. otherwise false.
     */
    public boolean reconnect() {
        // The old socket is released before init replaces the client and stream fields.
        close();
        LOGGER.warn("SSLSocketClient reconnecting, the port is {}", this.odaeDataPort);
        return init(odaeFloatIp, odaeDataPort, sslCertPath);
    }

    /**
     * This API sends binary data over socket.
     *
     * @param listdata list of byte array
     * @return True if successfully sent false otherwise
     */
    public boolean sendBinaryData(List<byte[]> listdata) {
        // This is true once any array has been written, and false again if a later write throws.
        // It is false when every array is empty or out is null. A null list or null element throws
        // NullPointerException, which is not caught here.
        boolean sendSucces = false;
        int dataLen;
        try {

            for (byte[] data : listdata) {
                dataLen = data.length;

                // Empty arrays are skipped; a null out means no init reached the stream setup, so
                // nothing is written and the result stays false.
                if (0 == dataLen || null == this.out) {
                    continue;
                }
                out.write(data);
                // Flushing each array pushes its bytes to the socket before it counts as sent.
                out.flush();

                sendSucces = true;
                LOGGER.info("******* sendbinarydata Sent data bytes size:{}", dataLen);
            }
        } catch (IOException e) {
            LOGGER.error("Exception in SSL Socket connect to odae");
            sendSucces = false;
            // With available false, the next caller's isAvailable check triggers a reconnect.
            available = false;
            close();
        }
        return sendSucces;
    }

    /**
     * close socket.
     */
    public void close() {
        // The fields are not set to null, so a later write on the closed output stream throws
        // IOException, which sendBinaryData catches.
        this.available = false;
        IOUtil.closeIgnoringException(this.inStream);
        IOUtil.closeIgnoringException(this.out);
        IOUtil.closeIgnoringException(this.client);
    }

    public boolean isAvailable() {
        return this.available;
    }
}
