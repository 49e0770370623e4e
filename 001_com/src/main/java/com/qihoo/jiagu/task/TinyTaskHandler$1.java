package com.qihoo.jiagu.task;

// Holder for the lazily created singleton
class TinyTaskHandler$1 {

    static final TinyTaskHandler INSTANCE = new TinyTaskHandler();

    private TinyTaskHandler$1() {
    }
}
