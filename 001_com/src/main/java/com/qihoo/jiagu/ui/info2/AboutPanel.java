/*
 * Builds a fixed-size about dialog on top of BaseDialog. The constructor sets width, height and
 * contentHeight before calling init(), and init() hands off to bindEscapeKey, which creates the
 * five-row grid mainPanel4. Its rows are filled in this order: info labels (row 0), a gradient
 * separator (row 1), contentPanel with link panes and an icon (row 2), a second separator (row 3)
 * and a footer label (row 4). mainPanel4 and contentPanel are shared fields, so each builder
 * relies on its parent panel having been created by an earlier call. Activating a link in the
 * first three link panes opens a browser or a mail client.
 */
package com.qihoo.jiagu.ui.info2;

import com.app.common.text.ExtraEntry;
import com.qihoo.jiagu.config.GlobalConfig;
import com.qihoo.jiagu.config.RuntimeInfo;
import com.qihoo.jiagu.config.ServerUrls;
import com.qihoo.jiagu.config.Theme;
import com.qihoo.jiagu.ui.GradientLabel;
import com.qihoo.jiagu.ui.border.Borders;
import com.qihoo.jiagu.ui2.BaseDialog;
import com.qihoo.jiagu.desktop.BrowserLauncher;
import com.qihoo.jiagu.util.StringCodec;
import com.qihoo.jiagu.util.StringUtils2;
import com.qihoo.jiagu.util.SvgIcons;
import com.qihoo.jiagu.util.SystemFingerprint;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.io.Serial;

import javax.swing.ImageIcon;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.event.HyperlinkEvent;

public class AboutPanel extends BaseDialog {
    @Serial
    private static final long serialVersionUID = 1L;

    /**
     * Created in confirmAndClose and then filled by addListeners (column 0) and raiseOnOpen
     * (column 1), so it is null until confirmAndClose has run.
     */
    private JPanel contentPanel;

    /**
     * Root grid created in bindEscapeKey; initTitleBar, confirmAndClose and buildFooter all add
     * into it, so it must exist before any of them runs.
     */
    private JPanel mainPanel4;

    public AboutPanel() {
        width = 660;
        height = 390;
        // 390 - 50 gives a content height of 340.
        contentHeight = height - 50;
        // init runs only after the size fields are set, because bindEscapeKey derives its middle
        // column width from width (660 - 40 = 620).
        init();
    }

    @Override
    protected void init() {
        // The base class init runs first; everything after it styles and fills bodyPanel.
        super.init();

        setTitleText(String.valueOf(RuntimeInfo.ROOT_DIR));

        bodyPanel.setBackground(Color.WHITE);
        // A 1x1 GridLayout makes its single child, mainPanel4, fill the whole body.
        bodyPanel.setLayout(new GridLayout(1, 1));
        bindEscapeKey();
    }

    /**
     * Despite its name, this method builds the root grid and then calls the row builders from top
     * to bottom.
     */
    private void bindEscapeKey() {
        mainPanel4 = new JPanel();
        mainPanel4.setOpaque(false);
        GridBagLayout gbl_mainPanel4 = new GridBagLayout();
        // The columns are 20 + 620 + 20 = 660, matching the dialog width; all content goes into
        // the middle column (gridx 1).
        gbl_mainPanel4.columnWidths = new int[]{20, width - 40, 20};
        // Minimum row heights are info 130, separator 10, content 80, separator 10 and footer 30.
        // With every row weight at 0.0, spare vertical space is not handed to any row.
        gbl_mainPanel4.rowHeights = new int[]{130, 10, 80, 10, 30};
        // Equal column weights split any spare width evenly across the three columns.
        gbl_mainPanel4.columnWeights = new double[]{1.0, 1.0, 1.0};
        gbl_mainPanel4.rowWeights = new double[]{0.0, 0.0, 0.0, 0.0, 0.0};
        mainPanel4.setLayout(gbl_mainPanel4);

        bodyPanel.add(mainPanel4);

        initTitleBar();

        GradientLabel gradientLabel = new GradientLabel(Theme.gradientColor);
        GridBagConstraints gbc_mainPanel4 = new GridBagConstraints();
        // VERTICAL fill stretches the separator over the 10 px row height while it keeps its
        // preferred width.
        gbc_mainPanel4.fill = GridBagConstraints.VERTICAL;
        gbc_mainPanel4.gridx = 1;
        gbc_mainPanel4.gridy = 1;
        mainPanel4.add(gradientLabel, gbc_mainPanel4);

        // Fills row 2; the name does not describe this.
        confirmAndClose();

        GradientLabel gradientLabel_1 = new GradientLabel(Theme.gradientColor);
        GridBagConstraints gbc_gradientLabel_1 = new GridBagConstraints();
        gbc_gradientLabel_1.fill = GridBagConstraints.VERTICAL;
        gbc_gradientLabel_1.gridx = 1;
        gbc_gradientLabel_1.gridy = 3;
        mainPanel4.add(gradientLabel_1, gbc_gradientLabel_1);

        buildFooter();
    }

