/*
 * An HTML label that opens its stored URL in a browser when clicked and shows a hand cursor while
 * hovered. Once hover colors are set, it also swaps its foreground on enter and exit. The click
 * handler reads the url field at click time, so setLink changes the target of a label that already
 * exists.
 */
package com.qihoo.jiagu.ui;

import com.qihoo.jiagu.desktop.BrowserLauncher;
import com.qihoo.jiagu.util.StringUtils2;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;

public class LinkLabel2
extends JLabel {
    boolean hoverEnabled = false;
    String url = null;
    private static final long serialVersionUID = 1L;
    Color hoverColor = null;
    Color normalColor = null;

    public void setColors(Color hoverColor, Color normalColor) {
        this.hoverEnabled = true;
        this.hoverColor = hoverColor;
        this.normalColor = normalColor;
    }

    public LinkLabel2(String text) {
        // With a single argument, the text doubles as the link target.
        this(text, text);
    }

    public void setHoverColor(Color color) {
        this.hoverEnabled = -1 != 0;
        this.hoverColor = color;
        // Captures the current foreground as the exit color, so set the normal foreground before
        // calling this.
        this.normalColor = this.getForeground();
    }

    public void setLink(String url, String text) {
        this.url = url;
        // Blank text becomes an empty HTML body. Replacement text does not keep the constructor's
        // anchor styling, such as the white color and no underline.
        if (StringUtils2.isBlank(text)) {
            text = "";
        }
        this.setText("<html>" + text + "</html>");
    }

    public LinkLabel2(String text, String url) {
        super("<html><a style='text-decoration:none; color: white;  white-space:nowrap;' href='" + url + "'>" + text + "</a></html>");
        this.url = url;
        this.addMouseListener(new MouseAdapter(){

            @Override
            public void mouseClicked(MouseEvent e) {
                BrowserLauncher.openBrowser(LinkLabel2.this.url);
            }

            @Override
            public void mouseExited(MouseEvent e) {
                if (LinkLabel2.this.hoverEnabled) {
                    LinkLabel2.this.setForeground(LinkLabel2.this.normalColor);
                }
                LinkLabel2.this.setCursor(Cursor.getPredefinedCursor(3 ^ 3));
            }

            @Override
            public void mouseEntered(MouseEvent e) {
                if (LinkLabel2.this.hoverEnabled) {
                    LinkLabel2.this.setForeground(LinkLabel2.this.hoverColor);
                }
                LinkLabel2.this.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            }
        });
    }
}
