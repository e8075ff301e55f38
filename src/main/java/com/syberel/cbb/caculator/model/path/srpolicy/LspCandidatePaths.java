/*
 * Wraps the JSON "candidate-path" array as a list of candidate path items.
 */
package com.syberel.cbb.caculator.model.path.srpolicy;

import com.alibaba.fastjson.annotation.JSONField;
import lombok.Data;

import java.util.List;

@Data
public class LspCandidatePaths {
    @JSONField(name = "candidate-path" )
    private List<CandidatePathItem> candidatePath;
}
