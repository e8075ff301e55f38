/*
 * Turns active test results into alarm raise and clear notifications by comparing each indicator
 * value with per-level thresholds. process filters incoming results and queues one task per result
 * on alarmExecutor. That task calls calc for each enabled indicator, and calc reads and updates
 * the per-test alarm level flags in TestCache. createAlarm and clearAlarm build an AlarmRequest
 * from the device, ports and object-instance text, then send it through AlarmUtils. The same
 * executor runs a one-minute job that retries alarm registration until it succeeds and rebuilds
 * the TestCache flags from the service's uncleared alarms, unless lastAlarmChangeTime shows a
 * notification in the last five minutes.
 */
package com.syberel.cbb.caculator.active;

import com.fasterxml.jackson.core.type.TypeReference;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.cbb.caculator.NQAAlarmUtil;
import com.huawei.sqm.common.EnumTestType;
import com.huawei.sqm.common.TestResult;
import com.huawei.sqm.network.test.TwampTestExt;
import com.huawei.sqm.platform.SQMExecutors;
import com.huawei.sqm.platform.inv.PerfInventoryResponse;
import com.huawei.sqm.probe.mgmt.EnumProbeClass;
import com.syberel.cbb.alarm.AlarmRequest;
import com.syberel.cbb.alarm.AlarmResponse;
import com.syberel.cbb.alarm.AlarmUtils;
import com.syberel.cbb.alarm.threshold.IndicatorThreshold;
import com.syberel.cbb.alarm.threshold.ThresholdValue;
import com.syberel.cbb.caculator.DataProcessor;
import com.syberel.cbb.caculator.DevCache;
import com.syberel.cbb.caculator.DevCache.DeviceInfo;
import com.syberel.cbb.caculator.ObjInstanceInfo;
import com.syberel.cbb.caculator.ResourceInfoMapper;
import com.syberel.cbb.caculator.model.SimpleTest;
import com.syberel.cbb.caculator.util.RestUtil;
import com.syberel.cbb.caculator.util.URLEncoder;
import com.syberel.cbb.common.util.ThrowExceptionUtils;

import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;

/**
 * 主动测试数据处理
 */
public class NQAAlarmProcessor implements DataProcessor {
    /**
     * Five minutes in milliseconds (5 * 60 * 1000 = 300000); refereshAlarmBuff skips its rebuild
     * while the last raise or clear is more recent than this.
     */
    private static final long TIMEOUT_OF_ALARM_CHANGE = 5 * 60 * 1000;

    /**
     * The four severity ids are BASIC_ALARM_ID plus a level from 1 to 4, so level 1 gives 660101
     * and level 4 gives 660104; refereshAlarmBuff accepts only ids in this inclusive range.
     */
    private static final int CRITICAL_ALARM_ID = 660101;

    private static final int MAJOR_ALARM_ID = 660102;

    private static final int MINOR_ALARM_ID = 660103;

    private static final int WARNING_ALARM_ID = 660104;

    /**
     * createAlarm and clearAlarm both add the level to this base, so a clear carries the same id
     * as the raise it matches.
     */
    private static final int BASIC_ALARM_ID = 660100;

    private static final int ONE = 1;

    private static final int TWO = 2;

    private static final int ERROR_CODE = -1;

    /**
     * calc walks these levels in this order, so level 1, whose id is CRITICAL_ALARM_ID, is tested
     * first.
     */
    private static final int[] LEVELS = new int[] {1, 2, 3, 4};

    /**
     * process drops a result when the executor queue already holds more than this many tasks.
     */
    private static final int ALARM_QUEUE_SIZE = 10000;

    private static final Logger LOGGER =
            LoggerFactory.getLogger(NQAAlarmProcessor.class);

    /**
     * Matches an object instance that contains either test id key followed by digits; group 2
     * captures the digits, so "x,TestId=42,y" yields "42".
     */
    private static final String REGEX_MOI = ".*(TestId|测试例Id)=(\\d+).*";

    /**
     * Fallback text used whenever a port, address or inventory value cannot be found.
     */
    private static final String NO_VALUE_STR = "--";

