package com.qihoo.jiagu.ui.sign;

import com.qihoo.jiagu.cert.CertUtils;
import com.qihoo.jiagu.ui2.MainFrame;
import com.qihoo.jiagu.util.StringUtils2;

import javax.swing.JTextField;

/**
 * 签名文件生成：用 keytool 新建签名文件并在其中生成一对密钥
 */
public class CreatorPanel extends SignFormPanel {

    private static final long serialVersionUID = 1L;

    private final JTextField keystoreField;
    private final JTextField storePasswordField;
    private final JTextField aliasField;
    private final JTextField keyPasswordField;
    private final JTextField validityField;
    private final JTextField commonNameField;
    private final JTextField unitField;
    private final JTextField organizationField;
    private final JTextField localityField;
    private final JTextField stateField;
    private final JTextField countryField;

    public CreatorPanel(MainFrame model) {
        super(model, "签名文件生成", "生成签名文件");
        keystoreField = addFileField("签名文件", true, false);
        storePasswordField = addPasswordField("签名文件密码");
        aliasField = addField("别名");
        keyPasswordField = addPasswordField("别名密码");
        validityField = addField("有效期（天）");
        commonNameField = addField("姓名");
        unitField = addField("组织单位");
        organizationField = addField("组织");
        localityField = addField("城市");
        stateField = addField("省份");
        countryField = addField("国家代码");
        addFooter();
    }

    @Override
    protected void run() {
        String keystore = text(keystoreField);
        String storePassword = text(storePasswordField);
        String alias = text(aliasField);
        String keyPassword = text(keyPasswordField);
        if (StringUtils2.anyBlank(keystore, storePassword, alias, keyPassword)) {
            appendLog("请填写签名文件、签名文件密码、别名和别名密码。");
            return;
        }
        String validity = text(validityField);
        String commonName = text(commonNameField);
        String unit = text(unitField);
        String organization = text(organizationField);
        String locality = text(localityField);
        String state = text(stateField);
        String country = text(countryField);
        runJob(() -> {
            String output = CertUtils.buildAuthToken(keystore, storePassword, alias, keyPassword, commonName, unit,
                    organization, locality, state, country, validity, false);
            if (output.isEmpty()) {
                return "签名文件已生成：" + keystore;
            }
            return "签名文件生成失败：" + output;
        });
    }
}
