/*
 * A Lombok-generated mutable bean holding one certificate's encoded bytes and its descriptive
 * fields as strings, with getters, setters, a no-argument constructor and an all-fields
 * constructor. It also has two static string helpers: one rewrites a string by position-dependent
 * XOR, and the other just casts its argument.
 */
package com.ixlanix.core.verify;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class CertificateInfo {
    /**
     * The Lombok getter and setter return and store this same array reference, so whoever holds it
     * shares the bytes with this object.
     */
    private byte[] certificate;
    private String publicKeyAlgorithm;
    private String hash;
    private String issuer;
    private String validity;
    private String subject;
    private String sigAlgName;
    private String serialNumber;
    private String version;

    // XORs the characters from the end backwards, alternating between two keys.
    public static String decodeString(Object str) {
        String result = (String) str;
        int endPos = result.length();
        char[] retChars = new char[endPos];
        // The last character uses 0x52 and the one before it uses 0x40, so for a 3-character input
        // index 2 gets 0x52, index 1 gets 0x40 and index 0 gets 0x52 again.
        char xorOdd = (char) (0x40);
        int cursor = endPos - 1;
        char xor = (char) (0x52);

        while (cursor >= 0) {
            retChars[cursor] = (char) (result.charAt(cursor--) ^ xor);
            if (cursor < 0) {
                break;
            }

            retChars[cursor] = (char) (result.charAt(cursor--) ^ xorOdd);
        }

        return new String(retChars);
    }

    /**
     * Returns the argument unchanged; a non-String argument fails with ClassCastException.
     */
    public static String decode(Object s) {
        return (String) s;
    }
}
