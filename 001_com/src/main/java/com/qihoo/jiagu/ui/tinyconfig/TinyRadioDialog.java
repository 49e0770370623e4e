/*
 * Shows a three-way choice for the TINY_MODE key in a ConfigTiny's JSON function flag, using
 * disabledBox, enabledBox and a customRadio box that this class adds itself. init calls
 * confirmAndClose, which creates customRadio and the confirm listener, before raiseOnOpen, which
 * may select customRadio; in the other order that call would hit a null field. Confirming saves
 * the chosen value and closes the dialog.
 */
package com.qihoo.jiagu.ui.tinyconfig;

import com.torsara.config.loader.PlanFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.qihoo.jiagu.db.entity.ConfigTiny;
import com.qihoo.jiagu.util.Log;
import com.qihoo.jiagu.util.VersionUtil;
import com.qihoo.jiagu.config.GlobalConfig;
import com.qihoo.jiagu.config.TinyVipConfig;
import com.qihoo.jiagu.config.Theme;
import com.qihoo.jiagu.ui.StyledCheckBox;
import com.qihoo.jiagu.ui.CheckStyle;
import com.qihoo.jiagu.network.client.JsonMapper;
import com.qihoo.jiagu.ui.config2.BaseH5Dialog;
import com.qihoo.jiagu.ui.config2.TemplateDownloader;

import java.awt.Font;

/**
 * 微加固功能配置单选框弹窗
 */
public class TinyRadioDialog extends BaseH5Dialog<ConfigTiny> {

    /**
     * Created in confirmAndClose, not in the constructor, so it stays null until init has run that
     * step.
     */
    private StyledCheckBox customRadio;

    public TinyRadioDialog(ConfigTiny configInfo) {
        this.config = configInfo;
        optionTexts.setFirstOption(VersionUtil.xorDecode(""));
        optionTexts.setSecondOption(TemplateDownloader.decodeString(""));
        optionTexts.setThirdOption(VersionUtil.xorDecode(""));
        init();
    }

    @Override
    protected void init() {
        super.init();
        setTitleText(TemplateDownloader.decodeString(""));
        confirmAndClose();
        raiseOnOpen();
    }

    @Override
    protected void raiseOnOpen() {
        JsonNode jsonNode;
        if ((jsonNode = TinyVipConfig.getInstance().readNode(config)) != null) {
            String key = PlanFeature.TINY_MODE.getKey();
            if (jsonNode.hasNonNull(key) && jsonNode.get(key).isTextual()) {
                // A missing node, or a missing or non-text value, selects disabledBox, and so does
                // text that matches neither compared string. -(-1), 4 ^ 5 and 3 >> 1 are all
                // nonzero, so every call passes true.
                String value = jsonNode.get(key).asText();
                if (value.equals(VersionUtil.xorDecode(""))) {
                    enabledBox.setSelected( -(-1) != 0);
                } else if (value.equals(TemplateDownloader.decodeString(""))) {
                    customRadio.setSelected( ( 4 ^ 5) != 0);
                } else {
                    disabledBox.setSelected( -(-1) != 0);
                }
            } else {
                disabledBox.setSelected( (3 >> 1) != 0);
            }
        } else {
            disabledBox.setSelected( (3 >> 1) != 0);
        }
    }

    @Override
    protected boolean isMovable() {
        return super.isMovable();
    }

    @Override
    protected void confirmAndClose() {
        super.confirmAndClose();
        customRadio = new StyledCheckBox(
                VersionUtil.xorDecode(""), CheckStyle.DOT);
        // The style 3 >> 2 is 0, Font.PLAIN, and the size 0x38 & 0x57 is 16. The bounds on the
        // next line work out to x 380, y 120, width 150 and height 16.
        customRadio.setFont(new Font(GlobalConfig.cachedToken, 3 >> 2, 0x38 & 0x57));
        customRadio.setForeground(Theme.textColor);
        customRadio.setBounds( 0x77fd&0x97e, 0x79&0x7e, 0x8be&0x77d7, 0x38 & 0x57);
        contentPanel.add(customRadio);
        rootPanel.add(customRadio);
        confirmButton.addActionListener((e) -> {
            saveConfig();
            this.dispose();
        });
    }

    @Override
    protected void saveConfig() {
        String value = "";
        // If more than one box is selected, disabledBox wins first, then enabledBox, then
        // customRadio. With none selected the value stays an empty string, and the key is written
        // either way.
        if (disabledBox.isSelected()) {
            value = "";
        } else if (enabledBox.isSelected()) {
            value = TemplateDownloader.decodeString("");
        } else if (customRadio.isSelected()) {
            value = VersionUtil.xorDecode("");
        }
        ObjectNode node = TinyVipConfig.getInstance().readNode(config);
        try {
            JsonMapper mapper = new JsonMapper();
            if(node == null){
                node = mapper.createObjectNode();
            }
            node.put(PlanFeature.TINY_MODE.getKey(), value);
            String strValue = mapper.writeValueAsString(node);
            config.setFuncFlag(strValue);
        } catch (Exception ex) {
            Log.exception(ex, TemplateDownloader.decodeString(""));
        }
    }
}
