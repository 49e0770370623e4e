/*
 * Builds the signing area as a column of icon toggle buttons beside a card stack of sub-panels,
 * one card per tool, and switches between them. The layout is built lazily: the first
 * setPanelIndex call runs buildLayout, which creates the toggles and cards and then sets the
 * initialized flag. Each toggle's listener calls setPanelIndex with a fixed index. Some listeners
 * first apply a gate: packaging requires APK VIP status, and iOS requires a valid account.
 * setPanelIndex shows the matching card, reports a usage event for most cards, and leaves exactly
 * one toggle selected.
 */
package com.qihoo.jiagu.ui.sign;

import com.qihoo.jiagu.AppState;
import com.qihoo.jiagu.AppReportEvent;
import com.qihoo.jiagu.config.ClientConfigUtils;
import com.qihoo.jiagu.network.request.util.UrlSigner;
import com.qihoo.jiagu.ui2.MainFrame;
import com.qihoo.jiagu.ui.filedrop.LayoutPanel;
import com.qihoo.jiagu.dialog.MessageBox;
import com.qihoo.jiagu.util.ReportUtil;
import com.qihoo.jiagu.util.RequestSigner;
import com.qihoo.jiagu.util.SvgIcons;
import com.qihoo.jiagu.util.SystemFingerprint;
import com.qihoo.jiagu.ui.StyledToggleButton;
import com.qihoo.jiagu.ui.ThemedScrollBarUI;

import java.awt.GridBagConstraints;

import javax.swing.JScrollPane;

// 签名 Panel
public class SignPanel extends LayoutPanel {

    /**
     * Card names in cardPanel. The same constant must be used in buildLayout's add call and in
     * setPanelIndex's show call, or the card cannot be shown.
     */
    private static final String APK_PANEL_KEY = "SignApkPanel";
    private static final String PKG_TOOL_KEY = "PkgToolPanel";
    private static final String CREATOR_PANEL_KEY = "SignCreatorPanel";
    private static final String AAB_TOOL_KEY = "SignAabTool";
    private static final String HARMONY_PANEL_KEY = "SignHarmonyPanel";
    private static final String HARMONY_NEXT_KEY = "SignHarmonyNextPanel";
    private static final String IOS_PANEL_KEY      = "SignIosPanel";
    private static final String VERIFY_PANEL_KEY    = "JiaguVerifyPanel";

    /**
     * Set only at the end of buildLayout, so the first setPanelIndex call builds the layout once
     * before any toggle or panel field is dereferenced.
     */
    private boolean initialized = false;
    private ApkPanel apkPanel;
    private PkgToolPanel pkgToolPanel;
    private AabPanel aabPanel;
    private HarmonyPanel harmonyPanel;
    /**
     * The Next card, shown for index 5, is held under this type name; its setActive is called like
     * the other panels'.
     */
    private DialogCallback harmonyNextPanel;
    private IosPanel  iosPanel;      // iOS 签名面板
    private VerifyPanel verifyPanel;   // 加固校验面板
    /**
     * One toggle per card. setPanelIndex selects one of them and clears the other seven
     * explicitly, without relying on a button group.
     */
    private StyledToggleButton apkToggle;
    private StyledToggleButton pkgToolToggle;
    private StyledToggleButton creatorToggle;
    private StyledToggleButton harmonyToggle;
    private StyledToggleButton aabToggle;
    private StyledToggleButton harmonyNextToggle;
    private StyledToggleButton iosToggle;
    private StyledToggleButton verifyToggle;
    /**
     * Only the model and layout parameters are set here; no child component exists until
     * buildLayout runs.
     */
    public SignPanel(MainFrame model) {
        this.model = model;
        // Both arrays hold twelve entries, matching grid rows 0 to 11. The toggles use rows 1 to
        // 8, and index 10 is the only entry with weight 1 in the second array and the large size
        // 242 in the first.
        layoutParams.replace(RequestSigner.decodeString(""), new int[]{10, 42, 42, 42,
                42, 42, 42, 42, 42, 42, 242, 10});
        layoutParams.replace(UrlSigner.decode(""), new double[]{0, 0, 0, 0,
                0, 0, 0, 0,
                0, 0, 1, 0});
    }

