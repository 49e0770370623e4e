/*
 * Receives the int events broadcast by IntEventBus.
 */
package com.qihoo.jiagu.events;

public interface IntEventListener {
    void onUpdated(int value);
    void onStarted(int value);
    void onPaused(int value);
    void onResumed(int value);
    void onFinished(int value);
}