    /**
     * Builds row 0: a five-row GridLayout of labels, so each label gets an equal share of the 130
     * px row (26 px at minimum height).
     */
    private void initTitleBar() {
        // 信息面板（五行）
        JPanel infoPanel = new JPanel();
        infoPanel.setBackground(Color.WHITE);
        infoPanel.setLayout(new GridLayout(5, 1));

        GridBagConstraints gbc_infoPanel = new GridBagConstraints();
        gbc_infoPanel.fill = GridBagConstraints.BOTH;
        gbc_infoPanel.gridx = 1;
        gbc_infoPanel.gridy = 0;
        mainPanel4.add(infoPanel, gbc_infoPanel);

        // 字体
        final Font TITLE_FONT = new Font(GlobalConfig.cachedToken, Font.BOLD, 19);

        JLabel appName = new JLabel();
        appName.setText(RuntimeInfo.ROOT_DIR);
        appName.setFont(TITLE_FONT);
        appName.setForeground(Theme.textColor);
        infoPanel.add(appName);

        JLabel appVersion = new JLabel();
        appVersion.setText(String.valueOf(RuntimeInfo.suffixedPath));
        appVersion.setFont(new Font(GlobalConfig.cachedToken, Font.PLAIN, 14));
        appVersion.setForeground(Theme.textColor);
        infoPanel.add(appVersion);

        JLabel appLanguages = new JLabel();
        // Values of SYSTEM_PROPERTIES are joined in the map's iteration order with a decoded
        // separator; String.join throws NullPointerException if the separator or the collection is
        // null.
        appLanguages.setText(String.valueOf(String.join(StringCodec.xorDecode(""),
                RuntimeInfo.SYSTEM_PROPERTIES.values())));
        appLanguages.setFont(new Font(GlobalConfig.cachedToken, Font.PLAIN, 14));
        appLanguages.setForeground(Theme.textColor);
        infoPanel.add(appLanguages);

        JLabel appPlatforms = new JLabel();
        // Same join as the line above, applied to the values of the SystemFingerprint details map.
        appPlatforms.setText(String.valueOf(String.join(ExtraEntry.decode(""),
                SystemFingerprint.getInstance().getDetails().values())));
        appPlatforms.setFont(new Font(GlobalConfig.cachedToken, Font.PLAIN, 14));
        appPlatforms.setForeground(Theme.textColor);
        infoPanel.add(appPlatforms);

        // The fifth row is centred and set one size smaller than the detail lines.
        JLabel appEditorNotice = new JLabel();
        appEditorNotice.setText("");
        appEditorNotice.setFont(new Font(GlobalConfig.cachedToken, Font.PLAIN, 12));
        appEditorNotice.setForeground(Theme.textColor);
        appEditorNotice.setHorizontalAlignment(SwingConstants.CENTER);
        infoPanel.add(appEditorNotice);
    }

    /**
     * Despite its name, this creates contentPanel in row 2 with two columns. Column 0 is 150 px
     * and weighted 1.0; column 1 is 60 px and weighted 0.0, so all spare width goes to the link
     * column.
     */
    private void confirmAndClose() {
        contentPanel = new JPanel();
        contentPanel.setBackground(Color.WHITE);

        GridBagLayout gbl_contentPanel = new GridBagLayout();
        // A single row of minimum height 0 with weight 1.0 lets that row take the full height
        // available in row 2.
        gbl_contentPanel.rowHeights = new int[]{0};
        gbl_contentPanel.rowWeights = new double[]{1.0};

        gbl_contentPanel.columnWidths = new int[]{150, 60};

        gbl_contentPanel.columnWeights = new double[]{1.0, 0.0};
        contentPanel.setLayout(gbl_contentPanel);

        GridBagConstraints gbc_contentPanel = new GridBagConstraints();
        gbc_contentPanel.fill = GridBagConstraints.BOTH;
        gbc_contentPanel.gridx = 1;
        gbc_contentPanel.gridy = 2;

        mainPanel4.add(contentPanel, gbc_contentPanel);

        // Both calls add into contentPanel, so they must follow its assignment above.
        addListeners();
        raiseOnOpen();
    }

