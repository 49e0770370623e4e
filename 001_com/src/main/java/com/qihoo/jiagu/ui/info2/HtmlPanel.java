/*
 * Shows a bundled HTML help page in a dialog. The constructor stores the resource path and then
 * calls init, which gives bodyPanel a single 1080x605 cell. buildCards then places a CardLayout
 * panel there whose only card comes from buildHtmlPanel. That method reads the resource as UTF-8,
 * replaces pattern matches with a font-family declaration naming GlobalConfig.cachedToken, and
 * shows the result in a scrollable JTextPane. confirmAndClose reports whether the pane holds any
 * non-blank text.
 */
package com.qihoo.jiagu.ui.info2;

import com.b.b.binary.Envelope;
import com.base.text.codec.scramble.TextScrambler;
import com.qihoo.jiagu.config.GlobalConfig;
import com.qihoo.jiagu.config.Theme;
import com.qihoo.jiagu.ui.ThemedScrollBarUI;
import com.qihoo.jiagu.ui2.BaseDialog;
import com.qihoo.jiagu.dialog.MessageBox;
import com.qihoo.jiagu.util.Log;
import com.qihoo.jiagu.util.StringUtils2;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.MatteBorder;

import org.apache.commons.io.IOUtils;

public class HtmlPanel extends BaseDialog {

    /**
     * Created in buildHtmlPanel during init; confirmAndClose dereferences it, so it may only be
     * called once construction is complete.
     */
    private JTextPane htmlPane;
    private JPanel cardPanel;
    private static final long serialVersionUID = 1L;

    private CardLayout cards;

    /**
     * The only card ever added to cardPanel, so showing it is the only state the card layout has.
     */
    private static final String ANSWER_PANEL_KEY = "answerPanel";

    @Override
    protected void init() {
        super.init();

        this.setTitleText("");
        bodyPanel.setOpaque(false);
        GridBagLayout gbl_bodyPanel = new GridBagLayout();
        gbl_bodyPanel.columnWidths = new int[]{1080};
        gbl_bodyPanel.rowHeights = new int[]{605};
        gbl_bodyPanel.columnWeights = new double[]{1.0};
        gbl_bodyPanel.rowWeights = new double[]{1.0};
        bodyPanel.setLayout(gbl_bodyPanel);
        buildCards();
    }

    private final String resource;

    public HtmlPanel() {
        // The no-argument form passes a decoded default resource path.
        this(Envelope.decode(""));
    }

    /**
     * @param resource 要显示的帮助页资源
     */
    protected HtmlPanel(String resource) {
        // The assignment must come before init(), because buildHtmlPanel reads resource during
        // init.
        this.resource = resource;
        init();
    }

    /**
     * 内容非空时返回 true
     */
    public boolean confirmAndClose() {
        // Empty or whitespace-only text gives false.
        String tripanelName = htmlPane.getText();
        if (!StringUtils2.isBlank(tripanelName)) {
            return true;
        }
        return false;
    }

    private void buildCards() {
        cardPanel = new JPanel();
        cardPanel.setBorder(new MatteBorder(1, 0, 0, 0, Theme.borderColor));
        GridBagConstraints gbc_cardPanel = new GridBagConstraints();
        gbc_cardPanel.fill = GridBagConstraints.BOTH;
        gbc_cardPanel.gridx = 0;
        gbc_cardPanel.gridy = 0;
        bodyPanel.add(cardPanel, gbc_cardPanel);

        cards = new CardLayout(0, 0);
        cardPanel.setLayout(cards);
        cardPanel.add(buildHtmlPanel(), ANSWER_PANEL_KEY);
        cards.show(cardPanel, ANSWER_PANEL_KEY);
    }

    private JPanel buildHtmlPanel() {
        JPanel htmlPanel = new JPanel();
        htmlPanel.setBackground(Color.WHITE);
        htmlPanel.setLayout(new BorderLayout(0, 0));
        String htmlContent = "";
        try {
            InputStream inHtmlStream = HtmlPanel.class
                    .getResourceAsStream(resource);
            if (inHtmlStream != null) {
                // Lines are joined with no separator, so line breaks vanish; for example, lines
                // "a" and "b" become "ab".
                String rawHtml = String.join("", IOUtils.readLines(inHtmlStream, StandardCharsets.UTF_8));
                Pattern fontFamilyPattern = Pattern.compile(TextScrambler.unscramble(""));
                htmlContent = fontFamilyPattern.matcher(rawHtml)
                        .replaceAll("font-family: \"" + GlobalConfig.cachedToken + "");
            }
        } catch (Exception e) {
            // A read or regex failure is logged and shown to the user; htmlContent stays empty and
            // the dialog still builds.
            Log.error("" + e.toString());
            MessageBox.showMessageWithTitle(this, "", e.toString());
        }

        htmlPane = new JTextPane();
        htmlPane.setBorder(BorderFactory.createEmptyBorder(10, 40, 10, 40));
        // For non-blank content the content type is set before setText, so the text is parsed as
        // that type. Caret position 0 starts the view at the top. Blank content leaves the pane
        // with its default type and still editable.
        if (!StringUtils2.isBlankString(htmlContent, true)) {
            htmlPane.setContentType(Envelope.decode(""));
            htmlPane.setText(htmlContent);
            htmlPane.setEditable(false);
            htmlPane.setCaretPosition(0);
        } else {
            htmlPane.setText(htmlContent);
        }

        JScrollPane scrollPane = new JScrollPane();
        scrollPane.setBorder(null);
        // Each scroll unit moves 50 px; with no horizontal bar, content is laid out to the
        // viewport width.
        scrollPane.getVerticalScrollBar().setUnitIncrement(50);
        scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        // The scrollbar UI takes the pane's background colour so the two match.
        scrollPane.getVerticalScrollBar().setUI(new ThemedScrollBarUI(htmlPane.getBackground()));
        scrollPane.setViewportView(htmlPane);
        htmlPanel.add(scrollPane);

        return htmlPanel;
    }

}
