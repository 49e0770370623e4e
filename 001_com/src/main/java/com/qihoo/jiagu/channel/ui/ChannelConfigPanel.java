/*
 * Shows a dialog for creating or editing one channel record. The form holds a channel choice, an
 * output filename, a required key/value pair and an optional second pair. The save button runs
 * confirmAndClose for validation, joins the two pairs with SEPARATOR, and hashes the inputs into a
 * record id. It then writes a ChannelInfo through ChannelRepository. In mode 0 it inserts a new
 * record unless that id already exists; in mode 1 it fills the form from the given ChannelInfo
 * and, on save, removes that record and writes its replacement within a single EntityManager.
 * confirmAndClose sets hasSecondOption, which the save handler reads afterwards, so validation
 * must run before the values are assembled.
 */
package com.qihoo.jiagu.channel.ui;

import com.qihoo.jiagu.AppState;
import com.qihoo.jiagu.ui2.BaseDialog;
import com.qihoo.jiagu.dialog.MessageBox;
import com.qihoo.jiagu.config.GlobalConfig;
import com.qihoo.jiagu.config.Theme;
import com.qihoo.jiagu.db.JpaSessionManager;
import com.qihoo.jiagu.db.dao2.ChannelRepository;
import com.qihoo.jiagu.db.entity.ChannelInfo;
import com.qihoo.jiagu.http2.RequestParams;
import com.qihoo.jiagu.ui.ColoredComboBox;
import com.qihoo.jiagu.ui.PlaceholderTextFieldUI;
import com.qihoo.jiagu.ui.RoundButton;
import com.qihoo.jiagu.ui.border.Borders;
import com.qihoo.jiagu.util.Md5Util;
import com.qihoo.jiagu.util.StringUtils2;
import com.qihoo.jiagu.crypto.DesCipher;

import jakarta.persistence.EntityManager;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Dialog built on BaseDialog; bodyPanel has two rows, the form in row 0 and the save button in row
 * 1.
 */
public class ChannelConfigPanel extends BaseDialog {

    private String logTag = Md5Util.getStringSha256Hex(this.getClass().getName());

    private JPanel wrapperPanel;
    private JPanel formPanel;
    private JPanel buttonPanel;
    private RoundButton saveButton;
    private ColoredComboBox<String> channelCombo;
    private ColoredComboBox<String> keyCombo;
    private ColoredComboBox<String> key2Combo;
    private JTextField valueField;
    private JTextField value2Field;
    private JTextField filenameField;
    private boolean hasSecondOption = false;
    /**
     * Every form label shares this 14-point plain font; the save button builds its own 16-point
     * font from the same family.
     */
    private final Font labelFont = new Font(GlobalConfig.cachedToken, Font.PLAIN, 14);
    /**
     * 0 adds a new record; 1 edits the channelInfo passed to the constructor. Mode 1 prefills the
     * form, and its save removes the old record before writing the new one.
     */
    private int mode = 0;
    /**
     * Joins the first and second key, and the first and second value, when a second pair is
     * entered; keys "a" and "b" become "a|b".
     */
    private static final String SEPARATOR = "|";
    private ChannelInfo channelInfo = null;


    /**
     * The order is required: init sets the body layout, raiseOnOpen creates the form fields,
     * buildButtonPanel adds the button row, and only then can fillFromChannel write into the
     * fields that now exist.
     */
    public ChannelConfigPanel(int mode, ChannelInfo channelInfo) {
        this.mode = mode;
        this.channelInfo = channelInfo;
        init();
        raiseOnOpen();
        buildButtonPanel();

        if (mode == 1) {
            fillFromChannel();
        }
    }

