/*
 * Builds a panel with a preferred size of 200x110 and a single-column GridBagLayout. A bold title
 * label sits in a 40px top row, and a read-only, word-wrapping grey text area fills a 70px bottom
 * row. The constructor stores both strings and then builds the layout once. After that, the fields
 * are not read again.
 */
package com.qihoo.jiagu.ui;

import com.qihoo.jiagu.config.GlobalConfig;
import com.qihoo.jiagu.config.Theme;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;

/**
 * Themed panel showing a bold label and wrapped text.
 */

public class LabelledTextPanel extends JPanel {

	private static final long serialVersionUID = 1L;
	private String title;

    private String text;

    public LabelledTextPanel(String title, String body) {
        this.title = title;
        this.text = body;
        buildLayout();
    }

    private void buildLayout() {
        setBackground(Theme.background);
        setPreferredSize(new Dimension(200, 110));

        GridBagLayout layout = new GridBagLayout();
        layout.columnWidths = new int[]{200};
        layout.columnWeights = new double[]{1.0};
        // The row heights 40 + 70 add up to the 110px preferred height. Equal row weights of 1.0
        // split any extra height evenly between label and text.
        layout.rowHeights = new int[]{40, 70};
        layout.rowWeights = new double[]{1.0, 1.0};
        setLayout(layout);

        JLabel label = new JLabel(title);
        label.setFont(new Font(GlobalConfig.cachedToken, Font.BOLD, 14));
        label.setForeground(Theme.labelForeground);
        label.setVerticalAlignment(SwingConstants.TOP);

        GridBagConstraints labelConstraints = new GridBagConstraints();
        labelConstraints.fill = GridBagConstraints.BOTH;
        // The 18px top inset pushes the title down from the panel edge. The 0 right inset lets a
        // long title run to the edge, unlike the text below.
        labelConstraints.insets = new Insets(18, 10, 5, 0);
        labelConstraints.gridx = 0;
        labelConstraints.gridy = 0;
        add(label, labelConstraints);

        JTextArea textArea = new JTextArea(text);
        textArea.setForeground(new Color(143, 143, 143));
        // A transparent, non-editable, unfocusable area acts like a multi-line label. The panel
        // background shows through, and the area never takes keyboard focus.
        textArea.setOpaque(false);
        textArea.setEditable(false);
        textArea.setFocusable(false);
        textArea.setRequestFocusEnabled(false);
        textArea.setLineWrap(true);
        textArea.setWrapStyleWord(true);

        GridBagConstraints textConstraints = new GridBagConstraints();
        textConstraints.fill = GridBagConstraints.BOTH;
        textConstraints.insets = new Insets(0, 10, 5, 10);
        textConstraints.gridx = 0;
        textConstraints.gridy = 1;
        add(textArea, textConstraints);
    }
}
