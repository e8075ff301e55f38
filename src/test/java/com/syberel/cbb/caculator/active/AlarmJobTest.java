/*
 * Checks raising, escalation and clearing of threshold alarms, the alarm flags and the device
 * lookups, all against one context shared by the class. Setup adds test 1004, starts the context
 * and notes whether the NodeB is known before the refresh. It then waits up to 90 seconds for the
 * registration post, and after that for the device cache to fill. Each test uses its own test id
 * and reads only the alarms whose object instance names it, because recorded posts and alarm state
 * build up over the whole class.
 */
package com.syberel.cbb.caculator.active;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.huawei.sqm.common.EnumTestType;
import com.huawei.sqm.network.result.TwampTestResult;
import com.syberel.cbb.caculator.DataProcessor;
import com.syberel.cbb.caculator.DevCache;
import com.syberel.cbb.caculator.DevCache.DeviceInfo;
import com.syberel.cbb.caculator.StandInFixture;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import host.ExampleHost;

/**
 * Threshold alarms and the device cache through the module's context, once the
 * one-minute alarm registration is done. Test 1004 is test 1001 under another id.
 */
public class AlarmJobTest {
    private static final String TESTS = "/rest/svc/sqm_network/v1/testmgr/tests/TWAMP/";

    private static StandInFixture fixture;

    private static DataProcessor gateway;

    private static DevCache devCache;

    private static DeviceInfo nodebBeforeRefresh;

    @BeforeClass
    public static void start() throws Exception {
        fixture = new StandInFixture();
        // Every "1001" in the file's text becomes "1004", names and ids alike, so alarm levels
        // reached by test 1001 in other tests do not carry over to it.
        fixture.write(TESTS + "1004", FileUtils.readFileToString(new File(fixture.folder.toFile(), TESTS + "1001.json"),
            "UTF-8").replace("1001", "1004"));
        gateway = fixture.start().getBean("nqaGateWayProcessor", DataProcessor.class);
        devCache = fixture.context.getBean(DevCache.class);
        // Read right after start, before the refresh; the devices test later asserts it was null.
        nodebBeforeRefresh = devCache.getNodeB("10.20.0.1");
        // Registration is posted only after about a minute, so 90 seconds leaves a margin.
        StandInFixture.waitUntil(90000, () -> !fixture.posts("/alarm/staticinfo").isEmpty());
        StandInFixture.waitUntil(10000, () -> devCache.getNodeB("10.20.0.1") != null);
    }

    @AfterClass
    public static void stop() throws IOException {
        fixture.close();
    }

    @Test
    public void delayRaisesEscalatesAndClearsItsAlarm() throws Exception {
        assertTrue(fixture.posts("/alarm/staticinfo").get(0).contains("\"alarmId\":660103"));

        // delay 30000 (over minor, 20000), 60000 (over major, 50000), 1500
        gateway.process(ExampleHost.readBatch(new File("example/batches/twamp-alarm.json")));

        // Four alarms in this order: 30000 raises the minor alarm 660103, 60000 clears it and
        // raises the major alarm 660102, and 1500 clears that one. notificationType is 1 on a
        // raise and 2 on a clear.
        List<JsonNode> alarms = alarms("TestId=1001,", 4);
        assertAlarm(alarms.get(0), 660103, 1);
        assertAlarm(alarms.get(1), 660103, 2);
        assertAlarm(alarms.get(2), 660102, 1);
        assertAlarm(alarms.get(3), 660102, 2);
        JsonNode raise = alarms.get(0);
        assertEquals("TestType=TWAMP,Source=PE1,Target=PE2,Indicator=Delay,TestId=1001,SourceIf=GE0/0/1,"
            + "SourceAddress=10.0.0.1,TargetIf=GE0/0/2,TargetAddress=10.0.0.2,Name=PE1-PE2,sessionID=session-1001,"
            + "ID=ne-uuid-2", raise.get("objectInstance").asText());
        assertEquals(3, raise.get("perceivedSeverity").asInt());
        assertEquals("PE2", raise.get("neName").asText());
        assertEquals("ne-uuid-2", raise.get("neDN").asText());
        // The value is shown with two decimals and the threshold as a whole number, both in us:
        // 30000 against the minor level of 20000.
        assertEquals("Value: 30000.00us, threshold: 20000us", raise.get("additionalInformation").asText());
        assertTrue(raise.get("userData").asText().contains(",indicator=delay,"));
        // The clear carries the same object instance as the raise it ends.
        assertEquals(raise.get("objectInstance"), alarms.get(1).get("objectInstance"));
    }

    @Test
    public void icmpAlarmNamesThePortsAndTheSourceProbe() throws Exception {
        gateway.process(ExampleHost.readBatch(new File("example/batches/icmp.json")));

        JsonNode raise = alarms("TestId=2001,", 1).get(0);
        assertAlarm(raise, 660103, 1);
        // For an ICMP jitter test, the object instance names the source probe and both ports
        // instead of the interface and address fields used for TWAMP, and it ends with the probe's
        // uuid.
        assertEquals("TestType=ICMPJITTER,Source=Probe-1,SourcePort=eth0,Target=10.0.0.9,TargetPort=GE0/0/9,"
            + "Indicator=Delay,TestId=2001,ID=probe-uuid-1", raise.get("objectInstance").asText());
        assertEquals("Probe-1", raise.get("neName").asText());
    }

