/*
 * Shows and edits the developer's registration details above a table of VIP service states, then
 * submits the details to the server. The constructor sets the width, lays out the three body rows
 * through init, and fills the table from AppState's VIP info and the form from any saved
 * registration info. Submitting runs validateInputs, then passes a fresh UserRegistrationInfo to
 * ServerApi.register with a RegisterCallback. On success that callback stores the info and, when
 * showDialog supplied a closeCode, sets it to 6 and disposes the dialog. Changing the phone number
 * reveals the captcha controls. Sending a code goes through SendCodeCallback and CountdownTask,
 * which drive countdown and sendCodeButton.
 */
package com.qihoo.jiagu.ui.developer;

import com.qihoo.jiagu.AppReportEvent;
import com.qihoo.jiagu.ui.StyledCheckBox;
import com.qihoo.jiagu.ui.CheckStyle;
import com.qihoo.jiagu.ui.ChoicePanel;
import com.qihoo.jiagu.ui.StyledTextField;
import com.qihoo.jiagu.ui.RoundButton;
import com.qihoo.jiagu.ui.table.HoverCellRenderer;
import com.qihoo.jiagu.ui.table.TableLabelRenderer;
import com.qihoo.jiagu.ui.ThemedScrollBarUI;
import com.qihoo.jiagu.ui.border.Borders;
import com.qihoo.jiagu.bean.account.UserRegistrationInfo;
import com.qihoo.jiagu.bean.account.VipInfo;
import com.qihoo.jiagu.util.Log;
import com.qihoo.jiagu.util.StringUtils2;
import com.qihoo.jiagu.network.upload.ServerApi;
import com.qihoo.jiagu.network.parser.JsonBaseParser;
import com.qihoo.jiagu.config.GlobalConfig;
import com.qihoo.jiagu.config.ServerUrls;
import com.qihoo.jiagu.config.Theme;
import com.qihoo.jiagu.ui2.BaseDialog;
import com.qihoo.jiagu.desktop.BrowserLauncher;
import com.qihoo.jiagu.dialog.MessageBox;
import com.qihoo.jiagu.ui.CaptionLabel;
import com.qihoo.jiagu.text.DialogOptions;
import com.qihoo.jiagu.crash.util.DigestUtil;
import com.qihoo.jiagu.AppState;
import com.qihoo.jiagu.util.ReportUtil;
import com.base.query.QueryNames;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.MatteBorder;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.MouseInputListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;

public class DeveloperRegisterDialog extends BaseDialog {
    /**
     * Read-only field. It is filled from the saved registration info and submitted as the qid.
     */
    private JTextField qidField;
    /**
     * Static, so every dialog instance shares this list. The table model and LinkCellRenderer read
     * it by row index, and loadVipInfo clears and rebuilds it.
     */
    private static final ArrayList<VipEntry> vipEntries = new ArrayList<>();
    private StyledTextField phoneField;
    /**
     * Stays null until showDialog stores the caller's holder. RegisterCallback sets it to 6 after
     * a successful save.
     */
    AtomicInteger closeCode = null;
    private StyledTextField developerNameField;
    /**
     * Seconds left before another code can be sent. sendVerificationCode sets it to 120, and
     * CountdownTask lowers it by one per tick on the event thread.
     */
    public int countdown;
    private JPanel tablePanel;

    private StyledTextField producerField;
    private StyledCheckBox individualTypeRadio;
    private StyledTextField captchaField;

    private StyledCheckBox companyTypeRadio;

    private JLabel captchaHintLabel;
    /**
     * Holds the object sent by the latest submit, so RegisterCallback can store exactly what the
     * server accepted.
     */
    UserRegistrationInfo registrationInfo = null;

    private JPanel actionPanel;

    /**
     * Public so the callbacks can reach it. Its visibility also works as the flag that a captcha
     * is required: validateInputs and validateCaptcha both test it.
     */
    public RoundButton sendCodeButton;
    private JPanel formPanel;
    /**
     * Static, so each new dialog's initTitleBar replaces the table that loadVipInfo repaints.
     */
    private static JTable vipTable;
    /**
     * The phone number from the saved registration info, or empty when none was loaded.
     * validateInputs compares the phone field against it.
     */
    private String savedPhone = "";
    private StyledTextField appNameField;
    private StyledTextField qqField;
    private StyledTextField emailField;
    /**
     * Company gives 2. Anything else gives 1, including the case where neither box has been
     * selected.
     */
    private int getDeveloperType() {
        return companyTypeRadio.isSelected() ? 2 : 1;
    }

    /**
     * Nothing is sent unless every check passes. The server's answer arrives through
     * RegisterCallback.
     */
    private void submitRegistration() {
        if (!validateInputs()) {
            return;
        }
        registrationInfo = new UserRegistrationInfo();
        registrationInfo.setQid(qidField.getText());
        registrationInfo.setName(developerNameField.getText());
        registrationInfo.setProducer(producerField.getText());
        registrationInfo.setPhone(phoneField.getText());
        registrationInfo.setCaptcha(captchaField.getText());
        registrationInfo.setQq(qqField.getText());
        registrationInfo.setEmail(emailField.getText());
        registrationInfo.setType(getDeveloperType());
        registrationInfo.setAppName(appNameField.getText());
        ServerApi.register(registrationInfo, new RegisterCallback(this, new JsonBaseParser()));
    }

