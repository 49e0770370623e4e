/*
 * Handles the reply to a verification-code request. Success shows the server's message and starts
 * a one-second countdown through CountdownTask. A failure shows the error and re-enables the send
 * button so the user can retry.
 */
package com.qihoo.jiagu.ui.developer;

import com.qihoo.jiagu.dialog.MessageBox;
import com.qihoo.jiagu.network.parser.AbstractIBaseParser;
import com.qihoo.jiagu.network.callback.ParserCallback;

import java.util.Timer;

class SendCodeCallback extends ParserCallback<AbstractIBaseParser> {
    final DeveloperRegisterDialog dialog;

    @Override
    public void onParsed(AbstractIBaseParser parser) {
        if (parser.getErrorCode() == 0) {
            MessageBox.showMessage9(dialog, parser.getErrorMsg());
            Timer timer = new Timer();
            // A new Timer is made per successful request. Its first tick runs at once, and
            // CountdownTask cancels the timer when the count ends.
            timer.schedule(new CountdownTask(this, timer), 0, 1000);
        } else {
            MessageBox.showMessage6(dialog, parser.getErrorMsg());
            dialog.sendCodeButton.setEnabled(true);
        }
    }

    @Override
    public void onError(int errorCode, String errorMsg) {
        MessageBox.showMessage6(dialog, errorMsg);
        dialog.sendCodeButton.setEnabled(! (false));
    }

    SendCodeCallback(DeveloperRegisterDialog dialog, AbstractIBaseParser parser) {
        super(parser);
        this.dialog = dialog;
    }
}
