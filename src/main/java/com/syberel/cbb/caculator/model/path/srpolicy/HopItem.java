/*
 * One hop of a segment path, with Lombok generating accessors and fastjson mapping each hyphenated
 * JSON key to its field.
 */
package com.syberel.cbb.caculator.model.path.srpolicy;

import com.alibaba.fastjson.annotation.JSONField;
import lombok.Data;

@Data
public class HopItem {
    /**
     * Being an int, it reads as 0 when the key is absent.
     */
    @JSONField(name = "hop-index" )
    private int hopIndex;

    @JSONField(name = "ne-lsr-id" )
    private String neLsrId;

    @JSONField(name = "ip-address" )
    private String ipAddress;

    @JSONField(name = "hop-inc-type" )
    private String hopIncType;

    @JSONField(name = "hop-type" )
    private String hopType;

    @JSONField(name = "segment-id" )
    private String segmentId;

    @JSONField(name = "segment-id-type" )
    private String segmentIdType;

}
