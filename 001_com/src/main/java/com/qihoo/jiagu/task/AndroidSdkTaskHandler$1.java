package com.qihoo.jiagu.task;

// Holder for the lazily created singleton
class AndroidSdkTaskHandler$1 {

    static final AndroidSdkTaskHandler INSTANCE = new AndroidSdkTaskHandler();

    private AndroidSdkTaskHandler$1() {
    }
}
