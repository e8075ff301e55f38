/*
 * Queries the TE tunnels and SR policies used by one VPN service between a source and a sink
 * device, and turns their hop lists into ordered device paths. getPath posts the VPN id and both
 * device ids to a tunnel-info operation chosen by service type, then groups the returned tunnels
 * by tunnel-type. It hands each TE or SR policy group to distribute, which posts the tunnel ids to
 * the matching trail query and maps the JSON output onto TeOutput or SrOutput. handleTeOutPut and
 * handleSrOutPut fetch inventory records for all hop interfaces in one batch, then walk each LSP
 * or segment path hop by hop. Hops alternate outgoing and incoming, and devData is reused across
 * hops to merge each incoming/outgoing pair into one transit device, giving one list per path
 * ordered head, transits, tail.
 */
package com.syberel.cbb.caculator;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.huawei.bsp.biz.rest.RestfulBackendProxy;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.util.restclient.RestfulParametes;
import com.huawei.bsp.roa.util.restclient.RestfulResponse;
import com.huawei.cloudsop.common.tokenhelper.util.rpc.RestAdapter;
import com.huawei.sqm.util.CommonInvUtils;
import com.syberel.cbb.caculator.model.path.srpolicy.HopItem;
import com.syberel.cbb.caculator.model.path.srpolicy.SrOutput;
import com.syberel.cbb.caculator.model.path.srpolicy.SrPolicyTrailItem;
import com.syberel.cbb.caculator.model.path.tetunnel.LspInfoItem;
import com.syberel.cbb.caculator.model.path.tetunnel.TeHopItem;
import com.syberel.cbb.caculator.model.path.tetunnel.TeOutput;
import com.syberel.cbb.caculator.model.path.tetunnel.TunnelInterfaceItem;
import com.syberel.cbb.caculator.model.path.tetunnel.TunnelTrailItem;
import com.utraffic.cbb.common.util.JsonUtil;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.StringJoiner;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * DESCRIPTION：L2/L3 Service查询TE/SR Policy隧道的节点路径
 */

public final class PoorQosNodeBPath {
    private static final Logger LOGGER = LoggerFactory.getLogger(PoorQosNodeBPath.class);
    /**
     * Tunnel-info operations for L2 and L3 services; getPath picks one through URL_MAP.
     */
    private static final String URL_QUERY_TUNNEL_ON_L2VPN = "/restconf/v1/operations/huawei-nce-l2evpn-svc:query-vpn-tunnel-info";
    private static final String URL_QUERY_TUNNEL_ON_L3VPN = "/restconf/v1/operations/huawei-nce-l3vpn-svc:query-vpn-tunnel-info";
    /**
     * Keyed by the vpnType argument of getPath; any value other than "L2" or "L3" falls back to
     * the L3 operation there.
     */
    private static final Map<String, String> URL_MAP = ImmutableMap.<String, String>builder()
            .put("L2", URL_QUERY_TUNNEL_ON_L2VPN)
            .put("L3", URL_QUERY_TUNNEL_ON_L3VPN)
            .build();
    /**
     * Trail queries posted by distribute; each takes the tunnel ids under the field named by
     * TUNNEL_TRAIL or SR_POLICY_TRAIL, and its response is read from its output object.
     */
    private static final String URL_QUERY_SRV6_POLICY = "/restconf/operations/huawei-nce-sr-policy:query-sr-policy-trail-lsp";
    private static final String URL_QUERY_TE = "/restconf/operations/huawei-nce-tunnel-trail:query-tetunnel-trail-lsp";
    /**
     * JSON keys of the tunnel-info exchange: input wraps the request body, output wraps the
     * response, whose tunnel-infos array holds objects carrying tunnel-type and tunnel-id.
     */
    private static final String INPUT = "input";
    private static final String VPN_ID = "vpn-id";
    private static final String SRC_DEV_ID = "src-device-id";
    private static final String SNK_DEV_ID = "snk-device-id";
    private static final String OUTPUT = "output";
    private static final String TUNNEL_INFOS = "tunnel-infos";
    private static final String TUNNEL_TYPE = "tunnel-type";
    private static final String TUNNEL_ID = "tunnel-id";
    /**
     * Request field names that carry the tunnel id list in the TE and SR trail queries
     * respectively.
     */
    private static final String TUNNEL_TRAIL = "tunnel-trail";
    private static final String SR_POLICY_TRAIL = "sr-policy-trail";
    /**
     * The only tunnel-type values getPath acts on; tunnels of any other type are dropped.
     */
    private static final String TE = "te-tunnel";
    private static final String SR_POLICY = "sr-policy";
    /**
     * Markers passed to getEndPointsDev to choose whether the head's outgoing or the tail's
     * incoming interface is filled.
     */
    private static final String TAIL = "tail";
    private static final String HEAD = "head";
    /**
     * Keys of each device object written into a path: uuid, name, ip, productType and the in/out
     * interface id and name pairs.
     */
    private static final String UUID = "uuid";
    private static final String IP = "ip";
    private static final String IN_IF_ID = "inIfId";
    private static final String IN_IF_NAME = "inIfName";
    private static final String OUT_IF_ID = "outIfId";
    private static final String OUT_IF_NAME = "outIfName";
    /**
     * hopIncType values; along a path odd hop indices must be outgoing and even ones incoming.
     */
    private static final String INCOMING = "incoming";
    private static final String OUTGOING = "outgoing";
    /**
     * Inventory attribute names; getAttributes joins the requested ones with DELIMITER, and
     * ipAddress is also the lookup key for SR hops.
     */
    private static final String IP_ADDRESS = "ipAddress";
    private static final String PRODUCT_TYPE = "productType";
    private static final String DEV_IP = "devIP";
    private static final String DEV_NAME = "devName";
    private static final String IF_NAME = "ifName";
    private static final String NAME = "name";
    /**
     * Inventory object type whose records describe the hop interfaces.
     */
    private static final String IP_INTERFACE = "IPInterface";
    private static final String DELIMITER = ",";


