/*
 * Holds registered Callback objects and runs them all on demand, in the order they were added. All
 * access is synchronized on the group, so adding, removing and invoking do not interleave.
 */
package com.qihoo.jiagu.events;

import java.util.ArrayList;

public class CallbackGroup {

    private ArrayList<Callback> callbacks = new ArrayList<Callback>();

    public static CallbackGroup getInstance() {
        return CallbackGroupHolder.INSTANCE.get();
    }

    public synchronized void addCallback(Callback callback) {
        callbacks.add(callback);
    }

    public synchronized void removeCallback(Callback callback) {
        callbacks.remove(callback);
    }

    /**
     * Nulls are skipped. A callback that adds to or removes from this group during the loop would
     * change the list mid-iteration and raise ConcurrentModificationException.
     */
    public synchronized void invokeAll() {
        for(Callback callback : callbacks) {
            if (callback != null) {
                callback.call();
            }
        }
    }

    CallbackGroup() {
    }
}
