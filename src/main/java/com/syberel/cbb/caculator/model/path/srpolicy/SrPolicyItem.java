/*
 * One SR policy from headend to endpoint with its color, status and candidate paths, each field
 * bound by fastjson to a hyphenated JSON key.
 */
package com.syberel.cbb.caculator.model.path.srpolicy;

import com.alibaba.fastjson.annotation.JSONField;
import lombok.Data;

@Data
public class SrPolicyItem {
    @JSONField(name = "color-id" )
    private int colorId;

    @JSONField(name = "headend" )
    private String headend;

    @JSONField(name = "endpoint" )
    private String endpoint;

    @JSONField(name = "id" )
    private String id;

    @JSONField(name = "color-name" )
    private String colorName;

    /**
     * Like colorId and bandwidth, it reads as 0 when its key is absent.
     */
    @JSONField(name = "latency" )
    private int latency;

    @JSONField(name = "bsid" )
    private String bsid;

    @JSONField(name = "oper-status" )
    private String operStatus;

    @JSONField(name = "bandwidth" )
    private int bandwidth;

    @JSONField(name = "lsp-candidate-paths" )
    private LspCandidatePaths lspCandidatePaths;
}
