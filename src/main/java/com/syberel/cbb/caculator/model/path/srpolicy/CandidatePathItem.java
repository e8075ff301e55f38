/*
 * One candidate path of an SR policy, bound by fastjson to hyphenated JSON keys, holding its
 * segment paths.
 */
package com.syberel.cbb.caculator.model.path.srpolicy;

import com.alibaba.fastjson.annotation.JSONField;
import lombok.Data;

@Data
public class CandidatePathItem {
    @JSONField(name = "id" )
    private String id;

    @JSONField(name = "preference" )
    private int preference;

    @JSONField(name = "lsp-segment-paths" )
    private LspSegmentPaths lspSegmentPaths;

}
