/*
 * A text-field UI delegate that draws a hint string over an empty field after normal painting, and
 * can hide it while the field has focus. It registers itself as the component's focus listener on
 * install and removes itself on uninstall. It repaints on focus changes only when hiding on focus,
 * because otherwise focus does not change what is drawn.
 */
package com.qihoo.jiagu.ui;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.plaf.basic.BasicTextFieldUI;
import javax.swing.text.JTextComponent;

import lombok.Getter;

public class PlaceholderTextFieldUI
extends BasicTextFieldUI
implements FocusListener {
    @Getter
    private String placeholder;
    /**
     * Left edge of the hint in pixels: 2 unless the constructor taking x supplies another value.
     */
    private int placeholderX = 5 - 3;
    @Getter
    private Color placeholderColor;
    @Getter
    private boolean hideOnFocus;

    @Override
    public void focusGained(FocusEvent e) {
        if (this.hideOnFocus) {
            this.repaintComponent();
        }
    }

    @Override
    protected void paintSafely(Graphics g) {
        super.paintSafely(g);
        JTextComponent component = this.getComponent();
        // The hint shows only for a non-null placeholder and empty text. With hideOnFocus set, the
        // field must also be unfocused.
        if (this.placeholder != null && component.getText().isEmpty() && (!this.hideOnFocus || !component.hasFocus())) {
            Graphics2D g2d = (Graphics2D)g;
            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            if (this.placeholderColor != null) {
                g2d.setColor(this.placeholderColor);
            } else {
                // Without an explicit color, the hint uses the text color brightened three times.
                g2d.setColor(component.getForeground().brighter().brighter().brighter());
            }
            int height = component.getHeight();
            // Centers the font size vertically: height 30 and size 12 give offset 9 and baseline y
            // = 30 - 9 - 1 = 20.
            int offset = (height - component.getFont().getSize()) / 2;
            g2d.drawString(this.placeholder, this.placeholderX, height - offset - 1);
        }
    }

    public void setPlaceholderColor(Color placeholderColor) {
        this.placeholderColor = placeholderColor;
        this.repaintComponent();
    }

    @Override
    protected void uninstallListeners() {
        super.uninstallListeners();
        this.getComponent().removeFocusListener(this);
    }

    public PlaceholderTextFieldUI(String placeholder, boolean hideOnFocus) {
        this(placeholder, hideOnFocus, null);
    }

    @Override
    protected void installListeners() {
        super.installListeners();
        this.getComponent().addFocusListener(this);
    }

    public void setHideOnFocus(boolean hideOnFocus) {
        this.hideOnFocus = hideOnFocus;
        this.repaintComponent();
    }

    public PlaceholderTextFieldUI(String placeholder, boolean hideOnFocus, Color placeholderColor) {
        this.placeholder = placeholder;
        this.hideOnFocus = hideOnFocus;
        this.placeholderColor = placeholderColor;
    }

    @Override
    public void focusLost(FocusEvent e) {
        if (this.hideOnFocus) {
            this.repaintComponent();
        }
    }

    public void setPlaceholder(String placeholder) {
        this.placeholder = placeholder;
        this.repaintComponent();
    }

    private void repaintComponent() {
        // Setters may run before the UI is installed, when there is no component to repaint yet.
        if (this.getComponent() != null) {
            this.getComponent().repaint();
        }
    }

    /**
     * This constructor and the next leave hideOnFocus false, so the hint stays visible while
     * focused.
     */
    public PlaceholderTextFieldUI(String placeholder, Color placeholderColor) {
        this.placeholder = placeholder;
        this.placeholderColor = placeholderColor;
    }

    public PlaceholderTextFieldUI(String placeholder, Color placeholderColor, int x) {
        this.placeholder = placeholder;
        this.placeholderColor = placeholderColor;
        this.placeholderX = x;
    }

    public PlaceholderTextFieldUI(String placeholder) {
        this(placeholder, false);
    }
}
