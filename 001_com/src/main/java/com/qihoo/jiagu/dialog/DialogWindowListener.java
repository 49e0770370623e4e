/*
 * Cleans up after a message dialog. Closing the window records RESULT_CLOSED on the owning
 * MessageBoxDialog. After the window has closed, it empties the dialog's content pane, disposes
 * the owner's helper frame and clears the owner's reference to it.
 */
package com.qihoo.jiagu.dialog;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class DialogWindowListener extends WindowAdapter {
    final MessageDialog dialog;
    final MessageBoxDialog owner;
    DialogWindowListener(MessageBoxDialog owner, MessageDialog dialog) {
        super();

        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void windowClosing(WindowEvent e) {
        owner.setResult(MessageBoxDialog.RESULT_CLOSED);
    }

    @Override
    public void windowClosed(WindowEvent e) {
        // delete all components from the content pane
        dialog.getContentPane().removeAll();

        // release internal frame resources
        owner.frame.dispose();
        owner.frame = null;
    }
}
