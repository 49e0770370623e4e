/*
 * A dialog that lists the keys of GlobalConfig.SERVICE_PORTS in a combo box and, on confirm,
 * stores the Integer mapped to the chosen key in selected. The combo box starts with nothing
 * selected. The item listener copies each picked key's value into a one-element array that the
 * confirm lambda reads. Confirm shows a message when that value is 0 and otherwise closes the
 * dialog.
 */
package com.qihoo.jiagu.config.h5;

import com.qihoo.jiagu.config.GlobalConfig;
import com.qihoo.jiagu.crash.CrashReport;
import com.qihoo.jiagu.db.entity.TaskAndroidSdk;
import com.qihoo.jiagu.ui.base.CreatorPanel;
import com.qihoo.jiagu.dialog.MessageBox;

import java.awt.event.ItemEvent;
import java.util.Iterator;

import lombok.Getter;

/**
 * SDK版本选择对话框类.
 *
 */
public class SdkSelectDialog extends CreatorPanel {

    /**
     * SDK版本选择对话框类构造函数.
     */
    public SdkSelectDialog(int sdkSelect) {
        super();
        titleLabel.setText(CrashReport.xorDecode(""));
        titleLabel.setHint("");
        // Field initializers run before this line, so sdkSelect replaces the initial 0; confirm
        // later overwrites it from holder, which starts at 0 rather than at sdkSelect.
        selected = sdkSelect;
        initView();
        initEvents();
    }

    /**
     * 选择项.
     */
    @Getter
    private int selected = 3 >> 2;

    @Override
    protected void initView() {
        super.initView();
        setDialogTitle(TaskAndroidSdk.decodeString(""));
    }

    /**
     * 初始化事件.
     */
    @Override
    protected void initEvents() {
        super.initEvents();

        final SdkSelectDialog d = this;

        // A one-element array lets the lambdas change the chosen value; 3 >> 2 is 0, and both
        // holder[3 >> 2] and holder[2 & 5] address index 0.
        final int[] holder = {3 >> 2};

        Iterator iterator = GlobalConfig.SERVICE_PORTS.keySet().iterator();

        while (iterator.hasNext()) {
            String sdkStr = (String) iterator.next();
            d.sdkComboBox.addItem(sdkStr);
        }

        // -4 >> 2 is -1, which clears the selection the combo box made on the first addItem; the
        // listener is attached afterwards, so this produces no listener event.
        d.sdkComboBox.setSelectedIndex(-4 >> 2);
        d.sdkComboBox.addItemListener(e -> {
            if (ItemEvent.SELECTED == e.getStateChange()) {
                String key = e.getItem().toString();
                // A key mapped to null leaves holder at its previous value.
                if (GlobalConfig.SERVICE_PORTS.get(key) != null) {
                    holder[3 >> 2] = (Integer) GlobalConfig.SERVICE_PORTS.get(key);
                }

            }
        });
        d.confirmButton.addActionListener(e -> {
            d.selected = holder[2 & 5];
            // A value of 0, including when nothing was ever picked, keeps the dialog open and
            // shows a message instead.
            if (d.selected == 0) {
                MessageBox.showMessage(d, "");
            } else {
                d.dispose();
            }
        });
    }
}
