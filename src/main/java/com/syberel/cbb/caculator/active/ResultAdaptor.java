/*
 * Base for packing a batch of test results into binary performance packets. Each result becomes
 * one record that carries its test id and the indicator ids and values its subclass supplies. All
 * records go into one list stamped with the subclass's resource spec id, a 900-second period and
 * the first result's test time, and TLVPackageUtil encodes that list. ipToLong turns a dotted IPv4
 * string into a number.
 */
package com.syberel.cbb.caculator.active;

import com.huawei.sqm.common.TestResult;
import com.syberel.cbb.caculator.odae.tlvpackage.TLVPackageUtil;
import com.utraffic.cbb.calculation.sdk.perfdata.bean.ListOfSBIDatas;
import com.utraffic.cbb.calculation.sdk.perfdata.bean.SBIPerformanceData;
import com.utraffic.cbb.calculation.sdk.perfdata.bean.SBIPerformanceDataList;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public abstract class ResultAdaptor
{
    /**
     * 900 seconds is a 15-minute collection period.
     */
    private static final int PERIOD_SECONDS = 900;

    private static final int THREE = 3;

    private static final int EIGHT = 8;

    protected abstract int getResSpecId();

    protected abstract List<Integer> getIndicatorIDList();

    protected abstract List<Double> getIndicatorValueList(Object rst);

    public List<byte[]> pareAvro(List<?> resultList)
    {
        // resultList must be non-empty and made only of TestResult elements, because of the get(0)
        // and casts below.
        ArrayList<SBIPerformanceData> datas = new ArrayList<>(resultList.size());
        for (Object rst : resultList)
        {
            SBIPerformanceData data = new SBIPerformanceData();
            if ((getIndicatorIDList() instanceof ArrayList<?>))
            {
                // Lists that are not ArrayList instances leave the field unset, so subclasses must
                // return ArrayList.
                data.setIndicatorIDList((ArrayList<Integer>)getIndicatorIDList());
            }
            if ((getIndicatorValueList(rst) instanceof ArrayList<?>))
            {
                // The value list is built once for the check and again for the setter, and the
                // record keeps the second list.
                data.setIndicatorValueList((ArrayList<Double>)getIndicatorValueList(rst));
            }
            // The record's resource id is the test id written in decimal.
            data.setResID(String.valueOf(((TestResult)rst).getTestId()));
            datas.add(data);
        }
        SBIPerformanceDataList sbiPerformanceDataList = new SBIPerformanceDataList("", datas);
        sbiPerformanceDataList.setResSpecID(getResSpecId());
        sbiPerformanceDataList.setPeriodSecond(PERIOD_SECONDS);
        sbiPerformanceDataList.setCollectTime(((TestResult)resultList.get(0)).getTestTime());

        List<SBIPerformanceDataList> listPfmDatas = new ArrayList<>();
        listPfmDatas.add(sbiPerformanceDataList);
        ListOfSBIDatas listOfSBIDatas = new ListOfSBIDatas();
        listOfSBIDatas.setListPfmDatas(listPfmDatas);
        return TLVPackageUtil.getInstance().convertDataToAvroTlvPackets(listOfSBIDatas);
    }

    public long ipToLong(String ipAddress)
    {
        long result = 0;

        if (StringUtils.isEmpty(ipAddress))
        {
            return 0;
        }
        // build the 4 ocetet
        String[] ipAddressInArray = ipAddress.split("\\.");

        for (int i = THREE; i >= 0; i--)
        {
            long ip = Long.parseLong(ipAddressInArray[THREE - i]);
            // left shifting 24,16,8,0 and bitwise OR
            // 1. 192 << 24
            // 1. 168 << 16
            // 1. 1 << 8
            // 1. 2 << 0
            result |= ip << (i * EIGHT);
        }
        return result;
    }
}
