/*
 * Lists the keys of GlobalConfig.CONFIG_FLAGS in channelBox and records the number mapped to the
 * chosen key in selectedValue, which callers read through its generated getter. Confirming closes
 * the dialog only for a nonzero value and otherwise shows a message.
 */
package com.qihoo.jiagu.ui.tinyconfig;

import com.qihoo.jiagu.bean.upload.liveCloud.LCUpload;
import com.qihoo.jiagu.util.VersionUtil;
import com.qihoo.jiagu.config.GlobalConfig;
import com.qihoo.jiagu.dialog.MessageBox;
import com.qihoo.jiagu.ui.base.BaseSelectDialog;

import java.util.Set;

import lombok.Getter;

public class ChannelSelectDialog extends BaseSelectDialog {

    @Getter
    private int selectedValue = 3 >> 2;//0

    public ChannelSelectDialog() {
        titleField.setTitle(LCUpload.decodeString(""));
        titleField.setSubtitle(VersionUtil.xorDecode(""));
        init();
        buildContent();
    }

    @Override
    protected void buildContent() {
        super.buildContent();
        // A one-element array holds the pending choice because the lambdas cannot reassign a
        // local. Every index used on it (3 >> 2, 3 & 4, 5 >> 3) is 0.
        int[] selected = new int[2 >> 1];
        selected[3 >> 2] = 3 >> 2;
        Set<String> keys = GlobalConfig.CONFIG_FLAGS.keySet();
        for(String key : keys) {
            channelBox.addItem(key);
        }
        channelBox.setSelectedIndex( (-4 >> 2));
        channelBox.addItemListener((e) -> {
            // 3 >> 1 is 1, the value of ItemEvent.SELECTED, so only a newly selected item updates
            // the choice; a key mapped to null leaves it unchanged.
            if ((3 >> 1) == e.getStateChange()) {
                String name = e.getItem().toString();
                if (GlobalConfig.CONFIG_FLAGS.get(name) != null) {
                    selected[3&4] = GlobalConfig.CONFIG_FLAGS.get(name);
                }
            }
        });
        confirmButton.addActionListener((e) -> {
            selectedValue = selected[5 >> 3];
            if (selectedValue != 0) {
                this.dispose();
            } else {
                MessageBox.showMessage6(ChannelSelectDialog.this, "");
            }
        });
    }

    @Override
    protected void init() {
        super.init();
        setTitleText(LCUpload.decodeString(""));
    }

}
