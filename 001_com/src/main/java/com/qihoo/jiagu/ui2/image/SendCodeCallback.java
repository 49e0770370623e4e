/*
 * Handles the server reply to a send-code request from DeveloperRegisterDialog. A reply with error
 * code 0 shows its message and starts a CountdownTask on a new Timer, first at once and then every
 * second. A nonzero code or a transport error shows the error and enables the send button again
 * for a retry.
 */
package com.qihoo.jiagu.ui2.image;

import com.qihoo.jiagu.network.callback.ParserCallback;
import com.qihoo.jiagu.network.parser.AbstractIBaseParser;
import com.qihoo.jiagu.dialog.MessageBox;
import com.qihoo.jiagu.ui.developer.DeveloperRegisterDialog;

import java.util.Timer;

class SendCodeCallback extends ParserCallback<AbstractIBaseParser> {

    /**
     * CountdownTask reads this dialog's sendCodeButton and countdown fields through this
     * reference.
     */
    final DeveloperRegisterDialog panel;

    SendCodeCallback(DeveloperRegisterDialog panel, AbstractIBaseParser parser) {
        super(parser);
        this.panel = panel;
    }

    @Override
    public void onError(int responseCode, String responseMsg) {
        MessageBox.showError(panel, responseMsg);
        panel.sendCodeButton.setEnabled(true);
    }

    @Override
    public void onParsed(AbstractIBaseParser parser) {
        if (parser.getErrorCode() == 0) {
            MessageBox.showInfo(panel, parser.getErrorMsg());
            // 倒计时
            Timer timer = new Timer();
            CountdownTask task = new CountdownTask(this, timer);
            timer.schedule(task, 0, 1000);
        } else {
            MessageBox.showError(panel, parser.getErrorMsg());
            panel.sendCodeButton.setEnabled(true);
        }
    }
}
