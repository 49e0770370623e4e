package com.qihoo.jiagu.task;

// Holder for the lazily created singleton
class H5TaskHandler$1 {

    static final H5TaskHandler INSTANCE = new H5TaskHandler();

    private H5TaskHandler$1() {
    }
}
