/*
 * Lays out a white 240x160 card with a bold title, a formatted value line, a rounded action button
 * and an image panel on the right. Clicking the button opens the given action in the browser. The
 * title is then mapped to one of nine card-click report types, and one is sent when the title is
 * recognized. When an image is set, paintComponent draws it instead of the default background.
 */
package com.qihoo.jiagu.ui;

import com.qihoo.jiagu.CmdMain;
import com.qihoo.jiagu.config.GlobalConfig;
import com.qihoo.jiagu.config.Theme;
import com.qihoo.jiagu.desktop.BrowserLauncher;
import com.alveto.core.cert.StringDecoder;
import com.qihoo.jiagu.util.Bootstrap;
import com.qihoo.jiagu.util.ReportUtil;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.util.Objects;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class InfoRow extends JPanel {
    private RoundButton button;

    private Image image;

    private JLabel titleLabel;

    private JLabel valueLabel;

    private ImagePanel imagePanel;

    @Override
    public void paintComponent(Graphics g) {
        // An image narrower than the panel is drawn at half the preferred width. A wider one is
        // cropped to its rightmost panel-width slice: a 400-wide image on a 240-wide panel maps
        // source x 160..400 to destination 0..240.
        if (image != null) {
            int imgWidth = image.getWidth(null);
            if(imgWidth<this.getWidth()){
                g.drawImage(image,this.getPreferredSize().width/2,0,this);
            }else {
                //截取图片显示
                g.drawImage(image,0, 0, this.getWidth(),this.getHeight(),imgWidth-this.getWidth(), 0, imgWidth,this.getHeight(),null);
            }
        } else {
            super.paintComponent(g);
        }
    }

    public InfoRow(String s, String value, ImageIcon icon, String action) {
        super();
        titleLabel = new JLabel(s);
        titleLabel.setBorder(null);
        titleLabel.setVerticalAlignment(SwingConstants.TOP);
        // Font style 1 is bold.
        titleLabel.setFont(new Font(GlobalConfig.cachedToken, 1, 16));
        titleLabel.setForeground(Color.BLACK);

        valueLabel = new JLabel();
        valueLabel.setBorder(null);
        valueLabel.setVerticalAlignment(SwingConstants.TOP);
        // The value is placed into a decoded format string.
        valueLabel.setText(String.format(Bootstrap.decode(""), value));
        imagePanel = new ImagePanel(icon);

        button = new RoundButton("");
        button.setArcSize(35);
        button.setForeground(Color.WHITE);
        button.addActionListener(e -> {
            // The browser opens before the report, so a failed lookup never blocks navigation.
            BrowserLauncher.openBrowser(action);
            CmdMain.ReportActionType reportActionType = null;
            // match the title against the known card titles by hash, then by content
            int index = -1;
            // The hash only narrows the candidates and equals confirms the match, because
            // different titles can share a hash. A title that matches nothing leaves index at -1.
            switch (s.hashCode()) {
                case -2120811620:
                    if (s.equals(StringDecoder.decode(""))) {
                        index = 0;
                    }
                    break;
                case -1667160492:
                    if (s.equals(Bootstrap.decode(""))) {
                        index = 9;
                    }
                    break;
                case -841261243:
                    if (s.equals(Bootstrap.decode(""))) {
                        index = 7;
                    }
                    break;
                case -534341224:
                    if (s.equals(Bootstrap.decode(""))) {
                        index = 5;
                    }
                    break;
                case 118986027:
                    if (s.equals(Bootstrap.decode(""))) {
                        index = 3;
                    }
                    break;
                case 625802938:
                    if (s.equals(StringDecoder.decode(""))) {
                        index = 2;
                    }
                    break;
                case 922180194:
                    if (s.equals(StringDecoder.decode(""))) {
                        index = 6;
                    }
                    break;
                case 1282880977:
                    if (s.equals(StringDecoder.decode(""))) {
                        index = 4;
                    }
                    break;
                case 1329867885:
                    if (s.equals(StringDecoder.decode(""))) {
                        index = 8;
                    }
                    break;
                case 1736406722:
                    if (s.equals(Bootstrap.decode(""))) {
                        index = 1;
                    }
                    break;
                default:
                    break;
            }
            // Indexes 0 and 1 both report FIRST_CARD_CLICK and 2 to 9 map in order to SECOND to
            // NINTH, so index 2 gives SECOND_CARD_CLICK. Index -1 leaves the type null.
            switch (index) {
                case 0:
                case 1:
                    reportActionType = CmdMain.ReportActionType.FIRST_CARD_CLICK;
                    break;
                case 2:
                    reportActionType = CmdMain.ReportActionType.SECOND_CARD_CLICK;
                    break;
                case 3:
                    reportActionType = CmdMain.ReportActionType.THIRD_CARD_CLICK;
                    break;
                case 4:
                    reportActionType = CmdMain.ReportActionType.FOURTH_CARD_CLICK;
                    break;
                case 5:
                    reportActionType = CmdMain.ReportActionType.FIFTH_CARD_CLICK;
                    break;
                case 6:
                    reportActionType = CmdMain.ReportActionType.SIXTH_CARD_CLICK;
                    break;
                case 7:
                    reportActionType = CmdMain.ReportActionType.SEVENTH_CARD_CLICK;
                    break;
                case 8:
                    reportActionType = CmdMain.ReportActionType.EIGHTH_CARD_CLICK;
                    break;
                case 9:
                    reportActionType = CmdMain.ReportActionType.NINTH_CARD_CLICK;
                    break;
                default:
                    break;
            }
            // Unrecognized titles produce no report.
            if (Objects.nonNull(reportActionType)) {
                ReportUtil.report(reportActionType);
            }
        });

        buildLayout();
    }

    private void buildLayout() {
        // Column widths 110 + 130 add up to the 240 preferred width. Row heights 40 + 60 + 20 give
        // 120, and the equal weights share the remaining 40 among the rows.
        setPreferredSize(new Dimension(240, 160));
        GridBagLayout gridBagLayout = new GridBagLayout();
        gridBagLayout.columnWidths = new int[]{110, 130};
        gridBagLayout.columnWeights = new double[]{1.0, 1.0};
        gridBagLayout.rowHeights = new int[]{40, 60, 20};
        gridBagLayout.rowWeights = new double[]{1.0, 1.0, 1.0};
        setLayout(gridBagLayout);
        setBackground(Color.WHITE);

        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(20, 20, 0, 0);
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        add(titleLabel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(0, 20, 0, 0);
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        add(valueLabel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        // The 55 right inset and 15 bottom inset keep the button narrower than the left column and
        // off the card's bottom edge.
        gridBagConstraints.insets = new Insets(0, 20, 15, 55);
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        button.setFont(new Font(GlobalConfig.cachedToken, Font.BOLD, 14));
        button.setBorder(BorderFactory.createEmptyBorder(5, 15, 5, 15));
        button.setBackground(Theme.BUTTON_BACKGROUND);
        button.setRolloverBackground(Theme.BUTTON_ROLLOVER_BACKGROUND);
        button.setPressedBackground(Theme.BUTTON_PRESSED_BACKGROUND);
        add(button, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        // The image fills the right column across all three rows, next to the title, value and
        // button.
        gridBagConstraints.gridheight = 3;
        add(imagePanel, gridBagConstraints);
    }
}
