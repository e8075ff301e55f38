/*
 * Describes one hop of a TE path parsed from JSON, with its position, address, network-element and
 * link identifiers, and segment ID data.
 */
package com.syberel.cbb.caculator.model.path.tetunnel;

import com.alibaba.fastjson.annotation.JSONField;

import lombok.Data;

@Data
public class TeHopItem {
    /**
     * An absent "hop-index" key leaves this at 0, the same as a real first index of 0.
     */
    @JSONField(name = "hop-index")
    private int hopIndex;
    @JSONField(name = "ip-address")
    private String ipAddress;
    @JSONField(name = "hop-inc-type")
    private String hopIncType;
    @JSONField(name = "ltp-id")
    private String ltpId;
    @JSONField(name = "ne-id")
    private String neId;
    @JSONField(name = "ne-lsr-id")
    private String neLsrId;
    /**
     * Held as an int, so a segment ID outside the int range does not fit here.
     */
    @JSONField(name = "segment-id")
    private int segmentId;
    @JSONField(name = "segment-id-type")
    private String segmentIdType;
}
