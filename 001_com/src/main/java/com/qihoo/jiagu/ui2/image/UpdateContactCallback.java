/*
 * Handles the server reply to a contact update from DeveloperRegisterDialog. Error code 0 shows a
 * success message and then disposes the dialog. A nonzero code or a transport error shows the
 * error and keeps the dialog open so it can be corrected.
 */
package com.qihoo.jiagu.ui2.image;

import com.qihoo.jiagu.network.callback.ParserCallback;
import com.qihoo.jiagu.network.parser.AbstractIBaseParser;
import com.qihoo.jiagu.dialog.MessageBox;
import com.qihoo.jiagu.ui.developer.DeveloperRegisterDialog;

class UpdateContactCallback extends ParserCallback<AbstractIBaseParser> {

    final DeveloperRegisterDialog panel;

    UpdateContactCallback(DeveloperRegisterDialog panel, AbstractIBaseParser parser) {
        super(parser);
        this.panel = panel;
    }

    @Override
    public void onParsed(AbstractIBaseParser parser) {
        if (parser.getErrorCode() == 0) {
            MessageBox.showSuccess(panel, "联系方式已更新。");
            // The success message is shown with the dialog as its parent before the dialog is
            // disposed.
            panel.dispose();
        } else {
            MessageBox.showError(panel, parser.getErrorMsg());
        }
    }

    @Override
    public void onError(int responseCode, String responseMsg) {
        MessageBox.showError(panel, responseMsg);
    }
}
