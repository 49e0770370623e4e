package com.qihoo.jiagu.upload.task;

class DownloadTaskManager$3 {
    private DownloadTaskManager$3() {
    }

    // 懒加载的单例, 用内部类实现了线程安全.
    final static DownloadTaskManager INSTANCE = new DownloadTaskManager();
}