    private PoorQosNodeBPath() {
    }


    /**
     * 根据VPN ID和src-device、snk-device查询TE/SR-POLICY实施隧道的节点路径
     *
     * @param vpnId    业务ID
     * @param vpnType  业务类型
     * @param srcDeviceId 源节点设备UUID
     * @param snkDeviceId 宿节点设备UUID
     * @return List<List<JSONObject>>
     * @throws ServiceException ServiceException
     */
    public static List<List<JSONObject>> getPath(String vpnId, String vpnType, String srcDeviceId, String snkDeviceId) throws ServiceException {
        // 参数校验
        if (StringUtils.isAnyEmpty(vpnId, vpnType, srcDeviceId, snkDeviceId)) {
            // Any of the four arguments null or empty yields an empty mutable list instead of an
            // exception.
            LOGGER.error("Some parameters are null. Please check them.");
            return Lists.newArrayList();
        }

        // 构建查询VPN隧道信息的请求参数
        RestfulParametes restfulParam = new RestfulParametes();
        restfulParam.putHttpContextHeader("Content-Type", "application/json");
        // Request body is {"input": {"vpn-id", "src-device-id", "snk-device-id"}}, serialised
        // below into the raw JSON that is posted.
        Map<String, Map<String, Object>> queryParam = ImmutableMap.<String, Map<String, Object>>builder()
                .put(INPUT,
                        ImmutableMap.<String, Object>builder()
                                .put(VPN_ID, vpnId)
                                .put(SRC_DEV_ID, srcDeviceId)
                                .put(SNK_DEV_ID, snkDeviceId)
                                .build()
                )
                .build();
        // Example: vpnType "L2" posts to the l2evpn operation; "L3" or anything else, such as
        // lower-case "l2", posts to the l3vpn operation.
        String queryUrl = URL_MAP.getOrDefault(vpnType, URL_QUERY_TUNNEL_ON_L3VPN);
        restfulParam.setRawData(JsonUtil.toJson(queryParam));

        // 请求查询VPN隧道信息
        RestfulResponse response;
        try {
            response = new RestAdapter(RestfulBackendProxy.getRestful())
                    .post(queryUrl, restfulParam);
        } catch (ServiceException serviceException) {
            // Rethrown as a new ServiceException that carries only this message.
            throw new ServiceException("An exception occurred when querying tunnel info.");
        }

        // 解析获取的隧道信息,按隧道类型分组
        String responseJsonString = Objects.requireNonNull(response).getResponseContent();
        // Expected shape: {"output": {"tunnel-infos": [ ... ]}}.
        JSONObject responseJsonObject = JSONObject.parseObject(responseJsonString);
        JSONObject outputBody = responseJsonObject.getJSONObject(OUTPUT);
        JSONArray jsonArray = outputBody.getJSONArray(TUNNEL_INFOS);
        // Null or empty tunnel-infos gives an immutable empty list, unlike the mutable one
        // returned for bad arguments.
        if (CollectionUtils.isEmpty(jsonArray)) {
            return Collections.emptyList();
        }
        // Each element is round-tripped through a JSON string to get a JSONObject, then grouped by
        // tunnel-type; String.valueOf turns a missing type into the key "null", which neither
        // branch below matches.
        Map<String, List<JSONObject>> tunnelInfoGroupByType = jsonArray.stream()
                .map(tunnelInfo -> JSONObject.parseObject(JSONObject.toJSONString(tunnelInfo)))
                .collect(Collectors.groupingBy(tunnelInfo -> String.valueOf(tunnelInfo.get(TUNNEL_TYPE))));

        List<List<JSONObject>> paths = Lists.newArrayList();

        // 按隧道类型分别查询TE或SRV6-POLICY的路径
        for (Map.Entry<String, List<JSONObject>> entry : tunnelInfoGroupByType.entrySet()) {
            // groupingBy yields unique keys, so each type is distributed once; looking the list up
            // again by TE or SR_POLICY returns the same list as entry.getValue().
            String tunnelType = entry.getKey();
            if (StringUtils.equals(tunnelType, TE)) {
                // All TE tunnels of the service go to distribute in one request, and every LSP of
                // every tunnel becomes one path.
                List<List<JSONObject>> tePathList = distribute(TE, tunnelInfoGroupByType.get(TE));
                paths.addAll(tePathList);
            }

            if (StringUtils.equals(tunnelType, SR_POLICY)) {
                List<List<JSONObject>> srPolicyPathList = distribute(SR_POLICY, tunnelInfoGroupByType.get(SR_POLICY));
                paths.addAll(srPolicyPathList);
            }
        }
        // The full path list is logged at warn level on every call that reaches here.
        LOGGER.warn("LSP path is {}", paths.toString());
        return paths;

    }


