/*
 * Swing toggle button whose icons and text color follow hover and selection state. The two shorter
 * constructors end in the three-argument one, which sets the text, fills the icon slots for the
 * given variant through loadIcons, and then runs setupAppearance to style the button and attach
 * its listeners. Icons live in one static map shared by every instance: loadIcons puts freshly
 * built SVG icons into existing entries and reads them back into the default, rollover, pressed
 * and selected slots. Text color is driven by an item listener on selection change and by
 * HoverMouseListener, which acts only while the button is unselected.
 */
package com.qihoo.jiagu.ui;

import com.alveto.core.cert.StringDecoder;
import com.common.base.codec.StringDecryptor;
import com.qihoo.jiagu.bean.account.PlanRenewInfo;
import com.qihoo.jiagu.ui.border.Borders;
import com.qihoo.jiagu.border.SwingUtils;
import com.qihoo.jiagu.config.GlobalConfig;
import com.qihoo.jiagu.util.Log;
import com.qihoo.jiagu.util.SvgIcons;
import com.alveto.core.cert.TextDecoder;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ItemEvent;
import java.util.HashMap;

import javax.swing.ImageIcon;
import javax.swing.JToggleButton;

// 继承自 JToggleButton。
public class IconToggleButton extends JToggleButton {

  	// 常量
    static final Color normalColor = new Color(198, 198, 198, 255);
    /**
     * Package-private, like normalColor, so HoverMouseListener can read it; opaque white shown
     * while the pointer is over an unselected button.
     */
    static final Color hoverColor = new Color(255, 255, 255, 255);
    /**
     * Private, because only the item listener and the dark-theme starting color use it.
     */
    private static final Color selectedColor = new Color(27, 237, 160, 255);

    private static final long serialVersionUID = 1L;
    /**
     * Kept so refreshIcons can rerun loadIcons with the same set; any value outside 1 to 9 matches
     * no case, so no icon is set.
     */
    private final int variant; // 标定，以便在运行时，加载

    /**
     * Read only in setupAppearance, to choose the starting text color.
     */
    private final boolean darkTheme;

    /**
     * Static, so all buttons share one map, and a loadIcons call from any instance swaps the icon
     * objects other buttons will fetch next. Icons already set on a button stay until that button
     * reloads.
     */
    private static HashMap<String, ImageIcon> iconMap = new HashMap<String, ImageIcon>() {
        {
            // Entries start as null so that the replace calls in loadIcons have a key to update,
            // since replace leaves the map unchanged for a key that was never put; a repeated key
            // keeps a single entry.
            put(StringDecoder.decode(""), null);
            put(TextDecoder.decodeString(""), null);

            put(StringDecoder.decode(""), null);
            put(TextDecoder.decodeString(""), null);

            put(StringDecoder.decode(""), null);
            put(TextDecoder.decodeString(""), null);

            put(StringDecoder.decode(""), null);
            put(TextDecoder.decodeString(""), null);

            put(StringDecoder.decode(""), null);
            put(TextDecoder.decodeString(""), null);

            put(StringDecoder.decode(""), null);
            put(TextDecoder.decodeString(""), null);

            put(StringDecoder.decode(""), null);
            put(TextDecoder.decodeString(""), null);

            put(StringDecoder.decode(""), null);
            put(TextDecoder.decodeString(""), null);

            put(StringDecoder.decode(""), null);
            put(TextDecoder.decodeString(""), null);

            put(StringDecoder.decode(""), null);
            put(TextDecoder.decodeString(""), null);

            put(StringDecoder.decode(""), null);
            put(TextDecoder.decodeString(""), null);

            put(StringDecoder.decode(""), null);
            put(TextDecoder.decodeString(""), null);

            put(StringDecoder.decode(""), null);
            put(TextDecoder.decodeString(""), null);

            put(StringDecoder.decode(""), null);
        }
    };

  	// 构造函数 - 传入按钮名称，不用图标
    public IconToggleButton(String text, boolean darkTheme) {
        // Variant 0 matches no case in loadIcons, so this button gets text and colors but no
        // icons.
        this(text, 0, darkTheme);
    }

    // 仿照传入两个参数的构造函数
    public IconToggleButton(boolean darkTheme) {
        // Empty text with variant 0: a button with neither label nor icon, still styled and
        // listening like the others.
        this("", darkTheme);
    }

