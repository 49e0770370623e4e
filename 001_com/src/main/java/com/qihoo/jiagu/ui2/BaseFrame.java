package com.qihoo.jiagu.ui2;

import java.awt.GraphicsEnvironment;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * Base of the main window: its content pane, maximizing and the close request handed to {@link #call()},
 * which alone closes the window.
 */
public abstract class BaseFrame extends JFrame {
    private boolean maximized;

    @Override
    protected void processWindowEvent(WindowEvent e) {
        if (e.getID() == WindowEvent.WINDOW_CLOSING) {
            call();
            return;
        }
        super.processWindowEvent(e);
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
