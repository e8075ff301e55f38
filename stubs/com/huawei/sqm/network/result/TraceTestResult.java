package com.huawei.sqm.network.result;

import com.huawei.sqm.common.TestResult;

import lombok.Getter;
import lombok.Setter;

/**
 * Stand-in for the platform's trace summary result: the values TraceResultAdaptor reads.
 */
@Getter
@Setter
public class TraceTestResult extends TestResult {
    private int resultIndex;

    private EnumCompletions completions;

    private EnumResultState resultState;

    private EnumTestFinished testFinished;

    private String address;

    private EnumAddressType addressType;

    private int busies;

    private int drops;

    private EnumMsgType msgType;

    private double packetLossRatio;

    private int probeResponses;

    private int probeSends;

    private int testAttempts;

    private int timeouts;
}
