package com.huawei.sqm.network.result;

import com.huawei.sqm.common.TestResult;

import lombok.Getter;
import lombok.Setter;

/**
 * Stand-in for the platform's trace hop result: the values TraceHopResultAdaptor reads.
 */
@Getter
@Setter
public class TraceTestResultDetail extends TestResult {
    private int resultIndex;

    private EnumCompletions completions;

    private EnumResultState resultState;

    private EnumTestFinished testFinished;

    private String address;

    private EnumAddressType addressType;

    private int curHopCount;

    private int drops;

    private long rttAvg;

    private double packetLossRatio;

    private int probeResponses;

    private int sentProbes;

    private double completionTimeMax;

    private double completionTimeMin;

    private int itemNo;

    private int resultId;
}
