/*
 * Counts down the seconds left before another verification code can be requested, showing each
 * value on the dialog's send-code button and re-enabling it when the count runs out.
 */
package com.qihoo.jiagu.ui.developer;

import com.qihoo.jiagu.ui.RoundButton;

import java.util.Timer;
import java.util.TimerTask;

import javax.swing.SwingUtilities;

class CountdownTask extends TimerTask {
    final Timer timer;
    final SendCodeCallback callback;

    /**
     * Worked example: with countdown at 120, the ticks show 120 down to 2. On the 120th tick tmp
     * is 1 and countdown becomes 0, so the timer is cancelled and the button is cleared and
     * enabled in the same step.
     */
    @Override
    public void run() {
        // the button and the countdown belong to the event thread
        SwingUtilities.invokeLater(() -> {
            RoundButton button = callback.dialog.sendCodeButton;
            int tmp = callback.dialog.countdown;
            callback.dialog.countdown -= 1;
            button.setText(String.valueOf(tmp));
            if (callback.dialog.countdown < 1) {
                timer.cancel();
                callback.dialog.sendCodeButton.setText("");
                callback.dialog.sendCodeButton.setEnabled(true);
            }
        });
    }

    CountdownTask(SendCodeCallback callback, Timer timer) {
        super();
        this.callback = callback;
        this.timer = timer;
    }
}
