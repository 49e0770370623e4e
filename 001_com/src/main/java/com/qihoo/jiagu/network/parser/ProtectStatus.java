package com.qihoo.jiagu.network.parser;

/**
 * 加固进度查询的结果：状态码、说明，以及服务端是否要求重新加固
 */
public interface ProtectStatus {

    int getStatus();

    String getMsg();

    default boolean isRetry() {
        return false;
    }
}
