package com.qihoo.jiagu.upload.task;

class ApkTaskHandler$5 {
    static final ApkTaskHandler INSTANCE = new ApkTaskHandler();

    private ApkTaskHandler$5() {
    }
}