    /**
     * The first %s takes the URL-encoded property list and the second the URL-encoded filter map.
     */
    private static final String INV_IP_INTERFACE_URL = "/rest/perfinvolapanlyservice/v1/invdata/solutiontype/all/resspec/IPInterface?propertyList=%s&filterMap=%s";
    /**
     * queryPort appends the numeric test id to this path to fetch that test's source data.
     */
    private static final String TWAMP_TEST_URL = "/rest/svc/sqm_network/v1/twampdao/TwampTest/";

    /**
     * Created with one thread, so the periodic refresh and the per-result alarm tasks share one
     * executor and its queue.
     */
    private final ScheduledExecutorService alarmExecutor =
            SQMExecutors.newScheduledThreadPool(1, "Active alarmExecutor");

    /**
     * Set by the periodic job once registration succeeds; it is volatile because process reads it
     * on the caller's thread, and every result is dropped until it is true.
     */
    private volatile boolean isAlarmRegisted;

    @Autowired
    private DevCache devCache;

    @Autowired
    @Qualifier("testInfoMapper")
    private ResourceInfoMapper testInfoMapper;

    @Autowired
    private ThresholdBuffer thresholdBuffer;

    /**
     * Epoch milliseconds of the last notification sent. It starts at 0, so the first refresh is
     * never suppressed.
     */
    private volatile long lastAlarmChangeTime;

    @PreDestroy
    public void destroy() {
        // shutdown stops new scheduling, and tasks already queued are still run.
        alarmExecutor.shutdown();
    }

    @PostConstruct
    public void ini() {
        // The first run comes one minute after startup and each later run one minute after the
        // previous one ends; the buffer refresh runs on every pass, whether or not registration
        // has succeeded.
        alarmExecutor.scheduleWithFixedDelay(() -> {
            if (!isAlarmRegisted) {
                NQAAlarmUtil alarmUtil = new NQAAlarmUtil();
                isAlarmRegisted = alarmUtil.registerAlarmSaticInfo();
            }
            refereshAlarmBuff();
        }, 1, 1, TimeUnit.MINUTES);
    }

    private void refereshAlarmBuff() {
        // With lastAlarmChangeTime still 0 the difference is huge, so the rebuild goes ahead; the
        // skip only applies after createAlarm or clearAlarm has run.
        if (System.currentTimeMillis() - lastAlarmChangeTime < TIMEOUT_OF_ALARM_CHANGE) {
            LOGGER.error("alarm just create or clear,no need referesh");
            return;
        }
        // Holds the type-wide thresholds per test type key. Types whose buffer returns nothing are
        // left out, so alarms for them are skipped below.
        Map<String, IndicatorThreshold[]> thresholdsMap = new HashMap<>();
        for (String testType : testInfoMapper.getResTypeMap().keySet()) {
            // The null test id asks the buffer for the global thresholds; each entry's array
            // position is later used as the indicator index in TestCache, matching the index
            // process and calc use.
            IndicatorThreshold[] thresholds =
                    thresholdBuffer.getThresholdFromBuff(
                            EnumTestType.valueOf(testType), null);

            if (ArrayUtils.isEmpty(thresholds)) {
                LOGGER.error("{} ", EnumTestType.valueOf(testType).getName());
                continue;
            }
            thresholdsMap.put(testType, thresholds);

        }
        List<AlarmResponse> alarms;
        try {
            alarms =
                    AlarmUtils.getUnclearedAlarms(Arrays.asList(CRITICAL_ALARM_ID,
                            MAJOR_ALARM_ID, MINOR_ALARM_ID, WARNING_ALARM_ID));
        } catch (ServiceException e) {
            LOGGER.error("getUnclearedAlarms error", e);
            return;
        }
        // Cleared only once the service has answered, so a failed query keeps the flags.
        TestCache.INSTANCE.clearAlarmFlag();
        for (AlarmResponse alarm : alarms) {

            // Alarm ids outside 660101..660104 are ignored even if the query returned them.
            if (alarm.getAlarmId() < CRITICAL_ALARM_ID
                    || alarm.getAlarmId() > WARNING_ALARM_ID) {
                continue;
            }
            int level = alarm.getPerceivedSeverity();
            // The MO name is tried first as the test type key. If it is absent, the TWAMP
            // thresholds are used, and the alarm is skipped only if those are missing too.
            String testType = alarm.getMoName();
            if (!thresholdsMap.containsKey(testType)) {
                testType = EnumTestType.TWAMP.toString();
                if (!thresholdsMap.containsKey(testType)) {
                    continue;
                }
            }

            final IndicatorThreshold[] thresholds = thresholdsMap.get(testType);
            String moi = alarm.getObjectInstance();
            if (StringUtils.isEmpty(moi) || !moi.matches(REGEX_MOI)) {
                continue;
            }
            // Keeps only the captured digits, e.g. "TestId=123,ID=u" becomes "123"; the earlier
            // matches check guarantees the digit group is present.
            String strTestId = moi.replaceAll(REGEX_MOI, "$2");
            long testId = Long.parseLong(strTestId);
            String indicator = AlarmUtils.getIndicator(alarm);
            if (indicator == null) {
                LOGGER.error("cannot find indicator from userData,userData : {}",
                        alarm.getUserData());
                continue;
            }

            // The first threshold whose resource type and indicator id resolve to the alarm's
            // indicator name fixes the index, and the alarm's perceived severity is stored as that
            // indicator's level.
            for (int i = 0; i < thresholds.length; i++) {
                IndicatorThreshold threshold = thresholds[i];
                if (indicator.equals(
                        getIndicator(threshold.getResourceTypeId(),
                                threshold.getIndicatorId()))) {
                    LOGGER.info(
                            "iniAlarmBuff setAlarmFlag testype:{},testId:{},indicator:{},level:{}",
                            testType, testId, indicator, level);
                    TestCache.INSTANCE.setAlarmFlag(EnumTestType.valueOf(testType),
                            testId, i, level);
                    break;
                }
            }
        }

    }

