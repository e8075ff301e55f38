/*
 * Turns an ICMP jitter test result into indicator values that pair up position by position with a
 * fixed list of indicator ids, under resource spec 3030, for ResultAdaptor to pack. The id list
 * and the value list must stay the same length and in the same order, since the i-th value belongs
 * to the i-th id.
 */
package com.syberel.cbb.caculator.active;

import com.huawei.sqm.network.result.IcmpJitterTestResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ICMPResultAdaptor extends ResultAdaptor
{
    /**
     * 31 ids, with 10029 and 10030 absent, matching the 31 values below. It is an ArrayList
     * because ResultAdaptor only sets lists that pass an ArrayList check; the one instance is
     * handed to every record.
     */
    private static final List<Integer> IDS = new ArrayList<>(Arrays.asList(
        10001,
        10002,
        10003,
        10004,
        10005,
        10006,
        10007,
        10008,
        10009,
        10010,
        10011,
        10012,
        10013,
        10014,
        10015,
        10016,
        10017,
        10018,
        10019,
        10020,
        10021,
        10022,
        10023,
        10024,
        10025,
        10026,
        10027,
        10028,
        10031,
        10032,
        10033));

    private static final int RES_SPEC_ID = 3030;
    
    protected int getResSpecId()
    {
        return RES_SPEC_ID;
    }

    protected List<Integer> getIndicatorIDList()
    {
        return IDS;
    }

    /**
     * Position 1 is delay, for id 10001, and the last value is for 10033. Some getters appear
     * twice, with jitter at positions 2 and 8 and packet loss ratio at 4 and 9, so those ids carry
     * equal values. The cast throws ClassCastException for any other result class.
     */
    protected ArrayList<Double> getIndicatorValueList(Object rst)
    {
        IcmpJitterTestResult icmpRst = (IcmpJitterTestResult)rst;
        ArrayList<Double> values = new ArrayList<>();
        // The casts widen integer getters to double so that every value fits one list type.
        values.add((double)icmpRst.getDelay());
        values.add((double)icmpRst.getJitter());
        values.add((double)icmpRst.getLossPkts());
        values.add(icmpRst.getPacketLossRatio());
        values.add(icmpRst.getPacketLossSD());
        values.add(icmpRst.getPacketLossRatioSD());
        values.add((double)icmpRst.getMaxDelay());
        values.add((double)icmpRst.getJitter());
        values.add(icmpRst.getPacketLossRatio());
        values.add(icmpRst.getPacketLossRatioSD());
        values.add((double)icmpRst.getMinDelay());
        values.add(icmpRst.getNumOfOutThresholdLossRatio());
        values.add(icmpRst.getNumOfOutThresholdDelay());
        values.add(icmpRst.getNumOfOutThresholdJitter());
        values.add(icmpRst.getMedianRtt());
        values.add(icmpRst.getI95PercentileRtt());
        values.add(icmpRst.getI99PercentileRtt());
        values.add((double)icmpRst.getJitterMax());
        values.add((double)icmpRst.getJitterMin());
        values.add((double)icmpRst.getMedianJitter());
        values.add((double)icmpRst.getI95PercentileJitter());
        values.add((double)icmpRst.getI99PercentileJitter());
        values.add(icmpRst.getAvgJitterSD());
        values.add(icmpRst.getMaxJitterSD());
        values.add(icmpRst.getMinJitterSD());
        values.add(icmpRst.getAvgJitterDS());
        values.add(icmpRst.getMaxJitterDS());
        values.add(icmpRst.getMinJitterDS());
        // Enums are sent as their ordinals, so reordering the constants of these enums changes the
        // numbers sent.
        values.add((double)icmpRst.getResultState().ordinal());
        values.add((double)icmpRst.getTestFinished().ordinal());
        values.add((double)icmpRst.getCompletions().ordinal());
        return values;
    }
}
