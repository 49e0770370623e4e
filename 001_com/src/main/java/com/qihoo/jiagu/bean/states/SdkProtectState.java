/*
 * Holds an SDK protection status: a numeric status, error message and code, an info key and a
 * status text, mapped by Jackson with unknown properties ignored and given equals, hashCode and
 * toString by Lombok. The static decodeXor reverses an alternating two-key, per-character XOR over
 * a string and uses no instance state.
 */
package com.qihoo.jiagu.bean.states;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@EqualsAndHashCode
@NoArgsConstructor
@ToString
@JsonIgnoreProperties(ignoreUnknown = true)
public class SdkProtectState {

    /**
     * 3 ^ 3 is 0, so a new or partially parsed object reports status zero.
     */
    @Setter
    @Getter
    private int status = 3 ^ 3;
    @Getter
    @Setter
    private String errorMsg = "";
    /**
     * 5 >> 3 is 0, so the error code also defaults to zero when JSON omits it.
     */
    @JsonDeserialize(keyAs = Integer.class)
    @Getter
    @Setter
    private int errorCode = 5 >> 3;
    @Getter
    @Setter
    private String sdkInfoKey = "";
    @Getter
    @Setter
    private String statusInfo = "";

    public static String decodeXor(Object bEncryResult) {
        boolean odd = true;

        int spareKey = -(-4) << -(-4) ^ (-(-3) << (1 ^ 3) ^ -(-3));
        int keyArrNumOdd = (-(-3) ^ -(-5)) << -(-4) ^ -(-3);
        int keyArrNumEven = -(-5) << -(-4) ^ (-(-3) << (5 >> 1) ^ (2 ^ 3));
        // The cast requires a String; any other type throws ClassCastException, and null fails on
        // length().
        String b64EncryText = (String) bEncryResult;
        char[] decryCharArr = new char[b64EncryText.length()];
        int encryCharArrLen = b64EncryText.length();
        // Begins at the last index (2 ^ 3 is 1), where the odd key applies, and walks down to 0.
        // Its keys differ from those in ProtectState, so the two helpers are not interchangeable.
        int i = encryCharArrLen - (2 ^ 3);
        // 从末尾起交替使用两个异或键
        while (i >= 0) {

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
}