    /**
     * 分别执行查询TE和SRV6-POLICY
     *
     * @param tunnelType     隧道类型
     * @param tunnelInfos    TE或SRV6-POLICY
     * @return List<List < JSONObject>>
     * @throws ServiceException ServiceException
     */
    private static List<List<JSONObject>> distribute(String tunnelType, List<JSONObject> tunnelInfos) throws ServiceException {

        // Each tunnel info is reduced to {"id": tunnel-id}; a missing tunnel-id becomes the string
        // "null".
        List<Map<String, Object>> tunnelIdMapList = tunnelInfos.stream()
                .map(tunnelInfo -> {
                    String id = String.valueOf(tunnelInfo.get(TUNNEL_ID));
                    return ImmutableMap.<String, Object>builder().put("id", id).build();
                })
                .collect(Collectors.toList());

        try {
            // Both cases post the id list under a type-specific field, e.g. {"input":
            // {"tunnel-trail": [{"id": "t1"}, {"id": "t2"}]}} for TE, and map the response output
            // onto the matching model.
            switch (tunnelType) {
                case TE:
                    RestfulParametes restfulParam = buildQueryParam(tunnelIdMapList, TUNNEL_TRAIL);
                    RestfulResponse response = new RestAdapter(RestfulBackendProxy.getRestful())
                            .post(URL_QUERY_TE, restfulParam);
                    // A null response or empty body gives an empty Optional, which breaks out to
                    // the empty list returned after the switch.
                    Optional<JSONObject> teContentOptional = getResponseContentIfNotNull(response);
                    if (teContentOptional.isPresent()) {
                        JSONObject teJsonObject = teContentOptional.get();
                        TeOutput teOutput = JSONObject.toJavaObject(teJsonObject, TeOutput.class);
                        return handleTeOutPut(teOutput);
                    }break;
                case SR_POLICY:
                    restfulParam = buildQueryParam(tunnelIdMapList, SR_POLICY_TRAIL);
                    RestfulResponse srvPathResp = new RestAdapter(RestfulBackendProxy.getRestful())
                            .post(URL_QUERY_SRV6_POLICY, restfulParam);
                    Optional<JSONObject> srContentOptional = getResponseContentIfNotNull(srvPathResp);
                    if (srContentOptional.isPresent()) {
                        JSONObject srJsonObject = srContentOptional.get();
                        SrOutput srOutput = JSONObject.toJavaObject(srJsonObject, SrOutput.class);
                        return handleSrOutPut(srOutput);
                    }break;
                default: break;
            }
            // Reached when the response had no content or the type matched neither case; the
            // caller's addAll then adds nothing.
            return Lists.newArrayList();
        } catch (ServiceException serviceException) {
            // A ServiceException from either post is rethrown with this fixed message and, as
            // getPath does not catch it, ends getPath too.
            throw new ServiceException("An exception occurred when querying TE or SRV6_POLICY inventory data.");
        }
    }


