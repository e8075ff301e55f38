/*
 * Holds the "lsp-info" JSON array as the list of a tunnel's LSP entries.
 */
package com.syberel.cbb.caculator.model.path.tetunnel;

import com.alibaba.fastjson.annotation.JSONField;

import lombok.Data;

import java.util.List;

@Data
public class LspInfos {
    @JSONField(name = "lsp-info")
    private List<LspInfoItem> lspInfo;
}
