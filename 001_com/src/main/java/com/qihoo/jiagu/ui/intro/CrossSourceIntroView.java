package com.qihoo.jiagu.ui.intro;

import com.qihoo.jiagu.config.ServerUrls;
import com.qihoo.jiagu.text.DialogOptions;
import com.qihoo.jiagu.ui2.MainFrame;

/**
 * 跨平台源码加固介绍
 */
public class CrossSourceIntroView extends IntroView {

    private static final long serialVersionUID = 1L;

    public CrossSourceIntroView(MainFrame model) {
        super(model, "跨平台源码加固", ServerUrls.sourceCodeDetailsUrl,
                "JS变量混淆", DialogOptions.jsVariableObfuscationDesc,
                "HTML混淆", DialogOptions.htmlObfuscationDesc,
                "Unicode字符串", DialogOptions.unicodeStringDesc,
                "防控制台输出", DialogOptions.consoleOutputBlockDesc);
    }
}
