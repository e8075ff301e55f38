package com.utraffic.cbb.calculation.sdk.perfdata.bean;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * Stand-in for the calculation SDK's batch of performance data lists.
 */
@Getter
@Setter
public class ListOfSBIDatas {
    private List<SBIPerformanceDataList> listPfmDatas;
}