    @Override
    public void process(List<?> list) {

        // Each element is judged on its own: a non-TestResult object, a full queue, missing
        // registration or an uncached test each skip only that element.
        for (Object obj : list) {
            if (!(obj instanceof TestResult)) {
                LOGGER.error("NQAAlarmProcessor cannot process {}", obj);
                continue;
            }

            // The backlog check applies only when the executor is a ThreadPoolExecutor; otherwise
            // no queue limit is enforced here.
            if (alarmExecutor instanceof ThreadPoolExecutor) {
                if (((ThreadPoolExecutor) alarmExecutor).getQueue()
                        .size() > ALARM_QUEUE_SIZE) {
                    LOGGER.warn("alarm queue is full,the result ignore");
                    continue;
                }
            }

            if (!isAlarmRegisted) {
                LOGGER.warn("alarm not registed,the result ignore");
                continue;
            }

            final TestResult result = (TestResult) obj;
            final EnumTestType testType = result.getTestType();
            if (TestCache.INSTANCE.getTest(testType, result.getTestId()) == null) {
                LOGGER.warn("cannot find test testType:{},testid:{}", testType.getName(),
                        result.getTestId());
                continue;
            }

            // Per-test thresholds, whose alarmSwitch values are overwritten in place by the
            // matching global entries before the task reads them.
            final IndicatorThreshold[] thresholds =
                    thresholdBuffer.getThresholdFromBuff(testType, result.getTestId());
            // 全局阈值，用于同步各指标的告警开关
            final IndicatorThreshold[] globalThresholds =
                    thresholdBuffer.getThresholdFromBuff(testType, null);
            setGlobalAlarmSwitch2TestLevel(globalThresholds, thresholds);

            if (ArrayUtils.isEmpty(thresholds)) {
                LOGGER.warn("thresholds is null {}", testType.getName());
                continue;
            }

            // The task captures the result and the threshold array and runs later on the alarm
            // thread, so process returns without waiting for any notification.
            alarmExecutor.execute(() -> {
                for (int i = 0; i < thresholds.length; i++) {

                    IndicatorThreshold threshold = thresholds[i];
                    float value =
                            getValue(result, threshold.getResourceTypeId(),
                                    threshold.getIndicatorId());
                    // getValue returns -1 for any lookup or reflection failure, so every negative
                    // value is treated as missing; a switch of 0 turns the indicator off.
                    if (value < 0 || threshold.getAlarmSwitch() == 0) {
                        continue;
                    }
                    calc(result, i, threshold, value);
                }
            });

        }

    }

