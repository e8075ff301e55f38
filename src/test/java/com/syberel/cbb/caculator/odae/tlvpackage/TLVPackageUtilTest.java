/*
 * Encodes TWAMP results with TwampResultAdaptor.pareAvro and reads the returned byte arrays back
 * with TlvReceiver. The stream must start with one packet of operation 1, followed by operation 2
 * packets that carry Avro records. Each record maps a result's fields to named columns, and
 * results are split across packets at most 500 at a time, in input order. decode() gathers every
 * packet, and twamp() builds inputs in which only the test id and the delay vary.
 */
package com.syberel.cbb.caculator.odae.tlvpackage;

import static org.junit.Assert.assertEquals;

import com.huawei.sqm.common.EnumTestType;
import com.huawei.sqm.network.result.EnumCompletions;
import com.huawei.sqm.network.result.EnumResultState;
import com.huawei.sqm.network.result.EnumTestFinished;
import com.huawei.sqm.network.result.TwampTestResult;
import com.syberel.cbb.caculator.active.TwampResultAdaptor;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.avro.Schema;
import org.apache.avro.generic.GenericRecord;
import org.junit.Test;

import standin.TlvReceiver;
import standin.TlvReceiver.Packet;

public class TLVPackageUtilTest {
    private static final String DATA_TYPE = "networkinsight_0_metric_3020";

    @Test
    public void twampBatchDecodesBackToItsTestIdsAndValues() throws IOException {
        List<TwampTestResult> batch = new ArrayList<>();
        batch.add(twamp(1001, 1500));
        batch.add(twamp(1002, 2500));

        List<Packet> packets = decode(new TwampResultAdaptor().pareAvro(batch));

        assertEquals(2, packets.size());
        assertEquals(DATA_TYPE, packets.get(0).dataType);
        assertEquals(1, packets.get(0).operation);
        assertEquals(DATA_TYPE, packets.get(1).dataType);
        // Only the records of the operation 2 packet are checked; they keep the input order of the
        // batch.
        assertEquals(2, packets.get(1).operation);
        List<GenericRecord> records = packets.get(1).records;
        assertEquals(2, records.size());
        assertEquals("1001", records.get(0).get("res_ins_id").toString());
        assertEquals("1002", records.get(1).get("res_ins_id").toString());
        // time_id is the test time set in twamp(), and period comes out as 900.
        assertEquals(1765958400L, records.get(1).get("time_id"));
        assertEquals(900, records.get(1).get("period"));
        // r3020_i10002 holds the delay, r3020_i10001 the float loss ratio and r3020_i10060 the
        // probe responses, all as doubles.
        assertEquals(1500.0, records.get(0).get("r3020_i10002"));
        assertEquals(2500.0, records.get(1).get("r3020_i10002"));
        assertEquals(0.25, (Double) records.get(1).get("r3020_i10001"), 1e-6);
        assertEquals(42.0, records.get(1).get("r3020_i10060"));
    }

    @Test
    public void moreThan500RecordsGoOutInBatchesOfAtMost500() throws IOException {
        List<TwampTestResult> batch = new ArrayList<>();
        for (int i = 0; i < 1201; i++) {
            batch.add(twamp(i, i));
        }

        List<Packet> packets = decode(new TwampResultAdaptor().pareAvro(batch));

        // 1201 results give one operation 1 packet plus three operation 2 packets of 500, 500 and
        // 201 records.
        assertEquals(4, packets.size());
        assertEquals(1, packets.get(0).operation);
        int next = 0;
        int[] sizes = {500, 500, 201};
        for (int i = 0; i < sizes.length; i++) {
            Packet packet = packets.get(i + 1);
            assertEquals(2, packet.operation);
            assertEquals(sizes[i], packet.records.size());
            for (GenericRecord record : packet.records) {
                // next runs from 0 to 1200 across all three packets, so batching neither skips,
                // repeats nor reorders results.
                assertEquals(String.valueOf(next), record.get("res_ins_id").toString());
                assertEquals((double) next++, record.get("r3020_i10002"));
            }
        }
    }

    private static List<Packet> decode(List<byte[]> arrays) throws IOException {
        // One schema map serves every array, so whatever readPacket stores in it for one array is
        // still there for the next.
        Map<String, Schema> schemas = new HashMap<>();
        List<Packet> packets = new ArrayList<>();
        for (byte[] bytes : arrays) {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes));
            // Reads packets until readPacket returns null, which ends that array.
            for (Packet packet = TlvReceiver.readPacket(in, schemas); packet != null;
                packet = TlvReceiver.readPacket(in, schemas)) {
                packets.add(packet);
            }
        }
        return packets;
    }

    /**
     * Builds a successful, finished, complete TWAMP result with a fixed test time, a 0.25 loss
     * ratio and 42 probe responses.
     */
    private static TwampTestResult twamp(long testId, long delay) {
        TwampTestResult result = new TwampTestResult();
        result.setTestType(EnumTestType.TWAMP);
        result.setTestId(testId);
        result.setTestTime(1765958400L);
        result.setDelay(delay);
        result.setPacketLossRatio(0.25f);
        result.setPacketLossRatioSD(0.0);
        result.setProbeResponses(42);
        result.setResultState(EnumResultState.SUCCESS);
        result.setTestFinished(EnumTestFinished.YES);
        result.setCompletions(EnumCompletions.COMPLETE);
        return result;
    }
}
