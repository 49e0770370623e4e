/*
 * Creates the single AabTaskManager when getInstance first reads INSTANCE.
 */
package com.qihoo.jiagu.task;

// Holds the lazily created singleton.
class AabTaskManagerHolder {
    static final AabTaskManager INSTANCE = new AabTaskManager();

    private AabTaskManagerHolder() {
    }
}
