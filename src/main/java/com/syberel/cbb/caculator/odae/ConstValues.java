/*
 * Shared string constants: three header field names; the namespace, type and name that label a KPI
 * record; the product name and data category; and field keys for resource instance id, time id and
 * period.
 */
package com.syberel.cbb.caculator.odae;

public final class ConstValues {
    public static final String HEADER_DATATYPE = "dataType";
    public static final String HEADER_OPERATION = "operation";
    public static final String HEADER_OPTION = "option";
    public static final String RECORD_NAMESPACE = "nce.collect";
    public static final String RECORD_TYPE = "record";
    public static final String RECORD_NAME = "KPIDataLine";
    public static final String PRODUCT_NAME = "networkinsight";
    public static final String DATA_CATEGORY = "metric";
    public static final String RES_ID = "res_ins_id";
    public static final String TIME_ID = "time_id";
    public static final String PERIOD = "period";

    /**
     * The private constructor keeps this constant holder from being instantiated.
     */
    private ConstValues(){

    }
}
