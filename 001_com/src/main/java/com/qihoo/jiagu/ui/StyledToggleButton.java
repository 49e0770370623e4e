/*
 * Left-aligned toggle button styled by three inputs. The active flag is applied through applyStyle
 * at construction and by setActive. Selection changes are handled by an item listener, and mouse
 * hover is handled only while unselected. All three set the same background, foreground and
 * border, so the last event decides the look. For example, setActive(true) on an unselected button
 * shows the selected style until the mouse exits, which restores the normal style. Optional
 * padding widens the left inset, and setIconsFromUrl fills every icon state from one image.
 */
package com.qihoo.jiagu.ui;

import com.qihoo.jiagu.ui.border.Borders;
import com.qihoo.jiagu.border.SwingUtils;
import com.qihoo.jiagu.config.GlobalConfig;
import com.qihoo.jiagu.util.Log;
import com.qihoo.jiagu.AppState;

import java.awt.Color;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URL;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;

/**
 * Toggle button with selected, normal and hover styling.
 */
public class StyledToggleButton extends JToggleButton {

	private static final long serialVersionUID = 1L;
	static final Color normalBackground = new Color(240, 247, 243);
    private static final Color selectedBackground = new Color(223, 239, 230);
    static final Color hoverBackground = new Color(233, 250, 240);
    static final Color normalForeground = new Color(93, 163, 121);
    static final Color selectedForeground = new Color(35, 140, 78);

    /**
     * Only seeds the style. The item and mouse listeners never read it.
     */
    private boolean active;
    /**
     * Fixed at construction and read on every getInsets call.
     */
    private final boolean paddingEnabled;

    public StyledToggleButton(String text, ImageIcon icon, boolean active) {
        this(text, icon, active, false);
    }

    public StyledToggleButton(String text) {
        this(text, null, false, false);
    }

    /**
     * Each icon state gets a scaled icon built from one decoded image. If ImageIO cannot decode
     * the data it returns null, and the current icons stay unchanged. A read failure is logged,
     * not rethrown.
     */
    public void setIconsFromUrl(URL url) {
        try {
            BufferedImage img = ImageIO.read(url);
            if (img == null) return;
            boolean debug = AppState.isDebugMode();
            setIcon(SwingUtils.createScaledIcon(img, debug));
            setRolloverIcon(SwingUtils.createScaledIcon(img, debug));
            // pressed and selected share one icon instance
            ImageIcon pressedIcon = SwingUtils.createScaledIcon(img, debug);
            setPressedIcon(pressedIcon);
            setSelectedIcon(pressedIcon);
            setDisabledIcon(SwingUtils.createScaledIcon(img, debug));
        } catch (IOException e) {
            Log.exception(e, "");
        }
    }

    /**
     * Both fields are assigned before initStyle, because applyStyle reads active and layout reads
     * paddingEnabled through getInsets.
     */
    public StyledToggleButton(String text, ImageIcon icon, boolean active, boolean paddingEnabled) {
        this.active = active;
        this.paddingEnabled = paddingEnabled;
        setText(text);
        setIcon(icon);
        initStyle();
    }

    @Override
    public Insets getInsets() {
        // Only the left inset grows. For example, a border with left inset 5 yields 13 while top,
        // bottom and right stay as the border gives them.
        if (paddingEnabled) {
            Insets insets = super.getInsets();
            return new Insets(insets.top, insets.left + 8, insets.bottom, insets.right);
        }
        return super.getInsets();
    }

    /**
     * Restyles immediately without changing the selection state. The next selection change or
     * hover then overrides this style.
     */
    public void setActive(boolean active) {
        this.active = active;
        applyStyle();
    }

    private void initStyle() {
        setFocusPainted(false);
        // With content-area filling off but the component opaque, the plain background colour set
        // by the style methods is painted instead of the look-and-feel's button fill.
        setContentAreaFilled(false);
        setOpaque(true);
        setFont(new Font(GlobalConfig.cachedToken, Font.PLAIN, 14));
        setHorizontalAlignment(SwingConstants.LEFT);
        // Runs before the listeners are attached, so the initial look comes from the active flag
        // alone.
        applyStyle();
        addItemListeners();
        addMouseListeners();

        SwingUtils.bindPressShortcuts(this);
    }

    private void applyStyle() {
        if (active) {
            setBorder(Borders.altLine);
            setBackground(selectedBackground);
            setForeground(selectedForeground);
        } else {
            setBorder(Borders.hairlineSpacer);
            setBackground(normalBackground);
            setForeground(normalForeground);
        }
    }

    private void addItemListeners() {
        addItemListener(e -> {
            // The selected style matches the active branch of applyStyle, and the deselected style
            // matches its inactive branch.
            if (e.getStateChange() == ItemEvent.SELECTED) {
                setBackground(selectedBackground);
                setForeground(selectedForeground);
                setBorder(Borders.altLine);
            } else {
                setBackground(normalBackground);
                setForeground(normalForeground);
                setBorder(Borders.hairlineSpacer);
            }
        });
    }

    private void addMouseListeners() {
        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseEntered(MouseEvent e) {
                // Hover styling is skipped on a selected button, so the selected look stays while
                // the pointer is over it.
                if (!isSelected()) {
                    setBackground(hoverBackground);
                    setForeground(selectedForeground);
                    setBorder(Borders.defaultLine);
                }
            }

            @Override
            public void mouseExited(MouseEvent e) {
                if (!isSelected()) {
                    setBackground(normalBackground);
                    setForeground(normalForeground);
                    setBorder(Borders.hairlineSpacer);
                }
            }
        });
    }
}
