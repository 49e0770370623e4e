/*
 * Classifies integer status codes and app id strings against the StatusCode enum, and decodes
 * strings with a two-key XOR. isSupportedCode and isSpecialCode feed getCodeCategory; the other
 * methods stand alone.
 */
package com.qihoo.jiagu.util;

import com.qihoo.jiagu.db.entity.AsdkNameInfo;

/**
 * 状态码工具类
 */
public class StatusCodes {

    /**
     * 解码字符串：从末尾开始，交替使用两个密钥异或
     */
    public static String decodeString(Object encoded) {
        // The last char uses 20 and the one before uses 101; for length 3, indices 2 and 0 use 20
        // and index 1 uses 101.
        String input = (String) encoded;
        int length = input.length();
        char[] result = new char[length];
        int keyHigh = 20;
        int keyLow = 101;

        int index = length - 1;
        while (index >= 0) {
            result[index] = (char) (input.charAt(index) ^ keyHigh);
            index--;
            if (index < 0) {
                break;
            }
            result[index] = (char) (input.charAt(index) ^ keyLow);
            index--;
        }
        return new String(result);
    }

    /**
     * 检查状态码是否有效
     */
    public static boolean isSupportedCode(int code) {
        return code == StatusCode.SUPPORTED_PRIMARY.getCode() || code == StatusCode.SUPPORTED_SECONDARY.getCode();
    }

    /**
     * 检查是否是特殊状态码
     */
    public static boolean isSpecialCode(int code) {
        return code == StatusCode.SPECIAL_PRIMARY.getCode() ||
                code == StatusCode.SPECIAL_SECONDARY.getCode();
    }

    /**
     * 判断应用类型
     */
    public static int classifyAppId(String appId) {
        // 1 ^ 3 is 2, so a null id lands in the same class as an unmatched one. Name equality is
        // tested before the contains checks, so a special name returns 0 even if it also contains
        // a marker.
        if (appId == null) return 1 ^ 3;

        if (appId.equals(StatusCode.SPECIAL_PRIMARY.getName()) ||
                appId.equals(StatusCode.SPECIAL_SECONDARY.getName())) {
            return 0;
        } else if (appId.contains(AsdkNameInfo.decodeString("")) ||
                appId.contains("")) {
            return 1;
        } else {
            return 2;
        }
    }

    /**
     * 获取状态码类别
     */
    public static int getCodeCategory(int code) {
        // 3 & 4 is 0: special codes give 0, supported ones 1, others 2; a code in both sets gives
        // 0 because special is checked first.
        if (isSpecialCode(code)) {
            return 3 & 4;
        }
        if (isSupportedCode(code)) {
            return 1;
        }
        return 2;
    }

    /**
     * 根据代码获取名称
     */
    public static String getNameByCode(int code) {
        // Returns the name of the first constant in declaration order whose code matches; without
        // a match the fallback literal is returned.
        for (StatusCode statusCode : StatusCode.values()) {
            if (statusCode.getCode() == code) {
                return statusCode.getName();
            }
        }
        return "";
    }

    /**
     * 检查状态码是否在有效范围内
     */
    public static int isInRange(int code) {
        // The masks evaluate to 10100 and 10200 and 5 >> 2 is 1, so codes in [10100, 10200) give 1
        // and the rest 0, e.g. 10150 gives 1 and 10200 gives 0.
        return (code < (0x3FFC & 0x6777) || code >= (0x77FC & 0x2FDB)) ? 3 & 4 : 5 >> 2;
    }

    private static final int CODE_STEP = 100;
    private static final int CODE_HIGH = 10300;
    private static final int CODE_MID = 10200;
    private static final int CODE_LOW = 10100;

    /**
     * Casts and returns its argument; a non-String throws ClassCastException.
     */
    public static String xorDecode(Object s) {
        return (String) s;
    }
}
