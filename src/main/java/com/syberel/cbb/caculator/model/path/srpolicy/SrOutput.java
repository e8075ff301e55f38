/*
 * Holds the object found under the "sr-policy-trail-lsps" JSON key, bound by fastjson.
 */
package com.syberel.cbb.caculator.model.path.srpolicy;

import com.alibaba.fastjson.annotation.JSONField;
import lombok.Data;

@Data
public class SrOutput {
    @JSONField(name = "sr-policy-trail-lsps" )
    private SrPolicyTrailLsps srPolicyTrailLsps;
}
