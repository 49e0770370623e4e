/*
 * Sets a button's background on mouse enter, press, click and exit from a color map whose keys are
 * decoded from strings at each event.
 */
package com.qihoo.jiagu.border;

import com.qihoo.jiagu.ui.info2.FillFlowLayout;
import com.qihoo.jiagu.upload.task.AbstractTaskHandler;

import java.awt.Color;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashMap;

import javax.swing.JButton;

class ColorMapHoverListener extends MouseAdapter {
    final JButton button;
    /**
     * Built by SwingUtils.createColorMapHoverListener; a key missing from the map makes get return
     * null, which is passed straight to setBackground.
     */
    final HashMap colorMap;

    ColorMapHoverListener(JButton button, HashMap colorMap) {
        this.button = button;
        this.colorMap = colorMap;
    }

    /**
     * Click and enter decode their key through FillFlowLayout, while exit and press use
     * AbstractTaskHandler.
     */
    @Override
    public void mouseClicked(MouseEvent e) {

        this.button.setBackground((Color) this.colorMap.get(FillFlowLayout.unscramble("")));

    }

    @Override
    public void mouseEntered(MouseEvent e) {

        this.button.setBackground((Color) this.colorMap.get(FillFlowLayout.unscramble("")));

    }

    @Override
    public void mouseExited(MouseEvent e) {

        this.button.setBackground((Color) this.colorMap.get(AbstractTaskHandler.decodeText("")));

    }

    @Override
    public void mousePressed(MouseEvent e) {

        this.button.setBackground((Color) this.colorMap.get(AbstractTaskHandler.decodeText("")));

    }
}
