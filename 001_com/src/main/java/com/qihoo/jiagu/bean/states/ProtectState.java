/*
 * Holds a protection status response: a numeric code, message, data string, re-protect flag and a
 * nested set of app-info flags, with Lombok generating the accessors Jackson uses for binding. The
 * static decodeXor is independent of that state: it reverses a per-character XOR over a string,
 * using two fixed keys in alternation from the end.
 */
package com.qihoo.jiagu.bean.states;

import com.fasterxml.jackson.annotation.JsonAlias;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class ProtectState {

    private int code;
    private String msg = "";
    private String data = "";
    private boolean reProtectFlag = false;
    /**
     * Defaults to an AppInfo with every flag zero, so a response that carries no app info still
     * yields a non-null object.
     */
    private AppInfo appInfo = new AppInfo();

    /**
     * The argument must be a String: any other type throws ClassCastException, and null throws
     * NullPointerException when length() is called.
     */
    public static String decodeXor(Object bEncryResult) {
        boolean odd = true;
        // Both keys are fixed values computed from constant expressions; after each XOR the result
        // is cast to char, which keeps only the low 16 bits.
        int keyArrNumOdd = -(-4) << -(-3) ^ (-(-3) ^ -(-5));
        int keyArrNumEven = (-(-2) ^ -(-5)) << -(-4) ^ -(-2) << -(-1);
        String b64EncryText = (String) bEncryResult;
        char[] decryCharArr = new char[b64EncryText.length()];
        int encryCharArrLen = b64EncryText.length();
        // 2 ^ 3 is 1, so decoding starts at the last index and runs down to 0; a zero-length input
        // gives -1, skips the loop and returns an empty string.
        int i = encryCharArrLen - (2 ^ 3);
        // 从末尾起交替使用两个异或键
        while (i >= 0) {

            // The last character always uses the odd key, and the keys alternate moving left. For
            // a length of 4, indices 3 and 1 use the odd key and 2 and 0 the even key, so the key
            // used at index 0 depends on whether the length is odd or even.
            if (odd) {
                decryCharArr[i] = (char) (b64EncryText.charAt(i) ^ keyArrNumOdd);
            } else {
                decryCharArr[i] = (char) (b64EncryText.charAt(i) ^ keyArrNumEven);
            }
            i--;
            odd = !odd;
        }

        String base64Result = new String(decryCharArr);
        return base64Result;
    }

    /**
     * Private nested type with four integer flags, all zero until set; unknown JSON properties are
     * ignored instead of failing the parse.
     */
    @Data
    @NoArgsConstructor
    @JsonIgnoreProperties(ignoreUnknown = true)
    private static class AppInfo {
        /**
         * crashFlag : 0
         * msgFlag : 0
         * updateFlag : 0
         * x86Flag : 0
         */
        private int updateFlag = 0;
        private int crashFlag = 0;
        private int x86Flag = 0;
        private int msgFlag = 0;

        /**
         * The alias lets incoming JSON name this flag crashReportDisabled as well as crashFlag.
         */
        @JsonAlias({"crashReportDisabled"})
        @JsonDeserialize(keyAs = Integer.class)
        public void setCrashFlag(int crashFlag) {
            this.crashFlag = crashFlag;
        }

        /**
         * Also accepts updateNoticeDisabled as the JSON name.
         */
        @JsonAlias({"updateNoticeDisabled"})
        @JsonDeserialize(keyAs = Integer.class)
        public void setUpdateFlag(int updateFlag) {
            this.updateFlag = updateFlag;
        }

        /**
         * Also accepts msgDisabled as the JSON name.
         */
        @JsonAlias({"msgDisabled"})
        @JsonDeserialize(keyAs = Integer.class)
        public void setMsgFlag(int msgFlag) {
            this.msgFlag = msgFlag;
        }

        /**
         * Also accepts x86Disabled as the JSON name.
         */
        @JsonAlias({"x86Disabled"})
        @JsonDeserialize(keyAs = Integer.class)
        public void setX86Flag(int x86Flag) {
            this.x86Flag = x86Flag;
        }
    }

    @JsonAlias({"appInfo"})
    public void setAppInfo(AppInfo appInfo) {
        this.appInfo = appInfo;
    }

    public static String decode(String s) {
        return s;
    }

    public static String decodeText(String s) {
        return s;
    }
}
