/*
 * Turns one trace hop result into indicator data for resource spec 3102. getIndicatorValueList
 * returns 18 values, one for each entry of IDS and in the same order. Enum fields become their
 * ordinals, and the address becomes a number through ipToLong.
 */
package com.syberel.cbb.caculator.active;

import com.huawei.sqm.network.result.TraceTestResultDetail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Trace单跳结果适配器
 * 
 *
 */
public class TraceHopResultAdaptor extends ResultAdaptor {

    private static final int RES_SPEC_ID = 3102;

    // 指标spec id 10001:测试时间(单位:秒)
    // 10002:长度为65位的字符串,由0和1构成,第一个字节代表微秒(0~999),第二个字节代表纳秒(0~999)，后面捕末的字节内容无效.
    // TestReportTime记录trace的开始时间
    // TestFinishedTime记录trace的结束时间
    // 10003:结果完整性:Complete-完整Io-数据不完整
    // 10004:结果状态:SUCCESS-成功
    // 10005:任务是否结束 0未结束，1已结束
    // 10006:IP值--由于int有符号会带来问题,暂使用long
    // 10007:Trace源端探测报文源端类型:
    // 未知:0,IPv4:1, IPv6:3, IPv6z:4, DNS:16, unknown:100
    // 10008:已探测路由跳数
    // 10009:本跳丢包数
    // 10010:本跳RTT的平均往返时延（单位:微秒）
    // 10011:本跳丢包率:本跳丢失包数/发送数量
    // 10012:本跳探测报文接收数量
    // 10013:本跳探测报文发送数量
    // 10014:本跳探测报文传送花费时间的最大值(单位:微秒)
    // 10015:本跳探测报文传送花费时间的最小值(单位:微秒)
    // 10016:结果上报时间
    // 10017:记录序号
    // 10018:不是raw_results字段,在结果文件中唯一标识一条原始结果

    // 指标类型ID
    private static final List<Integer> IDS = new ArrayList<>(
        Arrays.asList(10001, 10002, 10003, 10004, 10005, 10006, 10007, 10008, 10009, 10010, 10011, 10012, 10013, 10014,
            10015, 10016, 10017, 10018));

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
        // rst must be a TraceTestResultDetail, or the cast throws ClassCastException.
        TraceTestResultDetail traceRstDetail = (TraceTestResultDetail) rst;
        ArrayList<Double> values = new ArrayList<>();

        values.add((double) traceRstDetail.getTestTime());
        // The second value, for indicator 10002, is the result index.
        values.add((double) traceRstDetail.getResultIndex());

        // Ordinals depend on the order in which the enum declares its constants, so reordering
        // them changes the numbers sent.
        values.add(Double.valueOf(traceRstDetail.getCompletions().ordinal()));

        values.add(Double.valueOf(traceRstDetail.getResultState().ordinal()));
        values.add(Double.valueOf(traceRstDetail.getTestFinished().ordinal()));

        // 由于int有符号会带来问题,暂使用long
        values.add((double) ipToLong(traceRstDetail.getAddress()));

        values.add(Double.valueOf(traceRstDetail.getAddressType().ordinal()));

        values.add((double) traceRstDetail.getCurHopCount());
        values.add((double) traceRstDetail.getDrops());
        values.add((double) traceRstDetail.getRttAvg());
        // The loss ratio and the completion times come back as doubles and are added without
        // conversion.
        values.add(traceRstDetail.getPacketLossRatio());
        values.add((double) traceRstDetail.getProbeResponses());
        values.add((double) traceRstDetail.getSentProbes());
        values.add(traceRstDetail.getCompletionTimeMax());
        values.add(traceRstDetail.getCompletionTimeMin());

        values.add((double) traceRstDetail.getReportTime());
        values.add((double) traceRstDetail.getItemNo());
        values.add((double) traceRstDetail.getResultId());

        return values;
    }

}
