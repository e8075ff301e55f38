package com.huawei.sqm.network.result;

import com.huawei.sqm.common.TestResult;

import lombok.Getter;
import lombok.Setter;

/**
 * Stand-in for the platform's ICMP jitter result: the values ICMPResultAdaptor and the alarm
 * indicators read.
 */
@Getter
@Setter
public class IcmpJitterTestResult extends TestResult {
    private long delay;

    private long jitter;

    private long lossPkts;

    private double packetLossRatio;

    private double packetLossSD;

    private double packetLossRatioSD;

    private long maxDelay;

    private long minDelay;

    private double numOfOutThresholdLossRatio;

    private double numOfOutThresholdDelay;

    private double numOfOutThresholdJitter;

    private double medianRtt;

    private double i95PercentileRtt;

    private double i99PercentileRtt;

    private long jitterMax;

    private long jitterMin;

    private long medianJitter;

    private long i95PercentileJitter;

    private long i99PercentileJitter;

    private double avgJitterSD;

    private double maxJitterSD;

    private double minJitterSD;

    private double avgJitterDS;

    private double maxJitterDS;

    private double minJitterDS;

    private EnumResultState resultState;

    private EnumTestFinished testFinished;

    private EnumCompletions completions;
}