    /**
     * For each per-test threshold, looks up the global threshold with the same
     * "resourceTypeId_indicatorId" key and copies its alarmSwitch onto the per-test object.
     * Nothing changes when either array is null.
     */
    private void setGlobalAlarmSwitch2TestLevel(final IndicatorThreshold[] globalThresholds,
            final IndicatorThreshold[] thresholds) {
        if (Objects.isNull(globalThresholds) || Objects.isNull(thresholds)) {
            LOGGER.warn("twamp  globalThresholds or  thresholds is null!");
            return;
        }
        Map<String, IndicatorThreshold> globalThresholdMap = convertArr2Map(globalThresholds);
        Map<String, IndicatorThreshold> thresholdMap = convertArr2Map(thresholds);

        for (Map.Entry<String, IndicatorThreshold> entry : thresholdMap.entrySet()) {
            IndicatorThreshold threshold = entry.getValue();
            // 将这个value对应的key送到globalThresholdMap中去取出key的 alarmSwitch，写入给这个threshold
            String resInd = Objects.toString(threshold.getResourceTypeId())
                    + "_" + Objects.toString(threshold.getIndicatorId());
            threshold.setAlarmSwitch(globalThresholdMap.get(resInd).getAlarmSwitch());
        }
    }

    /**
     * Keys each threshold as resourceTypeId + "_" + indicatorId, so ids 3 and 7 give "3_7". A
     * later entry with the same key replaces the earlier one, and a null array yields an empty
     * map.
     */
    private Map<String, IndicatorThreshold> convertArr2Map(
            IndicatorThreshold[] thresholds) {
        Map<String, IndicatorThreshold> resInd2ThresholdMap = new HashMap<>(5);
        // resourceTypeId 和indicatorId共同唯一确定一个IndicatorThreshold对象
        if (!Objects.isNull(thresholds)) {
            for (IndicatorThreshold threshold : thresholds) {
                resInd2ThresholdMap
                        .put(Objects.toString(threshold.getResourceTypeId()) + "_"
                                + Objects.toString(threshold.getIndicatorId()), threshold);
            }
        }
        return resInd2ThresholdMap;
    }

    /**
     * 按告警级别依次判断，产生、清除或提升告警
     */
    private void calc(TestResult result, int indicatorIndex,
            IndicatorThreshold threshold, float value) {
        EnumTestType testType = result.getTestType();
        long testId = result.getTestId();
        String indicator = getIndicator(threshold.getResourceTypeId(),
                threshold.getIndicatorId());
        for (int level : LEVELS) {
            // The values map is keyed by level. A null raise value means the level has no
            // threshold, and then the only action is clearing an existing alarm at that level.
            ThresholdValue thresholdValue = threshold.getValues().get(level);

            Double raiseValue = thresholdValue.getRaiseValue();

            // Re-read on every level, so a clear made earlier in this pass is seen by the next
            // level. Example: flag 2, value now below the level-2 threshold but above level 3's;
            // level 2 is cleared, and level 3 can then be raised if the flag now reads negative.
            int alarmLevel =
                    TestCache.INSTANCE.getAlarmLevel(testType, testId, indicatorIndex);

            if (raiseValue == null) {
                if (alarmLevel == level) {
                    try {
                        clearAlarm(result, indicator, level, value);
                        TestCache.INSTANCE.clearAlarmFlag(testType, testId,
                                indicatorIndex);
                    } catch (ServiceException e) {
                        LOGGER.error("clearAlarm alarm error", e);
                    }
                }
            } else {
                boolean isOverRasiseThreshold = AlarmUtils.isOverThreshold(
                        threshold.getCompareLogic(), value, raiseValue);

                // A negative level means no alarm is recorded. The first level in 1..4 order whose
                // threshold is exceeded is raised and the loop stops; it also stops when the
                // create throws.
                if (alarmLevel < 0) {
                    if (isOverRasiseThreshold) {
                        try {
                            createAlarm(result, indicator, level, raiseValue, value);
                            TestCache.INSTANCE.setAlarmFlag(testType, testId,
                                    indicatorIndex, level);
                            break;
                        } catch (ServiceException e) {
                            LOGGER.error("create alarm error", e);
                            break;
                        }
                    }
                } else if (alarmLevel == level) {
                    if (isOverRasiseThreshold) {
                        break;
                    }
                    try {
                        clearAlarm(result, indicator, level, raiseValue, value);
                        TestCache.INSTANCE.clearAlarmFlag(testType, testId,
                                indicatorIndex);
                    } catch (ServiceException e) {
                        LOGGER.error("clearAlarm alarm error", e);
                    }
                } else {
                    // A recorded level with a larger number is replaced when this level's
                    // threshold is exceeded. Example: flag 3 and a value over the level-2
                    // threshold clears id 660103, then raises 660102. If the create throws after
                    // the clear, the flag stays cleared.
                    if (alarmLevel > level) {
                        if (isOverRasiseThreshold) {
                            try {
                                clearAlarm(result, indicator, alarmLevel, raiseValue,
                                        value);
                                TestCache.INSTANCE.clearAlarmFlag(testType, testId,
                                        indicatorIndex);
                                createAlarm(result, indicator, level, raiseValue, value);
                                TestCache.INSTANCE.setAlarmFlag(testType, testId,
                                        indicatorIndex, level);
                                break;
                            } catch (ServiceException e) {
                                LOGGER.error("clear or create Alarm alarm error", e);
                                break;
                            }
                        }
                    }
                }

            }
        }
    }

