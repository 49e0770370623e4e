package com.qihoo.jiagu.ui2.help.ios;

import com.b.b.binary.Envelope;
import com.qihoo.jiagu.ui.info2.HtmlPanel;

/**
 * 应用要求说明
 */
public class IosPanel extends HtmlPanel {

    private static final long serialVersionUID = 1L;

    public IosPanel() {
        super(Envelope.decode(""));
    }
}
