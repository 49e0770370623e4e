/*
 * Single-method callback invoked by RefreshSlot.refreshFirst.
 */
package com.qihoo.jiagu.events;

public interface Refreshable {
    void call();
}
