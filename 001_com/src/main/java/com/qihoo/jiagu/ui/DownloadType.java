package com.qihoo.jiagu.ui;

public enum DownloadType {
    GET,
    POST,
    URL,
    CLIENT,
    QUERY,
    UPLOAD,
    REPORT,
    CONFIG_TEMPLATE,
    CHANNEL,
    RESULT,
    FILE
}
