package com.qihoo.jiagu.ui2;

import java.util.Timer;

/**
 * Owns the timer of the main window's periodic jobs, so that closing the window stops them.
 */
class BackgroundWorker {
    private static final BackgroundWorker INSTANCE = new BackgroundWorker();

    private Timer timer;

    static BackgroundWorker getInstance() {
        return INSTANCE;
    }

    synchronized Timer getTimer() {
        if (timer == null) {
            timer = new Timer(true);
        }
        return timer;
    }

    synchronized void stop() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
