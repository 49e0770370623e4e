/*
 * Makes a button that binds press shortcuts when it is built and shows its tooltips with a
 * StyledToolTip.
 */
package com.qihoo.jiagu.ui;

import com.qihoo.jiagu.border.SwingUtils;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JToolTip;

public class IconButton extends JButton {
    private static final long serialVersionUID = 1L;
    private StyledToolTip toolTip;

    public IconButton() {
        SwingUtils.bindPressShortcuts((AbstractButton) this);
    }

    @Override
    public JToolTip createToolTip() {
        // One tooltip is created on first use and reused for every later hover.
        if (this.toolTip == null) {
            this.toolTip = new StyledToolTip();
        }
        return this.toolTip;
    }
}
