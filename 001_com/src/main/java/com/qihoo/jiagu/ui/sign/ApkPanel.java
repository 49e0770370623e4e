package com.qihoo.jiagu.ui.sign;

import com.b.o.ApkSignParams;
import com.qihoo.jiagu.signing.SigningRequest;
import com.qihoo.jiagu.task.signing.SigningJob;
import com.qihoo.jiagu.task3.Dispatcher;
import com.qihoo.jiagu.ui2.MainFrame;

import java.util.UUID;

import javax.swing.JTextField;

import org.apache.commons.io.FilenameUtils;

/**
 * APK签名：用选定的签名文件给APK签名
 */
public class ApkPanel extends SignFormPanel {

    private static final long serialVersionUID = 1L;

    private final JTextField inputField;
    private final JTextField keystoreField;
    private final JTextField storePasswordField;
    private final JTextField aliasField;
    private final JTextField keyPasswordField;
    private final JTextField outputField;

    public ApkPanel(MainFrame model) {
        super(model, "APK签名", "开始签名");
        inputField = addFileField("待签名文件", false, false, "apk");
        keystoreField = addFileField("签名文件", false, false);
        storePasswordField = addPasswordField("签名文件密码");
        aliasField = addField("别名");
        keyPasswordField = addPasswordField("别名密码");
        outputField = addFileField("输出文件", true, false, "apk");
        addFooter();
    }

    @Override
    protected void onPathChosen(JTextField field) {
        if (field == inputField) {
            updateOutputPath();
        }
    }

    /**
     * 按待签名文件给出默认的输出文件
     */
    private void updateOutputPath() {
        String input = text(inputField);
        if (!input.isEmpty()) {
            outputField.setText(FilenameUtils.removeExtension(input) + "_signed.apk");
        }
    }

    @Override
    protected void run() {
        if (text(outputField).isEmpty()) {
            updateOutputPath();
        }
        ApkSignParams params = new ApkSignParams(UUID.randomUUID().toString(), text(inputField), text(outputField),
                text(keystoreField), text(storePasswordField), text(aliasField), text(keyPasswordField));
        runJob(() -> {
            SigningRequest result = new Dispatcher().executeSignTask(new SigningJob(params));
            if (result.isDebuggable()) {
                return "签名成功：" + params.getOutputPath();
            }
            return "签名失败：" + params.getInputPath() + " " + result.getOutputPath();
        });
    }
}
