package com.huawei.sqm.network.result;

import com.huawei.sqm.common.TestResult;

import lombok.Getter;
import lombok.Setter;

/**
 * Stand-in for the platform's TWAMP result: the values TwampResultAdaptor and the alarm
 * indicators read.
 */
@Getter
@Setter
public class TwampTestResult extends TestResult {
    private float packetLossRatio;

    private long delay;

    private long jitter;

    private float rValue;

    private float mos;

    private Double packetLossRatioSD;

    private long rttMax;

    private long jitterMax;

    private long lossPkts;

    private long rttMin;

    private long jitterMin;

    private long errorPktCount;

    private int numOfOutThresholdLossRatio;

    private int numOfOutThresholdDelay;

    private int numOfOutThresholdJitter;

    private int numOfOutThresholdRValue;

    private int numOfOutThresholdMos;

    private double avgDelaySD;

    private double maxDelaySD;

    private double minDelaySD;

    private double avgDelayDS;

    private double maxDelayDS;

    private double minDelayDS;

    private double avgJitterSD;

    private double avgJitterDS;

    private double maxJitterSD;

    private double minJitterSD;

    private double maxJitterDS;

    private double minJitterDS;

    private double medianRtt;

    private double medianJitter;

    private double i95PercentileJitter;

    private double i99PercentileJitter;

    private double i95PercentileRtt;

    private double i99PercentileRtt;

    private long superTestId;

    private EnumResultState resultState;

    private EnumTestFinished testFinished;

    private EnumCompletions completions;

    private double packetLossRatioDS;

    private double sentProbes;

    private double probeResponses;
}