    /**
     * Clear used when a level has no raise value, so no threshold is placed in the object
     * instance.
     */
    private void clearAlarm(TestResult result, String indicator, int level, float value)
            throws ServiceException {
        clearAlarm(result, indicator, level, null, value);
    }

    private void clearAlarm(TestResult result, String indicator, int level,
            Double threshold, float value) throws ServiceException {
        EnumTestType testType = result.getTestType();
        long testId = result.getTestId();
        String testTypeStr = testType.getName();
        AlarmRequest alarm = new AlarmRequest();
        // Clears use notification type 2 and raises use 1. The id is BASIC_ALARM_ID + level, so it
        // matches the alarm created for that level.
        alarm.setNotificationType(2);
        alarm.setAlarmId(BASIC_ALARM_ID + level);
        alarm.setMoName(testTypeStr);

        DeviceInfo dev = getAlarmDevice(result);
        // Without a device nothing is sent and no exception is thrown, so calc still clears the
        // flag afterwards.
        if (dev == null) {
            LOGGER.error("cannot find dev for testType:{},testId:{}", testTypeStr,
                    testId);
            return;
        }

        buildAlarmBean(alarm, dev);

        ObjInstanceInfo objInstanceInfo = new ObjInstanceInfo();
        objInstanceInfo.setIndicator(indicator);
        objInstanceInfo.setTestType(testType);
        objInstanceInfo.setTestId(testId);
        objInstanceInfo.setTestTypeStr(testTypeStr);

        if (null != threshold) {
            objInstanceInfo.setThreshold(threshold);
        }
        objInstanceInfo.setValue(value);
        // queryPort's REST lookups run even for TWAMP tests, whose string is then replaced by the
        // TWAMP format with the cached session id appended.
        String objInstance = getObjInstance(objInstanceInfo, queryPort(result.getTestId()));
        if (result.getTestType().equals(EnumTestType.TWAMP)) {
            objInstance = getTwampObjInstance(objInstanceInfo);
            objInstance = objInstance + ",sessionID="
                    + TestSessionIdCache.INSTANCE.getTestSessionId(testId);
        }
        // The device uuid goes last as ",ID=<uuid>"; refereshAlarmBuff later reads the test id
        // back from uncleared alarms' object instances through REGEX_MOI.
        objInstance = objInstance + ",ID=" + dev.getUuid();
        alarm.setObjectInstance(objInstance);
        alarm.setObjectClass(testTypeStr);

        LOGGER.info("clearAlarm indicator:{},level:{}", indicator, level);
        AlarmUtils.notifyAlarm(alarm);
        // Only reached after notifyAlarm returns; if it throws, the timestamp and the refresh
        // suppression are unchanged.
        lastAlarmChangeTime = System.currentTimeMillis();
    }

