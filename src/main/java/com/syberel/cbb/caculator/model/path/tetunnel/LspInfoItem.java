/*
 * Maps one LSP entry of a TE tunnel from JSON, with its path role, bandwidth, latency figures and
 * hop list.
 */
package com.syberel.cbb.caculator.model.path.tetunnel;

import com.alibaba.fastjson.annotation.JSONField;

import lombok.Data;

@Data
public class LspInfoItem {
    @JSONField(name = "path-role")
    private String pathRole;
    /**
     * Primitive ints stay 0 when their key is absent, so 0 and missing look the same.
     */
    @JSONField(name = "bandwidth")
    private int bandwidth;
    @JSONField(name = "latency")
    private int latency;
    @JSONField(name = "path-total-latency")
    private int pathTotalLatency;
    @JSONField(name = "hops")
    private TeHops hops;


}
