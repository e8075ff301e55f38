/*
 * Runs the alarm resync and the alarm texts with the default locale set to zh_CN before the
 * fixture and the context exist. The uncleared-alarm answer is written before start, so the resync
 * finds it. The locale is not restored, so it stays in effect for the rest of the JVM. Setup waits
 * for the registration post before either test runs.
 */
package com.syberel.cbb.caculator.active;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.syberel.cbb.caculator.DataProcessor;
import com.syberel.cbb.caculator.StandInFixture;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Alarm registration and resync with the JVM locale zh_CN: the alarm service still holds
 * a minor delay alarm of test 1003 from before the start.
 */
public class AlarmResyncZhCnTest {
    private static StandInFixture fixture;

    private static DataProcessor gateway;

    @BeforeClass
    public static void start() throws Exception {
        Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
        fixture = new StandInFixture();
        // The held alarm has Chinese object instance keys, and its userData records a delay of
        // 12000 against a threshold of 10000.
        fixture.write("/alarm/uncleared", "[{\"alarmId\": 660103, \"perceivedSeverity\": 3, \"moName\": \"TWAMP\","
            + " \"objectInstance\": \"测试类型=TWAMP,源设备=PE1,目的设备=NodeB-7,指标=时延,测试例Id=1003,名称=PE1-NodeB-7\","
            + " \"userData\": \"uuid=nodeb-uuid-7,typeid=1010,indicator=delay,value=12000.000000,threshold=10000.000000\"}]");
        gateway = fixture.start().getBean("nqaGateWayProcessor", DataProcessor.class);
        StandInFixture.waitUntil(90000, () -> !fixture.posts("/alarm/staticinfo").isEmpty());
    }

    @AfterClass
    public static void stop() throws IOException {
        fixture.close();
    }

    @Test
    public void unclearedAlarmIsClearedByTheNextNormalValue() throws Exception {
        // 1000 is under every level of test 1003's template; it clears only an alarm the resync flagged
        StandInFixture.waitUntil(20000, () -> {
            try {
                // The normal value is sent again about every half second, for up to 20 seconds,
                // because the resync may not have flagged the held alarm yet when the first one
                // arrives.
                gateway.process(StandInFixture.twamp(1003, 1000));
                Thread.sleep(500);
                return !fixture.alarms("测试例Id=1003,").isEmpty();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });

        List<JsonNode> alarms = fixture.alarms("测试例Id=1003,");
        // Exactly one alarm: the clear (type 2) of the held alarm 660103, with no new raise.
        assertEquals(1, alarms.size());
        assertEquals(660103, alarms.get(0).get("alarmId").asInt());
        assertEquals(2, alarms.get(0).get("notificationType").asInt());
    }

    @Test
    public void zhCnTextsAreRegisteredAndFormatTheAlarm() throws Exception {
        // The registration body carries the zh_CN alarm texts.
        assertTrue(fixture.posts("/alarm/staticinfo").get(0).contains("主动测试指标超过次要阈值"));

        gateway.process(StandInFixture.twamp(1001, 30000));

        StandInFixture.waitUntil(10000, () -> {
            try {
                return !fixture.alarms("测试例Id=1001,").isEmpty();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        });
        JsonNode raise = fixture.alarms("测试例Id=1001,").get(0);
        assertEquals(660103, raise.get("alarmId").asInt());
        assertTrue(raise.get("objectInstance").asText(), raise.get("objectInstance").asText()
            .startsWith("测试类型=TWAMP,源设备=PE1,目的设备=PE2,指标=时延,测试例Id=1001,"));
        // The same figures as the English format, 30000 against the minor threshold of 20000, but
        // with Chinese labels.
        assertEquals("当前值: 30000.00us, 阈值: 20000us", raise.get("additionalInformation").asText());
    }
}
