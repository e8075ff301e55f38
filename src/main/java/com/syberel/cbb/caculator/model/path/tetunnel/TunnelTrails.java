/*
 * Top-level wrapper mapping the "tunnel-trail" JSON array to TunnelTrailItem objects, each nesting
 * its own TunnelInterfaces.
 */
package com.syberel.cbb.caculator.model.path.tetunnel;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

import lombok.Data;

@Data
public class TunnelTrails {
    @JSONField(name = "tunnel-trail")
    private List<TunnelTrailItem> tunnelTrail;

}
