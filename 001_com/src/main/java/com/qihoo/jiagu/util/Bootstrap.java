/*
 * Groups small static helpers: a reset of the shared AppState, an alternating-XOR string transform
 * that undoes itself when applied twice, and construction of request parameters holding the
 * default base server URL.
 */
package com.qihoo.jiagu.util;

import com.alveto.core.cert.KeyStoreWrapper;
import com.qihoo.jiagu.AppState;
import com.qihoo.jiagu.config.ServerUrls;
import com.qihoo.jiagu.http2.RequestParams;

public class Bootstrap {

    public static void initialize() {
        AppState.resetState();
    }

    /**
     * Walks from the last character backwards, XOR-ing with 70 and 86 in turn; for length 3,
     * indexes 2 and 0 use 70 and index 1 uses 86.
     */
    public static String decode(final Object object) {
        // 定义用于异或操作的键
        final int xorKey1 = 70;
        final int xorKey2 = 86;

        final String origin = (String) object;
        final int length = origin.length();
        // 创建一个字符数组来存储结果
        final char[] decoded = new char[length];
        // 从末尾向前遍历，交替使用两个异或键
        for (int i = length - 1; i >= 0; i--) {
            decoded[i] = (char) (origin.charAt(i) ^ xorKey1);
            i--;
            if (i < 0) {
                break;
            }
            decoded[i] = (char) (origin.charAt(i) ^ xorKey2);
        }
        return new String(decoded);
    }

    public static RequestParams createConfig() {
        RequestParams config = new RequestParams();
        config.put(KeyStoreWrapper.decode((Object) ""), ServerUrls.defaultBaseUrlCopy);
        return config;
    }
}
