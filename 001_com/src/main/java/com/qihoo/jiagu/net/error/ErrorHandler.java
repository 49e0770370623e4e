package com.qihoo.jiagu.net.error;

/**
 * 请求失败：HTTP状态码（或0）和原因
 */
public class ErrorHandler extends Exception {
    private int code;

    public ErrorHandler() {
        super();
    }

    public ErrorHandler(String message) {
        super(message);
    }

    public ErrorHandler(Throwable cause) {
        super(cause);
    }

    public ErrorHandler(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
