/*
 * Maps one TE tunnel interface from JSON, with its endpoints by IP and network-element ID,
 * protection role, status and bandwidth figures. Through lspInfos it reaches each LSP and, beneath
 * that, its hops. Lombok's @Data supplies getters, setters, equals and hashCode over every field.
 */
package com.syberel.cbb.caculator.model.path.tetunnel;

import com.alibaba.fastjson.annotation.JSONField;

import lombok.Data;

@Data
public class TunnelInterfaceItem {
    @JSONField(name = "id")
    private String id;
    @JSONField(name = "signal-type")
    private String signalType;
    @JSONField(name = "source-ip")
    private String sourceIp;
    @JSONField(name = "source-ne-id")
    private String sourceNeId;
    @JSONField(name = "destination-ip")
    private String destinationIp;
    @JSONField(name = "destination-ne-id")
    private String destinationNeId;
    @JSONField(name = "protection-role")
    private String protectionRole;
    @JSONField(name = "tunnel-id")
    private int tunnelId;
    @JSONField(name = "tunnel-name")
    private String tunnelName;
    @JSONField(name = "oper-status")
    private String operStatus;
    @JSONField(name = "bandwidth")
    private int bandwidth;
    @JSONField(name = "pir")
    private int pir;
    /**
     * A primitive boolean, so an absent key reads as false.
     */
    @JSONField(name = "hot-standby-enable")
    private boolean hotStandbyEnable;
    @JSONField(name = "lsp-infos")
    private LspInfos lspInfos;

}
