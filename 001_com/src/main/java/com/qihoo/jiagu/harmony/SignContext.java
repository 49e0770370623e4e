package com.qihoo.jiagu.harmony;

import com.app.migration.loader.ProductType;
import com.qihoo.jiagu.AppState;
import com.qihoo.jiagu.cert.CertUtils;
import com.qihoo.jiagu.db.dao2.SignInfoDao;
import com.qihoo.jiagu.db.entity.SignInfo;
import com.qihoo.jiagu.dialog.MessageBox;
import com.qihoo.jiagu.ui2.config2.panels.AbstractFormPanel;
import com.qihoo.jiagu.util.FileUtil;
import com.qihoo.jiagu.util.Md5Util;
import com.qihoo.jiagu.util.StringUtils2;

import java.util.HashMap;

import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * 新增签名信息：签名文件、密码、别名和别名密码
 */
public class SignContext extends AbstractFormPanel<SignInfo> {

    private static final long serialVersionUID = 1L;

    private final ProductType entity;
    private final JTextField keyPathField = new JTextField();
    private final JPasswordField keyPasswordField = new JPasswordField();
    private final JTextField aliasField = new JTextField();
    private final JPasswordField aliasPasswordField = new JPasswordField();

    public SignContext(ProductType entity) {
        super();
        this.entity = entity;
        height = 420;
        init();
        setTitleText("新增签名");
        initResultGrid();
        SignForm.layout(cellPanel, new String[]{"签名文件", "签名文件密码", "别名", "别名密码"},
                bindSearchField(keyPathField, aliasField, "jks,keystore,p12"), keyPasswordField, aliasField,
                aliasPasswordField);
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
        if (StringUtils2.anyBlank(keyPath, keyPassword, alias, aliasPassword)) {
            MessageBox.showWarning(this, "请填写签名文件、签名文件密码、别名和别名密码。");
            return;
        }
        if (!FileUtil.isRegularFilePath(keyPath)) {
            MessageBox.showWarning(this, "签名文件不存在：" + keyPath);
            return;
        }
        HashMap<Boolean, String> check = CertUtils.checkKeyEntry(keyPath, keyPassword, alias, aliasPassword);
        if (!check.containsKey(true)) {
            MessageBox.showError(this, "签名信息有误：" + check.getOrDefault(false, ""));
            return;
        }
        SignInfo info = new SignInfo();
        info.setId(Md5Util.getStringSha256Hex(AppState.getLastPackage() + keyPath + alias + entity.getValue()));
        info.setKeyMd5(CertUtils.getCertDigest(keyPath, keyPassword, alias));
        info.setUserName(AppState.getPackageName());
        info.setKeyPath(keyPath);
        info.setKeyPassword(keyPassword);
        info.setAlias(alias);
        info.setAliasPassword(aliasPassword);
        info.setDefaultKey(0);
        info.setSignType(entity.getValue());
        info.setQid(AppState.getLastPackage());
        if (SignInfoDao.getInstance().saveSign(info)) {
            selected = info;
            MessageBox.showInfo(this, "签名信息已保存。");
            dispose();
        } else {
            MessageBox.showError(this, "签名信息保存失败。");
        }
    }
}
