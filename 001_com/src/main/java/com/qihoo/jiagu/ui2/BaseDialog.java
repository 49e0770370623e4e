package com.qihoo.jiagu.ui2;

import com.b.b.binary.Envelope;
import com.qihoo.jiagu.AppState;
import com.qihoo.jiagu.config.GlobalConfig;
import com.qihoo.jiagu.config.Theme;
import com.qihoo.jiagu.download.base.TaskLogger;
import com.qihoo.jiagu.ui.ButtonStyle;
import com.qihoo.jiagu.ui.ImagePanel;
import com.qihoo.jiagu.ui.ShapeButton;
import com.qihoo.jiagu.desktop.WindowUtils;
import com.qihoo.jiagu.util.Md5Util;
import com.qihoo.jiagu.util.SvgIcons;
import com.qihoo.jiagu.util.SystemFingerprint;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.geom.RoundRectangle2D;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

import lombok.Generated;

public class BaseDialog extends JDialog {
    protected String key;

    static boolean dragging;

    static final Point dragOffset = new Point();

    protected ShapeButton confirmButton;

    private JLabel titleLabel;

    private JPanel mainPanel;

    private ImagePanel titleBar;

    protected JPanel bodyPanel;

    protected int width;

    protected int height;

    protected int contentHeight;

    protected static final int DEFAULT_SIZE = 50;

    protected void applyWindowStyle() {
        WindowUtils.checkHiDpi(this);
    }

    protected void bindCloseShortcut() {
        if (getRootPane() != null) {
            KeyStroke stroke = KeyStroke.getKeyStroke(Envelope.unscramble(""));
            this.rootPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
                    .put(stroke, TaskLogger.decode(""));
            this.rootPane.getActionMap().put(Envelope.unscramble(""), new AbstractAction() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    confirmAndClose();
                }
            });
        }
    }

    private void initTitleBar() {

        titleBar = new ImagePanel(SvgIcons.createSizedSvgIcon(Envelope.unscramble(""), 0, 50));
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.gridx = 0;
        gbc.gridy = 0;
        mainPanel.add(titleBar, gbc);
        GridBagLayout gbl_titleBar = new GridBagLayout();

        gbl_titleBar.columnWidths = new int[]{width - 50, 25};
        gbl_titleBar.rowHeights = new int[]{50};
        gbl_titleBar.columnWeights = new double[]{1.0, 1.0};
        gbl_titleBar.rowWeights = new double[]{1.0};
        titleBar.setLayout(gbl_titleBar);

        titleLabel = new JLabel();
        titleLabel.setFont(new Font(GlobalConfig.cachedToken, Font.PLAIN, 14));
        titleLabel.setIcon(SvgIcons.createSvgIcon(
                TaskLogger.decode(""), 24));
        titleLabel.setForeground(Color.WHITE);
        GridBagConstraints gbc_titleLabel = new GridBagConstraints();
        gbc_titleLabel.fill = GridBagConstraints.HORIZONTAL;
        gbc_titleLabel.insets = new Insets(12, 20, 12, 0);
        gbc_titleLabel.gridx = 0;
        gbc_titleLabel.gridy = 0;
        titleBar.add(titleLabel, gbc_titleLabel);

        confirmButton = new ShapeButton(ButtonStyle.CLOSE, 10);
        confirmButton.setColors(
                Theme.baseColor, Theme.hoverColor,
                Theme.pressedColor, Theme.baseColor);
        GridBagConstraints gbc_closeLabel = new GridBagConstraints();
        gbc_closeLabel.fill = GridBagConstraints.HORIZONTAL;
        gbc_closeLabel.insets = new Insets(10, 0, 10, 15);
        gbc_closeLabel.gridx = 1;
        gbc_closeLabel.gridy = 0;
        titleBar.add(confirmButton, gbc_closeLabel);

        confirmButton.addActionListener(event -> {
            confirmAndClose();
        });
    }

    protected boolean isMovable() {
        return true;
    }

    private void addListeners() {
        titleBar.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                dragOffset.x = e.getX();
                dragOffset.y = e.getY();
                dragging = true;
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                dragging = false;
            }

            @Override
            public void mouseClicked(MouseEvent e) {
                dragging = true;
            }
        });
        titleBar.addMouseMotionListener(new MouseMotionAdapter() {
            @Override
            public void mouseDragged(MouseEvent ev) {
                if (dragging) {
                    setBounds(ev.getXOnScreen() - dragOffset.x,
                            ev.getYOnScreen() - dragOffset.y, width, height);
                }
            }
        });
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosed(WindowEvent e) {
                dragging = false;
            }
        });
    }

    protected void  init() {
        setModal(true);
        setResizable(false);

        WindowUtils.setWindowLocation(this, null);
        setUndecorated(true);
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        setSize(new Dimension(width, height));

        mainPanel = new JPanel();
        GridBagLayout gbl_mainPanel = new GridBagLayout();
        gbl_mainPanel.columnWidths = new int[]{width};
        gbl_mainPanel.rowHeights = new int[]{50, contentHeight};
        gbl_mainPanel.columnWeights = new double[]{1.0};
        gbl_mainPanel.rowWeights = new double[]{1.0, 1.0};
        mainPanel.setLayout(gbl_mainPanel);
        this.setContentPane(mainPanel);

        initTitleBar();

        bodyPanel = new JPanel();
        GridBagConstraints gbc_bodyPanel = new GridBagConstraints();
        gbc_bodyPanel.fill = GridBagConstraints.HORIZONTAL;
        gbc_bodyPanel.gridx = 0;
        gbc_bodyPanel.gridy = 1;
        mainPanel.add(bodyPanel, gbc_bodyPanel);

        addListeners();

        raiseOnOpen();

        bindCloseShortcut();
        if (AppState.isEnabled()) {
            setShape(new RoundRectangle2D.Double(
                    0, 0, getWidth(), getHeight(),
                    30.0, 30.0));
        }
    }


    private void raiseOnOpen() {
        if (SystemFingerprint.getInstance().getOptions().isRaiseOnOpen()) {
            addWindowListener(new WindowAdapter() {
                @Override
                public void windowOpened(WindowEvent e) {
                    toFront();
                }
            });
        }
    }



    private void confirmAndClose() {
        if (isMovable()) {
            confirmButton.setHovered(false);
            dispose();
        }
    }

    public void centerOn(Component c) {
        if (getBounds().getWidth() < c.getBounds().getWidth()) {
            WindowUtils.setWindowLocation(this, c);
        } else {
            setLocation(c.getBounds().x + 60,
                    c.getBounds().y + 60);
        }
    }

    protected void setTitleText(String title) {
        if (titleLabel != null) {
            titleLabel.setText(title);
        }
        setTitle(title);
    }

    protected void setBackgroundColor(final Color color) {
        getContentPane().setBackground(color);
    }

    protected void setIcon(ImageIcon icon) {
        if (titleBar != null) {
            titleBar.setImage(icon);
        }
    }

    @Generated
    public BaseDialog() {
        this.key = Md5Util.getStringSha256Hex(getClass().getName());
        this.width = 1080;
        this.height = 660;
        this.contentHeight = height - 50;
    }
}
