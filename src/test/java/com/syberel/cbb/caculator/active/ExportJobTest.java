package com.syberel.cbb.caculator.active;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.huawei.sqm.common.EnumTestType;
import com.huawei.sqm.network.result.TraceTestResult;
import com.huawei.sqm.network.result.TwampTestResult;
import com.syberel.cbb.caculator.DataProcessor;
import com.syberel.cbb.caculator.StandInFixture;
import com.syberel.cbb.caculator.odae.socket.CipherUtil;
import com.syberel.cbb.caculator.odae.socket.SSLSocketClient;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.avro.generic.GenericRecord;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import host.ExampleHost;
import standin.TlvReceiver;

/**
 * Forwarding and export through the module's context, on the demo batches.
 */
public class ExportJobTest {
    /**
     * Data type of TWAMP records; its spec 3020 also prefixes their field names.
     */
    private static final String TWAMP_DATA = "networkinsight_0_metric_3020";

    private static StandInFixture fixture;

    private static DataProcessor gateway;

    @BeforeClass
    public static void start() throws Exception {
        fixture = new StandInFixture();
        gateway = fixture.start().getBean("nqaGateWayProcessor", DataProcessor.class);
    }

    @AfterClass
    public static void stop() throws IOException {
        fixture.close();
    }

    @Before
    public void clear() {
        // Only the lists are cleared; the context and its state stay as earlier tests left them.
        fixture.rest.posts.clear();
        fixture.odae.packets.clear();
        fixture.superAp.packets.clear();
    }

    @Test
    public void periodicTwampBatchIsPostedAndExportedToBothReceivers() throws Exception {
        gateway.process(batch("twamp"));

        // Both results of the batch are posted, one body each, wrapped in a result object.
        List<String> posts = fixture.posts("/rest/demo/v1/twamp-results");
        assertEquals(2, posts.size());
        assertTrue(posts.get(0), posts.get(0).startsWith("{\"result\":{\"testType\":\"TWAMP\",\"testId\":1001,"));
        assertTrue(posts.get(1), posts.get(1).contains("\"delay\":1700,\"jitter\":350,"));
        // Each receiver gets the same two records and one operation-1 packet for the type.
        for (TlvReceiver receiver : Arrays.asList(fixture.odae, fixture.superAp)) {
            List<GenericRecord> records = records(receiver, TWAMP_DATA, 2);
            assertEquals(1, schemas(receiver, TWAMP_DATA));
            assertEquals("1001", records.get(0).get("res_ins_id").toString());
            // Field i10002 holds the delay: 1500 in the first result and 1700 in the second, which
            // the post shows as "delay":1700. Field i10003 holds that result's jitter of 350.
            assertEquals(1500.0, records.get(0).get("r3020_i10002"));
            assertEquals(1700.0, records.get(1).get("r3020_i10002"));
            assertEquals(350.0, records.get(1).get("r3020_i10003"));
            assertEquals(2500.0, records.get(1).get("r3020_i10008"));
        }
    }

    @Test
    public void onDemandResultsArePostedThenLeftOutOfExportAndNextProcessors() throws Exception {
        List<Object> results = batch("twamp-ondemand");
        Object periodic = batch("twamp").get(0);
        // A periodic result added after the on-demand one.
        results.add(periodic);

        gateway.process(results);

        assertEquals(1, fixture.posts("/rest/demo/v1/ondemand-results").size());
        assertTrue(fixture.posts("/rest/demo/v1/ondemand-results").get(0).contains("\"testId\":1002,"));
        // the next processors are handed this same list
        assertEquals(1, results.size());
        // The on-demand result was removed from this very list, leaving only the periodic object,
        // and only that object is exported.
        assertSame(periodic, results.get(0));
        List<GenericRecord> records = records(fixture.odae, TWAMP_DATA, 1);
        assertEquals(1, records.size());
        assertEquals("1001", records.get(0).get("res_ins_id").toString());
    }

    @Test
    public void icmpTraceAndTraceHopBatchesArriveWithTheirSpecAndIndicatorIds() throws Exception {
        gateway.process(batch("icmp"));
        GenericRecord icmp = records(fixture.odae, "networkinsight_0_metric_3030", 1).get(0);
        assertEquals("2001", icmp.get("res_ins_id").toString());
        assertEquals(25000.0, icmp.get("r3030_i10001"));
        assertEquals(800.0, icmp.get("r3030_i10002"));
        assertEquals(26000.0, icmp.get("r3030_i10007"));
        assertEquals(24000.0, icmp.get("r3030_i10011"));
        assertEquals(700.0, icmp.get("r3030_i10019"));
        assertEquals(1.0, icmp.get("r3030_i10032"));

        gateway.process(batch("trace"));
        GenericRecord trace = records(fixture.odae, "networkinsight_0_metric_3101", 1).get(0);
        assertEquals("3001", trace.get("res_ins_id").toString());
        assertEquals(1765958400.0, trace.get("r3101_i10001"));
        // 10.0.0.9 as a number
        assertEquals(167772169.0, trace.get("r3101_i10006"));
        assertEquals(1.0, trace.get("r3101_i10010"));
        assertEquals(3.0, trace.get("r3101_i10013"));
        assertEquals(1765958460.0, trace.get("r3101_i10016"));

        gateway.process(batch("trace-hop"));
        GenericRecord hop = records(fixture.odae, "networkinsight_0_metric_3102", 1).get(0);
        assertEquals(167772165.0, hop.get("r3102_i10006"));
        assertEquals(2.0, hop.get("r3102_i10008"));
        assertEquals(850.0, hop.get("r3102_i10010"));
        assertEquals(900.0, hop.get("r3102_i10014"));
        assertEquals(800.0, hop.get("r3102_i10015"));
        assertEquals(7.0, hop.get("r3102_i10018"));
    }

