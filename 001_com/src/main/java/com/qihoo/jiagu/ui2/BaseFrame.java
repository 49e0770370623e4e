package com.qihoo.jiagu.ui2;

import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * Base of the main window: its content pane, maximizing and the close request handed to {@link #call()}.
 */
public abstract class BaseFrame extends JFrame {
    static boolean dragging;

    static final Point dragOffset = new Point();

    private boolean maximized;

    protected BaseFrame() {
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                call();
            }
        });
    }

    public abstract void call();

    protected JPanel buildContentPane() {
        JPanel panel = new JPanel();
        setContentPane(panel);
        return panel;
    }

    public void maximize() {
        setBounds(GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds());
        maximized = true;
    }

    public boolean isMaximized() {
        return maximized;
    }

    public void setMaximized(boolean maximized) {
        this.maximized = maximized;
    }
}
