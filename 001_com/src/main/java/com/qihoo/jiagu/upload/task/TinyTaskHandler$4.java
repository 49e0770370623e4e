package com.qihoo.jiagu.upload.task;

class TinyTaskHandler$4 {
    static final TinyTaskHandler INSTANCE = new TinyTaskHandler();

    private TinyTaskHandler$4() {
    }
}
