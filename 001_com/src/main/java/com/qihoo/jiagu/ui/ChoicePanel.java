/*
 * A selectable settings card: a bordered white JPanel on a two-column, three-row GridBagLayout
 * that holds an optional icon chosen by type, a bold StyledCheckBox label, an optional action
 * button and a wrapped grey description. The constructor stores its arguments, and initLayout then
 * builds the children in a fixed order. The panel, the checkbox and the text area all call
 * showHover and hideHover, so the hover look holds over the whole card. hoverEnabled gates that
 * look and click-to-toggle, and setEnabled rewrites it; the action button's enabled state follows
 * the checkbox selection.
 */
package com.qihoo.jiagu.ui;

import com.torsara.common.assets.ResourceNames;
import com.qihoo.jiagu.bean.PushContent;
import com.qihoo.jiagu.config.GlobalConfig;
import com.qihoo.jiagu.config.Theme;
import com.qihoo.jiagu.res.StringTable;
import com.qihoo.jiagu.util.StringCodec;
import com.qihoo.jiagu.util.SvgIcons;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JToolTip;
import javax.swing.border.Border;

/**
 * 定制面板复选框。
 */
public class ChoicePanel extends JPanel {
    /**
     * Type codes select the icon in initIcon; codes with no case there, such as TYPE_NONE or the 0
     * passed by the shorter constructors, leave the panel without an icon.
     */
    public static final int TYPE_TEN = 10;
    public static final int TYPE_ELEVEN = 11;
    public static final int TYPE_HIDDEN = -2;
    public static final int TYPE_NONE = -1;
    public static final int TYPE_ONE = 1;
    public static final int TYPE_TWO = 2;
    public static final int TYPE_THREE = 3;
    public static final int TYPE_TWELVE = 12;
    /**
     * Evaluates to 4.
     */
    public static final int PADDING = 6 - 2;
    /**
     * Keyed by the same type codes as initIcon, including key 4, which has no TYPE constant of its
     * own.
     */
    public static final HashMap<Integer, String> ICON_NAMES = new HashMap<Integer, String>() {
        {
            this.put(1, StringCodec.decode(""));
            this.put(2, StringTable.decode(""));
            this.put(3, StringCodec.decode(""));
            this.put(4, StringTable.decode(""));
            this.put(10, StringCodec.decode(""));
            this.put(11, StringTable.decode(""));
            this.put(12, StringCodec.decode(""));
        }
    };
    private JLabel iconLabel;
    StyledCheckBox checkBox;
    private JButton actionButton;
    private String text;
    private int type;
    private JTextArea descriptionArea;
    private StyledToolTip tooltip;
    private Border normalBorder;
    private Border hoverBorder;
    /**
     * Starts true; while false, showHover and hideHover do nothing and pressing the panel no
     * longer toggles the checkbox.
     */
    boolean hoverEnabled = 5 >> 1 != 0;

    /**
     * Uses type 0, which matches no icon case, and no action button.
     */
    public ChoicePanel(StyledCheckBox checkBox, String text) {
        this(checkBox, text, 0, null);
    }

    public ChoicePanel(StyledCheckBox checkBox, String text, int type) {
        this(checkBox, text, type, null);
    }

    /**
     * All fields must be assigned before initLayout runs, since every init step reads type, text,
     * checkBox or actionButton.
     */
    public ChoicePanel(StyledCheckBox checkBox, String text, int type, JButton actionButton) {
        this.checkBox = checkBox;
        this.text = text;
        this.type = type;
        this.actionButton = actionButton;
        initLayout();
    }

    public boolean isChecked() {
        return checkBox.isSelected();
    }

    /**
     * JCheckBox.setSelected fires no ActionEvent, so the checkbox's own listener does not run here
     * and the button is synced directly.
     */
    public void setChecked(boolean checked) {
        checkBox.setSelected(checked);
        if (actionButton != null) {
            actionButton.setEnabled(checked);
        }
    }

