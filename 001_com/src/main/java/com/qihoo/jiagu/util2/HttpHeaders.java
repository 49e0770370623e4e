/*
 * Static helpers for HttpClient 5 messages. They read a charset parameter from a header of a
 * response or request, decide from headers whether a response is text, and count how many bytes a
 * string takes in a given charset. Header names, separators and the parameter key all come from
 * decoding routines called at each use. getCharsetName passes the found value through
 * CharsetFixer.reencode to UTF-8, while getCharset keeps the raw value and builds a Charset only
 * when the JVM supports that name.
 */
package com.qihoo.jiagu.util2;

import com.qihoo.jiagu.bean.Channel;
import com.qihoo.jiagu.util.Log;
import com.qihoo.jiagu.util.StringUtils2;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import javax.net.ssl.SSLSocketFactory;

import org.apache.hc.client5.http.classic.methods.HttpUriRequestBase;
import org.apache.hc.core5.http.Header;
import org.apache.hc.core5.http.HttpResponse;

/** HttpClient 工具类库 方便解析HTTP协议实体 */
public class HttpHeaders {

    private static SSLSocketFactory socketFactory; // HTTPS
    /**
     * Strings shorter than this are encoded in one call, and longer ones are encoded this many
     * characters at a time.
     */
    private static final int CHUNK_SIZE = 100;

    /**
     * 从响应头中解析字符集名称
     *
     * @param resp the response 服务器响应的
     * @return the charset name
     */
    public static String getCharsetName(HttpResponse resp) {
        String charsetName = null;
        if (resp == null)
            return null;

        // Only the first header with this name is examined, and any later duplicates are ignored.
        Header h = resp.getFirstHeader(Channel.unscramble(""));

        if (h != null) {
            String[] values = h.getValue().split(com.torsara.config.loader.BaseConfigLoader.decodeText(""));
            String[] var;

            // Every part is scanned and a later matching key overwrites an earlier one, so the
            // last match wins. Parts that do not split into exactly two pieces are skipped.
            for (int i = 0, al = values.length; i < al; i++) {
                var = values[i].split(Channel.unscramble(""));
                if (var.length == 2) {
                    String var0 = var[0].trim();
                    String var1 = var[1].trim();
                    if (var0.equalsIgnoreCase(com.torsara.config.loader.BaseConfigLoader.decodeText(""))) {
                        // Passing the full value length makes reencode round-trip test the whole
                        // value rather than a prefix.
                        charsetName = CharsetFixer.reencode(var1,
                                StandardCharsets.UTF_8.toString(), var1.length());
                    }
                }
            }
        }
        // This is null when resp is null, the header is absent, or no part carries the key.
        return charsetName;
    }

    /**
     * Get the charset from given request.
     *
     * @param resp the request
     * @return the charset or null if not found or not supported
     */
    public static Charset getCharset(HttpUriRequestBase resp) {
        if (resp == null)
            return null;

        String charsetName = null;
        Header h = resp.getFirstHeader(Channel.unscramble(""));
        if (h != null) {
            String[] values = h.getValue().split(com.torsara.config.loader.BaseConfigLoader.decodeText(""));
            String[] var;
            for (int i = 0, al = values.length; i < al; i++) {
                var = values[i].split(Channel.unscramble(""));
                if (var.length == 2) {
                    String var0 = var[0].trim();
                    String var1 = var[1].trim();
                    if (var0.equalsIgnoreCase(com.torsara.config.loader.BaseConfigLoader.decodeText("")))
                        charsetName = var1;
                }
            }
        }

        // if charset is NOT valid,give up.
        boolean supported = false;
        // A null or blank name skips the check. Charset.isSupported throws for a malformed name,
        // and that exception is caught and logged here, leaving supported false.
        if (!StringUtils2.isBlank(charsetName)) {
            try {
                supported = Charset.isSupported(charsetName);
            } catch (Throwable e) {
                Log.error(e.toString());
            }
        }
        if (supported)
            return Charset.forName(charsetName);

        return null;
    }

    /** 解析一下应用层服务器响应 头数据 识别为一个文本  */
    public static boolean isTextual(HttpResponse resp) {
        boolean result = false;

        if (resp == null)
            return false;

        Header h = resp.getFirstHeader(Channel.unscramble(""));
        if (h != null) {
            String value = h.getValue();
            // This needs an exact, case-sensitive match of the whole header value.
            result = com.torsara.config.loader.BaseConfigLoader.decodeText("").equals(value);
        } else {
            // 作为一个备用手段，检查另一个响应头
            h = resp.getFirstHeader(Channel.unscramble(""));
            // This second header is consulted only when the first one is absent, and here a prefix
            // match is enough.
            if (h != null) {
                String value = h.getValue();
                if (value != null && value.startsWith(com.torsara.config.loader.BaseConfigLoader.decodeText(""))) {
                    result = true;
                }
            }
        }
        return result;
    }
    /**
     * 按给定编码计算字符串的字节数
     *
     * @param str         a CharSequence
     * @param charsetName name of character encoding
     * @return total bytes of given string.
     * @throws UnsupportedEncodingException ex
     */
    public static long countBytes(String str, String charsetName)
            throws UnsupportedEncodingException {
        // A string that StringUtils2.isBlank rejects counts as 0 bytes without being encoded.
        if (StringUtils2.isBlank(str)) { // 为空白时直接返0
            return 0;
        }

        long out = 0;

        int len = str.length();
        if (len < CHUNK_SIZE) { // 字符串少于100个字符 无需分块处理计算
            // An unknown charsetName throws UnsupportedEncodingException to the caller, both here
            // and inside the chunk loop.
            return str.getBytes(charsetName).length;
        }

        // 分块 去计算
        String var;
        int start;
        int end;
        // For example, 250 characters are encoded as the slices 0–100, 100–200 and 200–250, and
        // their byte lengths are summed. A string of exactly 100 characters takes a single pass
        // through this loop.
        for (int i = 0; i < len; i = end) {
            start = i;
            end = Math.min(start + CHUNK_SIZE, len);
            var = str.substring(start, end);
            out += var.getBytes(charsetName).length;
        }
        return out;
    }

    private HttpHeaders() {
    }


}