    /**
     * 处理SRV6-POLICY信息
     *
     * @param srOutput      SRV6-POLICY查询结果
     * @return List<List<JSONObject>>
     */
    private static List<List<JSONObject>> handleSrOutPut(SrOutput srOutput) {
        List<List<JSONObject>> devs = Lists.newArrayList();
        // Precondition: every nested getter from here down to the hop list returns a list.
        List<SrPolicyTrailItem> srPolicyTrails = srOutput.getSrPolicyTrailLsps().getSrPolicyTrail();

        // 获取所有接口信息, ipAddress作为key, 接口信息作为value
        Map<String, Map<String, Object>> infIp2InfoMap = getAllInfIdsForSr(srPolicyTrails);
        // Walks trail, policy, candidate path and segment path; each segment path adds exactly one
        // entry to devs, in walk order.
        srPolicyTrails.forEach(srPolicyTrail -> srPolicyTrail.getSrPolicyLsps().getSrPolicy()
                .forEach(srPolicy -> srPolicy.getLspCandidatePaths().getCandidatePath()
                        .forEach(candidatePath -> candidatePath.getLspSegmentPaths().getSegmentPath()
                                .forEach(segmentPath -> {
                                    // Hops are keyed by hopIndex so the loop visits them in index
                                    // order whatever their order in the response; indices must run
                                    // 1..n, and two hops sharing an index make toMap throw
                                    // IllegalStateException.
                                    Map<Integer, HopItem> index2HopMap = segmentPath.getHops().getHop().stream()
                                            .collect(Collectors.toMap(HopItem::getHopIndex, hopItem -> hopItem));

                                    List<JSONObject> pathData = Lists.newArrayList();
                                    try {
                                        // Carried across iterations: an incoming hop at an even
                                        // index starts a device in it, the outgoing hop at the
                                        // next odd index completes it.
                                        JSONObject devData = new JSONObject();
                                        // Example with 4 hops A-out, B-in, B-out, C-in: i=1 adds
                                        // head A; i=2 fills devData with B's incoming side and
                                        // adds nothing; i=3 adds a copy of B with both interfaces;
                                        // i=4 adds tail C. Path: A, B, C.
                                        for (int i = 1; i <= index2HopMap.size(); i++) {
                                            HopItem srHopItem = index2HopMap.get(i);
                                            if (i == 1) {
                                                pathData.add(getEndPointsDev(infIp2InfoMap, srHopItem, HEAD));
                                            }

                                            // The last hop must be incoming for the tail and is
                                            // also passed to fillDevInfo; with an odd hop count
                                            // its index is odd and fillDevInfo demands outgoing,
                                            // so such a path always throws and ends up empty.
                                            if (i == index2HopMap.size()) {
                                                pathData.add(getEndPointsDev(infIp2InfoMap, srHopItem, TAIL));
                                            }
                                            // Also called for i=1, so the head's outgoing hop is
                                            // type-checked and put into devData; the condition
                                            // below discards the returned copy.
                                            JSONObject fillDevInfo = fillDevInfo(infIp2InfoMap, devData, i, srHopItem);
                                            // Hop 1 is the head's outgoing interface, added above as the head.
                                            if (i > 1 && !fillDevInfo.isEmpty()) {
                                                pathData.add(fillDevInfo);
                                            }
                                        }
                                    } catch (ServiceException e) {
                                        // Only the ServiceException from a type check is caught;
                                        // the partly built path is emptied and the walk goes on
                                        // with the next segment path.
                                        LOGGER.error("Handle SrOutPut ERROR!", e);
                                        pathData.clear();
                                    }
                                    // One list per segment path, added even when it is empty
                                    // because there were no hops or a hop was wrong.
                                    devs.add(pathData);
                                })))
        );
        return devs;
    }


