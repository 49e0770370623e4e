/*
 * Factory helpers for Swing widgets: file-drop handlers, button hover listeners, scaled or fitted
 * icons, scroll-bar hover behaviour and key bindings. Most hover factories go through
 * createColorHoverListener, which pads the colors to four, then createButtonHoverListener, which
 * fills defaults or swaps in the alternative palette. createColorMapHoverListener instead builds a
 * map for ColorMapHoverListener, and the icon classes do the actual scaling when painted.
 */
package com.qihoo.jiagu.border;

import com.common.base.codec.StringDecryptor;
import com.alveto.cms.JarVerifier;
import com.qihoo.jiagu.bean.account.PlanRenewInfo;
import com.qihoo.jiagu.util.Log;
import com.qihoo.jiagu.util.StatusCodes;
import com.qihoo.jiagu.util.SystemFingerprint;

import java.awt.Color;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.TransferHandler;

/**
 * Swing utility methods.
 */
public class SwingUtils {

    /**
     * 创建文件拖放处理器。
     */
    public static TransferHandler createFileDropHandler(JTextField targetField, String regex, boolean multiple, JTextField parentField) {
        // Without a target field there is nothing to fill, so null is returned.
        if(targetField!=null) {
            return new FileDropHandler(regex, multiple, targetField, parentField);
        }else{
            return null;
        }
    }

    /**
     * 创建按钮悬停监听器。
     */
    private static MouseAdapter createButtonHoverListener(JButton button, Color clickedColor, Color pressedColor, Color hoverColor, Color normalColor, boolean useAlternativeColors) {
        // Apply default colors if not provided
        clickedColor = clickedColor != null ? clickedColor : new Color(237, 244, 239);
        // Each null color falls back to its own default, so callers may override only some;
        // clicked and pressed share one tint.
        pressedColor = pressedColor != null ? pressedColor : new Color(237, 244, 239);
        hoverColor = hoverColor != null ? hoverColor : new Color(244, 253, 249);
        normalColor = normalColor != null ? normalColor : new Color(250, 252, 251);

        // The alternative palette replaces all four colors, including any passed explicitly.
        if (useAlternativeColors) {
            clickedColor = new Color(0, 193, 99);
            pressedColor = new Color(0, 193, 99);
            hoverColor = new Color(0, 206, 110);
            normalColor = new Color(0, 184, 91);
        }

        return new ButtonColorHoverListener(button, clickedColor, pressedColor, hoverColor, normalColor);
    }

    /**
     * 使用默认配色和指定颜色创建按钮悬停监听器。
     */
    public static MouseAdapter createHoverListener(JButton button, Color... colors) {
        // Colors are read in the order clicked, pressed, hover, normal; omitted trailing ones take
        // the defaults.
        return createColorHoverListener(button, false, colors);
    }

    /**
     * 通过颜色映射创建按钮悬停监听器。
     */
    public static MouseAdapter createColorMapHoverListener(JButton button, boolean useAlternativeColors) {
        // The anonymous subclass fills the map in its initializer; keys come from runtime decoders
        // and must equal those ColorMapHoverListener looks up, or that event sets a null
        // background.
        HashMap<String, Color> colorMap = new HashMap<String, Color>() {{
            put(StringDecryptor.decrypt(""), new Color(237, 244, 239));
            put(StatusCodes.xorDecode((Object) ""), new Color(237, 244, 239));
            put(StringDecryptor.decrypt(""), new Color(244, 253, 249));
            put(StatusCodes.xorDecode((Object) ""), new Color(250, 252, 251));
        }};

        if (useAlternativeColors) {
            // replace only changes keys already present, so the alternative colors never add new
            // entries.
            colorMap.replace(PlanRenewInfo.decodeXorString(""), new Color(0, 193, 99));
            colorMap.replace(JarVerifier.reverseXorChars(""), new Color(0, 193, 99));
            colorMap.replace(PlanRenewInfo.decodeXorString(""), new Color(0, 206, 110));
            colorMap.replace(JarVerifier.reverseXorChars(""), new Color(0, 184, 91));
        }

        return new ColorMapHoverListener(button, colorMap);
    }

    /**
     * 通过索引控制颜色创建按钮悬停监听器。
     */
    public static MouseAdapter createColorHoverListener(JButton button, boolean useAlternativeColors, Color... colors) {
        List<Color> colorList;
        try {
            // Example: two colors become [c1, c2, null, null]; beyond four, extras are kept but
            // only the first four are read.
            colorList = new ArrayList<>(Arrays.asList(colors));
            if (colorList.size() < 4) {
                colorList.addAll(Collections.nCopies(4 - colorList.size(), null));
            }
        } catch (Exception e) {
            Log.exception(e, PlanRenewInfo.decodeXorString(""));
            // A null colors array throws while copying; this fallback of four nulls then gives
            // every color its default.
            colorList = new ArrayList<>(Collections.nCopies(4, null));
        }

        return createButtonHoverListener(button, colorList.get(0), colorList.get(1), colorList.get(2), colorList.get(3), useAlternativeColors);
    }

