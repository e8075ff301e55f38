package com.syberel.cbb.caculator;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.huawei.sqm.network.result.TwampTestResult;
import com.syberel.cbb.caculator.odae.socket.ManiFestConfigData;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.apache.commons.io.FileUtils;
import org.springframework.context.support.ClassPathXmlApplicationContext;

import host.ExampleHost;
import standin.RestStandIn;
import standin.TlvReceiver;

/**
 * The stand-ins in-process: the REST stand-in on a copy of stubs/platform (tests may add files),
 * the receivers on the ODAE port of odaeSocket.properties and on the data subscription's port.
 * start() then loads the module's context as the host does.
 */
public final class StandInFixture implements Closeable {
    public static final int ODAE_PORT = 27452;

    public static final int SUPER_AP_PORT = 27453;

    /**
     * Poll interval of waitUntil.
     */
    private static final long POLL_MILLIS = 100;

    private static final ObjectMapper MAPPER = new ObjectMapper();

    public final Path folder;

    public final RestStandIn rest;

    /**
     * Not final, so a test can close this receiver and put a new one on the same port.
     */
    public TlvReceiver odae;

    public final TlvReceiver superAp;

    public ClassPathXmlApplicationContext context;

    public StandInFixture() throws Exception {
        folder = Files.createTempDirectory("platform");
        FileUtils.copyDirectory(new File("stubs/platform"), folder.toFile());
        rest = new RestStandIn(folder, 0);
        System.setProperty("rest.url", "http://127.0.0.1:" + rest.getPort());
        odae = receiver(ODAE_PORT);
        superAp = receiver(SUPER_AP_PORT);
    }

    public static TlvReceiver receiver(int port) throws Exception {
        // Certificates, and the manifest that holds the server key, come from etc/ssl/internal
        // under the oss.root system property, the same directory the client in ExportJobTest
        // reads.
        String certDir = System.getProperty("oss.root") + "/etc/ssl/internal";
        return new TlvReceiver(port, certDir, ManiFestConfigData.getServerKey(certDir + "/manifest.json").toCharArray());
    }

    public ClassPathXmlApplicationContext start() {
        context = new ClassPathXmlApplicationContext("spring/caculator.xml");
        return context;
    }

    /**
     * Writes the answer to a request path, e.g. "/alarm/uncleared".
     */
    public void write(String path, String json) throws IOException {
        // A path such as "/alarm/uncleared" becomes alarm/uncleared.json under the folder, and
        // FileUtils creates any missing directories.
        File file = new File(folder.toFile(), path + ".json");
        FileUtils.writeStringToFile(file, json, StandardCharsets.UTF_8);
    }

    /**
     * The bodies posted so far to the path.
     */
    public List<String> posts(String path) {
        List<String> bodies = new ArrayList<>();
        synchronized (rest.posts) {
            for (String line : rest.posts) {
                // The prefix ends in a space, so "/alarm/notify" does not also match a longer path
                // that starts with it. The rest of the line is the body.
                if (line.startsWith("POST " + path + " ")) {
                    bodies.add(line.substring(("POST " + path + " ").length()));
                }
            }
        }
        return bodies;
    }

    /**
     * The alarm notifications so far whose object instance holds the text, e.g. "TestId=1001,".
     */
    public List<JsonNode> alarms(String objectInstancePart) throws IOException {
        List<JsonNode> alarms = new ArrayList<>();
        for (String body : posts("/alarm/notify")) {
            JsonNode alarm = MAPPER.readTree(body);
            // Plain substring match, so a part such as "TestId=1001," needs its trailing comma to
            // keep test 10010 from matching too.
            if (alarm.get("objectInstance").asText().contains(objectInstancePart)) {
                alarms.add(alarm);
            }
        }
        return alarms;
    }

    /**
     * The first result of the demo batch twamp.json, with the test id and delay given.
     */
    public static List<Object> twamp(long testId, long delay) throws Exception {
        TwampTestResult result = (TwampTestResult) ExampleHost.readBatch(new File("example/batches/twamp.json")).get(0);
        result.setTestId(testId);
        result.setDelay(delay);
        // Returned as a mutable list, because the gateway may remove results from the list it is
        // handed.
        return new ArrayList<>(Collections.singletonList(result));
    }

    public static void waitUntil(long timeoutMillis, BooleanSupplier condition) throws InterruptedException {
        // The condition is checked before the deadline, so one that is already true returns at
        // once. A failing wait can run past the timeout by up to one 100 ms poll.
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met within " + timeoutMillis + " ms");
            }
            Thread.sleep(POLL_MILLIS);
        }
    }

    @Override
    public void close() throws IOException {
        // context is null when start() was never called.
        if (context != null) {
            context.close();
        }
        rest.close();
        odae.close();
        superAp.close();
        FileUtils.deleteDirectory(folder.toFile());
    }
}
