package com.qihoo.jiagu.ui.intro;

import com.qihoo.jiagu.config.ServerUrls;
import com.qihoo.jiagu.text.DialogOptions;
import com.qihoo.jiagu.ui2.MainFrame;

/**
 * iOS应用加固介绍
 */
public class IosIntroView extends IntroView {

    private static final long serialVersionUID = 1L;

    public IosIntroView(MainFrame model) {
        super(model, "iOS应用加固", ServerUrls.sourceDetailsUrl,
                "越狱检测", DialogOptions.jailbreakDetectionDesc,
                "数据保护", DialogOptions.userDefaultsProtectionDesc,
                "符号混淆", DialogOptions.symbolObfuscationDesc,
                "控制流混淆", DialogOptions.controlFlowObfuscationDesc);
    }
}