    /**
     * 处理TE信息
     *
     * @param teOutput     查询结果
     * @return List<List<JSONObject>>
     */
    private static List<List<JSONObject>> handleTeOutPut(TeOutput teOutput) {
        // Same preconditions as the SR walk: each nested getter down to the hop list returns a
        // list.
        List<TunnelTrailItem> tunnelTrailItems = teOutput.getTunnelTrails().getTunnelTrail();
        List<List<JSONObject>> devs = Lists.newArrayList();

        // 获取所有接口信息, ltpId作为key, 接口信息作为value
        Map<String, Map<String, Object>> infId2InfoMap = getAllInfIdsForTe(tunnelTrailItems);
        // Walks trail, tunnel interface and LSP; unlike the SR walk, hops are matched to inventory
        // records by ltpId rather than IP address.
        tunnelTrailItems.forEach(tunnelTrailItem -> {
            List<TunnelInterfaceItem> tunnelInterfaces = tunnelTrailItem.getTunnelInterfaces().getTunnelInterface();
            tunnelInterfaces.forEach(tunnelInterface -> {
                List<LspInfoItem> lspInfos = tunnelInterface.getLspInfos().getLspInfo();
                lspInfos.forEach(lspInfo -> {
                    // Same index ordering and 1..n rule as the SR walk; duplicate hopIndex values
                    // make toMap throw IllegalStateException.
                    Map<Integer, TeHopItem> index2HopMap = lspInfo.getHops().getHop().stream()
                            .collect(Collectors.toMap(TeHopItem::getHopIndex, hop -> hop));
                    List<JSONObject> pathData = Lists.newArrayList();
                    try {
                        JSONObject devData = new JSONObject();
                        // Same alternation as for SR: odd indices outgoing, even incoming; a 2-hop
                        // LSP gives just head and tail, 6 hops give head, two transits and tail.
                        for (int i = 1; i <= index2HopMap.size(); i++) {
                            TeHopItem teHopItem = index2HopMap.get(i);
                            if (i == 1) {
                                pathData.add(getEndPointsDev(infId2InfoMap, teHopItem, HEAD));
                            }

                            if (i == index2HopMap.size()) {
                                pathData.add(getEndPointsDev(infId2InfoMap, teHopItem, TAIL));
                            }
                            JSONObject fillDevInfo = fillDevInfo(infId2InfoMap, devData, i, teHopItem);
                            // Hop 1 is the head's outgoing interface, added above as the head.
                            if (i > 1 && !fillDevInfo.isEmpty()) {
                                pathData.add(fillDevInfo);
                            }
                        }
                    } catch (ServiceException e) {
                        // A failed type check empties only this LSP's path; other LSPs of the same
                        // tunnel are still built.
                        LOGGER.error("Handle TeOutPut ERROR!", e);
                        pathData.clear();
                    }

                    // One list per LSP, added even when it is empty because there were no hops or
                    // the exception above dropped a wrong path.
                    devs.add(pathData);
                });
            });
        });
        return devs;
    }


    /**
     * 获取TE隧道所有hop接口的信息
     *
     * @param tunnelTrailItems TE隧道实例
     * @return Map<String, Map < String, Object>>
     */
    private static Map<String, Map<String, Object>> getAllInfIdsForTe(List<TunnelTrailItem> tunnelTrailItems) {
        // The set drops ltpIds shared by several LSPs, so each interface appears once in the
        // query.
        Set<String> infIdSet = Sets.newHashSet();
        tunnelTrailItems.forEach(tunnelTrailItem -> tunnelTrailItem.getTunnelInterfaces().getTunnelInterface()
                .forEach(tunnelInterface -> tunnelInterface.getLspInfos().getLspInfo()
                        .forEach(lspInfo -> lspInfo.getHops().getHop()
                                .forEach(hop -> infIdSet.add(hop.getLtpId())))));

        String attr = getAttributes();
        // One inventory query covers all hops of all tunnels, passing the attribute list from
        // getAttributes and the id set under uuid as the condition.
        List<Map<String, Object>> ipInterfaces = CommonInvUtils.getGPInv(IP_INTERFACE, attr,
                ImmutableMap.<String, Object>builder().put(UUID, infIdSet).build());
        // Keys are String.valueOf(uuid), matching the ltpId strings used for lookups; two records
        // with the same uuid make toMap throw IllegalStateException.
        return ipInterfaces.stream()
                .collect(Collectors.toMap(ipInterface -> String.valueOf(ipInterface.get(UUID)),
                        ipInterface -> ipInterface));
    }


