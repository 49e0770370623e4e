package com.b.b.i;

import com.alveto.core.cert.Check;
import com.alveto.core.common.ResultCode;

import java.util.HashMap;

/**
 * Named parameters of a signing or verification command.
 */
public class ParamMap extends HashMap<String, Object> {

    public String getString(String key) {
        return getString(key, null);
    }

    public String getString(String key, String defValue) {
        Object value = get(key);
        if (value instanceof char[]) {
            return new String((char[]) value);
        }
        return value == null ? defValue : value.toString();
    }

    public char[] getChars(String key) {
        Object value = get(key);
        if (value instanceof char[]) {
            return (char[]) value;
        }
        return value == null ? null : value.toString().toCharArray();
    }

    public int getInt(String key) {
        Object value = get(key);
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        return Integer.parseInt(String.valueOf(value).trim());
    }

    public void checkRequired(String[] keys) {
        for (String key : keys) {
            Check.check(containsKey(key), ResultCode.PARAM_INVALID, "missing parameter " + key);
        }
    }
}
