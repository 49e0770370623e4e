/*
 * Edits the asset list stored in a ConfigAab's JSON function flag. The constructor stores the
 * config and then runs the panel setup steps in a fixed order. The last step, initTitleBar, reads
 * the stored node and appends the saved entries to assetsList. An action on titleField calls
 * buildAssetText, which writes configBuffer back under the ASSET_LIST key, serializes the whole
 * node into the config and closes the dialog.
 */
package com.qihoo.jiagu.ui.aabconfig;

import com.torsara.config.loader.AabFlagKey;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.qihoo.jiagu.bean.AssetsInfo;
import com.qihoo.jiagu.db.entity.ConfigAab;
import com.qihoo.jiagu.db.entity.TaskApk;
import com.qihoo.jiagu.util.Log;
import com.qihoo.jiagu.config.ConfigFiles;
import com.qihoo.jiagu.config.AabConfigHandler;
import com.qihoo.jiagu.network.client.JsonMapper;
import com.qihoo.jiagu.network.request.util.UrlSigner;
import com.qihoo.jiagu.ui.base.AssetsPanel;

import java.util.Arrays;

/**
 * aab资源文本框
 */
public class AabAssetDialog extends AssetsPanel<ConfigAab> {

    public AabAssetDialog(ConfigAab configInfo) {
        // content is assigned before any setup call because initTitleBar, and later
        // buildAssetText, read the node from it.
        this.content = configInfo;
        init();
        createTable();
        createInputPanel();
        addListeners();
        initTitleBar();
    }

    @Override
    protected boolean isMovable() {
        return super.isMovable();
    }

    @Override
    protected void init() {
        super.init();
        setTitleText(UrlSigner.decode((Object) ""));
    }

    @Override
    protected void addListeners() {
        super.addListeners();
        titleField.addActionListener((e) -> {
            buildAssetText();
        });
    }

    @Override
    protected void buildAssetText() {
        super.buildAssetText();
        // readNode can return null when the config has no stored node yet, and a fresh object node
        // is used instead; with an existing node, its other keys are kept when it is written back.
        ObjectNode node = AabConfigHandler.getInstance().readNode(content);
        try {
            JsonMapper mapper = new JsonMapper();
            if(node == null){
                node = mapper.createObjectNode();
            }
            node.put(AabFlagKey.ASSET_LIST.getKey(), configBuffer.toString());
            String strValue = mapper.writeValueAsString(node);
            // The flag is replaced only after serialization succeeds, so after an exception the
            // old flag stays; the dialog is disposed either way.
            content.setFuncFlag(strValue);
        } catch (Exception ex) {
            Log.exception(ex, TaskApk.decodeString(""));
        }
        this.dispose();
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        JsonNode jsonNode;
        String key;
        if ((jsonNode = AabConfigHandler.getInstance().readNode(content)) != null
                && jsonNode.hasNonNull(key = AabFlagKey.ASSET_LIST.getKey())
                && jsonNode.get(key).isTextual()) {
            String value = jsonNode.get(key).asText();
            // Entries load only when the value is present, textual and accepted by isCommaList;
            // they are appended to whatever assetsList already holds.
            if (ConfigFiles.isCommaList(value)) {
                assetsList.addAll(
                        Arrays.stream(value.trim().split(UrlSigner.decode((Object) ""))).map(AssetsInfo::new).toList()
                );
            }
        }
    }
}