    /**
     * 获取SR隧道所有hop接口的信息
     *
     * @param srPolicyTrails sr隧道实例
     * @return Map<String, Map < String, Object>>
     */
    private static Map<String, Map<String, Object>> getAllInfIdsForSr(List<SrPolicyTrailItem> srPolicyTrails) {
        // SR hops are identified by interface IP address, so addresses are collected instead of
        // ids.
        Set<String> infIpSet = Sets.newHashSet();
        srPolicyTrails.forEach(srPolicyTrail -> srPolicyTrail.getSrPolicyLsps().getSrPolicy()
                .forEach(srPolicy -> srPolicy.getLspCandidatePaths().getCandidatePath()
                        .forEach(candidatePath -> candidatePath.getLspSegmentPaths().getSegmentPath()
                                .forEach(segmentPath -> segmentPath.getHops().getHop()
                                        .forEach(hop -> infIpSet.add(hop.getIpAddress()))))));
        String attr = getAttributes();
        // Same single batched query as for TE, with the address set passed under ipAddress.
        List<Map<String, Object>> ipInterfaces = CommonInvUtils.getGPInv(IP_INTERFACE, attr,
                ImmutableMap.<String, Object>builder().put(IP_ADDRESS, infIpSet).build());
        // Keyed by ipAddress, the key fillDevInfo and getEndPointsDev use for SR hops; duplicate
        // addresses in the result make toMap throw IllegalStateException.
        return ipInterfaces.stream()
                .collect(Collectors.toMap(ipInterface -> String.valueOf(ipInterface.get(IP_ADDRESS)),
                        ipInterface -> ipInterface));
    }


    /**
     * nce-ip相关字段信息
     *
     * @return String
     */
    private static String getAttributes() {
        StringJoiner joiner = new StringJoiner(DELIMITER);
        // Yields "uuid,ipAddress,productType,devIP,devName,ifName".
        return joiner.add(UUID).add(IP_ADDRESS).add(PRODUCT_TYPE).add(DEV_IP)
                .add(DEV_NAME).add(IF_NAME).toString();
    }


    /**
     * 填充TE隧道的节点信息
     *
     * @param infId2InfoMap   所有网络接口id和对应的信息
     * @param devData         节点信息
     * @param index           hop的index
     * @param teHopItem       te-tunnel的hop信息
     * @return JSONObject
     * @throws ServiceException ServiceException
     */
    private static JSONObject fillDevInfo(Map<String, Map<String, Object>> infId2InfoMap,
                                          JSONObject devData, int index, TeHopItem teHopItem) throws ServiceException {
        final int separationSpan = 2;
        // Parity picks the role: index 2 is incoming, 3 outgoing, 4 incoming, and so on; index 1
        // falls in the outgoing branch.
        boolean isIncoming = index % separationSpan == 0;
        String ltpId = teHopItem.getLtpId();
        // Inventory record for this hop's interface, found by the ltpId key built in
        // getAllInfIdsForTe.
        Map<String, Object> infInfo = infId2InfoMap.get(ltpId);
        if (isIncoming) {
            // A mismatch aborts the whole LSP through the caller's catch, which empties its path.
            if (!INCOMING.equals(teHopItem.getHopIncType())) {
                throw new ServiceException("Get wrong data from NCE-IP. Dev`s incoming info is incorrect.");
            }
            // Clearing drops the previous device's fields; that device was already copied out at
            // its outgoing hop.
            devData.clear();
            // uuid is the hop's NE id, name and productType come from inventory, and the interface
            // id is the ltpId itself.
            devData.put(UUID, teHopItem.getNeId());
            devData.put(NAME, infInfo.get(DEV_NAME));
            devData.put(IP, teHopItem.getIpAddress());
            devData.put(PRODUCT_TYPE, infInfo.get(PRODUCT_TYPE));
            devData.put(IN_IF_ID, ltpId);
            devData.put(IN_IF_NAME, infInfo.get(IF_NAME));
            // 此处的目的为了只添加outgoing，不添加incoming
            return new JSONObject();
        }
        // 处理outgoing数据
        if (!OUTGOING.equals(teHopItem.getHopIncType())) {
            throw new ServiceException("Get wrong data from NCE-IP. Dev`s outgoing info is incorrect.");
        }
        // Completes the device begun at the preceding even hop; at index 1 devData is still empty,
        // so only the head's outgoing interface is set.
        devData.put(OUT_IF_ID, ltpId);
        devData.put(OUT_IF_NAME, infInfo.get(IF_NAME));
        // 返回副本, devData会在下一个节点被复用
        JSONObject dev = new JSONObject();
        dev.putAll(devData);
        return dev;

    }


