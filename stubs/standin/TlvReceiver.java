/* Stand-in for the platform's TLS collector: accepts TLV packets (Avro head, Avro schema or data body) and prints them. */
package standin;

import org.apache.avro.Schema;
import org.apache.avro.generic.GenericDatumReader;
import org.apache.avro.generic.GenericRecord;
import org.apache.avro.io.BinaryDecoder;
import org.apache.avro.io.DecoderFactory;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.TrustManagerFactory;
import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TlvReceiver implements Closeable {

    static final Schema HEADER_SCHEMA = new Schema.Parser().parse(
            "{\"namespace\":\"nce.collect\",\"type\":\"record\",\"name\":\"AVROHeader\",\"fields\":["
                    + "{\"name\":\"dataType\",\"type\":\"string\"},"
                    + "{\"name\":\"operation\",\"type\":\"int\"},"
                    + "{\"name\":\"option\",\"type\":\"string\"}]}");

    /** One decoded packet. */
    public static class Packet {
        public final String dataType;
        public final int operation;
        /** The schema text for operation 1, else null. */
        public final String schemaJson;
        /** The records for operation 2, else empty. */
        public final List<GenericRecord> records;

        public Packet(String dataType, int operation, String schemaJson, List<GenericRecord> records) {
            this.dataType = dataType;
            this.operation = operation;
            this.schemaJson = schemaJson;
            this.records = records;
        }
    }

    public final List<String> lines = Collections.synchronizedList(new ArrayList<String>());
    public final List<Packet> packets = Collections.synchronizedList(new ArrayList<Packet>());

    private final int port;
    private final SSLServerSocket server;
    private final Set<Socket> connections = Collections.synchronizedSet(new HashSet<Socket>());
    private volatile boolean closed;

    public TlvReceiver(int port, String certDir, char[] password) throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(certDir + "/server.p12")) {
            keys.load(in, password);
        }
        KeyStore trust = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(certDir + "/trust.jks")) {
            trust.load(in, null);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(trust);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);

        server = (SSLServerSocket) context.getServerSocketFactory().createServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress("127.0.0.1", port));
        server.setNeedClientAuth(false);
        this.port = server.getLocalPort();
        Thread acceptor = new Thread(this::acceptLoop, "tlv-accept-" + this.port);
        acceptor.setDaemon(true);
        acceptor.start();
    }

    private void acceptLoop() {
        while (!closed) {
            try {
                final Socket socket = server.accept();
                connections.add(socket);
                Thread reader = new Thread(() -> readLoop(socket), "tlv-read-" + port);
                reader.setDaemon(true);
                reader.start();
            } catch (IOException e) {
                if (!closed) {
                    System.out.println(port + " accept failed: " + e);
                }
            }
        }
    }

    private void readLoop(Socket socket) {
        Map<String, Schema> schemas = new HashMap<>();
        try {
            DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
            Packet packet;
            while ((packet = readPacket(in, schemas)) != null) {
                packets.add(packet);
                if (packet.operation == 1) {
                    int fields = schemas.get(packet.dataType).getFields().size();
                    print(port + " schema " + packet.dataType + " " + fields + " fields");
                }
                for (GenericRecord record : packet.records) {
                    print(port + " " + packet.dataType + " " + record);
                }
            }
        } catch (IOException | RuntimeException e) {
            if (!closed) {
                System.out.println(port + " connection ended: " + e);
            }
        } finally {
            connections.remove(socket);
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    private void print(String line) {
        System.out.println(line);
        lines.add(line);
    }

    /**
     * Reads one packet; returns null at a clean end of stream before a packet starts.
     * A schema packet (operation 1) puts its parsed schema into {@code schemas}; a data packet
     * (operation 2) is decoded with the schema last put there for its dataType.
     */
    public static Packet readPacket(DataInputStream in, Map<String, Schema> schemas) throws IOException {
        int protocol = in.read();
        if (protocol < 0) {
            return null;
        }
        in.readUnsignedByte(); // version
        byte[] head = new byte[in.readUnsignedShort()];
        in.readFully(head);
        byte[] body = new byte[in.readInt()];
        in.readFully(body);

        GenericRecord header = new GenericDatumReader<GenericRecord>(HEADER_SCHEMA)
                .read(null, DecoderFactory.get().binaryDecoder(head, null));
        String dataType = header.get("dataType").toString();
        int operation = (Integer) header.get("operation");

        if (operation == 1) {
            String json = new String(body, StandardCharsets.UTF_8);
            schemas.put(dataType, new Schema.Parser().parse(json));
            return new Packet(dataType, operation, json, Collections.<GenericRecord>emptyList());
        }
        List<GenericRecord> records = new ArrayList<>();
        if (operation == 2) {
            Schema schema = schemas.get(dataType);
            if (schema == null) {
                throw new IOException("data for " + dataType + " before its schema");
            }
            GenericDatumReader<GenericRecord> reader = new GenericDatumReader<>(schema);
            BinaryDecoder decoder = DecoderFactory.get().binaryDecoder(body, null);
            while (!decoder.isEnd()) {
                records.add(reader.read(null, decoder));
            }
        }
        return new Packet(dataType, operation, null, records);
    }

    @Override
    public void close() {
        closed = true;
        try {
            server.close();
        } catch (IOException ignored) {
        }
        List<Socket> open;
        synchronized (connections) {
            open = new ArrayList<>(connections);
        }
        for (Socket socket : open) {
            try {
                socket.setSoLinger(true, 0);
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }
}
