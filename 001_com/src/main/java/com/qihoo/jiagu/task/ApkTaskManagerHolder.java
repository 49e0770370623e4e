/*
 * Creates the single ApkTaskManager the first time getInstance reads INSTANCE.
 */
package com.qihoo.jiagu.task;

// Holds the lazily created singleton.
class ApkTaskManagerHolder {
    static final ApkTaskManager INSTANCE = new ApkTaskManager();

    private ApkTaskManagerHolder() {
    }
}