    /**
     * Builds column 0 of contentPanel: four rows of 20 px minimum with equal weights, each holding
     * a read-only editor pane. Only the first three panes get hyperlink listeners.
     */
    private void addListeners() {
        JPanel upPanel = new JPanel();
        upPanel.setBackground(Color.WHITE);
        GridBagLayout gbl_upPanel = new GridBagLayout();
        gbl_upPanel.columnWidths = new int[]{1};
        gbl_upPanel.rowHeights = new int[]{20, 20, 20, 20};
        gbl_upPanel.columnWeights = new double[]{1.0};
        gbl_upPanel.rowWeights = new double[]{1.0, 1.0, 1.0, 1.0};
        upPanel.setLayout(gbl_upPanel);
        GridBagConstraints gbc_upPanel = new GridBagConstraints();
        gbc_upPanel.fill = GridBagConstraints.BOTH;
        gbc_upPanel.gridx = 0;
        gbc_upPanel.gridy = 0;
        contentPanel.add(upPanel, gbc_upPanel);

        JEditorPane jEditorPane = new JEditorPane();
        // HTML link events are fired only while the pane is not editable, so this line is what
        // makes the links clickable.
        jEditorPane.setEditable(false);
        jEditorPane.setContentType(StringCodec.xorDecode(""));
        jEditorPane.setForeground(Theme.textColor);
        jEditorPane.setFont(new Font(GlobalConfig.cachedToken, Font.PLAIN, 14));
        jEditorPane.putClientProperty(ExtraEntry.decode(""), true);
        String POWERED = StringCodec.xorDecode("");
        // String.format fills four arguments into the template. Arguments beyond the template's
        // specifiers are ignored, while a specifier with no argument throws
        // MissingFormatArgumentException.
        String positionText = String.format(POWERED, "", ServerUrls.defaultBaseUrlCopy,
                Theme.toHex(Theme.linkColor), ExtraEntry.decode(""));
        jEditorPane.setText(positionText);
        GridBagConstraints gbc_jEditorPane = new GridBagConstraints();
        gbc_jEditorPane.anchor = GridBagConstraints.WEST;
        gbc_jEditorPane.gridx = 0;
        gbc_jEditorPane.gridy = 0;
        upPanel.add(jEditorPane, gbc_jEditorPane);
        // Only ACTIVATED (click) events are handled. An empty link description is ignored, and any
        // exception from launching is swallowed, so a failed launch leaves the dialog as it is
        // with no message.
        jEditorPane.addHyperlinkListener(e -> {
            if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
                try {
                    String positionURL = e.getDescription();
                    if (StringUtils2.allEmpty(positionURL)) {
                        return;
                    }
                    BrowserLauncher.openBrowser(positionURL);
                } catch (Exception ignored) {
                }
            }
        });

