/*
 * A JLabel that puts the given caption into a decrypted format template and sets its alignment in
 * both constructors.
 */
package com.qihoo.jiagu.ui;

import com.common.base.codec.StringDecryptor;

import javax.swing.JLabel;

public class CaptionLabel extends JLabel {

    private static final long serialVersionUID = 1L;

    private void alignCenter() {
        // The value 4 is SwingConstants.RIGHT, so the text sits at the right edge.
        setHorizontalAlignment(4);
    }

    public CaptionLabel(String caption) {
        super();
        setText(String.format(StringDecryptor.decrypt(""), caption));
        alignCenter();
    }

    public CaptionLabel() {
        alignCenter();
    }

}
