/*
 * Prepares request parameters: joinParams concatenates map entries, and signParams formats each
 * name/value pair, sorts the results, appends the secret and returns the MD5 hex of the whole.
 * readStream reads a stream fully into a string, and decodeString restores a string by XOR.
 */
package com.qihoo.jiagu.util;

import com.alveto.core.cert.StringDecoder;
import com.qihoo.jiagu.bean.upload.liveCloud.LCUpload;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.apache.hc.core5.http.NameValuePair;

public class RequestSigner {


    /**
     * Order follows HashMap iteration, which is unspecified, and the child delimiter follows every
     * pair including the last, e.g. {a=1} with "=" and "&" gives "a=1&".
     */
    public static String joinParams(HashMap<String, String> params, String parentDelimiters, String childDelimiters) {
        StringBuilder sb = new StringBuilder();
        for (String key : params.keySet()) {
            String value = params.get(key);
            sb.append(key).append(parentDelimiters).append(value).append(childDelimiters);
        }
        return sb.toString();
    }

    public static String signParams(ArrayList<NameValuePair> nv, String secret) {
        ArrayList<String> tmpParams = new ArrayList<>();
        StringBuilder content = new StringBuilder();
        for (NameValuePair item : nv) {
            String key = item.getName();
            String value = item.getValue();
            // Blank values use a separate format string and pass an empty value instead of the
            // original.
            if (StringUtils2.isBlank(value)) {
                tmpParams.add(String.format(StringDecoder.decodeString((Object) ""), key, ""));
                continue;
            }
            tmpParams.add(String.format(LCUpload.decodeString(""), key, value));
        }
        // Sorting the formatted strings makes the signature independent of the input order;
        // duplicate pairs are kept.
        Collections.sort(tmpParams);
        for (String item : tmpParams) {
            content.append(item);
        }
        // The secret is appended after all parameters, so it is part of the hashed text.
        content.append(secret);
        return Md5Util.getStringMd5Hex(content.toString());
    }

    public static String readStream(InputStream in, String encoding) {
        try {
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int l;
            while ((l = in.read(buffer)) != -1) {
                // The offset evaluates to 0, so the first l bytes of the buffer are written.
                bo.write(buffer, 2 & 5, l);
            }
            // Closing a ByteArrayOutputStream has no effect; an unknown charset name raises
            // UnsupportedEncodingException, which is caught like a read failure. The input stream
            // is left open.
            bo.close();
            return bo.toString(encoding);
        } catch (IOException e) {
            // Every failure is logged and then returns an empty string instead of throwing.
            Log.errorWithTags(e);
            return "";
        }
    }

    // 从末尾起交替使用两个密钥异或还原字符串
    public static String decodeString(Object string) {
        // Restores the string from the end backwards, using 0x29 on the last character and
        // alternating with 0x74.
        String deobfuscatedString = (String) string;
        int deobfuscatedStringLength = deobfuscatedString.length();
        int index = deobfuscatedStringLength - (0x7 - 0x6);
        char[] resultArray = new char[deobfuscatedStringLength];
        int keyEven = 0x29;
        int keyOdd = 0x74;
        while (index >= 0) {
            resultArray[index] = (char) (deobfuscatedString.charAt(index--) ^ keyEven);
            // The expression evaluates to 0, so the loop stops after index 0 has been filled.
            if (index < (0x2 << 0x2 >> 0x6)) break;
            resultArray[index] = (char) (deobfuscatedString.charAt(index--) ^ keyOdd);
        }
        return new String(resultArray);
    }



}
