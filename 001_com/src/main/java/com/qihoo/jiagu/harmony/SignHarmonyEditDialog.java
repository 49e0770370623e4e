package com.qihoo.jiagu.harmony;

import com.app.migration.loader.ProductType;
import com.qihoo.jiagu.AppState;
import com.qihoo.jiagu.cert.CertUtils;
import com.qihoo.jiagu.db.dao2.SignHarmonyInfoDao;
import com.qihoo.jiagu.db.entity.SignHarmonyInfo;
import com.qihoo.jiagu.dialog.MessageBox;
import com.qihoo.jiagu.ui2.config2.panels.AbstractFormPanel;
import com.qihoo.jiagu.util.FileUtil;
import com.qihoo.jiagu.util.Md5Util;
import com.qihoo.jiagu.util.StringUtils2;

import java.util.HashMap;

import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * 新增鸿蒙签名信息：密钥文件、密码、别名、证书和Profile
 */
public class SignHarmonyEditDialog extends AbstractFormPanel<SignHarmonyInfo> {

    private static final long serialVersionUID = 1L;

    private final ProductType entity;
    private final JTextField keyPathField = new JTextField();
    private final JPasswordField keyPasswordField = new JPasswordField();
    private final JTextField aliasField = new JTextField();
    private final JPasswordField aliasPasswordField = new JPasswordField();
    private final JTextField certPathField = new JTextField();
    private final JTextField profilePathField = new JTextField();

    public SignHarmonyEditDialog(ProductType entity) {
        super();
        this.entity = entity;
        init();
        setTitleText("新增鸿蒙签名");
        initResultGrid();
        SignForm.layout(cellPanel, new String[]{"密钥文件", "密钥文件密码", "别名", "别名密码", "证书文件", "Profile文件"},
                bindSearchField(keyPathField, aliasField, "p12"), keyPasswordField, aliasField, aliasPasswordField,
                bindSearchField(certPathField, new JTextField(), "cer"),
                bindSearchField(profilePathField, new JTextField(), "p7b"));
        confirmAndClose();
        searchField.setText("保存");
    }

    /**
     * 校验签名信息后保存
     */
    @Override
    protected void addListeners() {
        String keyPath = keyPathField.getText().trim();
        String keyPassword = new String(keyPasswordField.getPassword());
        String alias = aliasField.getText().trim();
        String aliasPassword = new String(aliasPasswordField.getPassword());
        String certPath = certPathField.getText().trim();
        String profilePath = profilePathField.getText().trim();
        if (StringUtils2.anyBlank(keyPath, keyPassword, alias, aliasPassword, certPath, profilePath)) {
            MessageBox.showWarning(this, "请填写全部签名信息。");
            return;
        }
        for (String path : new String[]{keyPath, certPath, profilePath}) {
            if (!FileUtil.isRegularFilePath(path)) {
                MessageBox.showWarning(this, "文件不存在：" + path);
                return;
            }
        }
        HashMap<Boolean, String> check = CertUtils.checkKeyEntry(keyPath, keyPassword, alias, aliasPassword);
        if (!check.containsKey(true)) {
            MessageBox.showError(this, "签名信息有误：" + check.getOrDefault(false, ""));
            return;
        }
        ProductType signType = entity == ProductType.PRIMARY ? ProductType.STANDARD : ProductType.ADVANCED;
        SignHarmonyInfo info = new SignHarmonyInfo();
        info.setId(Md5Util.getStringSha256Hex(AppState.getLastPackage() + keyPath + alias + signType.getValue()));
        info.setKeyMd5(Md5Util.getFileMd5(keyPath));
        info.setUserName(AppState.getPackageName());
        info.setKeyPath(keyPath);
        info.setKeyPassword(keyPassword);
        info.setAlias(alias);
        info.setAliasPassword(aliasPassword);
        info.setCertPath(certPath);
        info.setProfilePath(profilePath);
        info.setDefaultKey(0);
        info.setSignType(signType.getValue());
        info.setQid(AppState.getLastPackage());
        if (SignHarmonyInfoDao.getInstance().insertDefault(info)) {
            selected = info;
            MessageBox.showInfo(this, "签名信息已保存。");
            dispose();
        } else {
            MessageBox.showError(this, "签名信息保存失败。");
        }
    }
}
