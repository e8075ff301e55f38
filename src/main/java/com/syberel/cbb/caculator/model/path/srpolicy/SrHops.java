/*
 * Wraps the JSON "hop" array as a list of hop items.
 */
package com.syberel.cbb.caculator.model.path.srpolicy;

import com.alibaba.fastjson.annotation.JSONField;
import lombok.Data;

import java.util.List;

@Data
public class SrHops {
    @JSONField(name = "hop" )
    private List<HopItem> hop;

}