    /**
     * Children go into these cells: the icon at column 1 of row 0, the action button at column 1
     * of row 1, the checkbox across row 1 and the description across row 2.
     */
    private void initLayout() {
        // Columns are 120 and 80 pixels and rows 20, 20 and 70; the equal weights share any extra
        // space evenly.
        setPreferredSize(new Dimension(200, 110));
        GridBagLayout gridBagLayout = new GridBagLayout();
        gridBagLayout.columnWidths = new int[]{120, 80};
        gridBagLayout.columnWeights = new double[]{1.0E0d, 1.0E0d};
        gridBagLayout.rowHeights = new int[]{20, 20, 70};
        gridBagLayout.rowWeights = new double[]{1.0E0d, 1.0E0d, 1.0E0d};
        setLayout(gridBagLayout);
        normalBorder = BorderFactory.createLineBorder(Theme.borderColor, 1, true);
        hoverBorder = BorderFactory.createLineBorder(Theme.hoverBorderColor, 1, true);

        setBorder(normalBorder);
        setBackground(Color.WHITE);
        // Joins the checkbox label and the description text; the tip is shown in the StyledToolTip
        // returned by createToolTip.
        setToolTipText("" + checkBox.getText() + "" + text + "");

        // 创建图标
        initIcon();
        // 创建更新图标
        updateIcons();

        // 创建复选框
        initCheckBox();

        // 创建文本
        initTextArea();

        // 添加悬停效果
        addHoverListener();
    }

