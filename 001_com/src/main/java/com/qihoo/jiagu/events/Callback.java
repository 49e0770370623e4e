/*
 * Interface for a single callback that takes and returns nothing.
 */
package com.qihoo.jiagu.events;

public interface Callback {
    public void call();
}
