package com.qihoo.jiagu.ui.sign;

import com.qihoo.jiagu.config.GlobalConfig;
import com.qihoo.jiagu.config.Theme;
import com.qihoo.jiagu.ui.LogPane;
import com.qihoo.jiagu.ui.RoundButton;
import com.qihoo.jiagu.ui.border.Borders;
import com.qihoo.jiagu.ui2.MainFrame;
import com.qihoo.jiagu.util.Log;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;
import java.util.function.Supplier;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * 工具页的表单：一行一个输入项，下面是执行按钮和结果输出
 */
abstract class SignFormPanel extends JPanel {

    private static final long serialVersionUID = 1L;

    protected final MainFrame model;
    protected final RoundButton runButton;
    protected final LogPane logPane = new LogPane();
    private final Font labelFont = new Font(GlobalConfig.FONT_NAME, Font.PLAIN, 14);
    private int row = 1;
    protected boolean active;

    SignFormPanel(MainFrame model, String title, String runText) {
        this.model = model;
        setBackground(Color.WHITE);
        GridBagLayout layout = new GridBagLayout();
        layout.columnWidths = new int[]{30, 120, 560, 90, 30};
        layout.columnWeights = new double[]{0.0, 0.0, 1.0, 0.0, 0.0};
        setLayout(layout);

        JLabel titleLabel = new JLabel(title);
        titleLabel.setFont(new Font(GlobalConfig.FONT_NAME, Font.BOLD, 16));
        titleLabel.setForeground(Theme.accentColor);
        add(titleLabel, constraints(1, 0, 3, new Insets(20, 0, 10, 0)));

        runButton = new RoundButton(runText);
        runButton.setArcSize(36);
        runButton.setForeground(Color.WHITE);
        runButton.setBackground(Theme.buttonBackground);
        runButton.setRolloverBackground(Theme.buttonRollover);
        runButton.setPressedBackground(Theme.buttonPressed);
        runButton.setDisabledBackground(Theme.buttonDisabled);
        runButton.setPreferredSize(new Dimension(160, 36));
        runButton.addActionListener(e -> {
            if (!active) {
                run();
            }
        });
    }

    /**
     * 执行按钮的动作
     */
    protected abstract void run();

    public void setActive(boolean active) {
        this.active = active;
        runButton.setEnabled(!active);
    }

    protected JTextField addField(String label) {
        JTextField field = new JTextField();
        addRow(label, field, null);
        return field;
    }

    protected JPasswordField addPasswordField(String label) {
        JPasswordField field = new JPasswordField();
        addRow(label, field, null);
        return field;
    }

    /**
     * 带“浏览”按钮的路径输入项；save 为 true 时选择保存位置
     */
    protected JTextField addFileField(String label, boolean save, boolean directory, String... extensions) {
        JTextField field = new JTextField();
        JButton browse = new RoundButton("浏览");
        browse.setPreferredSize(new Dimension(80, 30));
        browse.addActionListener(e -> {
            JFileChooser chooser = new JFileChooser(field.getText().isBlank() ? null : new File(field.getText()));
            chooser.setFileSelectionMode(directory ? JFileChooser.DIRECTORIES_ONLY : JFileChooser.FILES_ONLY);
            if (extensions.length > 0) {
                chooser.setFileFilter(new FileNameExtensionFilter(String.join(", ", extensions), extensions));
            }
            int option = save ? chooser.showSaveDialog(this) : chooser.showOpenDialog(this);
            if (option == JFileChooser.APPROVE_OPTION) {
                field.setText(chooser.getSelectedFile().getPath());
                onPathChosen(field);
            }
        });
        addRow(label, field, browse);
        return field;
    }

    /**
     * 选择了路径之后
     */
    protected void onPathChosen(JTextField field) {
    }

    protected void addRow(String label, JComponent component, JComponent extra) {
        JLabel jLabel = new JLabel(label);
        jLabel.setFont(labelFont);
        add(jLabel, constraints(1, row, 1, new Insets(6, 0, 6, 10)));
        if (component instanceof JTextField) {
            component.setBorder(Borders.accentPadded);
            component.setPreferredSize(new Dimension(400, 32));
        }
        add(component, constraints(2, row, extra == null ? 2 : 1, new Insets(6, 0, 6, 0)));
        if (extra != null) {
            add(extra, constraints(3, row, 1, new Insets(6, 10, 6, 0)));
        }
        row++;
    }

    /**
     * 在最后一个输入项之后加上执行按钮和结果输出
     */
    protected void addFooter() {
        GridBagConstraints buttonGbc = constraints(1, row++, 3, new Insets(16, 0, 16, 0));
        buttonGbc.fill = GridBagConstraints.NONE;
        add(runButton, buttonGbc);
        logPane.setBorder(Borders.hairlineSpacer);
        JScrollPane scrollPane = new JScrollPane(logPane);
        scrollPane.setBorder(Borders.defaultLine);
        scrollPane.setPreferredSize(new Dimension(700, 180));
        GridBagConstraints gbc = constraints(1, row++, 3, new Insets(0, 0, 20, 0));
        gbc.fill = GridBagConstraints.BOTH;
        gbc.weighty = 1.0;
        add(scrollPane, gbc);
    }

    private GridBagConstraints constraints(int x, int y, int width, Insets insets) {
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = x;
        gbc.gridy = y;
        gbc.gridwidth = width;
        gbc.insets = insets;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        return gbc;
    }

    protected void appendLog(String text) {
        SwingUtilities.invokeLater(() -> logPane.appendText(text + "\n"));
    }

    /**
     * 在后台执行一项工作，结果写到输出区
     */
    protected void runJob(Supplier<String> job) {
        setActive(true);
        new SwingWorker<String, Void>() {
            @Override
            protected String doInBackground() {
                try {
                    return job.get();
                } catch (Exception e) {
                    Log.exception(e, "");
                    return e.toString();
                }
            }

            @Override
            protected void done() {
                try {
                    logPane.appendText(get() + "\n");
                } catch (Exception e) {
                    logPane.appendText(e.toString() + "\n");
                }
                setActive(false);
            }
        }.execute();
    }

    protected static String text(JTextField field) {
        return field instanceof JPasswordField ? new String(((JPasswordField) field).getPassword()) : field.getText().trim();
    }
}
