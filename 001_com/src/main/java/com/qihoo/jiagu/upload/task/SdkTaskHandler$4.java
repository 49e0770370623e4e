package com.qihoo.jiagu.upload.task;

class SdkTaskHandler$4 {
    static final SdkTaskHandler INSTANCE = new SdkTaskHandler();

    private SdkTaskHandler$4() {
    }
}
