package com.syberel.cbb.caculator.active;

import com.huawei.sqm.network.result.TraceTestResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Trace汇总结果适配器
 * 
 *
 */
public class TraceResultAdaptor extends ResultAdaptor {

    /**
     * Resource spec for summary trace results. The per-hop adaptor uses 3102.
     */
    private static final int RES_SPEC_ID = 3101;

    // 指标spec id 10001:测试时间(单位:秒)
    // 10002:长度为65位的字符串,由0和1构成,第一个字节代表微秒(0~999),第二个字节代表纳秒(0~999)，后面捕末的字节内容无效.
    // TestReportTime记录trace的开始时间
    // TestFinishedTime记录trace的结束时间
    // 10003:结果完整性:Complete-完整Io-数据不完整
    // 10004:结果状态:SUCCESS-成功
    // 10005:任务是否结束 0未结束，1已结束
    // 10006:IP值
    // 10007:Trace源端探测报文源端类型:
    // 未知:0,IPv4:1, IPv6:3, IPv6z:4, DNS:16, unknown:100
    // 10008:探测报文所遇忙信息繁忙停止路由的数量(ttl)
    // 10009:丢弃消息数量(探测报文在到达目的主机时被丢弃)
    // 10010:探测报文类型:请求-request; 响应-reply; 超时-timeout;
    // 未知-unknown;node-冗余节点;neighbor-相邻节点
    // 10011:平均丢包率, 即丢弃消息数量/测试尝试次数
    // 10012:探测报文接收数量，即请求和响应的数量之和
    // 10013:Trace探测报文发送数量
    // 10014:Trace测试尝试次数
    // 10015:超时的探测报文个数
    // 10016:结果上报时间

    // 指标类型ID
    private static final List<Integer> IDS = new ArrayList<>(
        Arrays.asList(10001, 10002, 10003, 10004, 10005, 10006, 10007, 10008, 10009, 10010, 10011, 10012, 10013, 10014,
            10015, 10016));

    @Override
    protected int getResSpecId() {
        return RES_SPEC_ID;
    }

    @Override
    protected List<Integer> getIndicatorIDList() {
        return IDS;
    }

    @Override
    protected List<Double> getIndicatorValueList(Object rst) {
        // Appends 16 values in the order of IDS. Enum fields are sent as ordinals, so
        // reordering an enum's constants changes the numbers sent.
        TraceTestResult traceRst = (TraceTestResult) rst;

        ArrayList<Double> values = new ArrayList<>();
        values.add((double) traceRst.getTestTime());
        values.add((double) traceRst.getResultIndex());
        values.add(Double.valueOf(traceRst.getCompletions().ordinal()));

        values.add(Double.valueOf(traceRst.getResultState().ordinal()));
        values.add(Double.valueOf(traceRst.getTestFinished().ordinal()));
        values.add((double) ipToLong(traceRst.getAddress()));

        // When the address type is null, NaN keeps its place, so every later value stays in line
        // with IDS.
        if (traceRst.getAddressType() != null) {
            values.add(Double.valueOf(traceRst.getAddressType().ordinal()));
        } else {
            values.add(Double.NaN);
        }

        values.add((double) traceRst.getBusies());
        values.add((double) traceRst.getDrops());

        // The same applies to msgType: a null adds NaN, so the list is always as long as IDS.
        if (traceRst.getMsgType() != null) {
            values.add(Double.valueOf(traceRst.getMsgType().ordinal()));
        } else {
            values.add(Double.NaN);
        }

        values.add(traceRst.getPacketLossRatio());
        values.add((double) traceRst.getProbeResponses());
        values.add((double) traceRst.getProbeSends());
        values.add((double) traceRst.getTestAttempts());
        values.add((double) traceRst.getTimeouts());
        // The last value is the report time, for id 10016.
        values.add((double) traceRst.getReportTime());

        return values;
    }

}
