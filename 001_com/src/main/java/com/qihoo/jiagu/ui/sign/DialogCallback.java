package com.qihoo.jiagu.ui.sign;

import com.app.migration.loader.ProductType;
import com.qihoo.jiagu.ui2.MainFrame;

/**
 * 鸿蒙NEXT签名
 */
public class DialogCallback extends HarmonyPanel {

    private static final long serialVersionUID = 1L;

    /**
     * HarmonySigner 对此签名类型使用鸿蒙NEXT的签名工具
     */
    public DialogCallback(MainFrame model) {
        super(model, "鸿蒙NEXT签名", ProductType.ADVANCED);
    }
}
