/*
 * Starts the module against a temporary copy of src/main/app whose socket settings use json
 * transfer instead of avro, with a subscription list naming only resource type 3030. It then
 * checks that a processed TWAMP result is still posted once and that sending binary data reports
 * failure. Both tests share the copy and the fixture, which start() sets up once.
 */
package com.syberel.cbb.caculator.active;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.syberel.cbb.caculator.DataProcessor;
import com.syberel.cbb.caculator.StandInFixture;
import com.syberel.cbb.caculator.odae.socket.SocketClientManager;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;

import org.apache.commons.io.FileUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Export from a copy of the app root with TRANSFER_FORMAT=json, and a data subscription
 * list without one for resource type 3020.
 */
public class ExportSettingsTest {
    /**
     * Temporary copy of src/main/app, removed in stop().
     */
    private static Path appRoot;

    private static StandInFixture fixture;

    @BeforeClass
    public static void start() throws Exception {
        appRoot = Files.createTempDirectory("app");
        FileUtils.copyDirectory(new File("src/main/app"), appRoot.toFile());
        File settings = new File(appRoot.toFile(), "module/config/odaeSocket.properties");
        // String.replace leaves the file unchanged unless the copied properties file holds the
        // exact text TRANSFER_FORMAT=avro.
        FileUtils.writeStringToFile(settings, FileUtils.readFileToString(settings, StandardCharsets.UTF_8)
            .replace("TRANSFER_FORMAT=avro", "TRANSFER_FORMAT=json"), StandardCharsets.UTF_8);
        // Set before the fixture starts, so anything reading app.root while the module starts sees
        // the edited copy.
        System.setProperty("app.root", appRoot.toString());
        fixture = new StandInFixture();
        // This path answers with one subscription that filters on resource type 3030 only, so none
        // covers 3020.
        fixture.write("/rest/unicollectdataservice/v1/data-subscription",
            "[{\"destination\": {\"ip\": \"127.0.0.1\", \"port\": 27453}, \"dataFilters\": [{\"resourceType\": \"3030\"}]}]");
        fixture.start();
    }

    @AfterClass
    public static void stop() throws IOException {
        fixture.close();
        FileUtils.deleteDirectory(appRoot.toFile());
    }

    @Test
    public void withoutA3020SubscriptionTheModuleStartsAndResultsAreStillPosted() throws Exception {
        fixture.context.getBean("nqaGateWayProcessor", DataProcessor.class).process(StandInFixture.twamp(1001, 1500));

        // Exactly one POST must reach the demo results path even though no subscription covers
        // 3020.
        assertEquals(1, fixture.posts("/rest/demo/v1/twamp-results").size());
    }

    @Test
    public void binarySendWithoutTheAvroClientIsReportedAsFailed() {
        // With json transfer configured, sending a single one-byte array through the shared
        // SocketClientManager must return false.
        assertFalse(SocketClientManager.getInstance().sendBinaryData(Collections.singletonList(new byte[] {1})));
    }
}
