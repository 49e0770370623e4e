package com.qihoo.jiagu.ui.harmony2;

import com.b.b.binary.Envelope;
import com.qihoo.jiagu.ui.info2.HtmlPanel;

/**
 * 鸿蒙加固帮助
 */
public class HarmonyHelpDialog extends HtmlPanel {

    private static final long serialVersionUID = 1L;

    public HarmonyHelpDialog() {
        super(Envelope.decode(""));
    }
}