    @Override
    protected void init() {
        // These sizes are assigned before super.init() is called, and the same width is used below
        // as the single column width of both the body grid and the button grid.
        this.width = 960;
        this.height = 460;
        // With a height of 460 this gives 410, which is split below into a 330-pixel form row and
        // an 80-pixel button row.
        this.contentHeight = this.height - 50;
        super.init();
        this.bodyPanel.setBackground(Color.WHITE);

        GridBagLayout introGrid = new GridBagLayout();
        introGrid.columnWidths = new int[]{this.width};
        introGrid.rowHeights = new int[]{this.contentHeight - 80, 80};
        introGrid.columnWeights = new double[]{1.0};
        introGrid.rowWeights = new double[]{1.0, 1.0};
        this.bodyPanel.setLayout(introGrid);

        // The title depends on the mode: one text for adding in mode 0 and another for editing.
        setTitleText(mode == 0 ? RequestParams.decode("") : DesCipher.unscramble(""));
    }

    private void raiseOnOpen() {
        wrapperPanel = new JPanel();
        wrapperPanel.setBackground(Color.WHITE);
        wrapperPanel.setLayout(new GridLayout(1, 1));
        GridBagConstraints wrapperCon = new GridBagConstraints();
        wrapperCon.fill = GridBagConstraints.BOTH;
        wrapperCon.gridx = 0;
        wrapperCon.gridy = 0;
        bodyPanel.add(wrapperPanel, wrapperCon);

        formPanel = new JPanel();
        formPanel.setBackground(Color.WHITE);
        wrapperPanel.add(formPanel);
        GridBagLayout formGrid = new GridBagLayout();
        // The six columns add up to 960, the dialog width: a margin, a label, a field, a label, a
        // field, and a margin.
        formGrid.columnWidths = new int[]{20, 80, 380, 80, 380, 20};
        // Eleven rows with 10-pixel margins at the ends; content sits on odd rows 1 to 9, and the
        // even rows act as spacing.
        formGrid.rowHeights = new int[]{10, 20, 20, 20, 20, 20, 20, 20, 20, 20, 10};
        formGrid.columnWeights = new double[]{1.0, 1.0, 1.0, 1.0, 1.0, 1.0};
        formGrid.rowWeights = new double[]{1.0, 1.0, 1.0, 1.0, 1.0, 1.0, 1.0, 1.0, 1.0, 1.0, 1.0};
        formPanel.setLayout(formGrid);

        JLabel titleLabel = new JLabel(RequestParams.decode(""));
        titleLabel.setForeground(Theme.accentColor);
        titleLabel.setFont(labelFont);
        GridBagConstraints labelContrains = new GridBagConstraints();
        // The section title spans columns 1 to 4, covering both the label and the field columns.
        labelContrains.gridwidth = 4;
        labelContrains.fill = GridBagConstraints.BOTH;
        labelContrains.gridx = 1;
        labelContrains.gridy = 1;
        formPanel.add(titleLabel, labelContrains);

        JLabel channelLabel = new JLabel(DesCipher.unscramble(""));
        channelLabel.setFont(labelFont);
        GridBagConstraints channelLabelContrains = new GridBagConstraints();
        channelLabelContrains.insets = new Insets(0, 0, 0, 10);
        channelLabelContrains.fill = GridBagConstraints.BOTH;
        channelLabelContrains.gridx = 1;
        channelLabelContrains.gridy = 3;
        formPanel.add(channelLabel, channelLabelContrains);

        channelCombo = new ColoredComboBox<>();
        channelCombo.setForeground(Theme.inputForeground);
        channelCombo.setEditable(true);
        channelCombo.setFocusable(true);

        GridBagConstraints channelCombofieldConstraint = new GridBagConstraints();
        // A span of 3 (columns 2 to 4) lets the channel combo take the full width to the right of
        // its label, unlike the key combos, which take only column 2.
        channelCombofieldConstraint.gridwidth = 3;
        channelCombofieldConstraint.fill = GridBagConstraints.BOTH;
        channelCombofieldConstraint.gridx = 2;
        channelCombofieldConstraint.gridy = 3;
        formPanel.add(channelCombo, channelCombofieldConstraint);
        // Preset names fill the list, but the combo is editable, so the user may also type a
        // channel that is not in the list.
        for (String s : GlobalConfig.PACKAGE_NAMES) {
            channelCombo.addItem(s);
        }

        JLabel filenameLabel = new JLabel(RequestParams.decode(""));
        filenameLabel.setFont(labelFont);
        GridBagConstraints filenameLabelContrains = new GridBagConstraints();
        filenameLabelContrains.insets = new Insets(0, 0, 0, 10);
        filenameLabelContrains.fill = GridBagConstraints.BOTH;
        filenameLabelContrains.gridx = 1;
        filenameLabelContrains.gridy = 5;
        formPanel.add(filenameLabel, filenameLabelContrains);

        filenameField = new JTextField();
        filenameField.setBorder(Borders.accentPadded);
        filenameField.setForeground(Color.BLACK);
        // The field shows ".channel" as a placeholder while empty; whatever text it holds is
        // stored as the record's filename.
        filenameField.setUI(new PlaceholderTextFieldUI(".channel", Theme.placeholderColor, 16));
        GridBagConstraints filenameFieldConstraint = new GridBagConstraints();
        filenameFieldConstraint.gridwidth = 3;
        filenameFieldConstraint.fill = GridBagConstraints.BOTH;
        filenameFieldConstraint.gridx = 2;
        filenameFieldConstraint.gridy = 5;
        formPanel.add(filenameField, filenameFieldConstraint);

        JLabel keyLabel = new JLabel(DesCipher.unscramble(""));
        keyLabel.setFont(labelFont);
        GridBagConstraints keyLabelContrains = new GridBagConstraints();
        keyLabelContrains.insets = new Insets(0, 0, 0, 10);
        keyLabelContrains.fill = GridBagConstraints.BOTH;
        keyLabelContrains.gridx = 1;
        keyLabelContrains.gridy = 7;
        formPanel.add(keyLabel, keyLabelContrains);


        keyCombo = new ColoredComboBox<>();
        keyCombo.setForeground(Theme.inputForeground);
        keyCombo.setEditable(true);
        keyCombo.setFocusable(true);

        GridBagConstraints keyCombofieldConstraint = new GridBagConstraints();
        keyCombofieldConstraint.fill = GridBagConstraints.BOTH;
        keyCombofieldConstraint.insets = new Insets(0, 0, 0, 10);
        keyCombofieldConstraint.gridx = 2;
        keyCombofieldConstraint.gridy = 7;
        formPanel.add(keyCombo, keyCombofieldConstraint);
        // The first key combo starts with its first preset entry selected, so the first key is
        // filled in by default.
        for (String s : GlobalConfig.PLUGIN_FILE_NAMES) {
            keyCombo.addItem(s);
        }

        JLabel valueLabel = new JLabel(RequestParams.decode(""));
        valueLabel.setFont(labelFont);
        GridBagConstraints valueLabelContrains = new GridBagConstraints();
        valueLabelContrains.insets = new Insets(0, 0, 0, 10);
        valueLabelContrains.fill = GridBagConstraints.BOTH;
        valueLabelContrains.gridx = 3;
        valueLabelContrains.gridy = 7;
        formPanel.add(valueLabel, valueLabelContrains);

        valueField = new JTextField();
        valueField.setBorder(Borders.accentPadded);
        valueField.setForeground(Color.BLACK);
        valueField.setUI(new PlaceholderTextFieldUI("android value", Theme.placeholderColor, 16));
        GridBagConstraints valueFieldConstraint = new GridBagConstraints();
        valueFieldConstraint.fill = GridBagConstraints.BOTH;
        valueFieldConstraint.gridx = 4;
        valueFieldConstraint.gridy = 7;
        formPanel.add(valueField, valueFieldConstraint);


        // 添加第二个组件
        JLabel keyLabel2 = new JLabel(DesCipher.unscramble(""));
        keyLabel2.setFont(labelFont);
        GridBagConstraints keyLabelContrains2 = new GridBagConstraints();
        keyLabelContrains2.insets = new Insets(0, 0, 0, 10);
        keyLabelContrains2.fill = GridBagConstraints.BOTH;
        keyLabelContrains2.gridx = 1;
        keyLabelContrains2.gridy = 9;
        formPanel.add(keyLabel2, keyLabelContrains2);


        key2Combo = new ColoredComboBox<>();
        key2Combo.setForeground(Theme.inputForeground);
        key2Combo.setEditable(true);
        key2Combo.setFocusable(true);

        GridBagConstraints key2CombofieldConstraint = new GridBagConstraints();
        key2CombofieldConstraint.fill = GridBagConstraints.BOTH;
        key2CombofieldConstraint.insets = new Insets(0, 0, 0, 10);
        key2CombofieldConstraint.gridx = 2;
        key2CombofieldConstraint.gridy = 9;
        formPanel.add(key2Combo, key2CombofieldConstraint);
        for (String s : GlobalConfig.PLUGIN_FILE_NAMES) {
            key2Combo.addItem(s);
        }
        // The second key combo starts with nothing selected, so the second pair stays empty unless
        // the user picks or types a key.
        key2Combo.setSelectedIndex(-1);

        JLabel valueLabel2 = new JLabel(RequestParams.decode(""));
        valueLabel2.setFont(labelFont);
        GridBagConstraints valueLabelContrains2 = new GridBagConstraints();
        valueLabelContrains2.insets = new Insets(0, 0, 0, 10);
        valueLabelContrains2.fill = GridBagConstraints.BOTH;
        valueLabelContrains2.gridx = 3;
        valueLabelContrains2.gridy = 9;
        formPanel.add(valueLabel2, valueLabelContrains2);

        value2Field = new JTextField();
        value2Field.setBorder(Borders.accentPadded);
        value2Field.setForeground(Color.BLACK);
        value2Field.setUI(new PlaceholderTextFieldUI("android value", Theme.placeholderColor, 16));
        GridBagConstraints value2FieldConstraint = new GridBagConstraints();
        value2FieldConstraint.fill = GridBagConstraints.BOTH;
        value2FieldConstraint.gridx = 4;
        value2FieldConstraint.gridy = 9;
        formPanel.add(value2Field, value2FieldConstraint);

    }

