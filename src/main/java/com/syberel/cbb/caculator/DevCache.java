/*
 * Caches device records (type, display name, uuid) from inventory queries, held in one concurrent
 * map per device type. ini must run first, as the PostConstruct hook, to create the four type
 * maps; it then refreshes the probe, Nodeb and RNC maps every minute. The Nodeb and RNC maps are
 * rebuilt wholesale under write locks, and getNodeB and getRnc read them under read locks. NE and
 * external-probe entries are loaded lazily on a cache miss, and the probe refresh re-queries only
 * ids already cached.
 */
package com.syberel.cbb.caculator;

import com.huawei.sqm.platform.SQMExecutors;
import com.huawei.sqm.util.CommonInvUtils;
import com.huawei.sqm.util.SqmInvUtils;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.annotation.PostConstruct;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DevCache {

    private static final String DSRC_RES_ID = "dsrcResID";

    private static final String UUID_SHOW_NAME_DSRCRESID = "uuid,showName," + DSRC_RES_ID;

    private static final String EXTERNAL_PROBE = "ExternalProbe";

    private static final String NE = "NE";

    private static final String NODEB = "Nodeb";

    private static final String RNC = "RNC";

    private static final Logger LOGGER = LoggerFactory.getLogger(DevCache.class);

    /**
     * The outer key is the device type; the inner key depends on the type: showName for RNC,
     * dsrcResID for Nodeb and ExternalProbe, and uuid for NE.
     */
    private final ConcurrentMap<String, ConcurrentMap<String, DeviceInfo>> devMap = new ConcurrentHashMap<>();

    private final ReadWriteLock nodebLock = new ReentrantReadWriteLock();

    private final ReadWriteLock rncLock = new ReentrantReadWriteLock();

    /**
     * The getters call devMap.get(type) and dereference the result, so they throw before this has
     * created the type maps; the first refresh runs one minute after startup.
     */
    @PostConstruct
    public void ini() {
        devMap.put(NE, new ConcurrentHashMap<>());
        devMap.put(NODEB, new ConcurrentHashMap<>());
        devMap.put(EXTERNAL_PROBE, new ConcurrentHashMap<>());
        devMap.put(RNC, new ConcurrentHashMap<>());
        ScheduledExecutorService timer = SQMExecutors.newScheduledThreadPool(1, "DevCache Timer");
        // With a fixed delay, each run starts one minute after the previous one finishes; if a run
        // throws, the executor suppresses all later runs.
        timer.scheduleWithFixedDelay(() -> {
            refereshExternalProbe();
            refereshNodeb();
            refereshRnc();
        }, 1, 1, TimeUnit.MINUTES);
    }

    private void refereshRnc() {
        ConcurrentMap<String, DeviceInfo> rncMap = devMap.get(RNC);
        Map<String, Object> qryParas = new HashMap<>();
        // The inventory query runs outside the lock, so readers block only for the clear and
        // putAll steps; empty parameters fetch every RNC.
        Map<String, DeviceInfo> devs = queryDevsFromGPInv(RNC, "uuid,showName", qryParas, "showName");
        Lock writeLock = rncLock.writeLock();
        writeLock.lock();
        try {
            // If the query failed or returned nothing, the RNC map is left empty until a later
            // refresh returns rows.
            rncMap.clear();
            rncMap.putAll(devs);
        } finally {
            writeLock.unlock();
        }
    }

    private void refereshNodeb() {
        ConcurrentMap<String, DeviceInfo> nodebMap = devMap.get(NODEB);
        Map<String, Object> qryParas = new HashMap<>();
        Map<String, DeviceInfo> devs = queryDevsFromGPInv(NODEB, UUID_SHOW_NAME_DSRCRESID, qryParas, DSRC_RES_ID);
        Lock writeLock = nodebLock.writeLock();
        writeLock.lock();
        try {
            nodebMap.clear();
            nodebMap.putAll(devs);
            // The size is logged after the replacement, so it shows how many entries the map now
            // holds.
            LOGGER.warn("refereshNodeb size:{}", devs.size());
        } finally {
            writeLock.unlock();
        }
    }

    private void refereshExternalProbe() {
        ConcurrentMap<String, DeviceInfo> probeMap = devMap.get(EXTERNAL_PROBE);

        // The key set is a live view of the map and is passed directly as the dsrcResID values of
        // the query.
        Set<String> probeIds = probeMap.keySet();
        // Probes enter the map only through getExternalProbe, so there is nothing to refresh until
        // one has been looked up.
        if (CollectionUtils.isEmpty(probeIds)) {
            LOGGER.error("there is no ExternalProbe,not need to referesh");
            return;
        }
        Map<String, Object> qryParas = new HashMap<>();
        qryParas.put(DSRC_RES_ID, probeIds);
        Map<String, DeviceInfo> devs = queryDevsFromGPInv(EXTERNAL_PROBE, UUID_SHOW_NAME_DSRCRESID, qryParas,
                DSRC_RES_ID);
        // Entries are merged without a clear or lock: returned probes are overwritten, and probes
        // no longer returned stay cached.
        probeMap.putAll(devs);
    }

    public DeviceInfo getExternalProbe(String probeId) {
        ConcurrentMap<String, DeviceInfo> probeMap = devMap.get(EXTERNAL_PROBE);
        DeviceInfo dev = probeMap.get(probeId);
        if (dev != null) {
            return dev;
        }
        Map<String, Object> qryParas = new HashMap<>();
        qryParas.put(DSRC_RES_ID, Arrays.asList(probeId));
        // A miss issues a single query by dsrcResID; a null result is not cached, so an unknown id
        // is queried again on every call.
        dev = queryOneDevFromGP(EXTERNAL_PROBE, UUID_SHOW_NAME_DSRCRESID, qryParas, DSRC_RES_ID);
        if (dev != null) {
            probeMap.put(probeId, dev);
        }
        return dev;
    }

    /**
     * 获取rnc。
     * @param name rnc名称
     * @return rnc信息，不存在时返回null
     * 
     */
    public DeviceInfo getRnc(String name) {
        // The read lock excludes the window in refereshRnc between clear and putAll, so a lookup
        // sees either the full old contents or the full new contents.
        Lock readLock = rncLock.readLock();
        readLock.lock();
        try {
            ConcurrentMap<String, DeviceInfo> rncMap = devMap.get(RNC);
            return rncMap.get(name);
        } finally {
            readLock.unlock();
        }
    }

    /**
     * 获取nodeb。
     * @param ip nodeb.dsrcResID
     * @return nodeb信息，不存在时返回null
     * 
     */
    public DeviceInfo getNodeB(String ip) {
        Lock readLock = nodebLock.readLock();
        readLock.lock();
        try {
            ConcurrentMap<String, DeviceInfo> nodebMap = devMap.get(NODEB);
            return nodebMap.get(ip);
        } finally {
            readLock.unlock();
        }
    }

    /**
     * 获取ne。
     * 
     * @param deviceId ne.uuid
     * @return ne信息，查询不到时返回null
     * 
     */
    public DeviceInfo getNe(String deviceId) {
        // The NE map has no scheduled refresh: a cached NE keeps its first name, and ids that are
        // not found are re-queried on each call.
        ConcurrentMap<String, DeviceInfo> neMap = devMap.get(NE);
        DeviceInfo dev = neMap.get(deviceId);
        if (dev != null) {
            return dev;
        }
        Map<String, Object> qryParas = new HashMap<>();
        qryParas.put("uuid", Collections.singletonList(deviceId));
        dev = queryOneDevFromGP(NE, "uuid,showName", qryParas, "uuid");
        if (dev != null) {
            neMap.put(deviceId, dev);
        }
        return dev;
    }

    private DeviceInfo queryOneDevFromGP(String resType, String attrs, Map<String, Object> qryParas, String keyAttr) {
        Map<String, DeviceInfo> map = queryDevsFromGPInv(resType, attrs, qryParas, keyAttr);
        // Returns the first entry of a HashMap, so when several rows match, which one is returned
        // is unspecified.
        for (Map.Entry<String, DeviceInfo> entry : map.entrySet()) {
            return entry.getValue();
        }
        return null;
    }

    private Map<String, DeviceInfo> queryDevsFromGPInv(String resType, String attrs, Map<String, Object> qryParas,
            String keyAttr) {
        Map<String, DeviceInfo> devMapTmp = new HashMap<>();
        List<Map<String, Object>> results = null;
        // The attribute list chooses the backend: "uuid,showName,dsrcResID" goes to SqmInvUtils,
        // and "uuid,showName" goes to CommonInvUtils.
        if (attrs.contains(DSRC_RES_ID)) {
            results = SqmInvUtils.getGPInvForSQM(resType, attrs, qryParas);
        } else {
            results = CommonInvUtils.getGPInv(resType, attrs, qryParas);
        }
        // An empty result yields an empty map, which the Nodeb and RNC refreshes then install as
        // the whole cache.
        if (CollectionUtils.isEmpty(results)) {
            LOGGER.error("query {} is empty", resType);
            return devMapTmp;
        }
        for (Map<String, Object> map : results) {
            Object key = map.get(keyAttr);
            Object deviceId = map.get("uuid");
            Object showName = map.get("showName");
            // Rows missing the key, uuid or showName are skipped; when two rows share a key, the
            // later one wins.
            if (key == null || deviceId == null || showName == null) {
                continue;
            }

            devMapTmp.put(key.toString(), new DeviceInfo(resType, showName.toString(), deviceId.toString()));
        }
        return devMapTmp;
    }

    /**
     * Immutable except for uuid; type holds the resType string used in the query.
     */
    public static class DeviceInfo {

        private final String type;

        private final String name;

        private String uuid;

        /**
         * 设备信息。
         * 
         */
        public DeviceInfo(String type, String name, String uuid) {
            this.type = type;
            this.name = name;
            this.uuid = uuid;
        }

        public String getType() {
            return type;
        }

        public String getName() {
            return name;
        }

        public String getUuid() {
            return uuid;
        }

        public void setUuid(String uuid) {
            this.uuid = uuid;
        }

    }

}
