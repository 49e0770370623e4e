package com.alveto.core.common;

import lombok.Getter;

/**
 * Unchecked error carrying a {@link ResultCode}.
 */
@Getter
public class ErrorLog extends RuntimeException {
    private final ResultCode code;

    public ErrorLog(ResultCode code, String message) {
        super(code + ": " + message);
        this.code = code;
    }

    public static void logError(ResultCode code, String message) {
        throw new ErrorLog(code, message);
    }
}