    /**
     * Device and group fields for a clear. It also stamps the current time as the cleared time.
     */
    private void buildAlarmBean(AlarmRequest alarm, DeviceInfo dev) {
        alarm.setMoDN(dev.getUuid());
        alarm.setNeDN(dev.getUuid());

        alarm.setGroupId(268382464);

        alarm.setNeType(dev.getType());
        alarm.setNeName(dev.getName());

        alarm.setClearedTime(System.currentTimeMillis());
        alarm.setEventType(4);
    }

    private void createAlarm(TestResult result, String indicator, int level,
            double threshold, float value) throws ServiceException {
        EnumTestType testType = result.getTestType();
        long testId = result.getTestId();
        String testTypeStr = testType.getName();
        AlarmRequest alarm = new AlarmRequest();
        // The event time comes from the result's report time rather than the moment the alarm is
        // sent.
        alarm.setEventTime(result.getReportTime());
        alarm.setNotificationType(1);
        alarm.setEventType(4);
        alarm.setMoName(testTypeStr);

        DeviceInfo dev = getAlarmDevice(result);
        if (dev == null) {
            LOGGER.error("cannot find dev for testType:{},testId:{}", testTypeStr,
                    testId);
            return;
        }

        buildAlarm(level, alarm, dev);

        ObjInstanceInfo objInstanceInfo = new ObjInstanceInfo();
        objInstanceInfo.setIndicator(indicator);
        objInstanceInfo.setTestType(testType);
        objInstanceInfo.setTestId(testId);
        objInstanceInfo.setTestTypeStr(testTypeStr);
        objInstanceInfo.setThreshold(threshold);
        objInstanceInfo.setValue(value);

        String objInstance = getObjInstance(objInstanceInfo,
                        queryPort(result.getTestId()));
        if (result.getTestType().equals(EnumTestType.TWAMP)) {
            objInstance = getTwampObjInstance(objInstanceInfo);
            objInstance = objInstance + ",sessionID="
                    + TestSessionIdCache.INSTANCE.getTestSessionId(testId);
        }
        objInstance = objInstance + ",ID=" + dev.getUuid();
        alarm.setObjectInstance(objInstance);

        alarm.setObjectClass(testTypeStr);
        // The template from the indicator message map takes the formatted value first, then the
        // formatted threshold.
        alarm.setAdditionalInformation(String.format(Locale.ENGLISH,
                testInfoMapper.getIndicatorMsgMap().get("additionalInformation"),
                objInstanceInfo.getFormatValue(), objInstanceInfo.getFormatThreshold()));
        alarm.setClearedType(1);
        // Packs uuid, a fixed type id, indicator, value and threshold as comma-separated key=value
        // pairs; %f prints six decimals, so a value of 1.5 appears as 1.500000.
        alarm.setUserData(String.format(
                "uuid=%s,typeid=%s,indicator=%s,value=%f,threshold=%f", dev.getUuid(),
                "1010", indicator, value, threshold));
        alarm.setPerceivedSeverity(level);

        LOGGER.info("createAlarm indicator:{}, level:{}", indicator, level);
        AlarmUtils.notifyAlarm(alarm);
        lastAlarmChangeTime = System.currentTimeMillis();
    }

    /**
     * Same device and group fields as buildAlarmBean, plus the alarm id, but without the cleared
     * time or event type.
     */
    private void buildAlarm(int level, AlarmRequest alarm, DeviceInfo dev) {
        alarm.setMoDN(dev.getUuid());
        alarm.setNeDN(dev.getUuid());

        alarm.setNeType(dev.getType());
        alarm.setNeName(dev.getName());

        alarm.setAlarmId(BASIC_ALARM_ID + level);

        alarm.setGroupId(268382464);
    }

    /**
     * Returns {source interface name, destination interface name}; each entry falls back to "--"
     * when its lookup finds nothing.
     */
    private String[] queryPort(long testId) {
        String[] ports = new String[TWO];
        Map<String, String> sourceInfo =
                RestUtil.queryDataFromUrl(TWAMP_TEST_URL + testId, new HashMap<>(),
                        new ResultReference<Map<String, String>>() {
                        });
        ports[0] = getPortInfo(sourceInfo, "srcDeviceIFName");
        ports[1] = getDstPort(sourceInfo);

        return ports;
    }

