package com.qihoo.jiagu.ui.sign;

import com.app.migration.loader.ProductType;
import com.qihoo.jiagu.db.entity.SignHarmonyInfo;
import com.qihoo.jiagu.signing.HarmonySigner;
import com.qihoo.jiagu.signing.SigningResult;
import com.qihoo.jiagu.task3.Dispatcher;
import com.qihoo.jiagu.ui2.MainFrame;

import java.util.UUID;

import javax.swing.JTextField;

import org.apache.commons.io.FilenameUtils;

/**
 * 鸿蒙签名：用签名密钥、证书和Profile给鸿蒙应用签名
 */
public class HarmonyPanel extends SignFormPanel {

    private static final long serialVersionUID = 1L;

    private final JTextField inputField;
    private final JTextField keyField;
    private final JTextField keyPasswordField;
    private final JTextField aliasField;
    private final JTextField aliasPasswordField;
    private final JTextField certField;
    private final JTextField profileField;
    private final JTextField outputField;
    private final ProductType signType;

    public HarmonyPanel(MainFrame model) {
        this(model, "鸿蒙签名", ProductType.STANDARD);
    }

    protected HarmonyPanel(MainFrame model, String title, ProductType signType) {
        super(model, title, "开始签名");
        this.signType = signType;
        inputField = addFileField("待签名文件", false, false, "hap", "app");
        keyField = addFileField("密钥文件", false, false, "p12");
        keyPasswordField = addPasswordField("密钥文件密码");
        aliasField = addField("别名");
        aliasPasswordField = addPasswordField("别名密码");
        certField = addFileField("证书文件", false, false, "cer");
        profileField = addFileField("Profile文件", false, false, "p7b");
        outputField = addFileField("输出文件", true, false, "hap", "app");
        addFooter();
    }

    @Override
    protected void onPathChosen(JTextField field) {
        String input = text(inputField);
        if (field == inputField && !input.isEmpty()) {
            outputField.setText(FilenameUtils.removeExtension(input) + "_signed." + FilenameUtils.getExtension(input));
        }
    }

    @Override
    protected void run() {
        SignHarmonyInfo info = new SignHarmonyInfo();
        info.setId(UUID.randomUUID().toString());
        info.setKeyPath(text(keyField));
        info.setKeyPassword(text(keyPasswordField));
        info.setAlias(text(aliasField));
        info.setAliasPassword(text(aliasPasswordField));
        info.setCertPath(text(certField));
        info.setProfilePath(text(profileField));
        info.setSignType(signType.getValue());
        HarmonySigner signer = new HarmonySigner(info.getId(), text(inputField), text(outputField), info);
        runJob(() -> {
            SigningResult result = new Dispatcher().executeHarmonyTask(signer);
            if (result.isDebuggable()) {
                return "签名成功：" + result.getFilePath();
            }
            return "签名失败：" + signer.getWorkDir() + " " + result.getOutputPath();
        });
    }
}
