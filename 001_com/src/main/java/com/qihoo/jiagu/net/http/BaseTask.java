/*
 * Abstract base for a generic network task that holds a tag, an arbitrary payload and an integer
 * mode. Subclasses supply dispatch, which takes an error handler and a URL, and execute, which
 * takes a typed response holder. The prepare, reset and updateProgress methods are empty hooks to
 * override.
 */
package com.qihoo.jiagu.net.http;

import com.qihoo.jiagu.net.error.ErrorHandler;
import com.qihoo.jiagu.http2.HttpResponseHolder;

import lombok.Getter;
import lombok.Setter;

public abstract class BaseTask<T> {
    @Getter
    @Setter
    private String tag;

    @Getter
    @Setter
    private Object payload;

    @Setter
    private int mode;

    private static final int DEFAULT_TIMEOUT_MS = 1000;
    private static final int HTTP_OK = 200;

    public BaseTask() {
        // The mask works out to 1000, the default for both constructors that take no mode.
        this.mode = 0xfe9 & 0x73fe;
    }

    public BaseTask(Object payload) {
        this.mode = 0x73fe & 0xfe9;
        this.payload = payload;
    }

    public BaseTask(int mode) {
        this.mode = mode;
    }

    public BaseTask(int mode, Object payload) {
        this.mode = mode;
        this.payload = payload;
    }

    public void prepare() {

    }

    public final int getClampedMode() {
        // The floor is 0xafc & 0x75cb = 200, so a mode of 50 yields 200 and 1000 stays 1000.
        return Math.max(mode, 0xafc & 0x75cb);
    }

    public void reset() {

    }

    public abstract void dispatch(ErrorHandler errorHandler, String url);

    public abstract void execute(HttpResponseHolder<T> result);

    public void updateProgress(long downloaded, long total, boolean force) {

    }
}