    private void buildButtonPanel() {
        buttonPanel = new JPanel();
        buttonPanel.setOpaque(false);
        GridBagConstraints buttonContrains = new GridBagConstraints();
        buttonContrains.fill = GridBagConstraints.BOTH;
        buttonContrains.gridx = 0;
        buttonContrains.gridy = 1;
        bodyPanel.add(buttonPanel, buttonContrains);
        GridBagLayout buttonGrid = new GridBagLayout();
        buttonGrid.columnWidths = new int[]{this.width};
        buttonGrid.rowHeights = new int[]{40};
        buttonGrid.columnWeights = new double[]{1.0};
        buttonGrid.rowWeights = new double[]{1.0};
        buttonPanel.setLayout(buttonGrid);

        saveButton = new RoundButton("");
        saveButton.setArcSize(40);
        saveButton.setFont(new Font(GlobalConfig.cachedToken, Font.PLAIN, 16));
        saveButton.setForeground(Color.WHITE);
        saveButton.setBackground(Theme.buttonBackground);
        saveButton.setRolloverBackground(Theme.buttonHover);
        saveButton.setPressedBackground(Theme.buttonPressed);
        saveButton.setBorderColor(Theme.buttonBorder);
        saveButton.setPreferredSize(new Dimension(200, 40));
        GridBagConstraints rSaveButtonContrains = new GridBagConstraints();
        rSaveButtonContrains.fill = GridBagConstraints.CENTER;
        rSaveButtonContrains.gridx = 0;
        rSaveButtonContrains.gridy = 0;
        buttonPanel.add(saveButton, rSaveButtonContrains);
        saveButton.addActionListener((e) -> {
            // The save work is queued with invokeLater, so it runs on the event thread after the
            // current click event has finished.
            SwingUtilities.invokeLater(() -> {
                // Nothing is saved unless every check passes; the call also updates
                // hasSecondOption, which the next lines read.
                if (confirmAndClose()) {
                    String apkKey = (String) keyCombo.getSelectedItem();
                    String apkName = (String) channelCombo.getSelectedItem();
                    String apkKValue = valueField.getText();
                    if (hasSecondOption) {
                        apkKey += SEPARATOR + key2Combo.getSelectedItem();
                        apkKValue += SEPARATOR + value2Field.getText();
                    }
                    String filenameVal = filenameField.getText();
                    // The id is a hash of key, channel name, value and current package name joined
                    // with no separator. The filename is not included, so two records that differ
                    // only in filename get the same id.
                    String MD5 = Md5Util.getStringSha256Hex(apkKey + apkName + apkKValue + AppState.getPackageName());

                    // Collects the ids of all stored records; if the repository returns null, the
                    // list stays empty and no duplicate is found.
                    List<ChannelInfo> listInfos = ChannelRepository.getInstance().listChannels();
                    List<String> channelIds = new ArrayList<>();
                    if(listInfos != null){
                        channelIds = listInfos.stream().map(ChannelInfo::getId).toList();
                    }

                    if(mode == 1) {
                        // The removal and the new write share one EntityManager, which is
                        // committed and closed once after both.
                        EntityManager manager = JpaSessionManager.getInstance().beginManager();
                        ChannelRepository.getInstance().removeChannelInfo(manager, channelInfo);

                        // This local variable hides the channelInfo field, which still refers to
                        // the record that was just removed.
                        ChannelInfo channelInfo = new ChannelInfo(
                                MD5,
                                apkKey,
                                apkName,
                                apkKValue,
                                AppState.getPackageName(),
                                1,
                                AppState.getLastPackage(),
                                filenameVal
                        );

                        boolean saved = ChannelRepository.getInstance().updateChannelInfo(channelInfo, manager);
                        // The commit runs whether or not updateChannelInfo reported success; only
                        // the message shown depends on saved.
                        JpaSessionManager.getInstance().commitAndClose(manager);
                        if (saved) {
                            MessageBox.showInfo(this, "多渠道打包配置已保存。");
                        } else {
                            MessageBox.showError(this, "");
                        }
                    } else {
                        // The duplicate check applies only when adding; edit mode replaces its
                        // record without this check.
                        if (channelIds.contains(MD5)) {
                            MessageBox.showInfo(this, "无需重复保存已经保存过的配置。");
                            return;
                        }

                        ChannelInfo channelInfo = new ChannelInfo(
                                MD5,
                                apkKey,
                                apkName,
                                apkKValue,
                                AppState.getPackageName(),
                                1,
                                AppState.getLastPackage(),
                                filenameVal
                        );

                        // Adding uses the repository call that takes no EntityManager.
                        boolean saved = ChannelRepository.getInstance().updateChannel(channelInfo);
                        if (saved) {
                            MessageBox.showInfo(this, "多渠道打包配置已保存。");

                            // After a successful add the key/value inputs are cleared, while the
                            // channel and filename stay; the dialog remains open so another pair
                            // can be entered.
                            addListeners();
                        } else {
                            MessageBox.showError(this, "");
                        }
                    }
                }
            });

        });
    }