        JEditorPane jEditorPane01 = new JEditorPane();
        jEditorPane01.setEditable(false);
        jEditorPane01.setContentType(StringCodec.xorDecode(""));
        jEditorPane01.setForeground(Theme.textColor);
        jEditorPane01.setFont(new Font(GlobalConfig.cachedToken, Font.PLAIN, 14));
        jEditorPane01.putClientProperty(ExtraEntry.decode(""), true);
        String POWERED01 = StringCodec.xorDecode("");
        // Of the four format arguments here, only the link colour is non-empty.
        String positionText01 = String.format(POWERED01, "", "", Theme.toHex(Theme.linkColor), "");
        jEditorPane01.setText(positionText01);
        GridBagConstraints gbc_jEditorPane01 = new GridBagConstraints();
        gbc_jEditorPane01.anchor = GridBagConstraints.WEST;
        gbc_jEditorPane01.gridx = 0;
        gbc_jEditorPane01.gridy = 1;
        upPanel.add(jEditorPane01, gbc_jEditorPane01);
        jEditorPane01.addHyperlinkListener(e -> {
            if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
                try {
                    String positionURL = e.getDescription();
                    if (StringUtils2.allEmpty(positionURL)) {
                        return;
                    }
                    // The clicked description only gates this call; the mail target is a fixed
                    // argument, not the link's own text.
                    BrowserLauncher.sendMail("");
                } catch (Exception ignored) {
                }
            }
        });

        JEditorPane jEditorPane02 = new JEditorPane();
        jEditorPane02.setEditable(false);
        jEditorPane02.setContentType(ExtraEntry.decode(""));
        jEditorPane02.setForeground(Theme.textColor);
        jEditorPane02.setFont(new Font(GlobalConfig.cachedToken, Font.PLAIN, 14));
        jEditorPane02.putClientProperty(StringCodec.xorDecode(""), true);
        String POWERED02 = ExtraEntry.decode("");
        // Same pattern as the first pane, but with an empty URL argument and a different trailing
        // text argument.
        String positionText02 = String.format(POWERED02, "", "", Theme.toHex(Theme.linkColor),
                StringCodec.xorDecode(""));
        jEditorPane02.setText(positionText02);
        GridBagConstraints gbc_jEditorPane02 = new GridBagConstraints();
        gbc_jEditorPane02.anchor = GridBagConstraints.WEST;
        gbc_jEditorPane02.gridx = 0;
        gbc_jEditorPane02.gridy = 2;
        upPanel.add(jEditorPane02, gbc_jEditorPane02);
        jEditorPane02.addHyperlinkListener(e -> {
            if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
                try {
                    String positionURL = e.getDescription();
                    if (StringUtils2.allEmpty(positionURL)) {
                        return;
                    }
                    BrowserLauncher.openBrowser(positionURL);
                } catch (Exception ignored) {
                }
            }
        });

        JEditorPane jEditorPane03 = new JEditorPane();
        jEditorPane03.setEditable(false);
        jEditorPane03.setContentType(ExtraEntry.decode(""));
        jEditorPane03.setForeground(Theme.textColor);
        jEditorPane03.setFont(new Font(GlobalConfig.cachedToken, Font.PLAIN, 14));
        jEditorPane03.putClientProperty(StringCodec.xorDecode(""), true);
        String POWERED03 = ExtraEntry.decode("");
        // This pane gets a single format argument and no hyperlink listener, so clicking any link
        // in it does nothing.
        String positionText03 = String.format(POWERED03, StringCodec.xorDecode(""));
        jEditorPane03.setText(positionText03);
        GridBagConstraints gbc_jEditorPane03 = new GridBagConstraints();
        gbc_jEditorPane03.anchor = GridBagConstraints.WEST;
        gbc_jEditorPane03.gridx = 0;
        gbc_jEditorPane03.gridy = 3;
        upPanel.add(jEditorPane03, gbc_jEditorPane03);
    }

    /**
     * Builds column 1 of contentPanel: an icon in the top row (86 px minimum) and a status label
     * below it (20 px).
     */
    private void raiseOnOpen() {
        // 上图 + 下方状态
        JPanel upPanel = new JPanel();
        upPanel.setBackground(Color.WHITE);
        GridBagLayout gbl_upPanel = new GridBagLayout();
        gbl_upPanel.columnWidths = new int[]{1};
        gbl_upPanel.rowHeights = new int[]{86, 20};
        gbl_upPanel.columnWeights = new double[]{1.0};
        gbl_upPanel.rowWeights = new double[]{1.0, 1.0};
        upPanel.setLayout(gbl_upPanel);
        GridBagConstraints gbc_upPanel = new GridBagConstraints();
        gbc_upPanel.gridx = 1;
        gbc_upPanel.gridy = 0;
        gbc_upPanel.fill = GridBagConstraints.BOTH;
        contentPanel.add(upPanel, gbc_upPanel);

        JLabel shieldIcon = new JLabel();

        Border border = Borders.accentLine;
        shieldIcon.setBorder(border);
        // ImageIcon(URL) throws NullPointerException if the resource lookup returns null, which
        // would abort building the dialog.
        shieldIcon.setIcon(new ImageIcon(SvgIcons.getResourceUrl(ExtraEntry.decode(""))));
        // TOP alignment keeps the icon pinned to the upper edge of its label.
        shieldIcon.setVerticalAlignment(SwingConstants.TOP);
        GridBagConstraints gbc_shieldIcon = new GridBagConstraints();
        gbc_shieldIcon.anchor = GridBagConstraints.CENTER;
        gbc_shieldIcon.gridx = 0;
        gbc_shieldIcon.gridy = 0;
        upPanel.add(shieldIcon, gbc_shieldIcon);

        JLabel statusLabel = new JLabel();
        statusLabel.setForeground(Theme.textColor);
        // The status label starts with empty text.
        statusLabel.setText("");
        statusLabel.setHorizontalAlignment(SwingConstants.CENTER);
        GridBagConstraints gbc_statusLabel = new GridBagConstraints();
        gbc_statusLabel.fill = GridBagConstraints.VERTICAL;
        gbc_statusLabel.gridx = 0;
        gbc_statusLabel.gridy = 1;
        upPanel.add(statusLabel, gbc_statusLabel);
    }

    /**
     * Builds row 4 (30 px): a single label fills the panel, left-aligned in the 9-point hint
     * colour.
     */
    private void buildFooter() {
        // 底部栏
        JPanel panel12 = new JPanel();
        panel12.setBackground(Color.WHITE);
        panel12.setLayout(new GridLayout(1, 1));
        GridBagConstraints gbc_panel12 = new GridBagConstraints();
        gbc_panel12.fill = GridBagConstraints.BOTH;
        gbc_panel12.gridx = 1;
        gbc_panel12.gridy = 4;
        mainPanel4.add(panel12, gbc_panel12);

        JLabel copyRightLabel = new JLabel();
        copyRightLabel.setText("");
        copyRightLabel.setFont(new Font(GlobalConfig.cachedToken, Font.PLAIN, 9));
        copyRightLabel.setForeground(Theme.hintColor);
        copyRightLabel.setHorizontalAlignment(SwingConstants.LEFT);
        panel12.add(copyRightLabel);
    }
}