    /**
     * Runs the checks in a fixed order and stops at the first failure, showing a single message.
     * It returns true only when all of them pass.
     */
    private boolean validateInputs() {
        // a changed phone number first has to be confirmed with a captcha
        if (!phoneField.getText().equals(savedPhone) && !sendCodeButton.isVisible()) {
            // Revealing these three controls makes validateCaptcha demand a code. Later submits
            // skip this branch because sendCodeButton stays visible. For example, with no saved
            // info savedPhone is empty, so the first submit with a typed phone fails here and the
            // next one reaches the other checks.
            captchaHintLabel.setVisible(true);
            sendCodeButton.setVisible(true);
            captchaField.setVisible(true);
            MessageBox.showMessage9(this, "");
            return ! (true);
        }
        if (!isTextFieldValid(developerNameField)) {
            MessageBox.showMessage9(this, "\u8bf7\u6b63\u786e\u8f93\u5165\u5f00\u53d1\u8005\u59d3\u540d\u3002");
            return ! (true);
        }
        if (!isTextFieldValid(producerField)) {
            MessageBox.showMessage9(this, "\u8bf7\u8f93\u5165\u6b63\u786e\u7684\u51fa\u54c1\u4eba\u3002");
            return ! (true);
        }
        if (!isPhoneValid()) {
            MessageBox.showMessage9(this, "\u8bf7\u8f93\u5165\u6b63\u786e\u7684\u624b\u673a\u53f7\u3002");
            return ! (true);
        }
        if (!isQqValid()) {
            MessageBox.showMessage9(this, "\u8bf7\u8f93\u5165\u6b63\u786e\u7684QQ\u53f7\u3002");
            return ! (true);
        }
        if (!isEmailValid()) {
            MessageBox.showMessage9(this, "\u8bf7\u8f93\u5165\u6b63\u786e\u7684\u90ae\u7bb1\u5730\u5740\u3002");
            return ! (true);
        }
        // The captcha is checked last, so the field checks above are reported first.
        if (!validateCaptcha()) {
            MessageBox.showMessage9(this, "");
            return ! (true);
        }
        return true;
    }

    @Override
    protected void init() {
        super.init();
        setTitleText("");
        bodyPanel.setBackground(Color.WHITE);
        // Body grid of one column, the dialog width wide, and three rows of 220, 330 and 60.
        // buildForm, initTitleBar and addListeners each add their panel to row 0, 1 and 2
        // respectively.
        GridBagLayout formPanelLayout = new GridBagLayout();
        formPanelLayout.columnWidths = new int[]{width};
        formPanelLayout.rowHeights = new int[]{220, 330, 60};
        formPanelLayout.columnWeights = new double[]{1.0};
        formPanelLayout.rowWeights = new double[]{1.0, 1.0, 1.0};
        bodyPanel.setLayout(formPanelLayout);
        // The fields created by buildForm must exist before the constructor calls loadUserInfo.
        buildForm();
        initTitleBar();
        addListeners();
    }

    /**
     * True only for a non-blank value that StringUtils2.matchesRegex accepts. It is used both on
     * submit and before a code is sent.
     */
    private boolean isPhoneValid() {
        String phone;
        if (StringUtils2.isBlank(phone = phoneField.getText()) || !StringUtils2.matchesRegex(phone)) {
            return ! (true);
        }
        return true;
    }