    /**
     * 填充SR隧道的节点信息
     *
     * @param infId2InfoMap 所有网络接口id和对应的信息
     * @param devData       节点信息
     * @param index         hop的index
     * @param hopItem       sr-policy的hop信息
     * @return JSONObject
     * @throws ServiceException ServiceException
     */
    private static JSONObject fillDevInfo(Map<String, Map<String, Object>> infId2InfoMap,
                                          JSONObject devData, int index, HopItem hopItem) throws ServiceException {
        final int separationSpan = 2;
        // Same parity rule as the TE overload; only the lookup key, the device id and the source
        // of interface ids differ.
        boolean isIncoming = index % separationSpan == 0;
        String ltpIp = hopItem.getIpAddress();
        // Looked up by the hop's IP address, the key produced by getAllInfIdsForSr.
        Map<String, Object> infInfo = infId2InfoMap.get(ltpIp);
        if (isIncoming) {
            if (!INCOMING.equals(hopItem.getHopIncType())) {
                throw new ServiceException("Get wrong data from NCE-IP. Dev`s incoming info is incorrect.");
            }
            devData.clear();
            // Device uuid is the hop's neLsrId, and the interface id below is the inventory
            // record's uuid rather than a hop field.
            devData.put(UUID, hopItem.getNeLsrId());
            devData.put(NAME, infInfo.get(DEV_NAME));
            devData.put(IP, hopItem.getIpAddress());
            devData.put(PRODUCT_TYPE, infInfo.get(PRODUCT_TYPE));
            devData.put(IN_IF_ID, infInfo.get(UUID));
            devData.put(IN_IF_NAME, infInfo.get(IF_NAME));
            // The empty result tells the caller to add nothing for an incoming hop.
            return new JSONObject();
        }
        // 处理outgoing数据
        if (!OUTGOING.equals(hopItem.getHopIncType())) {
            throw new ServiceException("Get wrong data from NCE-IP. Dev`s outgoing info is incorrect.");
        }
        // Adds the outgoing interface from the inventory record for this hop's address.
        devData.put(OUT_IF_ID, infInfo.get(UUID));
        devData.put(OUT_IF_NAME, infInfo.get(IF_NAME));
        // 返回副本, devData会在下一个节点被复用
        JSONObject dev = new JSONObject();
        dev.putAll(devData);
        return dev;
    }


    /**
     * 填充head和tail的节点信息
     *
     * @param infId2InfoMap 所有网络接口id和对应的信息
     * @param hopItem       te-tunnel的hop信息
     * @param endPoint      首尾节点标识
     * @return JSONObject
     * @throws ServiceException ServiceException
     */
    private static JSONObject getEndPointsDev(Map<String, Map<String, Object>> infId2InfoMap,
                                              TeHopItem hopItem, String endPoint) throws ServiceException {
        // A new object on each call, separate from devData, so head and tail share no fields with
        // transit devices.
        JSONObject dev = new JSONObject();
        String ltpId = hopItem.getLtpId();
        Map<String, Object> infInfo = infId2InfoMap.get(ltpId);

        // Common fields are set before the role check, so a failed check throws them away with the
        // exception.
        dev.put(UUID, hopItem.getNeId());
        dev.put(IP, hopItem.getIpAddress());
        dev.put(NAME, infInfo.get(DEV_NAME));
        dev.put(PRODUCT_TYPE, infInfo.get(PRODUCT_TYPE));

        // HEAD expects hop 1 to be the head's outgoing interface, TAIL expects the last hop to be
        // the tail's incoming one; any other endPoint value leaves only the common fields.
        if (HEAD.equals(endPoint)) {
            if (!OUTGOING.equals(hopItem.getHopIncType())) {
                throw new ServiceException("Get wrong data from NCE-IP. First hop is not outgoing.");
            }
            // Interface id is the hop's own ltpId, as for transit TE devices.
            dev.put(OUT_IF_ID, hopItem.getLtpId());
            dev.put(OUT_IF_NAME, infInfo.get(IF_NAME));
        }
        if (TAIL.equals(endPoint)) {
            if (!INCOMING.equals(hopItem.getHopIncType())) {
                throw new ServiceException("Get wrong data from NCE-IP. Last hop is not incoming.");
            }
            dev.put(IN_IF_ID, hopItem.getLtpId());
            dev.put(IN_IF_NAME, infInfo.get(IF_NAME));
        }
        return dev;
    }


