/*
 * Holds the one shared ApkTaskManager, created at class initialization.
 */
package com.qihoo.jiagu.upload.task;

class ApkTaskHolder {
    private ApkTaskHolder() {
    }

    final static ApkTaskManager INSTANCE = new ApkTaskManager();
}
