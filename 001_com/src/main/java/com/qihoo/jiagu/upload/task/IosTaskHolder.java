/*
 * Holds the one shared IosTaskManager, created at class initialization.
 */
package com.qihoo.jiagu.upload.task;

class IosTaskHolder {
    private IosTaskHolder() {
    }

    final static IosTaskManager INSTANCE = new IosTaskManager();
}
