/*
 * Fastjson binding for a "tunnel-interfaces" JSON object, holding its list of tunnel-interface
 * entries.
 */
package com.syberel.cbb.caculator.model.path.tetunnel;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

import lombok.Data;

@Data
public class TunnelInterfaces {
    @JSONField(name = "tunnel-interface")
    private List<TunnelInterfaceItem> tunnelInterface;


}
