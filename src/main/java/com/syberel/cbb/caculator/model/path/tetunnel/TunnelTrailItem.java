/*
 * Fastjson-mapped model of one tunnel trail: its identity, direction, source and destination
 * endpoints (each an IP plus an NE id), operational status and nested tunnel interfaces. Every
 * scalar is kept as a String, and Lombok supplies accessors, equals and hashCode.
 */
package com.syberel.cbb.caculator.model.path.tetunnel;

import com.alibaba.fastjson.annotation.JSONField;

import lombok.Data;

@Data
public class TunnelTrailItem {

    @JSONField(name = "id")
    private String id;

    @JSONField(name = "name")
    private String name;

    @JSONField(name = "direction")
    private String direction;

    @JSONField(name = "source-ip")
    private String sourceIp;

    @JSONField(name = "source-ne-id")
    private String sourceNeId;

    @JSONField(name = "destination-ip")
    private String destinationIp;

    @JSONField(name = "destination-ne-id")
    private String destinationNeId;

    @JSONField(name = "trail-oper-status")
    private String trailOperStatus;

    /**
     * A nested object rather than a bare list; the list itself sits one level down in
     * TunnelInterfaces.
     */
    @JSONField(name = "tunnel-interfaces")
    private TunnelInterfaces tunnelInterfaces;



}
