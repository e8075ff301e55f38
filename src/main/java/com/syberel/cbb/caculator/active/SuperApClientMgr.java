/*
 * Keeps one SSL socket client and sends binary data through it. The client points at the
 * destination of the first data subscription, fetched over REST, that has a filter with resource
 * type "3020". Construction reads that destination once, opens the client with the certificate
 * directory and starts a background check. Three minutes after start and then every five minutes,
 * the check reads the destination again and replaces the client when the IP or port has changed.
 * The scheduler thread and callers of sendData share the client field and the last destination.
 */
package com.syberel.cbb.caculator.active;

import com.huawei.bsp.deploy.util.DefaultEnvUtil;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.syberel.cbb.caculator.model.DataFilter;
import com.syberel.cbb.caculator.model.DataSubscriptionInfo;
import com.syberel.cbb.caculator.model.DestinationInfo;
import com.syberel.cbb.caculator.odae.socket.SSLSocketClient;
import com.syberel.cbb.common.api.RestSender;
import com.utraffic.cbb.common.util.JsonUtil;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *
 * socket客户端(异步、定时重连机制)管理类
 *
 */
public final class SuperApClientMgr {
    private static final Logger LOGGER = LoggerFactory.getLogger(SuperApClientMgr.class);

    /**
     * A single thread runs the refresh task, so two refresh runs never overlap.
     */
    private final ScheduledExecutorService scheduledThreadPool = Executors.newSingleThreadScheduledExecutor();

    private SSLSocketClient superSocketClient;

    private DestinationInfo oldDestinationInfo;

    /**
     * Directory holding the client's SSL certificate files, under the root returned by
     * DefaultEnvUtil.getOssRoot().
     */
    private static final String SSL_CERT_PATH_ER = DefaultEnvUtil.getOssRoot() + "/etc/ssl/er" + File.separator;

    private static SuperApClientMgr instance;

    private SuperApClientMgr() {
        DestinationInfo di = getClientInfo();
        if (di == null) {
            di = new DestinationInfo();
        }
        oldDestinationInfo = di;
        superSocketClient = new SSLSocketClient();
        superSocketClient.init(di.getIp(), di.getPort(), SSL_CERT_PATH_ER);
        refreshConnect();
    }

    /**
     * The method is synchronized, so only one instance is built. Building it makes a REST call and
     * starts the refresh schedule, so the first caller pays for both.
     */
    public static synchronized SuperApClientMgr getInstance() {
        if (null == instance) {
            instance = new SuperApClientMgr();
        }
        return instance;
    }

    private void refreshConnect() {
        LOGGER.warn("refresh the super socket client.");
        scheduledThreadPool.scheduleAtFixedRate(() -> {
            DestinationInfo curDestionInfo = getClientInfo();
            // Objects.equals lets two null IPs from an empty DestinationInfo compare without an
            // exception. The port is compared by value.
            if (!Objects.equals(curDestionInfo.getIp(), oldDestinationInfo.getIp())
                || curDestionInfo.getPort() != oldDestinationInfo.getPort()) {
                // The old client is closed before its replacement is built, so at most one
                // connection from this class stays open.
                superSocketClient.close();
                superSocketClient = new SSLSocketClient();
                superSocketClient.init(curDestionInfo.getIp(), curDestionInfo.getPort(), SSL_CERT_PATH_ER);
                // The destination is stored only after the new client is initialised, so the next
                // run compares against the destination actually in use.
                oldDestinationInfo = curDestionInfo;
            }
        }, 3, 5, TimeUnit.MINUTES);
    }

    /**
     * Returns the destination of the first subscription that has a data filter with resource type
     * "3020". If the REST call throws or no subscription has one, an empty DestinationInfo is
     * returned.
     */
    private DestinationInfo getClientInfo() {
        DataSubscriptionInfo[] dsis = null;
        try {
            Map<String, Object> params = new HashMap<>();
            dsis = RestSender.get("/rest/unicollectdataservice/v1/data-subscription", params,
                DataSubscriptionInfo[].class);
        } catch (ServiceException e) {
            LOGGER.error("get super socket info error.the detail is {}", e);
        }

        // dsis is still null here when the REST call threw.
        if (!Objects.isNull(dsis)) {
            DestinationInfo destination = Arrays.stream(dsis).filter(s -> {
                List<DataFilter> dataFilters = s.getDataFilters();
                for (DataFilter df : dataFilters) {
                    if (df.getResourceType().equals("3020")) {
                        return true;
                    }
                }
                return false;
            }).map(s -> {
                return s.getDestination();
            }).findFirst().orElse(new DestinationInfo());
            LOGGER.warn("the destion is {}", JsonUtil.toJson(destination));
            return destination;
        } else {
            return new DestinationInfo();
        }
    }

    /**
     * 
     * 校验socket状态，如果连接断开则重连，其次，发送数据。
     *
     * @param bytes 需要发送的数据
     */
    public void sendData(List<byte[]> bytes) {
        if (null != superSocketClient) {
            // If reconnect returns false, the bytes are neither sent nor kept, and the warning
            // above is the only trace.
            boolean bAvailable = superSocketClient.isAvailable();
            if (!bAvailable) {
                LOGGER.warn("SocketClientManager's superSocketClient(AVRO) RECONNECTING");
                bAvailable = superSocketClient.reconnect();
            }
            if (bAvailable) {
                superSocketClient.sendBinaryData(bytes);
            }
        } else {
            LOGGER.error("sendBinaryData: sockClient is null or not available for resType Id");
        }
    }
}
