package com.syberel.cbb.caculator.model.path.srpolicy;

import com.alibaba.fastjson.annotation.JSONField;

import lombok.Data;

/**
 * One SR policy trail; only its LSPs are bound, other keys are ignored.
 */
@Data
public class SrPolicyTrailItem {

    @JSONField(name = "sr-policy-lsps")
    private SrPolicyLsps srPolicyLsps;

}