    @Override
    protected void buildLayout() {
        // The inherited layout runs first; everything below is added to its contentPanel and
        // cardPanel afterward.
        super.buildLayout();

        // 添加模块切换图标
        String iconPath = RequestSigner.decodeString("");
        // This size is used only for the first icon; the other toggles pass the literal 28.
        int imageSize = 28;
        // This is the only toggle built with true as its third argument, and it sits at row 1 of
        // column 0.
        apkToggle = new StyledToggleButton("", SvgIcons.createSvgIcon(iconPath, imageSize), true, true);
        GridBagConstraints gbc1 = new GridBagConstraints();
        gbc1.fill = GridBagConstraints.BOTH;
        gbc1.gridx = 0;
        gbc1.gridy = 1;
        contentPanel.add(apkToggle, gbc1);
        // Maps to card index 0, the APK signing card.
        apkToggle.addActionListener(e -> {
            setPanelIndex(0);
        });

        // 添加签名切换图标
        String creatorIconPath = UrlSigner.decode("");
        creatorToggle = new StyledToggleButton("", SvgIcons.createSvgIcon(creatorIconPath, 28), false, true);
        GridBagConstraints gbc2 = new GridBagConstraints();
        gbc2.fill = GridBagConstraints.BOTH;
        gbc2.gridx = 0;
        gbc2.gridy = 2;
        contentPanel.add(creatorToggle, gbc2);

        // Although this toggle sits in row 2, it maps to index 2 while the packaging toggle below
        // maps to index 1, so row order and index order differ.
        creatorToggle.addActionListener(e -> {
            setPanelIndex(2);
        });

        // 添加多渠道打包切换图标
        String pkgToolIconPath = RequestSigner.decodeString("");
        pkgToolToggle = new StyledToggleButton("", SvgIcons.createSvgIcon(pkgToolIconPath, 28), false, true);
        GridBagConstraints gbcPkgTool = new GridBagConstraints();
        gbcPkgTool.fill = GridBagConstraints.BOTH;
        gbcPkgTool.gridx = 0;
        gbcPkgTool.gridy = 3;
        contentPanel.add(pkgToolToggle, gbcPkgTool);
        // Row 3, index 1. The client config is saved with 0 before the VIP check, so the save
        // happens even when access is refused.
        pkgToolToggle.addActionListener(e -> {
            ClientConfigUtils.saveClientConfig(0);
            // Only APK VIP users reach the packaging card; anyone else gets a message box, and the
            // current card stays shown.
            if (AppState.getVipInfo().isApkVip()) {
                setPanelIndex(1);
            } else {
                MessageBox.showMessageWithTitle( this, "",
                        "\u591a\u6e20\u9053\u6253\u5305\u4e3a\u4ed8\u8d39\u529f\u80fd\uff0c\u5982\u9700\u4f7f\u7528\u8bf7\u8d2d\u4e70APK\u4ed8\u8d39\u5957\u9910\u3002");
                // Clears the selection the click gave this toggle, so it does not look active
                // while another card is still shown.
                pkgToolToggle.setSelected(false);
            }
        });

        // AAB 多渠道打包 图标
        String aabToolIconPath = UrlSigner.decode("");
        aabToggle = new StyledToggleButton("", SvgIcons.createSvgIcon(aabToolIconPath, 28), false, true);
        GridBagConstraints gbcAabTool = new GridBagConstraints();
        gbcAabTool.fill = GridBagConstraints.BOTH;
        gbcAabTool.gridx = 0;
        gbcAabTool.gridy = 4;
        contentPanel.add(aabToggle, gbcAabTool);
        // Row 4, index 3. Unlike the packaging toggle, it has no VIP gate.
        aabToggle.addActionListener(e -> {
            ClientConfigUtils.saveClientConfig(0);
            setPanelIndex(3);
        });

        // Harmony 签名 图标
        String harmonyIconPath = RequestSigner.decodeString("");
        harmonyToggle = new StyledToggleButton("", SvgIcons.createSvgIcon(harmonyIconPath, 28), false, true);
        GridBagConstraints gbcHarmony = new GridBagConstraints();
        gbcHarmony.fill = GridBagConstraints.BOTH;
        gbcHarmony.gridx = 0;
        gbcHarmony.gridy = 5;
        contentPanel.add(harmonyToggle, gbcHarmony);
        // Row 5, index 4; the config save precedes the switch, as for the other toggles.
        harmonyToggle.addActionListener(e -> {
            ClientConfigUtils.saveClientConfig(0);
            setPanelIndex(4);
        });

        // HarmonyNext 签名 图标
        String harmonyNextIconPath = UrlSigner.decode("");
        harmonyNextToggle = new StyledToggleButton("", SvgIcons.createSvgIcon(harmonyNextIconPath, 28), false, true);
        GridBagConstraints gbcHarmonyNext = new GridBagConstraints();
        gbcHarmonyNext.fill = GridBagConstraints.BOTH;
        gbcHarmonyNext.gridx = 0;
        gbcHarmonyNext.gridy = 6;
        contentPanel.add(harmonyNextToggle, gbcHarmonyNext);
        // Row 6, index 5.
        harmonyNextToggle.addActionListener(e -> {
            ClientConfigUtils.saveClientConfig(0);
            setPanelIndex(5);
        });

        String iosIconPath = RequestSigner.decodeString("");
        iosToggle = new StyledToggleButton("", SvgIcons.createSvgIcon(iosIconPath, 28), false, true);
        GridBagConstraints gbcIos = new GridBagConstraints();
        gbcIos.fill = GridBagConstraints.BOTH;
        gbcIos.gridx = 0;
        gbcIos.gridy = 7;
        contentPanel.add(iosToggle, gbcIos);
        // If the account from SystemFingerprint is not valid, a message is shown, the toggle is
        // deselected, and the method returns before any card switch.
        iosToggle.addActionListener(e -> {
            if (!SystemFingerprint.getInstance().getAccount().isValid()) {
                MessageBox.showMessage(this, UrlSigner.decode(""));
                iosToggle.setSelected(false);
                return;
            }
            setPanelIndex(6);
        });
        // ---- 加固校验 图标 ----
        String verifyIconPath = RequestSigner.decodeString("");
        // This is the only toggle given a decoded text label instead of an empty one.
        verifyToggle = new StyledToggleButton(UrlSigner.decode(""),
                SvgIcons.createSvgIcon(verifyIconPath, 28), false, true);
        GridBagConstraints gbcVerify = new GridBagConstraints();
        gbcVerify.fill = GridBagConstraints.BOTH;
        gbcVerify.gridx = 0;
        gbcVerify.gridy = 8;
        contentPanel.add(verifyToggle, gbcVerify);
        // Row 8, index 7, with no gate and no config save.
        verifyToggle.addActionListener(e -> setPanelIndex(7));

        // Used for the first scroll pane; the later panes repeat the literal 50.
        int verticalSBUnitIncrement = 50;

        // Each card except the packaging one is wrapped in its own JScrollPane with the same
        // settings, and the pane, not the panel, is added under the card name.
        apkPanel = new ApkPanel(model);
        JScrollPane jSP1 = new JScrollPane();
        jSP1.getVerticalScrollBar().setUnitIncrement(verticalSBUnitIncrement);
        // 31 is ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER, so content only scrolls
        // vertically.
        jSP1.setHorizontalScrollBarPolicy(31);
        // The scroll bar is themed with the panel's own background so the bar blends with the
        // card.
        jSP1.getVerticalScrollBar().setUI(new ThemedScrollBarUI(apkPanel.getBackground()));
        jSP1.setViewportView(apkPanel);
        // Removes the pane's border so the card fills its cell flush.
        jSP1.setBorder(null);
        cardPanel.add(jSP1, APK_PANEL_KEY);

        // Added directly without a scroll pane, so this card does not scroll.
        pkgToolPanel = new PkgToolPanel(model);
        cardPanel.add(pkgToolPanel, PKG_TOOL_KEY);

        // Kept as a local rather than a field, so setPanelIndex has no reference to it and case 2
        // makes no setActive call.
        CreatorPanel creatorPanel = new CreatorPanel(model);
        JScrollPane jSP2 = new JScrollPane();
        jSP2.getVerticalScrollBar().setUnitIncrement(50);
        jSP2.setHorizontalScrollBarPolicy(31);
        jSP2.getVerticalScrollBar().setUI(new ThemedScrollBarUI(creatorPanel.getBackground()));
        jSP2.setViewportView(creatorPanel);
        jSP2.setBorder(null);
        cardPanel.add(jSP2, CREATOR_PANEL_KEY);

        aabPanel = new AabPanel(model);
        JScrollPane jSP3 = new JScrollPane();
        jSP3.getVerticalScrollBar().setUnitIncrement(50);
        jSP3.setHorizontalScrollBarPolicy(31);
        jSP3.getVerticalScrollBar().setUI(new ThemedScrollBarUI(aabPanel.getBackground()));
        jSP3.setViewportView(aabPanel);
        jSP3.setBorder(null);
        cardPanel.add(jSP3, AAB_TOOL_KEY);

        harmonyPanel = new HarmonyPanel(model);
        JScrollPane jSP4 = new JScrollPane();
        jSP4.getVerticalScrollBar().setUnitIncrement(50);
        jSP4.setHorizontalScrollBarPolicy(31);
        jSP4.getVerticalScrollBar().setUI(new ThemedScrollBarUI(harmonyPanel.getBackground()));
        jSP4.setViewportView(harmonyPanel);
        jSP4.setBorder(null);
        cardPanel.add(jSP4, HARMONY_PANEL_KEY);

        harmonyNextPanel = new DialogCallback(model);
        JScrollPane jSP5 = new JScrollPane();
        jSP5.getVerticalScrollBar().setUnitIncrement(50);
        jSP5.setHorizontalScrollBarPolicy(31);
        jSP5.getVerticalScrollBar().setUI(new ThemedScrollBarUI(harmonyNextPanel.getBackground()));
        jSP5.setViewportView(harmonyNextPanel);
        jSP5.setBorder(null);
        cardPanel.add(jSP5, HARMONY_NEXT_KEY);

        iosPanel = new IosPanel(model);
        JScrollPane jSP6 = new JScrollPane();
        jSP6.getVerticalScrollBar().setUnitIncrement(50);
        jSP6.setHorizontalScrollBarPolicy(31);
        jSP6.getVerticalScrollBar().setUI(new ThemedScrollBarUI(iosPanel.getBackground()));
        jSP6.setViewportView(iosPanel);
        jSP6.setBorder(null);
        cardPanel.add(jSP6, IOS_PANEL_KEY);

        verifyPanel = new VerifyPanel(model);
        JScrollPane jSP7 = new JScrollPane();
        jSP7.getVerticalScrollBar().setUnitIncrement(50);
        jSP7.setHorizontalScrollBarPolicy(31);
        jSP7.getVerticalScrollBar().setUI(new ThemedScrollBarUI(verifyPanel.getBackground()));
        jSP7.setViewportView(verifyPanel);
        jSP7.setBorder(null);
        cardPanel.add(jSP7, VERIFY_PANEL_KEY);

        // Set last, so a failure while building any panel leaves the flag false and the next
        // setPanelIndex call retries the build.
        initialized = true;
    }

