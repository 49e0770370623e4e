package com.qihoo.jiagu.ui.intro;

import com.qihoo.jiagu.config.GlobalConfig;
import com.qihoo.jiagu.config.Theme;
import com.qihoo.jiagu.desktop.BrowserLauncher;
import com.qihoo.jiagu.ui.LabelledTextPanel;
import com.qihoo.jiagu.ui.RoundButton;
import com.qihoo.jiagu.ui2.MainFrame;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * 产品介绍页：标题、功能卡片和详情页链接
 */
abstract class IntroView extends JPanel {

    private static final long serialVersionUID = 1L;

    protected final MainFrame model;

    /**
     * @param cards 依次为每张卡片的标题和说明
     */
    IntroView(MainFrame model, String title, String detailUrl, String... cards) {
        this.model = model;
        setLayout(new BorderLayout());
        setBackground(Color.WHITE);
        setBorder(BorderFactory.createEmptyBorder(20, 30, 20, 30));

        JLabel titleLabel = new JLabel(title);
        titleLabel.setFont(new Font(GlobalConfig.FONT_NAME, Font.BOLD, 18));
        titleLabel.setForeground(Theme.textColor);
        add(titleLabel, BorderLayout.NORTH);

        JPanel cardPanel = new JPanel(new GridLayout(0, 3, 12, 12));
        cardPanel.setOpaque(false);
        cardPanel.setBorder(BorderFactory.createEmptyBorder(16, 0, 16, 0));
        for (int i = 0; i + 1 < cards.length; i += 2) {
            cardPanel.add(new LabelledTextPanel(cards[i], cards[i + 1]));
        }
        add(cardPanel, BorderLayout.CENTER);

        JPanel linkPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        linkPanel.setOpaque(false);
        RoundButton detailButton = new RoundButton("了解详情");
        detailButton.setForeground(Color.WHITE);
        detailButton.setBackground(Theme.buttonBackground);
        detailButton.setRolloverBackground(Theme.buttonRollover);
        detailButton.setPressedBackground(Theme.buttonPressed);
        detailButton.addActionListener(e -> BrowserLauncher.openBrowser(detailUrl));
        linkPanel.add(detailButton);
        add(linkPanel, BorderLayout.SOUTH);
    }
}
