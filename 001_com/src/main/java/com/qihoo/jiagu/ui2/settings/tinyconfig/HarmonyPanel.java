package com.qihoo.jiagu.ui2.settings.tinyconfig;

import com.b.b.binary.Envelope;
import com.qihoo.jiagu.ui.info2.HtmlPanel;

/**
 * 小程序加固帮助
 */
public class HarmonyPanel extends HtmlPanel {

    private static final long serialVersionUID = 1L;

    public HarmonyPanel() {
        super(Envelope.decode(""));
    }
}
