package com.qihoo.jiagu.task;

// Holder for the lazily created singleton
class IosTaskHandler$1 {

    static final IosTaskHandler INSTANCE = new IosTaskHandler();

    private IosTaskHandler$1() {
    }
}
