/*
 * Holds the tool's release constants and service endpoints, plus a per-instance channel and build
 * code reached through getInstance. Each wrapped service address is computed once, during class
 * initialisation, by passing it through serverUrl, so jiagu.server must be set before this class
 * is first loaded. The endpoints built from BASE_URL pick up the same rewrite. decodeText turns
 * stored text back with a position-dependent XOR, while decode only casts its argument.
 */
package com.qihoo.jiagu;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.Setter;

public class AppConfig {
    @Setter
    @Getter
    private String channel;
    @Getter(AccessLevel.PUBLIC)
    @Setter(AccessLevel.PUBLIC)
    private int buildCode;

    /**
     * Package-private, so code outside this package reaches the object only through getInstance.
     */
    AppConfig() {}

    public static AppConfig getInstance() {
        return AppConfigHolder.INSTANCE.get();
    }

    // XORs the characters from the end backwards, alternating between two keys
    public static String decodeText(Object obj) {
        // Input that is not a String throws ClassCastException; an empty string skips the loop and
        // comes back empty.
        String text = (String) obj;
        int length = text.length();
        char[] chars = new char[length];
        // The key is chosen by distance from the end: for a three-character input, indexes 2 and 0
        // use 15 and index 1 uses 116. The same character therefore maps differently in inputs of
        // different length.
        int lastKey = 15;
        int otherKey = 116;
        int index = length - 1;
        while (index >= 0) {
            chars[index] = (char) (text.charAt(index) ^ lastKey);
            index--;
            // Needed for odd lengths, where the last step of the first key leaves index at -1
            // before the second key would be used.
            if (index < 0) {
                break;
            }
            chars[index] = (char) (text.charAt(index) ^ otherKey);
            index--;
        }
        return new String(chars);
    }

    /**
     * Setting for the server: when the system property jiagu.server (for example
     * http://127.0.0.1:8080) is set, it replaces the scheme and host of every server address;
     * otherwise the address is used as written.
     */
    public static String serverUrl(String url) {
        String server = System.getProperty("jiagu.server");
        if (server == null || server.isEmpty()) {
            return url;
        }
        // Only the scheme and host are replaced, so the path and query survive. Trailing slashes
        // are cut from the property so the path's own leading slash is not doubled, and
        // quoteReplacement keeps any $ or \ in the value literal. For a property ending in '/',
        // BASE_URL becomes that value without the slash, followed by /api/.
        return url.replaceFirst("^[A-Za-z]+://[^/]+", java.util.regex.Matcher.quoteReplacement(server.replaceAll("/+$", "")));
    }

    // 发布版本号
    public static final String APPVERSION = "0.9.0.0";

    /**
     * Fixed at class load like every serverUrl-wrapped constant, so changing jiagu.server later
     * has no effect.
     */
    public static final String REPORT_URL = serverUrl("http://cr.app.example/l.html");

    // 上报crash问题
    public static final String CRASH_REPORT_URL = serverUrl("http://cr.app.example/pc/cr.html");

    public static final String FEEDBACK_URL = serverUrl("http://cr.app.example/f.html");

    /**
     * Distinct single-bit values, so they can be combined with | and tested with &.
     */
    public static final int FIRM = 2;
    public static final int PKG = 4;
    public static final int SIGN = 8;
    // 输入字数限制
    public static final int MAXLENGTH = 200;
    // 默认字符串编码
    public static final String DEFAULT_CHARSET = "utf-8";

    // JAR包名称
    public static final String MAIN_JAR = "jiagu.jar";
    public static final String INSTALL_JAR = "jiagubao.jar";

    // Base Url
    public static final String BASE_URL = serverUrl("https://app.example/api/");
    /**
     * Appended to BASE_URL after its rewrite, so these endpoints follow the jiagu.server override
     * too.
     */
    public static final String URL_UPLOAD = BASE_URL + "upload/source";
    public static final String ALONE_URL_UPLOAD = BASE_URL + "upload/diff";
    public static final String URL_LOGIN = BASE_URL + "login/account";
    public static final String URL_QUERY_STATE = BASE_URL + "statquery/appfields";

    public static final String URL_DOWNLOAD = BASE_URL + "download";
    /**
     * Rewritten on its own rather than through BASE_URL, keeping its own path and trailing '?'.
     */
    public static final String URL_UPDATE = serverUrl("http://service.app.example/pc/upgrade?");

    // 注册跳转url
    public static final String URL_REGESTER = "http://account.app.example/reg/";

    // 忘记密码url
    public static final String URL_FORGOTPASSWORD = "http://account.app.example/findpwd/";

    // 服务协议url
    public static final String URL_PROTOCOL = "http://forum.app.example/thread-5926209-1-1.html";

    /**
     * Neither these nor the registration, password and protocol addresses go through serverUrl, so
     * jiagu.server never changes them.
     */
    public static final String URL_MAIN = "http://app.example";
    public static final String URL_BBS = "http://forum.app.example/forum-2663-1.html";
    public static final String URL_WEIBO = "http://weibo.com/example_account";
    public static final String URL_MANUL = "http://forum.app.example/thread-6294457-1-1.html";

    public static final String QQ = "QQ:123456789";
    public static final String WEIXIN = "公众微信号：example_account";

    public static final String COPYRIGHT = "Copyright(c) example Inc. All Rights Reserved.";

    /**
     * Only casts: the characters are returned unchanged, unlike decodeText, and non-String input
     * throws ClassCastException.
     */
    public static String decode(Object s) {
        return (String) s;
    }
}
