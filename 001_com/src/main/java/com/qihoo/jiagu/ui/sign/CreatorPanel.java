package com.qihoo.jiagu.ui.sign;

import com.alveto.core.cert.KeyPairFactory;
import com.alveto.core.cert.KeyStoreWrapper;
import com.qihoo.jiagu.cert.CertUtils;
import com.qihoo.jiagu.ui2.MainFrame;
import com.qihoo.jiagu.util.StringUtils2;

import java.io.File;
import java.security.KeyPair;

import javax.swing.JTextField;

/**
 * 签名文件生成：新建签名文件并在其中生成一对密钥
 */
public class CreatorPanel extends SignFormPanel {

    private static final long serialVersionUID = 1L;

    private static final String KEY_ALGORITHM = "RSA";
    private static final int KEY_SIZE = 2048;

    private final JTextField keystoreField;
    private final JTextField storePasswordField;
    private final JTextField aliasField;
    private final JTextField keyPasswordField;

    public CreatorPanel(MainFrame model) {
        super(model, "签名文件生成", "生成签名文件");
        keystoreField = addFileField("签名文件", true, false);
        storePasswordField = addPasswordField("签名文件密码");
        aliasField = addField("别名");
        keyPasswordField = addPasswordField("别名密码");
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
        runJob(() -> {
            KeyStoreWrapper store = new KeyStoreWrapper(keystore, storePassword.toCharArray());
            if (new File(keystore).exists() && store.containsAlias(alias)) {
                return "签名文件中已有别名：" + alias;
            }
            KeyPair keyPair = KeyPairFactory.generate(KEY_ALGORITHM, KEY_SIZE);
            if (keyPair == null) {
                return "生成密钥失败。";
            }
            store.setKeyPair(alias, keyPassword.toCharArray(), keyPair, null);
            if (CertUtils.checkKeyEntry(keystore, storePassword, alias, keyPassword).containsKey(true)) {
                return "签名文件已生成：" + keystore;
            }
            return "签名文件生成失败：" + keystore;
        });
    }
}