    /**
     * Filters IP interfaces by the test's targetAddress, or by "--" when absent, and reads
     * showName. With several matches the last one iterated wins; a null response gives "--".
     */
    private String getDstPort(Map<String, String> sourceInfo) {
        Map<String, String> filter = new HashMap<>();
        filter.put("ipAddress", MapUtils.getString(sourceInfo, "targetAddress", NO_VALUE_STR));
        String url = String.format(Locale.ROOT, INV_IP_INTERFACE_URL,
                URLEncoder.encodeWithNoException("[\"showName\"]"),
                URLEncoder.encodeWithNoException(filter));
        PerfInventoryResponse targetPortInfo =
                RestUtil.queryDataFromUrl(url, new HashMap<>(),
                        new ResultReference<PerfInventoryResponse>() {
                        });
        String res = NO_VALUE_STR;
        if (Objects.nonNull(targetPortInfo)) {
            Map<String, Map<String, String>> data = targetPortInfo.getData();
            for (Map<String, String> value : data.values()) {
                res = getPortInfo(value, "showName");
            }

        }

        return res;

    }

    /**
     * A null or empty map, or a missing key, all give "--".
     */
    private String getPortInfo(Map<String, String> portInfo, String portKey) {
        if (MapUtils.isNotEmpty(portInfo)) {
            return MapUtils.getString(portInfo, portKey, NO_VALUE_STR);
        }

        return NO_VALUE_STR;

    }

    /**
     * ports[0] and ports[1] fill the source and target interface slots of the template, and the
     * indicator is turned into display text through the message map. A test missing from the cache
     * raises a ServiceException.
     */
    private String getObjInstance(ObjInstanceInfo objInstanceInfo, String[] ports)
            throws ServiceException {
        // 这里获取源宿的Id和Name
        SimpleTest test = TestCache.INSTANCE.getTest(objInstanceInfo.getTestType(),
                objInstanceInfo.getTestId());
        if (Objects.isNull(test)) {
            ThrowExceptionUtils.throwServiceException(String.format(
                    "getObjInstance error,test is null,testType:%s,testId:%d",
                    objInstanceInfo.getTestTypeStr(), objInstanceInfo.getTestId()));
        }
        return String.format(testInfoMapper.getIndicatorMsgMap().get("objectInstance"),
                objInstanceInfo.getTestTypeStr(), test.getSrcDeviceName(), ports[0],
                test.getTargetName(), ports[1],
                testInfoMapper.getIndicatorMsgMap()
                        .get(objInstanceInfo.getIndicator()),
                test.getId());
    }

    /**
     * TWAMP format that reads interface names and addresses from the test and its TwampTestExt,
     * with null fields turned into empty strings. A non-TWAMP extension is logged and gets fixed
     * text instead of an exception.
     */
    private String getTwampObjInstance(ObjInstanceInfo objInstanceInfo)
            throws ServiceException {
        SimpleTest test = TestCache.INSTANCE.getTest(objInstanceInfo.getTestType(),
                objInstanceInfo.getTestId());
        if (test == null) {
            ThrowExceptionUtils.throwServiceException(String.format(Locale.ENGLISH,
                    "getObjInstance error,test is null,testType:%s,testId:%d",
                    objInstanceInfo.getTestTypeStr(), objInstanceInfo.getTestId()));
        }
        if (test.getTestExt() instanceof TwampTestExt) {
            TwampTestExt testExt = (TwampTestExt) test.getTestExt();
            // 各字段为空时取空字符串
            String targetDeviceIfName = Objects.toString(testExt.getTargetDeviceIfName(), "");
            String targetAddress = Objects.toString(test.getTargetAddress(), "");
            String sourceAddress = Objects.toString(test.getSourceAddress(), "");
            String nickName = Objects.toString(test.getNickName(), "");
            String srcDeviceIFName = Objects.toString(test.getSrcDeviceIFName(), "");
            return String.format(Locale.ENGLISH,
                    testInfoMapper.getIndicatorMsgMap().get("twamp.objectInstance"),
                    objInstanceInfo.getTestTypeStr(), test.getSrcDeviceName(),
                    test.getTargetName(),
                    testInfoMapper.getIndicatorMsgMap()
                            .get(objInstanceInfo.getIndicator()),
                    test.getId(),
                    srcDeviceIFName,
                    sourceAddress,
                    targetDeviceIfName,
                    targetAddress,
                    nickName
            );
        } else {
            LOGGER.error("case to twamptestext fail");
            return "case fail";

        }
    }

