/*
 * Top-level JSON result for TE tunnel paths, holding the "tunnel-trails" object.
 */
package com.syberel.cbb.caculator.model.path.tetunnel;

import com.alibaba.fastjson.annotation.JSONField;

import lombok.Data;

@Data
public class TeOutput {

    @JSONField(name = "tunnel-trails")
    private TunnelTrails tunnelTrails;


}
