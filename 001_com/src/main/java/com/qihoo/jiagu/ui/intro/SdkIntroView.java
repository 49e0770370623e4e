package com.qihoo.jiagu.ui.intro;

import com.qihoo.jiagu.config.ServerUrls;
import com.qihoo.jiagu.text.DialogOptions;
import com.qihoo.jiagu.ui2.MainFrame;

/**
 * 安卓SDK加固介绍
 */
public class SdkIntroView extends IntroView {

    private static final long serialVersionUID = 1L;

    public SdkIntroView(MainFrame model) {
        super(model, "安卓SDK加固", ServerUrls.sdkDetailsUrl,
                "SDK绑定", DialogOptions.sdkBindingDesc,
                "VMP保护", DialogOptions.vmpPatentDesc,
                "字符串加密", DialogOptions.stringEncryptionDesc,
                "防调试", DialogOptions.antiDebugDesc);
    }
}
