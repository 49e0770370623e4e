/*
 * Closes a Closeable and catches any Throwable from close(), logging it with no tags instead of
 * rethrowing it. A null argument is ignored.
 */
package com.qihoo.jiagu.util2;

import com.qihoo.jiagu.util.Log;

import java.io.Closeable;

/** IO的工具类库 */
public class IoUtils {

    private IoUtils() { }

    /**
     * 安静地关闭流，异常只记录日志
     *
     * @param closeable closeable
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Throwable e) {
                Log.errorWithTags(e, new String[0]);
            }
        }

    }
}
