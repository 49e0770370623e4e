package com.qihoo.jiagu.ui.sign;

import com.qihoo.jiagu.ui2.MainFrame;

/**
 * AAB签名：用选定的签名文件给AAB签名
 */
public class AabPanel extends ApkPanel {

    private static final long serialVersionUID = 1L;

    public AabPanel(MainFrame model) {
        super(model, "AAB签名", "aab");
        inputField.addKeyListener(new AabPanel$1(this));
    }

    /**
     * 待签名文件改动后更新输出文件
     */
    void bindEscapeKey() {
        updateOutputPath();
    }
}
