/*
 * Holds the one shared TaskManager, created at class initialization.
 */
package com.qihoo.jiagu.upload.task;

class H5TaskHolder {
    private H5TaskHolder() {
    }

    final static TaskManager INSTANCE = new TaskManager();
}
