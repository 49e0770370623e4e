/*
 * Handles the server's answer to a registration submit. An error code of 0 confirms the save,
 * stores the submitted info in AppState and, when showDialog provided a closeCode, sets it to 6
 * and disposes the dialog. Any other error code or a request error shows the message and leaves
 * the dialog open.
 */
package com.qihoo.jiagu.ui.developer;

import com.qihoo.jiagu.AppState;
import com.qihoo.jiagu.dialog.MessageBox;
import com.qihoo.jiagu.network.parser.AbstractIBaseParser;
import com.qihoo.jiagu.network.parser.JsonBaseParser;
import com.qihoo.jiagu.network.callback.ParserCallback;

class RegisterCallback extends ParserCallback<AbstractIBaseParser> {
    final DeveloperRegisterDialog dialog;

    @Override
    public void onParsed(AbstractIBaseParser parser) {
        if (parser.getErrorCode() == 0) {
            MessageBox.showMessage11(dialog, "\u7528\u6237\u4fe1\u606f\u4fdd\u5b58\u6210\u529f\u3002");
            AppState.setRegistrationInfo(dialog.registrationInfo);
            // When the dialog was opened without showDialog, it stays open after a successful
            // save.
            if (dialog.closeCode != null) {
                dialog.closeCode.set(6);
                dialog.dispose();
            }
        } else {
            MessageBox.showMessage6(dialog, parser.getErrorMsg());
        }
    }

    @Override
    public void onError(int errorCode, String errorMsg) {
        MessageBox.showMessage6(dialog, errorMsg);
    }

    public RegisterCallback(DeveloperRegisterDialog dialog, JsonBaseParser parser) {
        super(parser);
        this.dialog = dialog;
    }
}