    @Test
    public void switchedOffNegativeAndMilderValuesFollowTheLevelRules() throws Exception {
        // Delay -1 is negative and raises nothing, and the jitter value raises nothing while its
        // switch is off.
        List<Object> quiet = StandInFixture.twamp(1004, -1);
        // jitter's alarm switch is off in the global thresholds
        ((TwampTestResult) quiet.get(0)).setJitter(30000);
        gateway.process(quiet);
        // 60000 goes straight to the major alarm. 30000 after it clears the major alarm and raises
        // the minor one, so a step down gives one clear and one new raise.
        gateway.process(StandInFixture.twamp(1004, 60000));
        gateway.process(StandInFixture.twamp(1004, 30000));

        List<JsonNode> alarms = alarms("TestId=1004,", 3);
        assertAlarm(alarms.get(0), 660102, 1);
        assertAlarm(alarms.get(1), 660102, 2);
        assertAlarm(alarms.get(2), 660103, 1);
    }

    @Test
    public void alarmFlagsKeepOneLevelPerIndicator() {
        // The cache is a singleton shared with the rest of the class; the ids used here, 3001 and
        // 3999, appear in no other test.
        TestCache cache = TestCache.INSTANCE;
        // Setting level 2 after level 3 for indicator 0 replaces it, so each indicator holds one
        // level. An indicator never set reads as -1.
        cache.setAlarmFlag(EnumTestType.ICMPTRACE, 3001, 0, 3);
        cache.setAlarmFlag(EnumTestType.ICMPTRACE, 3001, 2, 1);
        cache.setAlarmFlag(EnumTestType.ICMPTRACE, 3001, 0, 2);
        assertEquals(2, cache.getAlarmLevel(EnumTestType.ICMPTRACE, 3001, 0));
        assertEquals(-1, cache.getAlarmLevel(EnumTestType.ICMPTRACE, 3001, 1));
        assertEquals(1, cache.getAlarmLevel(EnumTestType.ICMPTRACE, 3001, 2));

        // Clearing one indicator leaves the others in place; clearAlarmFlag() with no arguments
        // clears them all.
        cache.clearAlarmFlag(EnumTestType.ICMPTRACE, 3001, 2);
        assertEquals(2, cache.getAlarmLevel(EnumTestType.ICMPTRACE, 3001, 0));
        assertEquals(-1, cache.getAlarmLevel(EnumTestType.ICMPTRACE, 3001, 2));
        cache.clearAlarmFlag();
        assertEquals(-1, cache.getAlarmLevel(EnumTestType.ICMPTRACE, 3001, 0));

        // Test 3999 keeps no flag, so it reads back -1 even right after being set.
        cache.setAlarmFlag(EnumTestType.ICMPTRACE, 3999, 0, 1);
        assertEquals(-1, cache.getAlarmLevel(EnumTestType.ICMPTRACE, 3999, 0));
    }

    @Test
    public void devicesComeFromTheInventoryNodebsAndRncsAfterTheMinutesRefresh() throws Exception {
        // The NodeB was unknown at start and shows up only after the refresh that the setup waited
        // for.
        assertNull(nodebBeforeRefresh);
        assertEquals("nodeb-uuid-7", devCache.getNodeB("10.20.0.1").getUuid());
        assertEquals("RNC-1", devCache.getRnc("RNC-1").getName());
        assertEquals("P1", devCache.getNe("ne-uuid-3").getName());
        assertEquals("probe-uuid-1", devCache.getExternalProbe("probe-1").getUuid());
        // An id with no inventory entry gives null.
        assertNull(devCache.getNe("ne-uuid-9"));

        // test 1003 targets the NodeB 10.20.0.1; its template's major threshold is 20000
        gateway.process(StandInFixture.twamp(1003, 30000));
        // 30000 is over the template's major threshold of 20000, so the first alarm is already the
        // major one, 660102, with no minor raise before it.
        JsonNode raise = alarms("TestId=1003,", 1).get(0);
        assertAlarm(raise, 660102, 1);
        assertEquals("NodeB-7", raise.get("neName").asText());
        assertEquals("Nodeb", raise.get("neType").asText());
        assertTrue(raise.get("objectInstance").asText().endsWith(",sessionID=session-1003,ID=nodeb-uuid-7"));
    }

    /**
     * The alarms of a test once there are the given count; no more may come.
     */
    private static List<JsonNode> alarms(String testId, int count) throws Exception {
        // Waits up to 10 seconds for at least count alarms, then asserts exactly count. An extra
        // alarm that has already arrived fails the test, with the list as the message.
        StandInFixture.waitUntil(10000, () -> {
            try {
                return fixture.alarms(testId).size() >= count;
            } catch (IOException e) {
                // The supplier cannot throw checked exceptions, so a parse failure is rethrown
                // unchecked.
                throw new IllegalStateException(e);
            }
        });
        List<JsonNode> alarms = fixture.alarms(testId);
        assertEquals(alarms.toString(), count, alarms.size());
        return alarms;
    }

    private static void assertAlarm(JsonNode alarm, int alarmId, int notificationType) {
        assertEquals(alarm.toString(), alarmId, alarm.get("alarmId").asInt());
        assertEquals(alarm.toString(), notificationType, alarm.get("notificationType").asInt());
    }
}