    /**
     * The mapping is 0 APK, 1 packaging, 2 creator, 3 AAB, 4 Harmony, 5 Harmony Next, 6 iOS, 7
     * verify. The gates live in the toggle listeners, so calling this method directly bypasses the
     * VIP and account checks.
     */
    @Override
    public void setPanelIndex(int index) {
        // Builds on demand so callers can switch cards before the panel was ever laid out.
        if (!initialized) {
            buildLayout();
        }

        switch (index) {
            case 0 -> {
                // Only case 0 saves the client config here; for the other cards the save, where
                // there is one, happens in the toggle listener.
                ClientConfigUtils.saveClientConfig(0);
                ReportUtil.report(AppReportEvent.SIGN_APK);
                cardLayout.show(cardPanel, APK_PANEL_KEY);
                // Each case that has a panel field calls setActive(false) on that panel after
                // showing its card.
                apkPanel.setActive(false);
                apkToggle.setSelected(true);
                pkgToolToggle.setSelected(false);
                creatorToggle.setSelected(false);
                aabToggle.setSelected(false);
                harmonyToggle.setSelected(false);
                harmonyNextToggle.setSelected(false);
                iosToggle.setSelected(false);
                verifyToggle.setSelected(false);
            }
            case 1 -> {
                // For example, setPanelIndex(1) reports PKG_TOOL, shows PKG_TOOL_KEY, calls
                // setActive(false) on pkgToolPanel, and then selects only pkgToolToggle.
                ReportUtil.report(AppReportEvent.PKG_TOOL);
                cardLayout.show(cardPanel, PKG_TOOL_KEY);
                pkgToolPanel.setActive(false);
                apkToggle.setSelected(false);
                pkgToolToggle.setSelected(true);
                creatorToggle.setSelected(false);
                aabToggle.setSelected(false);
                harmonyToggle.setSelected(false);
                harmonyNextToggle.setSelected(false);
                iosToggle.setSelected(false);
                verifyToggle.setSelected(false);

            }
            case 2 -> {
                // The creator case reports and switches selection but calls no setActive, because
                // no field holds that panel.
                ReportUtil.report(AppReportEvent.SIGN_CREATOR);
                cardLayout.show(cardPanel, CREATOR_PANEL_KEY);
                apkToggle.setSelected(false);
                pkgToolToggle.setSelected(false);
                creatorToggle.setSelected(true);
                aabToggle.setSelected(false);
                harmonyToggle.setSelected(false);
                harmonyNextToggle.setSelected(false);
                iosToggle.setSelected(false);
                verifyToggle.setSelected(false);
            }
            case 3 -> {
                ReportUtil.report(AppReportEvent.AAB_TOOL);
                cardLayout.show(cardPanel, AAB_TOOL_KEY);
                aabPanel.setActive(false);
                apkToggle.setSelected(false);
                pkgToolToggle.setSelected(false);
                creatorToggle.setSelected(false);
                aabToggle.setSelected(true);
                harmonyToggle.setSelected(false);
                harmonyNextToggle.setSelected(false);
                iosToggle.setSelected(false);
                verifyToggle.setSelected(false);
            }
            case 4 -> {
                ReportUtil.report(AppReportEvent.SIGN_HARMONY);
                cardLayout.show(cardPanel, HARMONY_PANEL_KEY);
                harmonyPanel.setActive(false);
                apkToggle.setSelected(false);
                pkgToolToggle.setSelected(false);
                creatorToggle.setSelected(false);
                aabToggle.setSelected(false);
                harmonyToggle.setSelected(true);
                harmonyNextToggle.setSelected(false);
                iosToggle.setSelected(false);
                verifyToggle.setSelected(false);
            }
            case 5 -> {
                ReportUtil.report(AppReportEvent.SIGN_HARMONY_NEXT);
                cardLayout.show(cardPanel, HARMONY_NEXT_KEY);
                harmonyNextPanel.setActive(false);
                apkToggle.setSelected(false);
                pkgToolToggle.setSelected(false);
                creatorToggle.setSelected(false);
                aabToggle.setSelected(false);
                harmonyToggle.setSelected(false);
                harmonyNextToggle.setSelected(true);
                iosToggle.setSelected(false);
                verifyToggle.setSelected(false);
            }
            case 6 -> {
                // Cases 6 and 7 report no event; they only switch the card and the toggle
                // selection.
                cardLayout.show(cardPanel, IOS_PANEL_KEY);
                apkToggle.setSelected(false);
                pkgToolToggle.setSelected(false);
                creatorToggle.setSelected(false);
                aabToggle.setSelected(false);
                harmonyToggle.setSelected(false);
                harmonyNextToggle.setSelected(false);
                iosToggle.setSelected(true);
                verifyToggle.setSelected(false);
            }
            case 7 -> {
                cardLayout.show(cardPanel, VERIFY_PANEL_KEY);
                apkToggle.setSelected(false);
                pkgToolToggle.setSelected(false);
                creatorToggle.setSelected(false);
                aabToggle.setSelected(false);
                harmonyToggle.setSelected(false);
                harmonyNextToggle.setSelected(false);
                iosToggle.setSelected(false);
                verifyToggle.setSelected(true);
            }
            // Any other index changes nothing, though the layout has already been built by the
            // check above.
            default -> {
            }
        }
    }
}
