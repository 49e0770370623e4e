package com.qihoo.jiagu.ui.sign;

import com.common.core.CertParser;
import com.ixlanix.core.verify.CertificateInfo;
import com.melrovo.core.codesign.fsverity.HashTree;
import com.qihoo.jiagu.ui2.MainFrame;
import com.qihoo.jiagu.util.ListUtils;
import com.qihoo.jiagu.util.StringUtils2;

import java.awt.Dimension;
import java.util.List;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

/**
 * 加固校验：校验鸿蒙包（HAP）的签名并列出签名证书
 */
public class VerifyPanel extends SignFormPanel {

    private static final long serialVersionUID = 1L;

    private final JTextField inputField;
    final JTextArea outputField = new JTextArea();

    public VerifyPanel(MainFrame model) {
        super(model, "加固校验", "开始校验");
        inputField = addFileField("待校验文件", false, false, "hap");
        outputField.setEditable(false);
        outputField.setLineWrap(true);
        JScrollPane scrollPane = new JScrollPane(outputField);
        scrollPane.setPreferredSize(new Dimension(600, 200));
        addRow("校验结果", scrollPane, null);
        addFooter();
    }

    @Override
    protected void run() {
        setActive(true);
        new RefreshWorker(this).execute();
    }

    /**
     * 校验待校验文件，结果写到校验结果
     */
    void refresh() {
        String path = text(inputField);
        StringBuilder result = new StringBuilder();
        if (StringUtils2.isBlank(path)) {
            result.append("请选择待校验文件。");
        } else {
            List<CertificateInfo> certificates = CertParser.parseCertificates(
                    new String[]{"verify-app", HashTree.unscramble(""), path});
            if (ListUtils.isEmptyCollection(certificates)) {
                result.append("校验失败：").append(path);
            } else {
                result.append("校验通过：").append(path).append('\n');
                for (CertificateInfo info : certificates) {
                    result.append('\n').append("主题：").append(info.getPublicKeyAlgorithm())
                            .append('\n').append("签发者：").append(info.getHash())
                            .append('\n').append("序列号：").append(info.getIssuer())
                            .append('\n').append("有效期：").append(info.getValidity())
                            .append('\n').append("签名算法：").append(info.getSigAlgName())
                            .append('\n').append("公钥算法：").append(info.getSerialNumber())
                            .append('\n').append("指纹：").append(info.getSubject()).append('\n');
                }
            }
        }
        SwingUtilities.invokeLater(() -> {
            outputField.setText(result.toString());
            appendLog(result.toString().split("\n")[0]);
            setActive(false);
        });
    }

    private static class RefreshWorker extends SwingWorker<Void, Void>
    {
        final VerifyPanel panel;

        @Override
        protected Void doInBackground()
        {
            SwingUtilities.invokeLater(() -> panel.outputField.setText(""));
            panel.refresh();
            return null;
        }

        RefreshWorker(VerifyPanel p)
        {
            super();
            panel = p;
        }
    }
}
