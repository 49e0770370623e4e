/*
 * Counts down once per run on DeveloperRegisterDialog's send-code button, sharing that dialog's
 * countdown field.
 */
package com.qihoo.jiagu.ui2.image;

import com.qihoo.jiagu.ui.RoundButton;

import java.util.Timer;
import java.util.TimerTask;

class CountdownTask extends TimerTask {

    final SendCodeCallback callback;
    final Timer timer;

    CountdownTask(SendCodeCallback callback, Timer timer) {
        this.callback = callback;
        this.timer = timer;
    }

    @Override
    public void run() {
        RoundButton sendCodeButton = callback.panel.sendCodeButton;
        // The value shown is read before the decrement. Starting at 3, the runs show 3, then 2,
        // then 1. The count then reaches 0 in that same run, so 1 is at once replaced by an empty
        // label, the timer is cancelled and the button is enabled again.
        final int countdown = callback.panel.countdown;
        callback.panel.countdown--;
        sendCodeButton.setText(countdown + "");
        if (callback.panel.countdown < 1) {
            timer.cancel();
            callback.panel.sendCodeButton.setText("");
            callback.panel.sendCodeButton.setEnabled(true);
        }
    }
}
