/*
 * Progress callback taking a total count, current position and force-UI flag, returning a boolean.
 */
package com.qihoo.jiagu.net.http.callback;

public interface RequestCallBackHandler {
    public boolean updateProgress(long count, long current, boolean forceUpdateUI);
}
