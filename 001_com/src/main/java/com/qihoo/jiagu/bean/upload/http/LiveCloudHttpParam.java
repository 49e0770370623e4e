/*
 * Holds the per-request settings that LiveCloudHttp reads: query parameters, text fields for the
 * multipart body, a timeout, and a flag that adds one extra header.
 */
package com.qihoo.jiagu.bean.upload.http;

import java.util.HashMap;

import lombok.Getter;
import lombok.Setter;

//上传请求参数类
public class LiveCloudHttpParam {
    @Getter
    private HashMap<String, ?> mParameter;
    @Setter
    @Getter
    private HashMap<String, String> mRequestProperty;
    @Setter
    @Getter
    private int mTimeout;
    private int maxRetries;
    @Getter
    private boolean addHeader;

    //字符串解码
    public static String decodeString(Object encoded) {
        String s = (String) encoded;
        int length = s.length();
        char[] chars = new char[length];
        int key1 = 107;
        int key2 = 87;
        int i = length - 1;
        while (i >= 0) {
            chars[i] = (char) (s.charAt(i) ^ key1);
            i--;
            if (i < 0) {
                break;
            }
            chars[i] = (char) (s.charAt(i) ^ key2);
            i--;
        }
        return new String(chars);
    }

    public static String decode(String s) {
        return s;
    }
}
