/*
 * Wraps the JSON "sr-policy" array as a list of policy items.
 */
package com.syberel.cbb.caculator.model.path.srpolicy;

import com.alibaba.fastjson.annotation.JSONField;
import lombok.Data;

import java.util.List;

@Data
public class SrPolicyLsps {

    @JSONField(name = "sr-policy" )
    private List<SrPolicyItem> srPolicy;

}