    /**
     * 填充head和tail的节点信息
     *
     * @param infId2InfoMap 所有网络接口id和对应的信息
     * @param hopItem       sr-policy的hop信息
     * @param endPoint      首尾节点标识
     * @return JSONObject
     * @throws ServiceException ServiceException
     */
    private static JSONObject getEndPointsDev(Map<String, Map<String, Object>> infId2InfoMap,
                                              HopItem hopItem, String endPoint) throws ServiceException {
        // SR counterpart: device uuid is neLsrId, and the hop address is both the inventory key
        // and the device ip.
        JSONObject dev = new JSONObject();
        String ipAddress = hopItem.getIpAddress();
        Map<String, Object> infInfo = infId2InfoMap.get(ipAddress);
        dev.put(UUID, hopItem.getNeLsrId());
        dev.put(IP, ipAddress);
        dev.put(NAME, infInfo.get(DEV_NAME));
        dev.put(PRODUCT_TYPE, infInfo.get(PRODUCT_TYPE));
        if (HEAD.equals(endPoint)) {
            if (!OUTGOING.equals(hopItem.getHopIncType())) {
                throw new ServiceException("Get wrong data from NCE-IP. First hop is not outgoing.");
            }
            // For SR end points, as for transit SR hops, the interface id is the inventory uuid.
            dev.put(OUT_IF_ID, infInfo.get(UUID));
            dev.put(OUT_IF_NAME, infInfo.get(IF_NAME));
        }
        // For a single-hop path head and tail come from the same hop, whose type cannot pass both
        // checks, so the caller empties that path.
        if (TAIL.equals(endPoint)) {
            if (!INCOMING.equals(hopItem.getHopIncType())) {
                throw new ServiceException("Get wrong data from NCE-IP. Last hop is not incoming.");
            }
            dev.put(IN_IF_ID, infInfo.get(UUID));
            dev.put(IN_IF_NAME, infInfo.get(IF_NAME));
        }
        return dev;
    }


    /**
     * 解析远端响应中的output
     *
     * @param srvPathResp 远端服务响应
     * @return Optional<JSONObject>
     */
    private static Optional<JSONObject> getResponseContentIfNotNull(RestfulResponse srvPathResp) {
        // A null response or a null or empty body gives an empty Optional, which distribute treats
        // as no paths.
        if (!Objects.isNull(srvPathResp)) {
            String srvPathRespContent = srvPathResp.getResponseContent();
            if (StringUtils.isNotEmpty(srvPathRespContent)) {
                JSONObject srvPathJson = JSONObject.parseObject(srvPathRespContent);
                // Only the output object is returned, since TeOutput and SrOutput are mapped from
                // that level.
                return Optional.of(srvPathJson.getJSONObject(OUTPUT));
            }
        }
        return Optional.empty();
    }


    /**
     * 构建查询TE/SRV6-POLICY路径的请求参数
     *
     * @param tunnelIdMapList  隧道ID列表
     * @param tunnelType       请求中隧道列表的字段名
     * @return RestfulParametes
     */
    private static RestfulParametes buildQueryParam(List<Map<String, Object>> tunnelIdMapList, String tunnelType) {
        RestfulParametes restfulParam = new RestfulParametes();
        restfulParam.putHttpContextHeader("Content-Type", "application/json");
        // Body shape: {"input": {<tunnelType>: [{"id": ...}, ...]}}; tunnelType is a field name
        // here, tunnel-trail or sr-policy-trail, not a tunnel-type value.
        Map<String, Map<String, List<Map<String, Object>>>> queryParam = ImmutableMap.<String, Map<String, List<Map<String, Object>>>>builder()
                .put(INPUT,
                        ImmutableMap.<String, List<Map<String, Object>>>builder()
                                .put(tunnelType, tunnelIdMapList)
                                .build()
                )
                .build();
        restfulParam.setRawData(JsonUtil.toJson(queryParam));
        return restfulParam;
    }

}