    /**
     * Device choice is the target device, then the cached source device, then a DeviceInfo built
     * from the test's own source fields. It returns null only when the test is not cached.
     */
    private DeviceInfo getAlarmDevice(TestResult result) {
        SimpleTest test = TestCache.INSTANCE.getTest(result.getTestType(),
                result.getTestId());
        if (Objects.isNull(test)) {
            return null;
        }
        DeviceInfo dev = getTargetDev(test);
        if (Objects.nonNull(dev)) {
            return dev;
        }
        dev = getSrcDev(test);
        if (Objects.nonNull(dev)) {
            return dev;
        } else {
            return new DeviceInfo(test.getSrcDeviceType().toString(),
                    test.getSrcDeviceName(), test.getSrcDeviceId());
        }
    }

    /**
     * NE and PTN sources are looked up in the NE cache and NEU200 sources in the external-probe
     * cache; any other type gives null.
     */
    private DeviceInfo getSrcDev(SimpleTest test) {
        String srcDeviceId = test.getSrcDeviceId();
        if (test.getSrcDeviceType() == EnumProbeClass.NE
                || test.getSrcDeviceType() == EnumProbeClass.PTN) {
            return devCache.getNe(srcDeviceId);
        }
        if (test.getSrcDeviceType() == EnumProbeClass.NEU200) {
            return devCache.getExternalProbe(srcDeviceId);
        }
        return null;
    }

    /**
     * A null target id gives null. An ATOMROUTER target throws IllegalArgumentException, which
     * calc's ServiceException handlers do not catch.
     */
    private DeviceInfo getTargetDev(SimpleTest test) {
        String targetDeviceId = test.getTargetDeviceId();
        if (targetDeviceId == null) {
            return null;
        }
        switch (test.getTargetDeviceType()) {
            case ATOMROUTER:
                throw new IllegalArgumentException(
                        "Not Support AtomMeter device, please check your version");
            case NODEB:
                return devCache.getNodeB(targetDeviceId);
            default:
                return devCache.getNe(targetDeviceId);
        }
    }

    /**
     * Two-level lookup: resourceTypeId selects the inner map and indicatorId the indicator name.
     * Either key being absent returns null.
     */
    private String getIndicator(int resourceTypeId, int indicatorId) {
        ConcurrentMap<Integer, String> map =
                testInfoMapper.getIndicatorMap().get(resourceTypeId);
        if (map == null) {
            LOGGER.error("can not fing indicator for resourceTypeId :{}",
                    resourceTypeId);
            return null;
        }
        return map.get(indicatorId);
    }

    /**
     * Reads the result's bean property named by the indicator. A missing indicator, a non-numeric
     * or null value, or a reflection failure all return -1.
     */
    private float getValue(TestResult result, int resourceTypeId, int indicatorId) {
        String indicator = getIndicator(resourceTypeId, indicatorId);
        if (indicator == null) {
            LOGGER.error("can not fing indicator for indicatorId :{}", indicatorId);
            return ERROR_CODE;
        }
        try {
            Object value = PropertyUtils.getProperty(result, indicator);
            if (!(value instanceof Number)) {
                return ERROR_CODE;
            }
            return ((Number) value).floatValue();
        } catch (IllegalAccessException | InvocationTargetException
                | NoSuchMethodException e) {
            LOGGER.error("get values error result:{},indicator:{}", result, indicator);
        }
        return ERROR_CODE;
    }

    /**
     * Anonymous subclasses carry the full generic type, such as Map<String, String>, into
     * queryDataFromUrl through Jackson's TypeReference.
     */
    static class ResultReference<T> extends TypeReference<T> {
    }

}
