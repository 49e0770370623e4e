/*
 * Converts a string to a target charset by first choosing, from an ordered list of candidate
 * charset names, the first one that can encode and decode a prefix of the string unchanged. It
 * then takes the string's bytes in that charset and reads them back as the target charset.
 * ISO-8859-1 is used when no candidate fits.
 */
package com.qihoo.jiagu.util2;

import com.qihoo.jiagu.bean.AssetsInfo;
import com.qihoo.jiagu.bean.account.VipInfo;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.codec.CharEncoding;

/** 字符集修正工具 */
public class CharsetFixer {

    /**
     * The static block fills this list once. Order matters, because findValidCharset stops at the
     * first match, and any entry added later changes which charset is picked.
     */
    public static final List<String> CANDIDATES = new ArrayList<>();

    public static final String FALLBACK_CHARSET = CharEncoding.ISO_8859_1;

    private CharsetFixer() { }

    /**
     * 检查给定的字符串是否可以正确转换为字节
     * @param str 字符串
     * @param encoding 文件编码格式
     * @param maxLen 最大长度
     * @return true if can be converted correctly
     */
    private static boolean canRoundTrip(String str, String encoding, int maxLen) {
        try {
            // Only the first maxLen characters are tested. For example, "abcdef" with maxLen 3
            // checks only "abc".
            if (str.length() > maxLen)
                str = str.substring(0, maxLen);
            byte[] tmp = str.getBytes(encoding);
            String str2 = new String(tmp, encoding);
            return str.equals(str2);
        } catch (Throwable t) {
            // An unknown charset name, or a negative maxLen that makes substring throw, counts as
            // a failed round trip instead of propagating.
            return false;
        }
    }

    /**
     * 寻找正确的字符编码格式
     *
     * @param str input string
     * @param testIfEmpty 检查字符串的前多少个字符
     * @return 第一个可以正确转换字符串的候选字符集名称，都不行时返回 FALLBACK_CHARSET
     */
    private static String findValidCharset(String str, int testIfEmpty) {

        // Starts at the fallback so that a string no candidate can round-trip still gets a usable
        // charset.
        String charset = FALLBACK_CHARSET;
        for (String cs : CANDIDATES) {
            if (canRoundTrip(str, cs, testIfEmpty)) {
                charset = cs;
                break;
            }
        }
        return charset;
    }

    /**
     * 重新编码一个String 让他变成 正确编码的数据字节序
     *
     * @param str input string
     * @param charsetName 目标字符编码
     * @param validIfEmpty 检查字符串的前多少个字符
     * @return 重新编码后的字符串，失败时返回原字符串
     */
    public static String reencode(String str, String charsetName,
                                  int validIfEmpty) {
        try {
            String tmpCharset = findValidCharset(str, validIfEmpty);
            // Any failure here, such as an unknown target charset, makes reencode return the input
            // string unchanged.
            return new String(str.getBytes(tmpCharset), charsetName);
        } catch (Throwable t) {
            return str;
        }
    }

    static {
        CANDIDATES.add(AssetsInfo.unscramble(""));
        CANDIDATES.add(VipInfo.xorDecode(""));
        CANDIDATES.add("");
        CANDIDATES.add(AssetsInfo.unscramble(""));
        CANDIDATES.add(VipInfo.xorDecode(""));
        CANDIDATES.add(AssetsInfo.unscramble(""));
        CANDIDATES.add(VipInfo.xorDecode(""));
        CANDIDATES.add(AssetsInfo.unscramble(""));
        CANDIDATES.add(VipInfo.xorDecode(""));
        CANDIDATES.add(AssetsInfo.unscramble(""));
        CANDIDATES.add("");
    }
}
