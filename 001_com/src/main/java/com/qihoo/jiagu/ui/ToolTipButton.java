/*
 * Borderless, unfilled button showing a 16px SVG icon. The normal icon takes a theme colour, while
 * the rollover icon is built without one. The tooltip is a MultiLineToolTip that is created lazily
 * and reused.
 */
package com.qihoo.jiagu.ui;

import com.qihoo.jiagu.border.SwingUtils;
import com.qihoo.jiagu.bean.upload.http.LiveCloudHttpParam;
import com.qihoo.jiagu.config.Theme;
import com.qihoo.jiagu.util.StatusCodes;
import com.qihoo.jiagu.util.SvgIcons;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JToolTip;

public class ToolTipButton  extends JButton {

	private static final long serialVersionUID = -4212536258012660909L;
	private String toolTipText;
     /**
      * Keeps a copy of the text so createToolTip can hand it to the custom tooltip.
      */
     @Override
     public void setToolTipText(String text) {
        this.toolTipText = text;
        super.setToolTipText(text);
    }

    private MultiLineToolTip toolTip;

    public ToolTipButton() {
        setIcon(SvgIcons.createSvgIcon(LiveCloudHttpParam.decode(""), 16, Theme.colorFor(StatusCodes.xorDecode((Object) ""))));
        setRolloverIcon(SvgIcons.createSvgIcon(LiveCloudHttpParam.decode(""), 16));
        setFocusPainted(false);
        setContentAreaFilled(false);
        setBorder(BorderFactory.createEmptyBorder());

        SwingUtils.bindPressShortcuts((AbstractButton) this);
    }

    @Override
    public JToolTip createToolTip() {
        // Built on the first request and returned on every later one, filled with the text
        // recorded by setToolTipText at that moment.
        if (toolTip == null) {
            toolTip = new MultiLineToolTip();
            toolTip.updateText(toolTipText);
        }
        return toolTip;
    }
}