    @Test
    public void traceResultWithoutAddressOrMessageTypeKeepsLaterValuesInPlace() throws Exception {
        List<Object> results = batch("trace");
        ((TraceTestResult) results.get(0)).setAddressType(null);
        ((TraceTestResult) results.get(0)).setMsgType(null);

        gateway.process(results);

        GenericRecord trace = records(fixture.odae, "networkinsight_0_metric_3101", 1).get(0);
        // With address type and message type null, their slots hold NaN. i10013 and i10016 still
        // hold the values of the full trace record, so the fields after those slots are not
        // shifted.
        assertEquals(Double.NaN, trace.get("r3101_i10007"));
        assertEquals(Double.NaN, trace.get("r3101_i10010"));
        assertEquals(3.0, trace.get("r3101_i10013"));
        assertEquals(1765958460.0, trace.get("r3101_i10016"));
    }

    @Test
    public void sendThatBreaksAfterItsFirstArrayIsReportedAsFailed() {
        SSLSocketClient client = new SSLSocketClient();
        // init connects to the ODAE receiver with the certificates under oss.root and reports
        // success.
        assertTrue(client.init("127.0.0.1", StandInFixture.ODAE_PORT, System.getProperty("oss.root") + "/etc/ssl/internal"));
        // a packet with an empty head: the receiver ends the connection there
        byte[] unreadable = {1, 1, 0, 0, 0, 0, 0, 0};

        // The second array, 32 << 20 = 33554432 bytes, is sent after the receiver has ended the
        // connection, and sendBinaryData reports the whole send as failed.
        assertFalse(client.sendBinaryData(Arrays.asList(unreadable, new byte[32 << 20])));
    }

    @Test
    public void encryptionWithoutItsKeyGivesNoCipherText() {
        String ossRoot = System.getProperty("oss.root");
        // Points oss.root at the folder copy, where the key is not found. The finally block
        // restores the old value so later tests and receivers use the real certificates.
        System.setProperty("oss.root", fixture.folder.toString());
        try {
            assertNull(CipherUtil.encrypt("secret"));
        } finally {
            System.setProperty("oss.root", ossRoot);
        }
    }

    @Test
    public void unknownTestIsNeitherPostedNorRemovedAndY1564IsNotPosted() throws Exception {
        List<Object> results = batch("twamp");
        ((TwampTestResult) results.get(0)).setTestId(9999);
        ((TwampTestResult) results.get(1)).setTestType(EnumTestType.Y1564);

        gateway.process(results);

        // Neither result is removed or posted, yet both are exported, with 9999 first.
        assertEquals(2, results.size());
        assertTrue(fixture.rest.posts.toString(), fixture.rest.posts.isEmpty());
        List<GenericRecord> records = records(fixture.odae, TWAMP_DATA, 2);
        assertEquals("9999", records.get(0).get("res_ins_id").toString());
        assertEquals("1001", records.get(1).get("res_ins_id").toString());
    }

    @Test
    public void nextBatchArrivesAfterTheReceiverRestarts() throws Exception {
        gateway.process(batch("twamp"));
        records(fixture.odae, TWAMP_DATA, 2);
        // A new receiver takes the closed one's port, so the next batch reaches it only if the
        // module connects again.
        fixture.odae.close();
        fixture.odae = StandInFixture.receiver(StandInFixture.ODAE_PORT);

        gateway.process(batch("twamp"));

        assertEquals(2, records(fixture.odae, TWAMP_DATA, 2).size());
        // The new receiver also gets one operation-1 packet for the type, so that packet is sent
        // again on the new connection.
        assertEquals(1, schemas(fixture.odae, TWAMP_DATA));
    }

    /**
     * Each call reads the file again, so every test gets its own mutable list and its own result
     * objects.
     */
    private static List<Object> batch(String name) throws Exception {
        return ExampleHost.readBatch(new File("example/batches/" + name + ".json"));
    }

    /**
     * The records of the data type once the receiver holds the given count.
     */
    private static List<GenericRecord> records(TlvReceiver receiver, String dataType, int count)
        throws InterruptedException {
        // Rebuilt on every poll so that records are not counted twice.
        List<GenericRecord> records = new ArrayList<>();
        StandInFixture.waitUntil(5000, () -> {
            records.clear();
            synchronized (receiver.packets) {
                for (TlvReceiver.Packet packet : receiver.packets) {
                    if (packet.dataType.equals(dataType)) {
                        records.addAll(packet.records);
                    }
                }
            }
            // At least count; callers that need exactly count assert the size themselves.
            return records.size() >= count;
        });
        return records;
    }

    private static long schemas(TlvReceiver receiver, String dataType) {
        synchronized (receiver.packets) {
            // Counts the packets of the type whose operation is 1, read under the packet list's
            // lock.
            return receiver.packets.stream().filter(p -> p.operation == 1 && p.dataType.equals(dataType)).count();
        }
    }
}
