/*
 * A named, weighted segment path whose hops sit one level down under the "hops" key.
 */
package com.syberel.cbb.caculator.model.path.srpolicy;

import com.alibaba.fastjson.annotation.JSONField;
import lombok.Data;

@Data
public class SegmentPathItem {
    @JSONField(name = "name" )
    private String name;

    @JSONField(name = "weight" )
    private int weight;
    @JSONField(name = "hops" )
    private SrHops hops;

}
