package com.syberel.cbb.caculator.odae.socket.model;

import com.syberel.cbb.caculator.odae.tlvpackage.model.TLVBodyField;

/**
 * A field of the performance data record: res_ins_id, time_id, period or r&lt;spec&gt;_i&lt;id&gt;.
 */
public class PerfDataField extends TLVBodyField {
    public PerfDataField(String fieldName, String fieldType, String fieldDoc) {
        super(fieldName, fieldType, fieldDoc);
    }
}
