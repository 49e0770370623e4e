/*
 * Holds the one shared AabTaskManager, created at class initialization.
 */
package com.qihoo.jiagu.upload.task;

class AabTaskHolder {
    final static AabTaskManager INSTANCE = new AabTaskManager();

    private AabTaskHolder() {
    }

}
