/*
 * Shows an on/off choice for the TINY_SWITCH key in a ConfigTiny's JSON function flag. init first
 * adds the confirm listener through confirmAndClose and then restores the saved state through
 * raiseOnOpen. Confirming calls saveConfig and closes the dialog.
 */
package com.qihoo.jiagu.ui.tinyconfig;

import com.torsara.config.loader.PlanFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.qihoo.jiagu.db.entity.ConfigTiny;
import com.qihoo.jiagu.util.Log;
import com.qihoo.jiagu.config.TinyVipConfig;
import com.qihoo.jiagu.task.info.TaskFiller;
import com.base.util.text.ParamNames;
import com.qihoo.jiagu.network.client.JsonMapper;
import com.qihoo.jiagu.ui.config2.BaseH5Dialog;

/**
 * 微加固功能配置复选框弹窗
 */
public class TinyCheckboxDialog extends BaseH5Dialog<ConfigTiny> {

    public TinyCheckboxDialog(ConfigTiny configInfo) {
        this.config = configInfo;
        optionTexts.setFirstOption(ParamNames.decodeName(""));
        optionTexts.setSecondOption(TaskFiller.decode(""));
        optionTexts.setThirdOption(ParamNames.decodeName(""));
        init();
    }

    @Override
    protected void init() {
        super.init();
        setTitleText(TaskFiller.decode(""));
        confirmAndClose();
        raiseOnOpen();
    }

    @Override
    protected void raiseOnOpen() {
        JsonNode jsonNode;
        // enabledBox is ticked only when the stored value is text equal to the compared string. A
        // missing node, a missing or non-text value, or any other text ticks disabledBox. 3 & 5
        // and 4 ^ 5 both give 1, so each call passes true.
        if ((jsonNode = TinyVipConfig.getInstance().readNode(config)) != null) {
            String key = PlanFeature.TINY_SWITCH.getKey();
            if (jsonNode.hasNonNull(key) && jsonNode.get(key).isTextual()) {
                if (jsonNode.get(key).asText().equals(TaskFiller.decode(""))) {
                    enabledBox.setSelected( (3 & 5) != 0);
                } else {
                    disabledBox.setSelected( (3 & 5) != 0);
                }
            } else {
                disabledBox.setSelected( (4 ^ 5) != 0);
            }
        } else {
            disabledBox.setSelected( (4 ^ 5) != 0);
        }
    }

    @Override
    protected boolean isMovable() {
        return super.isMovable();
    }

    @Override
    protected void confirmAndClose() {
        super.confirmAndClose();
        confirmButton.addActionListener((e) -> {
            saveConfig();
            this.dispose();
        });
    }

    @Override
    protected void saveConfig() {
        // The switch is written as an empty string unless enabledBox is selected, and the key is
        // always stored, never removed.
        String value = "";
        if (enabledBox.isSelected()) {
            value = ParamNames.decodeName("");
        }
        ObjectNode node = TinyVipConfig.getInstance().readNode(config);
        try {
            JsonMapper mapper = new JsonMapper();
            if(node == null){
                node = mapper.createObjectNode();
            }
            node.put(PlanFeature.TINY_SWITCH.getKey(), value);
            String strValue = mapper.writeValueAsString(node);
            // The flag is replaced only after serialization succeeds. On failure the exception is
            // logged and the old flag is kept, while the confirm listener still closes the dialog.
            config.setFuncFlag(strValue);
        } catch (Exception ex) {
            Log.exception(ex);
        }
    }

}
