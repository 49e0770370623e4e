/*
 * Builds a 560 by 450 notification dialog from a MsgContext. The constructor records whether any
 * button is present, then init lays out the body grid. It puts a card panel holding the scrollable
 * message text in row 0. Only when buttons exist does it add a button bar in row 1. A button with
 * a blank URL closes the dialog; any other button opens its URL in a browser and leaves the dialog
 * open.
 */
package com.qihoo.jiagu.ui.renew;

import com.qihoo.jiagu.bean.NotiMsgInfo.ButtonContext;
import com.qihoo.jiagu.bean.NotiMsgInfo.MsgContext;
import com.qihoo.jiagu.bean.Update;
import com.qihoo.jiagu.config.Theme;
import com.qihoo.jiagu.ui.RoundButton;
import com.qihoo.jiagu.ui.ThemedScrollBarUI;
import com.qihoo.jiagu.ui2.BaseDialog;
import com.qihoo.jiagu.desktop.BrowserLauncher;
import com.qihoo.jiagu.util.ListUtils;
import com.qihoo.jiagu.util.StringUtils2;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.MatteBorder;

public class NotiMsgDialog extends BaseDialog {

    private static final long serialVersionUID = 1L;

    /**
     * Set in the constructor before init runs; it decides both whether the body grid gets a second
     * row and whether confirmAndClose builds the button bar.
     */
    private boolean hasButtons;

    private JPanel cardPanel;

    private CardLayout cardLayout;

    /**
     * Source of the title, the content text and the buttons, read by init and both builders.
     */
    private final MsgContext msgContext;

    private static final String ANSWER_PANEL_KEY = "answerPanel";

    private JTextPane contentText;

    /**
     * Builds the bottom button bar when hasButtons is true and does nothing otherwise; the buttons
     * end up right-aligned across four equal columns.
     */
    private void confirmAndClose() {
        if (hasButtons) {
            List<ButtonContext> list = msgContext.getButtons();
            JPanel panel = new JPanel();
            panel.setBackground(Theme.BUTTON_BAR_BACKGROUND);

            GridBagLayout gbl_panel = new GridBagLayout();
            // Each column is a quarter of the dialog width, 140 pixels at width 560.
            gbl_panel.columnWidths = new int[]{width / 4, width / 4, width / 4, width / 4};
            gbl_panel.rowHeights = new int[]{50};
            gbl_panel.columnWeights = new double[]{1.0};
            gbl_panel.rowWeights = new double[]{1.0, 1.0, 1.0, 1.0};
            panel.setLayout(gbl_panel);

            GridBagConstraints gbc_panel = new GridBagConstraints();
            gbc_panel.fill = GridBagConstraints.BOTH;
            gbc_panel.gridx = 0;
            gbc_panel.gridy = 1;
            // The bar goes in body row 1, below the card panel in row 0.
            bodyPanel.add(panel, gbc_panel);

            // 按钮不足四个时用隐藏按钮占位
            if (list.size() < 4) {
                // With two buttons this runs for i 0 and 1, so hidden placeholders fill columns 0
                // and 1.
                for (int i = 0; i < 4 - list.size(); i++) {
                    RoundButton roundButton = new RoundButton();
                    GridBagConstraints consPreview = new GridBagConstraints();
                    consPreview.fill = GridBagConstraints.BOTH;
                    consPreview.gridx = i;
                    consPreview.gridy = 0;
                    consPreview.insets = new Insets(10, 10, 10, 10);
                    panel.add(roundButton, consPreview);
                    roundButton.setVisible(false);
                }
            }
            for (int i = 0; i < list.size(); i++) {
                final ButtonContext context = list.get(i);
                RoundButton roundButton = new RoundButton(context.getText());
                roundButton.setBackground(Color.WHITE);
                roundButton.setBorderColor(Theme.BUTTON_BORDER);
                roundButton.setRolloverBackground(Theme.BUTTON_ROLLOVER);
                roundButton.setPressedBackground(Theme.BUTTON_PRESSED);
                roundButton.setDisabledBackground(Theme.BUTTON_DISABLED);
                // A button with a blank URL only closes the dialog; any other button opens its URL
                // and keeps the dialog open, so the user can still pick another button.
                boolean isBlankString = StringUtils2.isBlankString(context.getUrl(), true);
                if (isBlankString) {
                    roundButton.addActionListener(e -> {
                        dispose();
                    });
                } else {
                    roundButton.addActionListener(e -> {
                        BrowserLauncher.openBrowser(context.getUrl());
                    });
                }
                GridBagConstraints consPreview = new GridBagConstraints();
                consPreview.fill = GridBagConstraints.BOTH;
                // Button i goes to column 3 - i, so the first listed button is rightmost: with two
                // buttons, index 0 lands in column 3 and index 1 in column 2. From the fifth
                // button on, Math.max keeps the column at 0.
                consPreview.gridx = Math.max(4 - 1 - i, 0);
                consPreview.gridy = 0;
                consPreview.insets = new Insets(10, 10, 10, 10);
                panel.add(roundButton, consPreview);
            }
        }
    }

