package com.utraffic.cbb.calculation.sdk.perfdata.bean;

import java.util.ArrayList;

import lombok.Getter;
import lombok.Setter;

/**
 * Stand-in for the calculation SDK's performance data of one resource: indicator ids and their
 * values, position by position.
 */
@Getter
@Setter
public class SBIPerformanceData {
    private String resID;

    private ArrayList<Integer> indicatorIDList;

    private ArrayList<Double> indicatorValueList;
}
