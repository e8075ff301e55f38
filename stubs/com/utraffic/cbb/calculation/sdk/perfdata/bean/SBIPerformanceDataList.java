package com.utraffic.cbb.calculation.sdk.perfdata.bean;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * Stand-in for the calculation SDK's performance data of one resource spec, period and collect
 * time.
 */
@Getter
@Setter
public class SBIPerformanceDataList {
    private final String name;

    private final List<SBIPerformanceData> data;

    private int resSpecID;

    private int periodSecond;

    private long collectTime;

    public SBIPerformanceDataList(String name, List<SBIPerformanceData> data) {
        this.name = name;
        this.data = data;
    }
}
