/*
 * Eagerly created singleton that fans five kinds of integer events out to registered
 * IntEventListener objects. Callers register with addListener, and later fire calls pass one int
 * to the matching method of every non-null listener, in registration order. Each method is
 * synchronized on the bus, so a firing finishes before the listener list can change from another
 * thread. A listener that registers or unregisters from inside its own callback would modify the
 * list mid-iteration and raise ConcurrentModificationException.
 */
package com.qihoo.jiagu.events;

import java.util.ArrayList;

public class IntEventBus {

    private ArrayList<IntEventListener> listeners  =
            new ArrayList<IntEventListener>();

    /**
     * Created when the class loads, so getInstance never returns null.
     */
    private static IntEventBus instance = new IntEventBus();

    public static IntEventBus getInstance() {
        return instance;
    }

    private IntEventBus() {
    }

    public synchronized void addListener(IntEventListener listener) {
        listeners.add(listener);
    }

    public synchronized void removeListener(IntEventListener listener) {
        listeners.remove(listener);
    }

    /**
     * The same value reaches every listener; the other fire methods differ only in the callback
     * they invoke.
     */
    public synchronized void fireUpdated(int value) {
        for(IntEventListener listener : listeners) {
            if (listener != null) {
                listener.onUpdated(value);
            }
        }
    }

    public synchronized void fireStarted(int value) {
        for(IntEventListener listener : listeners) {
            if (listener != null) {
                listener.onStarted(value);
            }
        }
    }

    public synchronized void firePaused(int value) {
        for(IntEventListener listener : listeners) {
            if (listener != null) {
                listener.onPaused(value);
            }
        }
    }

    public synchronized void fireResumed(int value) {
        for(IntEventListener listener : listeners) {
            if (listener != null) {
                listener.onResumed(value);
            }
        }
    }

    public synchronized void fireFinished(int value) {
        for(IntEventListener listener : listeners) {
            if (listener != null) {
                listener.onFinished(value);
            }
        }
    }
}