    /**
     * Builds the middle body row: the VIP table in its scroll pane, and below it a read-only HTML
     * hint.
     */
    private void initTitleBar() {
        formPanel = new JPanel();
        formPanel.setOpaque(false);
        GridBagLayout formPanelLayout = new GridBagLayout();
        formPanelLayout.columnWidths = new int[]{width};
        formPanelLayout.rowHeights = new int[]{295, 10};
        formPanelLayout.columnWeights = new double[]{1.0};
        formPanelLayout.rowWeights = new double[]{1.0, 1.0};
        formPanel.setLayout(formPanelLayout);
        GridBagConstraints formGbc = new GridBagConstraints();
        formGbc.fill = GridBagConstraints.BOTH;
        formGbc.gridx = 0;
        formGbc.gridy = 1;

        bodyPanel.add(formPanel, formGbc);

        // The model keeps no rows of its own. It reads the static vipEntries on every call, so
        // rebuilding that list and repainting shows new data.
        vipTable = new JTable(new AbstractTableModel() {
            private final String[] columnNames = DialogOptions.vipTableColumns;

            @Override
            public int getColumnCount() {
                return columnNames.length;
            }

            @Override
            public String getColumnName(int column) {
                return columnNames[column];
            }

            @Override
            public Object getValueAt(int rowIndex, int columnIndex) {
                // Column 0 shows the entry's name and column 1 its description. Any other column
                // yields null.
                VipEntry entry = vipEntries.get(rowIndex);
                switch (columnIndex) {
                    case 0:
                        return entry.name;
                    case 1:
                        return entry.description;
                    default:
                }
                return null;
            }

            @Override
            public boolean isCellEditable(int rowIndex, int columnIndex) {
                // Always returns false, so no cell is editable.
                return ! (true);
            }

            @Override
            public int getRowCount() {
                return vipEntries.size();
            }
        });
        JScrollPane tableScrollPane = new JScrollPane(vipTable);
        tableScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        // The vertical scrollbar UI is built from the table's background colour.
        tableScrollPane.getVerticalScrollBar().setUI(new ThemedScrollBarUI(vipTable.getBackground()));
        GridBagConstraints tableScrollPaneGbc = new GridBagConstraints();
        tableScrollPaneGbc.fill = GridBagConstraints.BOTH;
        tableScrollPaneGbc.insets = new Insets(10, 40, 5, 40);
        tableScrollPaneGbc.gridx = 0;
        tableScrollPaneGbc.gridy = 0;
        tableScrollPane.setBorder(new MatteBorder(1, 1, 1, 1, Theme.BORDER_COLOR));
        formPanel.add(tableScrollPane, tableScrollPaneGbc);
        // Queued on the event thread so it runs after pending work, leaving the list scrolled to
        // the top.
        SwingUtilities.invokeLater(() -> {
            JScrollBar verticalScrollBar = tableScrollPane.getVerticalScrollBar();
            verticalScrollBar.setValue(0);
        });
        vipTable.getTableHeader().setDefaultRenderer(new TableLabelRenderer(40, 0));
        vipTable.getTableHeader().setReorderingAllowed(false);
        vipTable.setCellSelectionEnabled(false);
        vipTable.setDefaultRenderer(Object.class, new HoverCellRenderer(0));
        // The widths add up to 655. Horizontal scrolling is switched off, so the columns must fit
        // the viewport.
        vipTable.getColumnModel().getColumn(0).setPreferredWidth(200);
        vipTable.getColumnModel().getColumn(1).setPreferredWidth(455);

        // One instance both renders column 1 and listens to mouse moves and clicks. The hover row
        // and column it records are therefore the same ones its rendering reads.
        LinkCellRenderer linkCellRenderer = new LinkCellRenderer();
        vipTable.getColumnModel().getColumn(1).setCellRenderer(linkCellRenderer);
        vipTable.addMouseListener(linkCellRenderer);
        vipTable.addMouseMotionListener(linkCellRenderer);
        // The table is stretched to fill the viewport even when it has only a few rows.
        vipTable.setFillsViewportHeight(true);
        vipTable.setRowHeight(35);
        vipTable.setGridColor(Theme.BORDER_COLOR);
        vipTable.setForeground(Theme.FOREGROUND);
        vipTable.setSelectionBackground(Theme.SELECTION_BG);

        JEditorPane hintLabel = new JEditorPane();
        GridBagConstraints hintLabelGbc = new GridBagConstraints();
        hintLabelGbc.fill = GridBagConstraints.BOTH;
        hintLabelGbc.insets = new Insets(0, 40, 5, 40);
        hintLabelGbc.gridx = 0;
        hintLabelGbc.gridy = 1;
        hintLabel.setEditable(false);
        hintLabel.setContentType(QueryNames.lookup(""));
        // The HTML is built from GlobalConfig.cachedToken followed by DialogOptions.vipHintHtml.
        hintLabel.setText("<html><font = " + GlobalConfig.cachedToken + "" + DialogOptions.vipHintHtml + "</font></html>");
        hintLabel.putClientProperty(DigestUtil.decode(""), true);
        // Only ACTIVATED events act, and a link with a blank description is ignored. Anything
        // thrown while opening the browser is logged, not shown to the user.
        hintLabel.addHyperlinkListener(e -> {
            if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
                try {
                    String description;
                    if (StringUtils2.isBlank(description = e.getDescription())) {
                        return;
                    }
                    BrowserLauncher.openBrowser(description);
                } catch (Throwable ex) {
                    Log.error(ex.toString());
                }
            }
        });