    /**
     * Validates the form and returns true only if it may be saved; each failure shows its own
     * message and returns false, and nothing here closes the dialog. Checks run in order, so only
     * the first failing rule is reported.
     */
    private boolean confirmAndClose() {
        String apkKey = (String) keyCombo.getSelectedItem();
        String apkName = (String) channelCombo.getSelectedItem();
        String apkKValue = valueField.getText();
        // The channel, first key and first value are all required; a blank in any one of them
        // stops the save.
        if (StringUtils2.isBlank(apkKey) || StringUtils2.isBlank(apkName) || StringUtils2.isBlank(apkKValue)) {
            MessageBox.showError(ChannelConfigPanel.this, "输入内容不能为空。");
            return false;
        }

        if (apkKey.contains("")) {
            MessageBox.showWarning(ChannelConfigPanel.this, "输入内容不能为空。");
            return false;
        }
        // Each field may have at most 200 characters; a 201-character value is rejected.
        if (apkKey.length() > 200 || apkName.length() > 200 || apkKValue.length() > 200) {
            MessageBox.showError(ChannelConfigPanel.this, "选项值长度不能超过200");
            return false;
        }
        // Each required field is checked with the special-character rule at level 1, and the
        // message lists the characters that are refused.
        if (StringUtils2.containsSpecialChars(apkKey, 1) || StringUtils2.containsSpecialChars(apkName, 1) || StringUtils2.containsSpecialChars(apkKValue, 1)) {
            MessageBox.showError(ChannelConfigPanel.this, "不能包含 \" ' ? < > | * 等特殊字符");
            return false;
        }

        String apkKey2 = (String) key2Combo.getSelectedItem();
        String apkKValue2 = value2Field.getText();

        // The second pair counts as present if either half is non-blank. For example, an empty key
        // with value "x" gives true and then fails the next check.
        hasSecondOption = !(StringUtils2.isBlank(apkKey2) && StringUtils2.isBlank(apkKValue2));
        if(hasSecondOption){
            // Once the second pair is present, both halves are required.
            if (StringUtils2.isBlank(apkKey2) || StringUtils2.isBlank(apkKValue2)) {
                MessageBox.showError(ChannelConfigPanel.this, "输入内容不能为空。");
                return false;
            }

            if (apkKey2.length() > 200 || apkKValue2.length() > 200) {
                MessageBox.showError(ChannelConfigPanel.this, "选项值长度不能超过200");
                return false;
            }
            if (StringUtils2.containsSpecialChars(apkKey2, 1) || StringUtils2.containsSpecialChars(apkKValue2, 1)) {
                MessageBox.showError(ChannelConfigPanel.this, "不能包含 \" ' ? < > | * 等特殊字符");
                return false;
            }
            // The second key may not repeat the first; for example, "a" in both combos is
            // rejected.
            if(apkKey2.equals(apkKey)){
                MessageBox.showError(ChannelConfigPanel.this, "");
                return false;
            }
        }
        return true;
    }

