/*
 * Wraps the JSON "segment-path" array as a list of segment path items.
 */
package com.syberel.cbb.caculator.model.path.srpolicy;

import com.alibaba.fastjson.annotation.JSONField;
import lombok.Data;

import java.util.List;

@Data
public class LspSegmentPaths {
    @JSONField(name = "segment-path" )
    private List<SegmentPathItem> segmentPath;
}
