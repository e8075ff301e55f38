package com.syberel.cbb.caculator.odae.socket;

import com.huawei.bsp.deploy.util.DefaultEnvUtil;
import com.huawei.sqm.common.EnumTestType;
import com.huawei.sqm.common.IPAddress;
import com.syberel.cbb.caculator.odae.socket.util.ConstValue;
import com.syberel.cbb.caculator.odae.socket.util.FileReadUtil;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A lazily created single instance. TRANSFER_FORMAT decides whether it opens one socket per test
 * type (json) or one global socket (avro).
 */
public final class SocketClientManager {

    private static final Logger LOGGER = LoggerFactory.getLogger(SocketClientManager.class);

    /**
     * Serializes sends, so concurrent callers neither interleave writes on the shared client nor
     * reconnect it at the same time.
     */
    private static final Object LOCK = new Object();

    private static SocketClientManager singleton = null;
    private static final String ODAE_PROPERTY_FILE_PATH = DefaultEnvUtil.getAppRoot()
        + File.separator + "module" + File.separator + "config"
        + File.separator + "odaeSocket.properties";

    private static Map<EnumTestType, SSLSocketClient> resTypeSSLSocketClientMap = new HashMap<>();

    private String dataTransferFormat = "";
    private final Map<EnumTestType, Integer> restypePortMap = new HashMap<>();

    private final boolean bSocketClientMapInitialized;
    private String odaeFloatIp = "";
    private String configOdaeIp = "";
    private int avroSocket;

    private String sslCertPath = "";
    private SSLSocketClient globalSocketClient;

    /**
     * The constructor reads the configuration and then opens the connections. A failed connection
     * is not retried here; isSocketManagerInitDone reports the outcome.
     */
    private SocketClientManager() {
        LOGGER.warn("begin to load socket config properties file ");
        this.initConfig();
        bSocketClientMapInitialized = initSSLSocketClientMap();
    }

    private static Map<EnumTestType, SSLSocketClient> getResTypeSSLSocketClientMap() {
        return resTypeSSLSocketClientMap;
    }

    public static SocketClientManager getInstance() {
        // The instance is built while the class lock is held, so every other caller waits until
        // all connection attempts have finished.
        synchronized (SocketClientManager.class) {
            if (null == SocketClientManager.singleton) {
                SocketClientManager.resTypeSSLSocketClientMap = SocketClientManager.getResTypeSSLSocketClientMap();
                SocketClientManager.singleton = new SocketClientManager();
            }
        }
        return SocketClientManager.singleton;
    }

    public boolean isSocketManagerInitDone() {
        return this.bSocketClientMapInitialized;
    }

    /**
     * init config when new singletone instance created.
     */
    private void initConfig() {
        loadProperties();

        // Only an IPv4 address in this variable is used. A missing or non-IPv4 value falls back to
        // ODAE_FLOAT_IP, whose default is 127.0.0.1.
        String floatIp = System.getenv("lvs-virtual-ip");

        if (null == floatIp || !IPAddress.isIPv4Address(floatIp)) {
            floatIp = configOdaeIp;
            LOGGER.error("ODAE_FLOAT_IP is null from env variable, reading from config file value");
        } else {
            LOGGER.warn("lvs-virtual-ip or ODAE Float Ip = {}", floatIp);
        }
        odaeFloatIp = floatIp;
    }

    /**
     * initialize according to TRANSFER_FORMAT, equal to avro or json.
     *
     * @return true when successfully initialized sockets
     */
    private boolean initSSLSocketClientMap() {
        boolean bResult = false;
        // The match ignores case. Any other value opens no socket and leaves initialization false.
        if ("json".equalsIgnoreCase(dataTransferFormat)) {
            bResult = intResTypeWiseSSLSockets();
        } else if ("avro".equalsIgnoreCase(dataTransferFormat)) {
            bResult = intGlobalSSLSocketClient();
        }
        return bResult;
    }

