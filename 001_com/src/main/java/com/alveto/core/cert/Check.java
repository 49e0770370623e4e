package com.alveto.core.cert;

import com.alveto.core.common.ErrorLog;
import com.alveto.core.common.ResultCode;

public class Check {
    public static void check(boolean condition, ResultCode code, String message) {
        if (!condition) {
            ErrorLog.logError(code, message);
        }
    }

    public static void isTrue(boolean condition, ResultCode code, String message) {
        check(condition, code, message);
    }
}
