package com.qihoo.jiagu.task;

// Holder for the lazily created singleton
class ApkPluginTaskHandler$1 {

    static final ApkPluginTaskHandler INSTANCE = new ApkPluginTaskHandler();

    private ApkPluginTaskHandler$1() {
    }
}