    /**
     * Fields are assigned first because setupAppearance reads darkTheme and refreshIcons reads
     * variant.
     */
    public IconToggleButton(String text, int variant, boolean darkTheme) {
        super();
        this.darkTheme = darkTheme;
        this.variant = variant;

        // 调整组件属性
        setText(text);

        // Icon
        loadIcons(variant);
        // Runs once per construction; refreshIcons calls only loadIcons, so reloading icons never
        // adds a second set of listeners.
        setupAppearance();
    }

    /**
     * For variant v, replaces three map entries with new SVG icons, then reads entries back into
     * the icon slots, setting a slot only when its entry is non-null. Odd variants 1, 3, 5, 7 and
     * 9 take keys from StringDecryptor and SVG sources from PlanRenewInfo; even variants 2 to 8
     * swap those two roles.
     */
    private void loadIcons(int v) {
      // 首先预加载，然后再设置
        switch (v) {
            case 1:
            // Each icon is built at 120 by 50; if the key was not put in the initializer, replace
            // does nothing and the later get returns null, so that slot is skipped.
            iconMap.replace(StringDecryptor.decrypt(""), SvgIcons.createSizedSvgIcon(PlanRenewInfo.decodeXorString(""), 120, 50));
            iconMap.replace(StringDecryptor.decrypt(""), SvgIcons.createSizedSvgIcon(PlanRenewInfo.decodeXorString(""), 120, 50));
            iconMap.replace(StringDecryptor.decrypt(""), SvgIcons.createSizedSvgIcon(PlanRenewInfo.decodeXorString(""), 120, 50));

            // The replace calls above sit outside this try, so an exception there leaves the
            // constructor, while one during the lookups or setters is only logged.
            try {
                // Default icon, shown when the button is neither hovered nor selected.
                ImageIcon l = iconMap.get(StringDecryptor.decrypt(""));
                if (l != null) {
                    this.setIcon(l);
                }
                // Rollover icon, shown while the pointer is over the button.
                l = iconMap.get(PlanRenewInfo.decodeXorString(""));
                if (l != null) {
                    this.setRolloverIcon(l);
                }
                l = iconMap.get(StringDecryptor.decrypt(""));
                // One icon serves both pressed and selected, so a selected button looks the same
                // as one held down.
                if (l != null) {
                    this.setPressedIcon(l);
                    this.setSelectedIcon(l);
                }
            } catch (Exception e) {
                // Logged and swallowed: construction goes on with whatever slots were set before
                // the failure.
                Log.exception(e, "");
            }
            // Without break, control would fall into the next case and overwrite these icons.
            break;
            case 2:
            // Mirror of variant 1 with the roles swapped: PlanRenewInfo yields the map key and
            // StringDecryptor the SVG source.
            iconMap.replace(PlanRenewInfo.decodeXorString(""), SvgIcons.createSizedSvgIcon(StringDecryptor.decrypt(""), 120, 50));
            iconMap.replace(PlanRenewInfo.decodeXorString(""), SvgIcons.createSizedSvgIcon(StringDecryptor.decrypt(""), 120, 50));
            iconMap.replace(PlanRenewInfo.decodeXorString(""), SvgIcons.createSizedSvgIcon(StringDecryptor.decrypt(""), 120, 50));

            try {
                ImageIcon l = iconMap.get(PlanRenewInfo.decodeXorString(""));
                if (l != null) {
                    this.setIcon(l);
                }
                l = iconMap.get(StringDecryptor.decrypt(""));
                if (l != null) {
                    this.setRolloverIcon(l);
                }
                l = iconMap.get(PlanRenewInfo.decodeXorString(""));
                if (l != null) {
                    this.setPressedIcon(l);
                    this.setSelectedIcon(l);
                }
            } catch (Exception e) {
                Log.exception(e, "");
            }
            break;
            case 3:
            // Unlike every other entry, this first icon comes from createSvgIcon without the 120
            // by 50 size.
            iconMap.replace(StringDecryptor.decrypt(""), SvgIcons.createSvgIcon(PlanRenewInfo.decodeXorString("")));
            iconMap.replace(StringDecryptor.decrypt(""), SvgIcons.createSizedSvgIcon(PlanRenewInfo.decodeXorString(""), 120, 50));
            iconMap.replace(StringDecryptor.decrypt(""), SvgIcons.createSizedSvgIcon(PlanRenewInfo.decodeXorString(""), 120, 50));

            try {
                ImageIcon l = iconMap.get(StringDecryptor.decrypt(""));
                if (l != null) {
                    this.setIcon(l);
                }
                l = iconMap.get(PlanRenewInfo.decodeXorString(""));
                if (l != null) {
                    this.setRolloverIcon(l);
                }
                l = iconMap.get(StringDecryptor.decrypt(""));
                if (l != null) {
                    this.setPressedIcon(l);
                    this.setSelectedIcon(l);
                }
            } catch (Exception e) {
                Log.exception(e, "");
            }
            break;
            // Variants 4 to 9 repeat the steps of 1 or 2 by parity, differing only in the keys and
            // sources decoded.
            case 4:
            iconMap.replace(PlanRenewInfo.decodeXorString(""), SvgIcons.createSizedSvgIcon(StringDecryptor.decrypt(""), 120, 50));
            iconMap.replace(PlanRenewInfo.decodeXorString(""), SvgIcons.createSizedSvgIcon(StringDecryptor.decrypt(""), 120, 50));
            iconMap.replace(PlanRenewInfo.decodeXorString(""), SvgIcons.createSizedSvgIcon(StringDecryptor.decrypt(""), 120, 50));

            try {
                ImageIcon l = iconMap.get(PlanRenewInfo.decodeXorString(""));
                if (l != null) {
                    this.setIcon(l);
                }
                l = iconMap.get(StringDecryptor.decrypt(""));
                if (l != null) {
                    this.setRolloverIcon(l);
                }
                l = iconMap.get(PlanRenewInfo.decodeXorString(""));
                if (l != null) {
                    this.setPressedIcon(l);
                    this.setSelectedIcon(l);
                }
            } catch (Exception e) {
                Log.exception(e, "");
            }
            break;
            case 5:
            iconMap.replace(StringDecryptor.decrypt(""), SvgIcons.createSizedSvgIcon(PlanRenewInfo.decodeXorString(""), 120, 50));
            iconMap.replace(StringDecryptor.decrypt(""), SvgIcons.createSizedSvgIcon(PlanRenewInfo.decodeXorString(""), 120, 50));
            iconMap.replace(StringDecryptor.decrypt(""), SvgIcons.createSizedSvgIcon(PlanRenewInfo.decodeXorString(""), 120, 50));

            try {
                ImageIcon l = iconMap.get(StringDecryptor.decrypt(""));
                if (l != null) {
                    this.setIcon(l);
                }
                l = iconMap.get(PlanRenewInfo.decodeXorString(""));
                if (l != null) {
                    this.setRolloverIcon(l);
                }
                l = iconMap.get(StringDecryptor.decrypt(""));
                if (l != null) {
                    this.setPressedIcon(l);
                    this.setSelectedIcon(l);
                }
            } catch (Exception e) {
                Log.exception(e, "");
            }
            break;
            case 6:
            iconMap.replace(PlanRenewInfo.decodeXorString(""), SvgIcons.createSizedSvgIcon(StringDecryptor.decrypt(""), 120, 50));
            iconMap.replace(PlanRenewInfo.decodeXorString(""), SvgIcons.createSizedSvgIcon(StringDecryptor.decrypt(""), 120, 50));
            iconMap.replace(PlanRenewInfo.decodeXorString(""), SvgIcons.createSizedSvgIcon(StringDecryptor.decrypt(""), 120, 50));

            try {
                ImageIcon l = iconMap.get(PlanRenewInfo.decodeXorString(""));
                if (l != null) {
                    this.setIcon(l);
                }
                l = iconMap.get(StringDecryptor.decrypt(""));
                if (l != null) {
                    this.setRolloverIcon(l);
                }
                l = iconMap.get(PlanRenewInfo.decodeXorString(""));
                if (l != null) {
                    this.setPressedIcon(l);
                    this.setSelectedIcon(l);
                }
            } catch (Exception e) {
                Log.exception(e, "");
            }
            break;
            case 7:
            iconMap.replace(StringDecryptor.decrypt(""), SvgIcons.createSizedSvgIcon(PlanRenewInfo.decodeXorString(""), 120, 50));
            iconMap.replace(StringDecryptor.decrypt(""), SvgIcons.createSizedSvgIcon(PlanRenewInfo.decodeXorString(""), 120, 50));
            iconMap.replace(StringDecryptor.decrypt(""), SvgIcons.createSizedSvgIcon(PlanRenewInfo.decodeXorString(""), 120, 50));

            try {
                ImageIcon l = iconMap.get(StringDecryptor.decrypt(""));
                if (l != null) {
                    this.setIcon(l);
                }
                l = iconMap.get(PlanRenewInfo.decodeXorString(""));
                if (l != null) {
                    this.setRolloverIcon(l);
                }
                l = iconMap.get(StringDecryptor.decrypt(""));
                if (l != null) {
                    this.setPressedIcon(l);
                    this.setSelectedIcon(l);
                }
            } catch (Exception e) {
                Log.exception(e, "");
            }
            break;
            case 8:
            iconMap.replace(PlanRenewInfo.decodeXorString(""), SvgIcons.createSizedSvgIcon(StringDecryptor.decrypt(""), 120, 50));
            iconMap.replace(PlanRenewInfo.decodeXorString(""), SvgIcons.createSizedSvgIcon(StringDecryptor.decrypt(""), 120, 50));
            iconMap.replace(PlanRenewInfo.decodeXorString(""), SvgIcons.createSizedSvgIcon(StringDecryptor.decrypt(""), 120, 50));

            try {
                ImageIcon l = iconMap.get(PlanRenewInfo.decodeXorString(""));
                if (l != null) {
                    this.setIcon(l);
                }
                l = iconMap.get(StringDecryptor.decrypt(""));
                if (l != null) {
                    this.setRolloverIcon(l);
                }
                l = iconMap.get(PlanRenewInfo.decodeXorString(""));
                if (l != null) {
                    this.setPressedIcon(l);
                    this.setSelectedIcon(l);
                }
            } catch (Exception e) {
                Log.exception(e, "");
            }
            break;
            case 9:
            iconMap.replace(StringDecryptor.decrypt(""), SvgIcons.createSizedSvgIcon(PlanRenewInfo.decodeXorString(""), 120, 50));
            iconMap.replace(StringDecryptor.decrypt(""), SvgIcons.createSizedSvgIcon(PlanRenewInfo.decodeXorString(""), 120, 50));
            iconMap.replace(StringDecryptor.decrypt(""), SvgIcons.createSizedSvgIcon(PlanRenewInfo.decodeXorString(""), 120, 50));

            try {
                ImageIcon l = iconMap.get(StringDecryptor.decrypt(""));
                if (l != null) {
                    this.setIcon(l);
                }
                l = iconMap.get(PlanRenewInfo.decodeXorString(""));
                if (l != null) {
                    this.setRolloverIcon(l);
                }
                l = iconMap.get(StringDecryptor.decrypt(""));
                if (l != null) {
                    this.setPressedIcon(l);
                    this.setSelectedIcon(l);
                }
            } catch (Exception e) {
                Log.exception(e, "");
            }
            // No default case follows, so an unknown variant leaves every icon slot at its
            // JToggleButton default.
            break;
        }
    }

    
    // 手动调用刷新图标
    public void refreshIcons() {
        // Rebuilds this button's icons from its stored variant; the shared entries are replaced
        // again, so other buttons pick up the new objects only when they next load.
        loadIcons(this.variant);
    }