    /**
     * Fills the top region with a CardLayout holding one card, the content panel, and shows that
     * card, with a one-pixel divider line along its top edge.
     */
    private void initCardPanel() {
        cardPanel = new JPanel();
        cardPanel.setBorder(new MatteBorder(1, 0, 0, 0, Theme.DIVIDER));

        GridBagConstraints consPreview = new GridBagConstraints();
        consPreview.fill = GridBagConstraints.BOTH;
        consPreview.gridx = 0;
        // Evaluates to row 0, above the button bar.
        consPreview.gridy = 1 - 1;
        bodyPanel.add(cardPanel, consPreview);

        cardLayout = new CardLayout(0, 0);
        cardPanel.setLayout(cardLayout);

        cardPanel.add(createContentPanel(), ANSWER_PANEL_KEY);

        cardLayout.show(cardPanel, ANSWER_PANEL_KEY);
    }

    public NotiMsgDialog(MsgContext item) {
        this.msgContext = item;
        // Computed before init(), which reads it; it is true unless ListUtils.allNull returns true
        // for the button list.
        this.hasButtons = !ListUtils.allNull(item.getButtons());
        init();
    }

    @Override
    protected void init() {
        // Dimensions are assigned ahead of super.init(); contentHeight is height minus 50, so 400
        // here.
        width = 560;
        height = 450;
        contentHeight = height - 50;
        super.init();
        setTitleText(msgContext.getTitle());

        bodyPanel.setOpaque(false);
        bodyPanel.setBackground(Color.WHITE);
        GridBagLayout gbl_panel = new GridBagLayout();
        gbl_panel.columnWidths = new int[]{width};
        gbl_panel.columnWeights = new double[]{1.0};
        // With buttons the rows are 350 for the message and 50 for the bar, together equal to
        // contentHeight of 400; without buttons only the 350-pixel message row exists.
        if (hasButtons) {
            gbl_panel.rowHeights = new int[]{350, 50};
            gbl_panel.rowWeights = new double[]{1.0, 1.0};
        } else {
            gbl_panel.rowHeights = new int[]{350};
            gbl_panel.rowWeights = new double[]{1.0};
        }
        bodyPanel.setLayout(gbl_panel);

        // The layout must be set first, because both builders add children with
        // GridBagConstraints. Each child's row comes from its gridy, not from the order of these
        // calls.
        initCardPanel();

        confirmAndClose();
    }

    /**
     * 创建内容面板。
     */
    private JPanel createContentPanel() {
        JPanel panel = new JPanel();
        panel.setBackground(Color.WHITE);
        panel.setLayout(new BorderLayout(0, 0));

        contentText = new JTextPane();
        contentText.setBorder(BorderFactory.createEmptyBorder(10, 40, 10, 40));
        // Non-blank content is shown read-only, with its content type set before setText so the
        // text is parsed with that type. The caret is moved to 0 so the scroll pane opens at the
        // top.
        if (!StringUtils2.isBlankString(msgContext.getContent(), true)) {
            contentText.setContentType(Update.decodeString(""));
            contentText.setText(msgContext.getContent());
            contentText.setEditable(false);
            contentText.setCaretPosition(0);
        } else {
            contentText.setText(msgContext.getContent());
        }

        JScrollPane scrollPane = new JScrollPane();
        scrollPane.setBorder(null);
        // Scrolling moves 50 pixels per unit. Horizontal scrolling is off, so text wraps to the
        // pane width, and the vertical bar is themed with the text pane's background colour.
        scrollPane.getVerticalScrollBar().setUnitIncrement(50);
        scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        scrollPane.getVerticalScrollBar().setUI(new ThemedScrollBarUI(contentText.getBackground()));
        scrollPane.setViewportView(contentText);
        panel.add(scrollPane);
        return panel;
    }
}
