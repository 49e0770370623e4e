package com.qihoo.jiagu.ui.config;

import com.qihoo.jiagu.AppState;
import com.qihoo.jiagu.db.dao2.AsdkNameInfoDao;
import com.qihoo.jiagu.db.entity.AsdkNameInfo;
import com.qihoo.jiagu.ui.config.editor.ConfigEditor;
import com.qihoo.jiagu.util.ListUtils;
import com.qihoo.jiagu.util.Md5Util;
import com.qihoo.jiagu.util.StringUtils2;

import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

/**
 * 安卓SDK名称：导入SDK名称（逗号分隔）并列出已保存的名称
 */
public class AsdkNameListPanel extends ConfigEditor {

    private static final long serialVersionUID = 1L;

    public AsdkNameListPanel() {
        super("SDK名称", "导入", ",", true);
        showNames();
    }

    @Override
    protected void refresh() {
        String value = inputField.getText();
        if (!StringUtils2.isBlank(value)) {
            for (String name : ListUtils.splitByRegex(value.trim(), separator)) {
                String sdkName = name.trim();
                if (!sdkName.isEmpty()) {
                    AsdkNameInfo info = new AsdkNameInfo(Md5Util.getStringSha256Hex(AppState.getLastPackage() + sdkName),
                            AppState.getLastPackage(), sdkName);
                    AsdkNameInfoDao.getInstance().save(info);
                    AppState.addAsdkName(info);
                }
            }
        }
        SwingUtilities.invokeLater(() -> {
            inputField.setText("");
            showNames();
        });
    }

    private void showNames() {
        List<AsdkNameInfo> names = AsdkNameInfoDao.getInstance().findAll();
        List<String> lines = new ArrayList<>();
        if (names != null) {
            AppState.setAsdkNames(new ArrayList<>(names));
            names.forEach(info -> lines.add(info.getSdkName()));
        }
        outputField.setText(String.join("\n", lines));
    }
}
