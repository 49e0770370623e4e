package com.qihoo.jiagu.upload.manager;

// Holder for the lazily created singleton
class ApkTaskManager$4 {

    static final ApkTaskManager INSTANCE = new ApkTaskManager();

    private ApkTaskManager$4() {
    }
}
