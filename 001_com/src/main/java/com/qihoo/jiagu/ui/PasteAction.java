/*
 * Key-bound paste: it reads the system clipboard contents and passes them to the field's current
 * transfer handler, so the rules in PasteTransferHandler decide whether the text is accepted.
 */
package com.qihoo.jiagu.ui;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.TransferHandler;

class PasteAction extends AbstractAction {

    PasteAction(ClipboardPasswordField clipboardPasswordField) {
        this.field = clipboardPasswordField;

    }

    @Override
    public void actionPerformed(ActionEvent e) {
        final TransferHandler transferHandler;
        // A field whose handler was removed simply ignores the keystroke.
        if ((transferHandler = this.field.getTransferHandler()) != null) {
            transferHandler.importData(new TransferHandler.TransferSupport(this.field,
                    Toolkit.getDefaultToolkit().
                            getSystemClipboard().getContents(null)));
        }
    }

    final ClipboardPasswordField field;
}