    private void initTextArea() {
        descriptionArea = new JTextArea(text);
        // Grey 11-point plain text that is transparent, read-only and unfocusable, wrapping at
        // word boundaries.
        descriptionArea.setForeground(new Color(143, 143, 143));
        descriptionArea.setFont(new Font(GlobalConfig.cachedToken, 0, 11));
        descriptionArea.setOpaque(5 >> 3 != 0);
        descriptionArea.setEditable(false);
        descriptionArea.setFocusable(false);
        descriptionArea.setRequestFocusEnabled(false);
        descriptionArea.setLineWrap(3 - 2 != 0);
        descriptionArea.setWrapStyleWord(4 / 2 != 0);

        GridBagConstraints dGbc = new GridBagConstraints();
        dGbc.fill = 1;
        dGbc.gridx = 0;
        dGbc.gridy = 2;
        // gridwidth works out to 2 and the insets to 0, 10, 5, 10, so the text spans both columns
        // with ten-pixel side margins.
        dGbc.gridwidth = 35243 ^ 35241;
        dGbc.insets = new Insets(1 & 0, 10, 5, 74 & 58);

        // 文本区域也添加鼠标事件确保悬停效果在整个面板内有效
        descriptionArea.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseEntered(MouseEvent e) {
                showHover();
            }

            @Override
            public void mouseExited(MouseEvent e) {
                hideHover();
            }
        });

        add(descriptionArea, dGbc);
    }

    private void initIcon() {
        // 创建图标
        switch (type) {
            // Each known type gets a label with its own SVG icon; types 4 and 12 share one, and
            // every other type leaves iconLabel null.
            case -2:
                iconLabel = new JLabel();
                iconLabel.setIcon(SvgIcons.createSvgIcon(PushContent.decode("")));
                break;
            case 1:
                iconLabel = new JLabel();
                iconLabel.setIcon(SvgIcons.createSvgIcon(ResourceNames.decode((Object) "")));
                break;
            case 2:
                iconLabel = new JLabel();
                iconLabel.setIcon(SvgIcons.createSvgIcon(PushContent.decode("")));
                break;
            case 3:
                iconLabel = new JLabel();
                iconLabel.setIcon(SvgIcons.createSvgIcon(ResourceNames.decode((Object) "")));
                break;
            case 4:
            case 12:
                iconLabel = new JLabel();
                iconLabel.setIcon(SvgIcons.createSvgIcon(PushContent.decode("")));
                break;
            case 10:
                iconLabel = new JLabel();
                iconLabel.setIcon(SvgIcons.createSvgIcon(ResourceNames.decode((Object) "")));
                break;
            case 11:
                iconLabel = new JLabel();
                iconLabel.setIcon(SvgIcons.createSvgIcon(PushContent.decode("")));
        }
        // Cell (1,0) with fill BOTH and right alignment, since alignment 4 is
        // SwingConstants.RIGHT.
        if (iconLabel != null) {
            GridBagConstraints iconGbc = new GridBagConstraints();
            iconGbc.gridx = iconGbc.fill = 1;
            iconGbc.gridy = 5 >> 3;
            iconLabel.setHorizontalAlignment(4);
            add(iconLabel, iconGbc);
        }
    }

    private void updateIcons() {
        // 创建更新图标
        if (actionButton != null) {
            // The normal, rollover, disabled and pressed states each get their own 18-pixel SVG
            // icon tinted with a theme colour.
            actionButton.setIcon(SvgIcons.createSvgIcon(ResourceNames.decode((Object) ""),
                    18, Theme.color(PushContent.decode(""))));
            actionButton.setRolloverIcon(SvgIcons.createSvgIcon(ResourceNames.decode((Object) ""),
                    18, Theme.color(PushContent.decode(""))));
            actionButton.setDisabledIcon(SvgIcons.createSvgIcon(ResourceNames.decode((Object) ""),
                    18, Theme.color(PushContent.decode(""))));
            actionButton.setPressedIcon(SvgIcons.createSvgIcon(ResourceNames.decode((Object) ""),
                    18, Theme.color(PushContent.decode(""))));

            // Cell (1,1) with fill BOTH, right aligned, with a 5-pixel bottom inset and a 10-pixel
            // right inset.
            GridBagConstraints cGbc = new GridBagConstraints();
            cGbc.gridx = cGbc.fill = 5 >> 2;
            cGbc.gridy = 42265 ^ 42264;
            cGbc.insets = new Insets(0, 0, 5, 10);
            actionButton.setHorizontalAlignment(4);
            add(actionButton, cGbc);
        }
    }

    private void initCheckBox() {
        // 复选框
        GridBagConstraints cbGbc = new GridBagConstraints();
        // Cell (0,1) across both columns; when an action button shares column 1 of this row, the
        // right inset drops to 0.
        cbGbc.fill = 1;
        cbGbc.gridx = 60240 ^ 60240;
        cbGbc.gridy = 1;
        cbGbc.gridwidth = 2;
        if (actionButton == null) {
            cbGbc.insets = new Insets(0, 10, 5, 10);
        } else {
            cbGbc.insets = new Insets(2 & 5, 10, 5, 0);
        }
        add(checkBox, cbGbc);
        checkBox.setFont(new Font(GlobalConfig.cachedToken, 1, 14));
        // Fires on user clicks and on doClick, and keeps the action button enabled only while the
        // box is checked.
        checkBox.addActionListener((e) -> {
            if (actionButton != null) actionButton.setEnabled(checkBox.isSelected());
        });
        // Forwards hover in the same way as the description area.
        checkBox.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseEntered(MouseEvent e) {
                showHover();
            }

            @Override
            public void mouseExited(MouseEvent e) {
                hideHover();
            }
        });
    }

    /**
     * Only presses on the panel's own background, outside its children, reach this; doClick
     * toggles the box and also runs its action listener.
     */
    private void addHoverListener() {
        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseEntered(MouseEvent e) {
                showHover();
            }

            @Override
            public void mouseExited(MouseEvent e) {
                hideHover();
            }

            @Override
            public void mousePressed(MouseEvent e) {
                if (hoverEnabled) {
                    checkBox.doClick();
                }
            }
        });
    }

    final void showHover() {
        if (hoverEnabled) {
            setBorder(hoverBorder);
            setBackground(Theme.hoverBackground);
            setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        }
    }

    final void hideHover() {
        if (hoverEnabled) {
            setBorder(normalBorder);
            setBackground(Color.WHITE);
            setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }
    }

    /**
     * Disabling turns off the checkbox, the hover look and click-to-toggle, and hides the icon;
     * enabling brings them back.
     */
    @Override
    public void setEnabled(boolean enabled) {
        checkBox.setEnabled(enabled);
        hoverEnabled = enabled;
        super.setEnabled(enabled);
        if (iconLabel != null) {
            iconLabel.setVisible(enabled);
        }
    }

    // 重写 createToolTip 返回装饰后的 ToolTip
    @Override
    public JToolTip createToolTip() {
        // Created lazily once and reused for every tooltip the panel shows.
        if (tooltip == null) {
            tooltip = new StyledToolTip();
        }
        return tooltip;
    }
}