    /**
     * init map<resTypeID,socket>. creates socket and add to the map. if socket init fails, the
     * uninitialized socket client is still placed in the map.
     *
     * @return true if at least one socket successfully created. otherwise false.
     */
    private boolean intResTypeWiseSSLSockets() {
        EnumTestType restypeId;
        int port;

        setResTypeSSLSocketClientMap(SocketClientManager.getResTypeSSLSocketClientMap());
        if (restypePortMap.isEmpty()) {
            LOGGER.error("restypePortMap is empty, can not init socket clients");
            return false;
        }

        boolean bResult = false;
        // Each test type gets its own client. With default settings all three use port 27452,
        // giving three connections to the same port.
        for (Map.Entry<EnumTestType, Integer> entry : restypePortMap.entrySet()) {
            restypeId = entry.getKey();
            port = entry.getValue();
            SSLSocketClient sockClient = new SSLSocketClient();

            boolean bInit = sockClient.init(odaeFloatIp, port, sslCertPath);
            // even if socket is not initialized successfully, put it into map.
            resTypeSSLSocketClientMap.put(restypeId, sockClient);
            if (bInit) {
                bResult = true;
            }
        }
        return bResult;
    }

    /**
     * when used avro format, the global socket client is init.
     *
     * @return true if the global socket client was initialized successfully, otherwise false.
     */
    private boolean intGlobalSSLSocketClient() {
        boolean bResult = false;

        //creating socket client.
        globalSocketClient = new SSLSocketClient();
        // Avro mode uses ODAE_DATA_PORT instead of the per-type ports.
        bResult = globalSocketClient.init(odaeFloatIp, avroSocket, sslCertPath);
        return bResult;
    }

    /**
     * send packed odae data bytes to odae first reconnect failed socket client, then send to odae.
     *
     * @param bytes - the packed odae data
     * @return true if sent success, otherwise false.
     */
    public boolean sendBinaryData(List<byte[]> bytes) {
        boolean bResult = false;

        synchronized (LOCK) {
            // Only the avro global client is used here. In json mode it stays null and the else
            // branch runs.
            if (null != globalSocketClient) {
                boolean bAvailable = globalSocketClient.isAvailable();
                if (!bAvailable) {
                    LOGGER.warn("SocketClientManager's globalSocketClient(AVRO) RECONNECTING");
                    bAvailable = globalSocketClient.reconnect();
                }
                if (bAvailable) {
                    bResult = globalSocketClient.sendBinaryData(bytes);
                    // There is one retry after reconnecting. The whole list is sent again, so
                    // arrays written before the failure can arrive twice.
                    if (!bResult) {
                        LOGGER.warn("SocketClientManager's sockClient RECONNECTING for sendfailed");
                        globalSocketClient.reconnect();
                        bResult = globalSocketClient.sendBinaryData(bytes);
                    }
                }
            } else {
                LOGGER.error("sendBinaryData: sockClient is null or not available for resType Id");
                // No bytes are written, so the send has failed.
                bResult = false;
            }
        }

        return bResult;
    }

    /**
     * read props file of odaeSocket.properties. it has all parameters for odae init for now.
     */
    private void loadProperties() {

        LOGGER.warn("the path is {}", ODAE_PROPERTY_FILE_PATH);

        FileReadUtil proFile = new FileReadUtil(ODAE_PROPERTY_FILE_PATH);
        configOdaeIp = proFile.getCfgValue(ConstValue.ODAE_FLOAT_IP, "127.0.0.1");
        avroSocket = proFile.getCfgValue(ConstValue.ODAE_DATA_PORT, ConstValue.ODAE_DATA_PORT_DEFAULT);
        sslCertPath = proFile.getCfgValue(ConstValue.SSL_CERT_PATH, ConstValue.SSL_CERT_PATH_DEFAULT);
        dataTransferFormat = proFile.getCfgValue(ConstValue.TRANSFER_FORMAT, ConstValue.TRANSFER_FORMAT_DEFAULT);
        // These per-type ports are used only in json mode, and each one defaults to 27452.
        int twampSocket = proFile.getCfgValue(ConstValue.ODAE_TWAMP_DATA_PORT, ConstValue.ODAE_DATA_PORT_DEFAULT);
        restypePortMap.put(EnumTestType.TWAMP, twampSocket);
        int icmpSocket = proFile.getCfgValue(ConstValue.ODAE_ICMP_DATA_PORT, ConstValue.ODAE_DATA_PORT_DEFAULT);
        restypePortMap.put(EnumTestType.ICMPJITTER, icmpSocket);
        int traceSocket = proFile.getCfgValue(ConstValue.ODAE_TRACE_DATA_PORT, ConstValue.ODAE_DATA_PORT_DEFAULT);
        restypePortMap.put(EnumTestType.ICMPTRACE, traceSocket);
    }

    public static void setResTypeSSLSocketClientMap(Map<EnumTestType, SSLSocketClient> resTypeSSLSocketClientMap) {
        SocketClientManager.resTypeSSLSocketClientMap = resTypeSSLSocketClientMap;
    }
}
