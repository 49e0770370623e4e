package com.qihoo.jiagu.ui.intro;

import com.qihoo.jiagu.config.ServerUrls;
import com.qihoo.jiagu.text.DialogOptions;
import com.qihoo.jiagu.ui2.MainFrame;

/**
 * 安卓应用加固介绍
 */
public class AndroidIntroView extends IntroView {

    private static final long serialVersionUID = 1L;

    public AndroidIntroView(MainFrame model) {
        super(model, "安卓应用加固", ServerUrls.appDetailsUrl,
                "DEX加密", DialogOptions.dexEncryptionDesc,
                "防内存截取", DialogOptions.dexMemoryDumpProtectionDesc,
                "SO保护", DialogOptions.soLogicProtectionDesc,
                "签名校验", DialogOptions.signatureCheckDesc,
                "防二次打包", DialogOptions.repackagingProtectionDesc,
                "数据文件保护", DialogOptions.dataFileProtectionDesc);
    }
}