    /**
     * Resets the key/value inputs to their start state after an add: first preset key selected,
     * second key deselected, and both value fields emptied.
     */
    private void addListeners() {
        keyCombo.setSelectedIndex(0);
        valueField.setText("");
        key2Combo.setSelectedIndex(-1);
        value2Field.setText("");
    }

    /**
     * Loads the edited record into the form; with a null channelInfo the form stays at its
     * defaults. The saved channel name and key are added to the combos before being selected, so
     * they show even if they are not among the presets.
     */
    private void fillFromChannel() {
        if (channelInfo != null) {
            channelCombo.addItem(channelInfo.getChannelName());
            channelCombo.setSelectedItem(channelInfo.getChannelName());

            filenameField.setText(channelInfo.getInFilename());

            // The stored key is split into parts. The first part fills the primary key, and if
            // there is more than one part, the last one fills the second key; any middle parts are
            // ignored.
            String[] apks = channelInfo.getChannelKey()
                    .split(DesCipher.unscramble(""));
            keyCombo.addItem(apks[0]);
            keyCombo.setSelectedItem(apks[0]);
            if (apks.length > 1) {
                key2Combo.addItem(apks[apks.length - 1]);
                key2Combo.setSelectedItem(apks[apks.length - 1]);
            }

            // 拆分后填充数据
            String[] apks2 = channelInfo.getChannelValue()
                    .split(RequestParams.decode(""));
            // Values follow the same rule: the first part fills the main value field, and the last
            // part fills the second value field only when the split gives more than one part.
            valueField.setText(apks2[0]);
            if (apks2.length > 1) {
                value2Field.setText(apks2[apks2.length - 1]);
            }
        }
    }


}
