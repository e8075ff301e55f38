package com.syberel.cbb.caculator.odae.socket.inf;

import com.syberel.cbb.caculator.odae.ConstValues;
import com.syberel.cbb.caculator.odae.socket.model.PerfDataField;
import com.syberel.cbb.caculator.odae.tlvpackage.model.TLVBodyField;
import com.syberel.cbb.caculator.odae.tlvpackage.model.TLVSchemaJsonBody;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The Avro record schema of the performance data body. It starts with res_ins_id and time_id;
 * the period and the indicators are appended.
 */
public class PerfDataRecord extends TLVSchemaJsonBody {
    public PerfDataRecord() {
        super(ConstValues.RECORD_NAMESPACE, ConstValues.RECORD_NAME, new ArrayList<TLVBodyField>(Arrays.asList(
            new PerfDataField(ConstValues.RES_ID, "string", ConstValues.RES_ID),
            new PerfDataField(ConstValues.TIME_ID, "long", ConstValues.TIME_ID))));
    }

    public void addField(PerfDataField field) {
        getFields().add(field);
    }
}
