/*
 * Turns one TWAMP test result into a flat list of numeric indicator values for resource spec 3020,
 * where each value is paired by position with an indicator ID in the list just below.
 * getIndicatorValueList casts the result and adds the first 43 values (IDs 10001 to 10043) in
 * order. It then appends the last 9 (IDs 10044 to 10060) from moreIndicatorValueList, giving 52
 * values for the 52 IDs. Both lists must keep the same order and length.
 */
package com.syberel.cbb.caculator.active;

import com.huawei.sqm.network.result.TwampTestResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TwampResultAdaptor extends ResultAdaptor {
	/**
	 * Position i here names the value at position i of getIndicatorValueList's list. Adding,
	 * removing or reordering an ID needs the same change in the value list, or later values pair
	 * with the wrong ID.
	 */
	private static final List<Integer> IDS = new ArrayList<Integer>(Arrays.asList(10001, 10002, 10003, 10004,
			10005, 10006, 10007, 10008, 10009, 10010, 10011, 10012, 10013, 10014, 10015, 10016, 10017,
			10018, 10019, 10020, 10021, 10022, 10023, 10024, 10025, 10026, 10027, 10028, 10029, 10030,
			10031, 10032, 10033, 10034, 10035, 10036, 10037, 10038, 10039, 10040, 10041, 10042, 10043,
			10044, 10045, 10046, 10047, 10050, 10051, 10052, 10059, 10060));
    /**
     * Resource spec ID reported by getResSpecId for every result this adaptor handles.
     */
    private static final int RES_SPEC_ID = 3020; 

    protected int getResSpecId() {
        return RES_SPEC_ID;
    }

    protected List<Integer> getIndicatorIDList() {
        return IDS;
    }

    /**
     * rst must be a TwampTestResult, since the cast fails with ClassCastException for any other
     * type.
     */
    protected List<Double> getIndicatorValueList(Object rst) {
    	TwampTestResult twampRst = (TwampTestResult) rst;

        // add indicators in the same order as IDS.
        ArrayList<Double> values = new ArrayList<Double>();

        // The same getter can feed several IDs. Packet loss ratio fills 10001, 10007 and 10014, so
        // every ID keeps its own slot.
        values.add((double) twampRst.getPacketLossRatio());// 10001
        values.add((double) twampRst.getDelay());// 10002
        values.add((double) twampRst.getJitter());// 10003
        values.add((double) twampRst.getRValue());// 10004
        values.add((double) twampRst.getMos()); // 10005
        // floatValue() is called on the boxed result, so a null source-to-destination loss ratio
        // throws NullPointerException here.
        values.add((double) twampRst.getPacketLossRatioSD().floatValue());// 10006
        values.add((double) twampRst.getPacketLossRatio());// 10007
        values.add((double) twampRst.getRttMax());// 10008
        values.add((double) twampRst.getJitterMax());// 10009
        values.add((double) twampRst.getRValue());// 10010
        values.add((double) twampRst.getMos());// 10011
        values.add((double) twampRst.getPacketLossRatioSD().floatValue()); // 10012
        values.add((double) twampRst.getLossPkts()); // 10013
        values.add((double) twampRst.getPacketLossRatio());// 10014
        values.add((double) twampRst.getRttMin());// 10015
        values.add((double) twampRst.getJitterMin());// 10016
        values.add((double) twampRst.getRValue());// 10017
        values.add((double) twampRst.getMos());// 10018
        values.add((double) twampRst.getPacketLossRatioSD().floatValue());// 10019
        values.add((double) twampRst.getErrorPktCount());// 10020
        values.add((double) twampRst.getNumOfOutThresholdLossRatio());// 10021
        values.add((double) twampRst.getNumOfOutThresholdDelay());// 10022
        values.add((double) twampRst.getNumOfOutThresholdJitter());// 10023
        values.add((double) twampRst.getNumOfOutThresholdRValue());// 10024
        values.add((double) twampRst.getNumOfOutThresholdMos());// 10025
        // From here the getters are added without a cast, because they already return double
        // values.
        values.add(twampRst.getAvgDelaySD());// 10026
        values.add(twampRst.getMaxDelaySD());// 10027
        values.add(twampRst.getMinDelaySD());// 10028
        values.add(twampRst.getAvgDelayDS());// 10029
        values.add(twampRst.getMaxDelayDS());// 10030
        values.add(twampRst.getMinDelayDS());// 10031
        values.add(twampRst.getAvgJitterSD());// 10032
        values.add(twampRst.getAvgJitterDS());// 10033
        values.add(twampRst.getMaxJitterSD());// 10034
        values.add(twampRst.getMinJitterSD());// 10035
        values.add(twampRst.getMaxJitterDS());// 10036
        values.add(twampRst.getMinJitterDS());// 10037
        values.add(twampRst.getMedianRtt());// 10038
        values.add(twampRst.getMedianJitter());// 10039
        values.add(twampRst.getI95PercentileJitter());// 10040
        values.add(twampRst.getI99PercentileJitter());// 10041
        values.add(twampRst.getI95PercentileRtt());// 10042
        values.add(twampRst.getI99PercentileRtt()); // 10043
        // Appends the remaining 9 values, which take positions 44 to 52 to line up with IDs 10044
        // to 10060.
        values.addAll(moreIndicatorValueList(twampRst));
        return values;
    }

    private List<Double> moreIndicatorValueList(TwampTestResult twampRst) {
        List<Double> valuesTmp = new ArrayList<Double>(6);
        valuesTmp.add((double) twampRst.getSuperTestId()); // 10044
        // Enum ordinals become the numeric values, so reordering the enum constants changes what
        // is reported. For example, the first constant reports 0.0.
        valuesTmp.add((double) twampRst.getResultState().ordinal()); // 10045
        valuesTmp.add((double) twampRst.getTestFinished().ordinal()); // 10046
        valuesTmp.add((double) twampRst.getCompletions().ordinal()); // 10047
        // The destination-to-source loss ratio fills three consecutive IDs: 10050, 10051 and
        // 10052.
        valuesTmp.add(twampRst.getPacketLossRatioDS()); // 10050
        valuesTmp.add(twampRst.getPacketLossRatioDS()); // 10051
        valuesTmp.add(twampRst.getPacketLossRatioDS()); // 10052
        valuesTmp.add(twampRst.getSentProbes()); // 10059
        valuesTmp.add(twampRst.getProbeResponses()); // 10060
        return valuesTmp;
    }
}