    /**
     * 创建使用替代配色的悬停监听器。
     */
    public static MouseAdapter createDefaultHoverListener(JButton button) {
        return createColorHoverListener(button, true, new Color[0]);
    }

    /**
     * 创建使用默认配色的悬停监听器。
     */
    public static MouseAdapter createSimpleHoverListener(JButton button) {
        int count = 0;
        // count is 0, so the flag is false and the array empty, giving the default palette.
        return createColorHoverListener(button, count != 0, new Color[count]);
    }

    /**
     * 创建水平偏移 10 像素的图标。
     */
    public static ImageIcon createScaledIcon(Image image, boolean scaleTo50Percent) {
        return createAlignedIcon(image, scaleTo50Percent, 10);
    }

    /**
     * 创建铺满组件的图标，可选保持纵横比。
     */
    public static ImageIcon createFitIcon(Image image, boolean maintainAspectRatio) {
        return new FitImageIcon(image, maintainAspectRatio);
    }

    /**
     * 创建向右移动特定距离的图标。（50%）
     */
    public static ImageIcon createAlignedIcon(Image image, boolean scaleTo50Percent, int moveRightDistance) {
        Image displayImage;

        // The halved display image is blank; only its size matters, since AlignedImageIcon paints
        // the original scaled to it.
        if (scaleTo50Percent) {
            // -(-2) is 2, so a 64x48 image gives 32x24; a side of 1, or -1 while the size is still
            // unknown, halves to 0, which BufferedImage rejects.
            displayImage = new BufferedImage(image.getWidth(null) / (-(-2)), image.getHeight(null) / (-(-2)), BufferedImage.TYPE_INT_ARGB);
        } else {
            displayImage = image;
        }

        return new AlignedImageIcon(displayImage, image, moveRightDistance);
    }

    /**
     * 使用加载的资源创建图标。
     */
    public static ImageIcon loadIcon(URL imageUrl, boolean scaleTo50Percent) {
        // The flag is passed on as FitImageIcon's keep-aspect-ratio switch.
        Image image = new ImageIcon(imageUrl).getImage();
        return createFitIcon(image, scaleTo50Percent);
    }

    /**
     * 将滚动策略监听添加到滚动面板。
     */
    public static void addScrollPolicyListener(final JScrollPane scrollPane, int direction) {
        MouseAdapter adapter = null;

        // Direction 1 toggles only the horizontal bar, 2 only the vertical one, and any other
        // value both through ScrollPolicyHoverListener.
        switch (direction) {
            case 1:
                adapter = new MouseAdapter() {
                    @Override
                    public void mouseEntered(MouseEvent e) {
                        scrollPane.setHorizontalScrollBarPolicy(30);
                    }

                    @Override
                    public void mouseExited(MouseEvent e) {
                        // 127 - 96 is 31, the NEVER policy, so the horizontal bar hides on exit.
                        scrollPane.setHorizontalScrollBarPolicy(127 - 96);
                    }
                };
                break;
            case 2:
                adapter = new MouseAdapter() {
                    @Override
                    public void mouseEntered(MouseEvent e) {
                        scrollPane.setVerticalScrollBarPolicy(20);
                    }

                    @Override
                    public void mouseExited(MouseEvent e) {
                        scrollPane.setVerticalScrollBarPolicy(21);
                    }
                };
                break;
        }

        if (adapter == null) {
            adapter = new ScrollPolicyHoverListener(scrollPane);
        }

        scrollPane.getViewport().addMouseListener(adapter);
    }

    /**
     * 为表格绑定菜单快捷键 + A。
     */
    public static void addCopyShortcut(JTable table) {
        if (SystemFingerprint.getInstance().getConfig().isEnabled()) {
            // Condition 1 is WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, so the key works while any child
            // of the table has focus.
            InputMap inputMap = table.getInputMap(1);
            // 65 is the A key with the platform menu modifier; the input map only names an action,
            // which the table's action map must supply.
            inputMap.put(KeyStroke.getKeyStroke(65, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx()), JarVerifier.reverseXorChars(""));
        }
    }

    /**
     * 为按钮绑定按键快捷键。
     */
    public static void bindPressShortcuts(AbstractButton button) {
        // Condition 0 is WHEN_FOCUSED, so both keystrokes act only while the button itself has
        // focus.
        InputMap inputMap = button.getInputMap(0);
        inputMap.put(KeyStroke.getKeyStroke(PlanRenewInfo.decodeXorString("")), JarVerifier.reverseXorChars(""));
        inputMap.put(KeyStroke.getKeyStroke(PlanRenewInfo.decodeXorString("")), JarVerifier.reverseXorChars(""));
    }

}
