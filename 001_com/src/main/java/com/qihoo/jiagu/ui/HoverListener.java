/*
 * A mouse listener that sets StyledCheckBox's hovered flag on enter and clears it on exit. It
 * repaints on those events and on press and release, so the fill and border colours follow the
 * pointer.
 */
package com.qihoo.jiagu.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class HoverListener extends MouseAdapter {

	final StyledCheckBox checkBox;

	HoverListener(StyledCheckBox checkBox) {
		this.checkBox = checkBox;
	}

	@Override public void mouseEntered(MouseEvent e) {
		checkBox.hovered = true;
		checkBox.repaint();
	}

	@Override public void mouseExited(MouseEvent e) {
		checkBox.hovered = false;
		checkBox.repaint();
	}

	@Override public void mousePressed(MouseEvent e) {
		checkBox.repaint();
	}

	@Override public void mouseReleased(MouseEvent e) {
		checkBox.repaint();
	}

}
