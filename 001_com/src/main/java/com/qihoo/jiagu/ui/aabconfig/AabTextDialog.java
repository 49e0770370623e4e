/*
 * Edits a single file path stored under FILE_PATH in a ConfigAab's JSON function flag, using an
 * editable two-row text area. loadContent copies the stored path into savedText when
 * ConfigFiles.configFileExists accepts it, then shows savedText. saveContent writes savedText
 * back, or an empty string when FileUtil.isRegularFilePath rejects it, and then hands over to the
 * base class.
 */
package com.qihoo.jiagu.ui.aabconfig;

import com.torsara.config.loader.AabFlagKey;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.ixlanix.core.verify.CertificateInfo;
import com.qihoo.jiagu.bean.upload.tools.SHA1Util;
import com.qihoo.jiagu.db.entity.ConfigAab;
import com.qihoo.jiagu.util.Log;
import com.qihoo.jiagu.util.FileUtil;
import com.qihoo.jiagu.config.ConfigFiles;
import com.qihoo.jiagu.config.AabConfigHandler;
import com.qihoo.jiagu.network.client.JsonMapper;
import com.qihoo.jiagu.ui.base.BaseConfigPage;

/**
 * aab文本框
 */
public class AabTextDialog extends BaseConfigPage<ConfigAab> {

    public AabTextDialog(ConfigAab configInfo) {
        this.content = configInfo;
        // -(-1) != 0 is true, so the field is editable, and -(-2) gives 2 rows; all of these
        // settings are filled in before init runs.
        this.settings.setEditable(-(-1) != 0);
        this.settings.setText("");
        this.settings.setRows(-(-2));
        this.settings.setOwner(this);
        this.settings.setHeading(CertificateInfo.decodeString((Object) ""));
        this.settings.setHint(SHA1Util.decode(""));
        init();
        loadContent();
    }

    @Override
    protected void init() {
        super.init();
        setTitleText(CertificateInfo.decodeString((Object) ""));
    }

    @Override
    protected boolean isMovable() {
        return super.isMovable();
    }

    @Override
    protected void bindEscapeKey() {
        super.bindEscapeKey();
    }

    @Override
    protected void loadContent() {
        super.loadContent();
        JsonNode jsonNode;
        String key;
        if ((jsonNode = AabConfigHandler.getInstance().readNode(content)) != null
                && jsonNode.hasNonNull(key = AabFlagKey.FILE_PATH.getKey())
                && jsonNode.get(key).isTextual()) {
            String value = jsonNode.get(key).asText();
            if (ConfigFiles.configFileExists(value)) {
                // A rejected or missing value leaves savedText as it was, and the text area is set
                // from savedText in every case.
                savedText = value;
            }
        }
        textArea.setText(savedText);
    }

    @Override
    protected void saveContent() {
        ObjectNode node = AabConfigHandler.getInstance().readNode(content);
        try {
            JsonMapper mapper = new JsonMapper();
            if(node == null){
                node = mapper.createObjectNode();
            }
            String enformatted = FileUtil.isRegularFilePath(savedText) ? savedText : "";
            // Unlike the file list dialog, this key is always written, with an empty string
            // standing for an unusable path. The flag changes only if serialization succeeds.
            node.put(AabFlagKey.FILE_PATH.getKey(), enformatted);
            String strValue = mapper.writeValueAsString(node);
            content.setFuncFlag(strValue);
        } catch (Exception ex) {
            Log.exception(ex, SHA1Util.decode(""));
        }
        super.saveContent();
    }

}