        formPanel.add(hintLabel, hintLabelGbc);
    }

    /**
     * Builds the bottom body row: a single register button that runs submitRegistration when
     * clicked.
     */
    private void addListeners() {
        actionPanel = new JPanel();
        actionPanel.setOpaque(false);
        GridBagLayout gridBagLayout = new GridBagLayout();
        gridBagLayout.columnWidths = new int[]{width};
        gridBagLayout.rowHeights = new int[]{60};
        gridBagLayout.columnWeights = new double[]{1.0};
        gridBagLayout.rowWeights = new double[]{1.0};
        actionPanel.setLayout(gridBagLayout);
        GridBagConstraints gbc_panel_3 = new GridBagConstraints();
        gbc_panel_3.fill = GridBagConstraints.BOTH;
        gbc_panel_3.gridx = 0;
        gbc_panel_3.gridy = 2;
        bodyPanel.add(actionPanel, gbc_panel_3);
        RoundButton registerButton = new RoundButton("");
        registerButton.setArcSize(40);
        GridBagConstraints gbc_registerButton = new GridBagConstraints();
        gbc_registerButton.fill = GridBagConstraints.BOTH;
        // Insets of 295 on each side of the 790-wide dialog leave about 200 pixels, centred, for
        // the button.
        gbc_registerButton.insets = new Insets(10, 295, 10, 295);
        gbc_registerButton.gridx = 0;
        gbc_registerButton.gridy = 0;
        registerButton.setForeground(Color.WHITE);
        registerButton.setBackground(Theme.BACKGROUND);
        registerButton.setRolloverBackground(Theme.ROLLOVER_BG);
        registerButton.setPressedBackground(Theme.PRESSED_BG);
        registerButton.setDisabledBackground(Theme.DISABLED_BG);
        // GlobalConfig.cachedToken is used as the font family name, at 16 points plain.
        registerButton.setFont(new Font(GlobalConfig.cachedToken, Font.PLAIN, 16));
        actionPanel.add(registerButton, gbc_registerButton);
        registerButton.addActionListener(e -> submitRegistration());
    }

    /**
     * closeCode must not be null, since its value is read at the end. It is stored before
     * setVisible so RegisterCallback can find it. The method returns whatever the holder contains
     * once setVisible returns; 6 means the details were saved.
     */
    public int showDialog(AtomicInteger closeCode) {
        this.closeCode = closeCode;
        setVisible(true);
        ReportUtil.report(AppReportEvent.registerDialogEvent);
        return this.closeCode.get();
    }

    /**
     * Type 2 selects company. Any other value selects individual, and the other box is always
     * cleared.
     */
    private void setDeveloperType(int type) {
        if (type == 2) {
            companyTypeRadio.setSelected(true);
            individualTypeRadio.setSelected(false);
        } else {
            companyTypeRadio.setSelected(false);
            individualTypeRadio.setSelected(true);
        }
    }

    /**
     * The button stays disabled until SendCodeCallback reports a failure or CountdownTask finishes
     * the count.
     */
    protected void sendVerificationCode() {
        if (!isPhoneValid()) {
            MessageBox.showMessage6(this, "\u8bf7\u8f93\u5165\u6b63\u786e\u7684\u624b\u673a\u53f7\u3002");
            return;
        }
        // Set before the request goes out, so the first timer tick already starts from 120.
        countdown = 120;
        sendCodeButton.setEnabled(false);
        ServerApi.queryAppInfo(phoneField.getText(), new SendCodeCallback(this, new JsonBaseParser()));
    }

    /**
     * Returns without touching anything when AppState holds no registration info. The form then
     * stays empty and the captcha controls stay hidden. It must run after buildForm.
     */
    private void loadUserInfo() {
        UserRegistrationInfo info;
        if ((info = AppState.getRegistrationInfo()) == null) {
            return;
        }
        qidField.setText(info.getQid());
        developerNameField.setText(info.getName());
        producerField.setText(info.getProducer());
        phoneField.setText(info.getPhone());
        qqField.setText(info.getQq());
        emailField.setText(info.getEmail());
        appNameField.setText(info.getAppName());
        setDeveloperType(info.getType());
        // Recorded so validateInputs can tell whether the user has changed the phone number.
        savedPhone = info.getPhone();
        // With no saved phone, a captcha is required from the start.
        if (StringUtils2.isBlank(savedPhone)) {
            captchaHintLabel.setVisible(true);
            sendCodeButton.setVisible(true);
            captchaField.setVisible(true);
        }
    }

    /**
     * Enforced only while sendCodeButton is visible. The code must then be non-blank and at most 6
     * characters; its content is not checked further.
     */
    private boolean validateCaptcha() {
        if (!sendCodeButton.isVisible()) {
            return true;
        }
        String captcha;
        if (StringUtils2.isBlank(captcha = captchaField.getText()) || captcha.length() > 6) {
            return false;
        }
        return true;
    }

    private boolean isQqValid() {
        String qqNumber;
        // Requires a non-blank value that passes StringUtils2.matchesWholeRegex and is no longer
        // than 20 characters.
        if (StringUtils2.isBlank(qqNumber = qqField.getText()) || !StringUtils2.matchesWholeRegex(qqNumber) || qqNumber.length() > 20) {
            return false;
        }
        return true;
    }

    private boolean isEmailValid() {
        String email;
        // Requires a non-blank value of at most 100 characters that passes
        // StringUtils2.matchesPattern. The length is checked before the pattern.
        if (StringUtils2.isBlank(email = emailField.getText()) || email.length() > 100 || !StringUtils2.matchesPattern(email)) {
            return ! (true);
        }
        return ! (false);
    }

    /**
     * Rebuilds eight rows in a fixed order: apk, aab, apk plugin, iOS, Harmony, Harmony NEXT, SDK
     * and H5. Each row follows the same pattern with its own info object.
     */
    private void loadVipInfo() {
        vipEntries.clear();
        VipInfo vipInfo = AppState.getVipInfo();
        String notOpenedText = "\u672a\u5f00\u901a\uff0c\u53bb\u8d2d\u4e70";
        // once formatted with a plan name, this prefix is also used by the following rows
        String openedText = "\u5df2\u5f00\u901a\uff0c\u6709\u6548\u671f\u81f3\uff1a";
        int planType;
        String planName;
        // A plan type below 1 gives a clickable row that links to ServerUrls.vipPackagesUrl.
        // Otherwise the row is not clickable and shows the end time after the prefix.
        if ((planType = vipInfo.getApkVipInfo().getPlanType()) < 1) {
            vipEntries.add(new VipEntry("", notOpenedText, true, ServerUrls.vipPackagesUrl));
        } else {
            // The prefix is re-formatted only when ChoicePanel.ICON_NAMES has a non-blank name for
            // this plan type.
            if (!StringUtils2.isBlank(planName = ChoicePanel.ICON_NAMES.get(planType))) {
                openedText = String.format(QueryNames.lookup(""), planName);
            }
            vipEntries.add(new VipEntry("", openedText + vipInfo.getApkVipInfo().getEndTime(), false, ""));
        }
        if ((planType = vipInfo.getAabVipInfo().getPlanType()) < 1) {
            vipEntries.add(new VipEntry("", notOpenedText, true, ServerUrls.vipPackagesUrl));
        } else {
            if (!StringUtils2.isBlank(planName = ChoicePanel.ICON_NAMES.get(planType))) {
                openedText = String.format(DigestUtil.decode(""), planName);
            }
            vipEntries.add(new VipEntry("", openedText + vipInfo.getAabVipInfo().getEndTime(), false, ""));
        }
        if ((planType = vipInfo.getApkPluginVipInfo().getPlanType()) < 1) {
            vipEntries.add(new VipEntry("", notOpenedText, true, ServerUrls.vipPackagesUrl));
        } else {
            if (!StringUtils2.isBlank(planName = ChoicePanel.ICON_NAMES.get(planType))) {
                openedText = String.format(QueryNames.lookup(""), planName);
            }
            vipEntries.add(new VipEntry("", openedText + vipInfo.getApkPluginVipInfo().getEndTime(), false, ""));
        }
        if ((planType = vipInfo.getIosVipInfo().getPlanType()) < 1) {
            vipEntries.add(new VipEntry("", notOpenedText, true, ServerUrls.vipPackagesUrl));
        } else {
            if (!StringUtils2.isBlank(planName = ChoicePanel.ICON_NAMES.get(planType))) {
                openedText = String.format(DigestUtil.decode(""), planName);
            }
            vipEntries.add(new VipEntry("", openedText + vipInfo.getIosVipInfo().getEndTime(), false, ""));
        }
        if ((planType = vipInfo.getHarmonyVipInfo().getPlanType()) < 1) {
            vipEntries.add(new VipEntry("\u9e3f\u8499\u5e94\u7528\u52a0\u56fa\u670d\u52a1", notOpenedText, true, ServerUrls.vipPackagesUrl));
        } else {
            if (!StringUtils2.isBlank(planName = ChoicePanel.ICON_NAMES.get(planType))) {
                openedText = String.format(QueryNames.lookup(""), planName);
            }
            vipEntries.add(new VipEntry("\u9e3f\u8499\u5e94\u7528\u52a0\u56fa\u670d\u52a1", openedText + vipInfo.getHarmonyVipInfo().getEndTime(), false, ""));
        }
        if ((planType = vipInfo.getHarmonyNextVipInfo().getPlanType()) < 1) {
            vipEntries.add(new VipEntry("\u9e3f\u8499NEXT\u5e94\u7528\u52a0\u56fa\u670d\u52a1", notOpenedText, true, ServerUrls.vipPackagesUrl));
        } else {
            if (!StringUtils2.isBlank(planName = ChoicePanel.ICON_NAMES.get(planType))) {
                openedText = String.format(DigestUtil.decode(""), planName);
            }
            vipEntries.add(new VipEntry("\u9e3f\u8499NEXT\u5e94\u7528\u52a0\u56fa\u670d\u52a1", openedText + vipInfo.getHarmonyNextVipInfo().getEndTime(), false, ""));
        }
        if ((planType = vipInfo.getSdkVipInfo().getPlanType()) < 1) {
            vipEntries.add(new VipEntry("", notOpenedText, true, ServerUrls.vipPackagesUrl));
        } else {
            if (!StringUtils2.isBlank(planName = ChoicePanel.ICON_NAMES.get(planType))) {
                openedText = String.format(QueryNames.lookup(""), planName);
            }
            vipEntries.add(new VipEntry("", openedText + vipInfo.getSdkVipInfo().getEndTime(), false, ""));
        }
        if ((planType = vipInfo.getH5VipInfo().getPlanType()) < 1) {
            vipEntries.add(new VipEntry("", notOpenedText, true, ServerUrls.vipPackagesUrl));
        } else {
            if (!StringUtils2.isBlank(planName = ChoicePanel.ICON_NAMES.get(planType))) {
                openedText = String.format(DigestUtil.decode(""), planName);
            }
            vipEntries.add(new VipEntry("", openedText + vipInfo.getH5VipInfo().getEndTime(), false, ""));
        }
        // vipTable is null only while no dialog has built its table yet. The repaint makes the
        // table read the rebuilt list.
        if (vipTable != null) {
            vipTable.repaint();
        }
    }

    /**
     * Builds the top body row. The grid has 6 columns of 126 pixels (756 in all) and 5 rows of 32
     * pixels.
     */
    private void buildForm() {
        this.tablePanel = new JPanel();
        this.tablePanel.setOpaque(false);
        GridBagLayout formPanelLayout = new GridBagLayout();
        formPanelLayout.columnWidths = new int[]{126, 126, 126, 126, 126, 126};
        formPanelLayout.rowHeights = new int[]{32, 32, 32, 32, 32};
        formPanelLayout.columnWeights = new double[]{1.0, 1.0, 1.0, 1.0, 1.0, 1.0};
        formPanelLayout.rowWeights = new double[]{1.0, 1.0, 1.0, 1.0, 1.0};
        tablePanel.setLayout(formPanelLayout);
        GridBagConstraints formGbc = new GridBagConstraints();
        formGbc.fill = GridBagConstraints.BOTH;
        formGbc.gridx = 0;
        formGbc.gridy = 0;
        bodyPanel.add(tablePanel, formGbc);
        JLabel qidLabel = new JLabel("");
        GridBagConstraints labelGbc = new GridBagConstraints();
        labelGbc.fill = GridBagConstraints.BOTH;
        labelGbc.insets = new Insets(10, 40, 10, 0);
        labelGbc.gridx = 0;
        labelGbc.gridy = 0;
        qidLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        tablePanel.add(qidLabel, labelGbc);
        // Borderless, non-editable field with a white background, so the qid shows as plain text.
        qidField = new JTextField();
        qidField.setBorder(null);
        qidField.setEditable(false);
        qidField.setBackground(Color.WHITE);
        GridBagConstraints qidFieldGbc = new GridBagConstraints();
        // A fill value of 1 is the same as GridBagConstraints.BOTH.
        qidFieldGbc.fill = 1;
        qidFieldGbc.insets = new Insets(10, 20, 10, 40);
        qidFieldGbc.gridx = 1;
        qidFieldGbc.gridy = 0;
        qidFieldGbc.gridwidth = 5;
        tablePanel.add(qidField, qidFieldGbc);
        JLabel developerTypeLabel = new CaptionLabel("\u5f00\u53d1\u8005\u7c7b\u578b\uff1a");
        GridBagConstraints developerTypeLabelGbc = new GridBagConstraints();
        developerTypeLabelGbc.fill = GridBagConstraints.BOTH;
        developerTypeLabelGbc.insets = new Insets(0, 40, 10, 0);
        developerTypeLabelGbc.gridx = 0;
        developerTypeLabelGbc.gridy = 1;
        developerTypeLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        tablePanel.add(developerTypeLabel, developerTypeLabelGbc);
        // The two boxes in row 1 act as a pair of radio buttons for the developer type.
        individualTypeRadio = new StyledCheckBox("", CheckStyle.DOT);
        GridBagConstraints individualTypeGbc = new GridBagConstraints();
        individualTypeGbc.fill = GridBagConstraints.BOTH;
        individualTypeGbc.insets = new Insets(0, 20, 10, 0);
        individualTypeGbc.gridx = 1;
        individualTypeGbc.gridy = 1;
        individualTypeRadio.setIconTextGap(10);
        tablePanel.add(individualTypeRadio, individualTypeGbc);
        // Each click sets the other box to the opposite state, so exactly one is selected after
        // any click. Neither is selected until setDeveloperType or a click runs.
        individualTypeRadio.addActionListener(e -> companyTypeRadio.setSelected(!individualTypeRadio.isSelected()));
        companyTypeRadio = new StyledCheckBox("", CheckStyle.DOT);
        GridBagConstraints companyTypeGbc = new GridBagConstraints();
        companyTypeGbc.fill = GridBagConstraints.BOTH;
        companyTypeGbc.insets = new Insets(0, 20, 10, 20);
        companyTypeGbc.gridx = 2;
        companyTypeGbc.gridy = 1;
        companyTypeRadio.setIconTextGap(10);
        tablePanel.add(companyTypeRadio, companyTypeGbc);
        companyTypeRadio.addActionListener(e -> individualTypeRadio.setSelected(!companyTypeRadio.isSelected()));
        JLabel appNameLabel = new CaptionLabel("");
        GridBagConstraints appNameLabelGbc = new GridBagConstraints();
        appNameLabelGbc.fill = GridBagConstraints.BOTH;
        appNameLabelGbc.insets = new Insets(0, 20, 10, 0);
        appNameLabelGbc.gridx = 3;
        appNameLabelGbc.gridy = 1;
        appNameLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        tablePanel.add(appNameLabel, appNameLabelGbc);
        appNameField = new StyledTextField();
        GridBagConstraints appNameFieldGbc = new GridBagConstraints();
        appNameFieldGbc.fill = GridBagConstraints.BOTH;
        appNameFieldGbc.insets = new Insets(0, 20, 10, 40);
        appNameFieldGbc.gridx = 4;
        appNameFieldGbc.gridy = 1;
        appNameFieldGbc.gridwidth = 2;
        tablePanel.add(appNameField, appNameFieldGbc);
        // Row 2 holds the developer name in columns 1 and 2, and the producer in columns 4 and 5.
        JLabel developerNameLabel = new CaptionLabel("\u5f00\u53d1\u8005\u59d3\u540d\uff1a");
        GridBagConstraints developerNameLabelGbc = new GridBagConstraints();
        developerNameLabelGbc.fill = GridBagConstraints.BOTH;
        developerNameLabelGbc.insets = new Insets(0, 40, 10, 0);
        developerNameLabelGbc.gridx = 0;
        developerNameLabelGbc.gridy = 2;
        developerNameLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        tablePanel.add(developerNameLabel, developerNameLabelGbc);
        developerNameField = new StyledTextField();
        GridBagConstraints developerNameFieldGbc = new GridBagConstraints();
        developerNameFieldGbc.fill = GridBagConstraints.BOTH;
        developerNameFieldGbc.insets = new Insets(0, 20, 10, 20);
        developerNameFieldGbc.gridx = 1;
        developerNameFieldGbc.gridy = 2;
        developerNameFieldGbc.gridwidth = 2;
        tablePanel.add(developerNameField, developerNameFieldGbc);
        JLabel producerLabel = new CaptionLabel("");
        GridBagConstraints producerLabelGbc = new GridBagConstraints();
        producerLabelGbc.fill = GridBagConstraints.BOTH;
        producerLabelGbc.insets = new Insets(0, 20, 10, 0);
        producerLabelGbc.gridx = 3;
        producerLabelGbc.gridy = 2;
        producerLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        tablePanel.add(producerLabel, producerLabelGbc);
        producerField = new StyledTextField();
        GridBagConstraints producerFieldGbc = new GridBagConstraints();
        producerFieldGbc.fill = GridBagConstraints.BOTH;
        producerFieldGbc.insets = new Insets(0, 20, 10, 40);
        producerFieldGbc.gridx = 4;
        producerFieldGbc.gridy = 2;
        producerFieldGbc.gridwidth = 2;
        tablePanel.add(producerField, producerFieldGbc);
        // Row 3 holds the QQ field in columns 1 and 2. The label in column 3 sits to the left of
        // emailField in columns 4 and 5.
        JLabel qqLabel = new CaptionLabel("");
        GridBagConstraints qqLabelGbc = new GridBagConstraints();
        qqLabelGbc.fill = GridBagConstraints.BOTH;
        qqLabelGbc.insets = new Insets(0, 40, 10, 0);
        qqLabelGbc.gridx = 0;
        qqLabelGbc.gridy = 3;
        qqLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        tablePanel.add(qqLabel, qqLabelGbc);
        qqField = new StyledTextField();
        GridBagConstraints qqFieldGbc = new GridBagConstraints();
        qqFieldGbc.fill = GridBagConstraints.BOTH;
        qqFieldGbc.insets = new Insets(0, 20, 10, 20);
        qqFieldGbc.gridx = 1;
        qqFieldGbc.gridy = 3;
        qqFieldGbc.gridwidth = 2;
        tablePanel.add(qqField, qqFieldGbc);
        JLabel phoneJLabel = new CaptionLabel("");
        GridBagConstraints phone1 = new GridBagConstraints();
        phone1.fill = GridBagConstraints.BOTH;
        phone1.insets = new Insets(0, 20, 10, 0);
        phone1.gridx = 3;
        phone1.gridy = 3;
        phoneJLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        tablePanel.add(phoneJLabel, phone1);
        emailField = new StyledTextField();
        GridBagConstraints emailFieldGbc = new GridBagConstraints();
        emailFieldGbc.fill = GridBagConstraints.BOTH;
        emailFieldGbc.insets = new Insets(0, 20, 10, 40);
        emailFieldGbc.gridx = 4;
        emailFieldGbc.gridy = 3;
        emailFieldGbc.gridwidth = 2;
        tablePanel.add(emailField, emailFieldGbc);
        // Row 4 holds the phone field in columns 1 and 2. Columns 3 to 5 hold the hidden captcha
        // controls.
        JLabel phoneLabel = new CaptionLabel("");
        GridBagConstraints phoneLabelGbc = new GridBagConstraints();
        phoneLabelGbc.fill = GridBagConstraints.BOTH;
        phoneLabelGbc.insets = new Insets(0, 40, 10, 0);
        phoneLabelGbc.gridx = 0;
        phoneLabelGbc.gridy = 4;
        phoneLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        tablePanel.add(phoneLabel, phoneLabelGbc);
        phoneField = new StyledTextField();
        GridBagConstraints phoneFieldGbc = new GridBagConstraints();
        phoneFieldGbc.fill = GridBagConstraints.BOTH;
        phoneFieldGbc.insets = new Insets(0, 20, 10, 20);
        phoneFieldGbc.gridx = 1;
        phoneFieldGbc.gridy = 4;
        phoneFieldGbc.gridwidth = 2;
        tablePanel.add(phoneField, phoneFieldGbc);
        // The captcha label, field and send button start hidden. validateInputs and loadUserInfo
        // always reveal all three together.
        captchaHintLabel = new CaptionLabel("");
        GridBagConstraints contactPersonGbc_2_1 = new GridBagConstraints();
        contactPersonGbc_2_1.fill =  GridBagConstraints.BOTH;
        contactPersonGbc_2_1.insets = new Insets(0, 20, 10, 0);
        contactPersonGbc_2_1.gridx = 3;
        contactPersonGbc_2_1.gridy = 4;
        captchaHintLabel.setVisible(false);
        captchaHintLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        tablePanel.add(captchaHintLabel,contactPersonGbc_2_1);
        captchaField = new StyledTextField();
        GridBagConstraints quantity = new GridBagConstraints();
        quantity.fill = GridBagConstraints.BOTH;
        quantity.insets = new Insets(0, 20, 10, 0);
        quantity.gridx = 4;
        quantity.gridy = 4;
        captchaField.setVisible(false);
        captchaField.setBorder(Borders.roundedBorder);
        tablePanel.add(captchaField, quantity);
        sendCodeButton = new RoundButton("");
        GridBagConstraints phone = new GridBagConstraints();
        phone.fill = GridBagConstraints.BOTH;
        phone.insets = new Insets(0, 0, 10, 40);
        phone.gridx = 5;
        phone.gridy = 4;
        sendCodeButton.resetArcSize();
        sendCodeButton.setVisible(false);
        sendCodeButton.setForeground(Color.WHITE);
        sendCodeButton.setBackground(Theme.BACKGROUND);
        sendCodeButton.setRolloverBackground(Theme.ROLLOVER_BG);
        sendCodeButton.setPressedBackground(Theme.PRESSED_BG);
        sendCodeButton.setDisabledBackground(Theme.DISABLED_BG);
        sendCodeButton.addActionListener(e -> sendVerificationCode());
        tablePanel.add(sendCodeButton, phone);
    }

    /**
     * width must be set before init, because the layouts read it. loadUserInfo needs the fields
     * created by init, and loadVipInfo repaints the table that init builds.
     */
    public DeveloperRegisterDialog() {
        super();
        width = 790;
        init();
        loadVipInfo();
        loadUserInfo();
    }

    /**
     * Shared by the developer name and producer fields. It is true only when the text is
     * non-blank, StringUtils2.containsMatch finds nothing, and StringUtils2.byteLength is at most
     * 66.
     */
    private boolean isTextFieldValid(StyledTextField textField) {
        String text;
        if (!StringUtils2.isBlank(text = textField.getText()) && !StringUtils2.containsMatch(text) && StringUtils2.byteLength(text) <= 66) {
            return ! (false);
        }
        return ! (true);
    }

    /**
     * Renders the description column and tracks the cell under the mouse. A value of -1 in
     * hoverRow and hoverColumn means no cell is hovered.
     */
    class LinkCellRenderer extends DefaultTableCellRenderer implements MouseInputListener {
        private int hoverRow = -1;
        final DeveloperRegisterDialog dialog = DeveloperRegisterDialog.this;
        private int hoverColumn = -1;

        public LinkCellRenderer() {
            setHorizontalAlignment(CENTER);
        }

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            // Passing false for hasFocus keeps the focused cell from looking different.
            super.getTableCellRendererComponent(table, value, isSelected, false, row, column);
            // Rows beyond the list keep the default rendering.
            if (row < vipEntries.size()) {
                boolean clickable;
                if (clickable = vipEntries.get(row).clickable) {
                    setForeground(new Color(15, 129, 255));
                } else {
                    setForeground(Color.black);
                }
                // A null value falls back to the entry's description, or to empty text when that
                // is null too.
                if (value == null) {
                    setText(vipEntries.get(row).description == null ? "" : vipEntries.get(row).description);
                } else {
                    setText(String.valueOf(value));
                }
                // Only the hovered cell of a clickable row is underlined. This renderer is
                // installed on column 1 only, so hoverColumn must be 1 here.
                if (row == hoverRow && column == hoverColumn && clickable) {
                    setText("<html><u>" + value + "</u></html>");
                }
            }
            return this;
        }

        @Override
        public void mouseClicked(MouseEvent e) {
            // Only clicks in column 1 on a clickable row open that row's link. Anything thrown
            // along the way is logged and shown in a message box.
            Point point = e.getPoint();
            JTable table;
            if ((table = (JTable) e.getSource()).columnAtPoint(point) != 1) {
                return;
            }
            int rowIndex = table.rowAtPoint(point);
            try {
                VipEntry vipEntry;
                if (rowIndex >= vipEntries.size() || !(vipEntry = vipEntries.get(rowIndex)).clickable) {
                    return;
                }
                BrowserLauncher.openBrowser(vipEntry.link);
            } catch (Exception exception) {
                Log.error(exception.toString());
                MessageBox.showMessage6(dialog, exception.toString());
            }
        }

        @Override
        public void mouseEntered(MouseEvent e) {

        }

        @Override
        public void mouseExited(MouseEvent e) {
            // Clears the hover state and repaints the previously hovered cell so its underline
            // disappears.
            JTable table;
            if ((table = (JTable) e.getSource()) != null) {
                int oldRow = hoverRow;
                int oldCol = hoverColumn;
                hoverRow = -1;
                hoverColumn = -1;
                if (oldRow != -1 && oldCol != -1) {
                    table.repaint(table.getCellRect(oldRow, oldCol, ! (true)));
                }
            }
        }

        @Override
        public void mousePressed(MouseEvent e) {

        }

        @Override
        public void mouseReleased(MouseEvent e) {

        }

        @Override
        public void mouseDragged(MouseEvent e) {

        }

        @Override
        public void mouseMoved(MouseEvent e) {
            // Repaints only the old and new hovered cells. Outside any cell rowAtPoint and
            // columnAtPoint return -1, which clears the hover.
            JTable table;
            if ((table = (JTable) e.getSource()) != null) {
                Point p = e.getPoint();
                int oldRow = hoverRow;
                int oldCol = hoverColumn;
                hoverRow = table.rowAtPoint(p);
                hoverColumn = table.columnAtPoint(p);
                if (oldRow != -1 && oldCol != -1) {
                    table.repaint(table.getCellRect(oldRow, oldCol, false));
                }
                if (hoverRow != -1 && hoverColumn != -1) {
                    table.repaint(table.getCellRect(hoverRow, hoverColumn, ! (true)));
                }
            }
        }
    }
}
