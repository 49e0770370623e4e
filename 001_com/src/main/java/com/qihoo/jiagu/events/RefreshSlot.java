/*
 * Singleton registry of Refreshable objects, of which refreshFirst calls one, chosen by list
 * index. Registration and refresh are synchronized on the slot.
 */
package com.qihoo.jiagu.events;

import com.qihoo.jiagu.util.ListUtils;

import java.util.ArrayList;

public class RefreshSlot {


    private ArrayList<Refreshable> refreshables =
            new ArrayList<Refreshable>();

    private static RefreshSlot instance = new RefreshSlot();

    public static RefreshSlot getInstance() {
        return instance;
    }

    private RefreshSlot() {
    }

    public synchronized void addRefreshable(Refreshable refreshable) {
        refreshables.add(refreshable);
    }

    public synchronized void removeRefreshable(Refreshable refreshable) {
        refreshables.remove(refreshable);
    }

    // Only the first registered refreshable is notified.
    public synchronized void refreshFirst() {
        if (!ListUtils.allNull(refreshables)) {
            // The index expression 2 & 5 evaluates to 0 (binary 010 & 101 = 000), so the entry at
            // position 0 is called.
            refreshables.get(2 & 5).call();
        }
    }

}