  	// 样式初始化
    private void setupAppearance() {
        // No focus outline is drawn around the text.
        setFocusPainted(false);
        // 透明
        setContentAreaFilled(false);
        // With the content area unfilled too, the parent's background shows through and only icon
        // and text are painted.
        setOpaque(false);
        // The family is read from GlobalConfig.cachedToken once here; a later change to that field
        // does not reach existing buttons.
        setFont(new Font(GlobalConfig.cachedToken, Font.BOLD, 13));
        // A negative gap moves the text back over the icon: with a 120-pixel icon, a gap of -70
        // starts the text 50 pixels into the image, so the label sits on the picture rather than
        // beside it.
        setIconTextGap(-70);
        setBorder(Borders.hairlineSpacer);
    
        // 选择颜色
        if (darkTheme) {
            // A dark-theme button starts in selectedColor even when unselected; the first hover,
            // exit or deselect moves it to hoverColor or normalColor.
            setForeground(selectedColor);
        } else {
            setForeground(normalColor);
        }
        // 监听
        addSelectionListener();  // 选中
        // Both listeners write the foreground; on a selection change the item listener's color
        // stays until the pointer next enters or leaves.
        addHoverListener();  // 悬停
        SwingUtils.bindPressShortcuts(this);
    }

    // 悬停改变颜色
    private void addHoverListener() {
        // The listener holds this button so it can check selection before changing color.
        super.addMouseListener(new HoverMouseListener(this));
    }

    private void addSelectionListener() {
        // Item events fire on each selection change, whether by mouse, keyboard or setSelected, so
        // the color always follows the state.
        super.addItemListener(e -> {
            if (e.getStateChange() == ItemEvent.SELECTED) {
                this.setForeground(selectedColor);
            } else {
                // Deselecting sets normalColor even while the pointer is still over the button, so
                // hoverColor returns only after the pointer leaves and enters again.
                this.setForeground(normalColor);
            }
        });
    }
}
