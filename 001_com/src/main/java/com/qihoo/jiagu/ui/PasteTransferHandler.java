/*
 * Accepts only string clipboard data for a ClipboardPasswordField and rejects text that is blank,
 * or blank once the decoded pattern is stripped. It replaces the field's whole content with the
 * pasted string and logs any failure while reading.
 */
package com.qihoo.jiagu.ui;

import com.melrovo.core.sign.model.SigningData;
import com.qihoo.jiagu.bean.account.AccountPhoneBoundInfo;
import com.qihoo.jiagu.util.Log;
import com.qihoo.jiagu.util.StringUtils2;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;

import javax.swing.TransferHandler;

class PasteTransferHandler extends TransferHandler {
    @Override
    public boolean importData(TransferHandler.TransferSupport support) {
        if (!canImport(support)) {
            // 3 >> 2 is 0, so this returns false.
            return 3 >> 2 != 0;
        }
        try {
            Transferable trans = support.getTransferable();
            String strings = (String) trans.getTransferData(DataFlavor.stringFlavor);
            if (StringUtils2.isBlank(strings)) {
                return false;
            }
            // The decoded value is used as a regular expression; the text is rejected if nothing
            // but matches of it remains.
            if (StringUtils2.isBlank(strings.replaceAll(AccountPhoneBoundInfo.decodeString(""), ""))) {
                return false;
            }
            // Sets the unmodified string, replacing the entire field content rather than inserting
            // at the caret.
            this.field.setText(strings);
            return true;
        }

        catch (Exception e) {
            Log.exception(e, SigningData.unscramble(""));
        }
        return false;
    }

    @Override
    public boolean canImport(TransferHandler.TransferSupport support) {
        return support.isDataFlavorSupported(DataFlavor.stringFlavor);
    }

    PasteTransferHandler(ClipboardPasswordField clipboardPasswordField) {
        this.field = clipboardPasswordField;
    }

    final ClipboardPasswordField field;
}
