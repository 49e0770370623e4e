/*
 * Sets up an undecorated, non-resizable 1080 by 660 dialog whose content pane is a BorderLayout
 * root holding an image loaded from a resource URL. It also builds confirm and cancel rounded
 * buttons, 100 by 50 each, into a two-column grid panel with a 10-pixel gap. The dialog is placed
 * relative to the parent and closes on Escape through EscapeKeyListener.
 */
package com.qihoo.jiagu.ui2.image;

import com.common.util.text.MessageCatalog;
import com.qihoo.jiagu.bean.account.PlanRenewInfo;
import com.qihoo.jiagu.ui.RoundButton;
import com.qihoo.jiagu.desktop.WindowUtils;
import com.qihoo.jiagu.util.SvgIcons;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

public class ImagePromptDialog extends JDialog {

    private static final long serialVersionUID = -5510405854131087595L;

    private ImagePanel imagePanel;
    private JButton confirmButton;
    private JButton cancelButton;

    /**
     * After the children are painted, the whole dialog area is covered with black at alpha 128,
     * about half opacity, on top of them.
     */
    @Override
    public void paintComponents(Graphics g) {
        super.paintComponents(g);
        Graphics2D g2d = (Graphics2D) g;
        g2d.setColor(new Color(0, 0, 0, 128));
        g2d.fillRect(0, 0, getWidth(), getHeight());
    }

    public ImagePromptDialog(Component parent) {
        setResizable(false);
        setUndecorated(true);
        setSize(new Dimension(1080, 660));

        // The window and the button panel share the same half-transparent black; the button panel
        // is also non-opaque, so Swing does not fill its background.
        setBackground(new Color(0, 0, 0, 128));

        String imageUrl = MessageCatalog.getString("");
        imagePanel = new ImagePanel(SvgIcons.getResourceUrl(imageUrl));
        // 按钮
        JPanel buttonsPanel = new JPanel(new GridLayout(1, 2, 10, 0));
        buttonsPanel.setBackground(new Color(0, 0, 0, 128));
        buttonsPanel.setOpaque(false);
        confirmButton = new RoundButton(PlanRenewInfo.decodeXorString(""));
        confirmButton.setPreferredSize(new Dimension(100, 50));
        cancelButton = new RoundButton(MessageCatalog.getString(""));
        cancelButton.setPreferredSize(new Dimension(100, 50));
        buttonsPanel.add(confirmButton);
        buttonsPanel.add(cancelButton);

        JPanel root = new JPanel(new BorderLayout());
        // 主体图片
        root.add(imagePanel, PlanRenewInfo.decodeXorString(""));

        setContentPane(root);

        // Positioning follows setSize, so the dialog's size is already fixed at 1080 by 660 here.
        WindowUtils.setWindowLocation(this, parent);
        addKeyListener(new EscapeKeyListener(this));

    }

}
