package com.qihoo.jiagu.ui.intro;

import com.qihoo.jiagu.config.ServerUrls;
import com.qihoo.jiagu.text.DialogOptions;
import com.qihoo.jiagu.ui2.MainFrame;

/**
 * 鸿蒙应用加固介绍
 */
public class HarmonyPanel extends IntroView {

    private static final long serialVersionUID = 1L;

    public HarmonyPanel(MainFrame model) {
        super(model, "鸿蒙应用加固", ServerUrls.hongMengDetailsUrl,
                DialogOptions.harmonyAppProtection, DialogOptions.abcClassNameObfuscationDesc,
                DialogOptions.harmonyNextAppProtection, DialogOptions.harmonyNextReleaseOnlyNotice,
                "控制流混淆", DialogOptions.controlFlowObfuscationDesc);
    }
}
