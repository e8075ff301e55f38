/*
 * Wraps the JSON array keyed "sr-policy-trail" as a list of SrPolicyTrailItem objects.
 */
package com.syberel.cbb.caculator.model.path.srpolicy;

import com.alibaba.fastjson.annotation.JSONField;

import lombok.Data;

import java.util.List;

@Data
public class SrPolicyTrailLsps {
    @JSONField(name = "sr-policy-trail")
    private List<SrPolicyTrailItem> srPolicyTrail;
}
