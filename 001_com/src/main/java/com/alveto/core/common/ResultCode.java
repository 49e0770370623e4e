package com.alveto.core.common;

/**
 * Error codes of the signing and certificate checks.
 */
public enum ResultCode {
    GENERAL_ERROR,
    PARAM_INVALID,
    FILE_NOT_FOUND,
    INVALID_INPUT,
    ALGORITHM_MISMATCH,
    ENCODE_FAILURE,
    CERT_COUNT_INVALID,
    CERT_UNAVAILABLE
}
