/*
 * Wraps the JSON "hop" array as the list of TeHopItem entries for one LSP.
 */
package com.syberel.cbb.caculator.model.path.tetunnel;

import com.alibaba.fastjson.annotation.JSONField;

import lombok.Data;

import java.util.List;

@Data
public class TeHops {
    @JSONField(name = "hop")
    private List<TeHopItem> hop;
}
