package com.velverex;

public enum ResultCodes {
    SUCCESS(0),
    FAILURE(1),
    NO_DATA(2),
    OK(3),
    ERROR(4),
    EMPTY(5),
    FAILED(6),
    ALL_MATCHED(7),
    INVALID(8),
    LOAD_ERROR(9),
    Success(10),
    Failure(11),
    Empty(12),
    Ok(13),
    Error(14),
    NOT_FOUND(20),
    SUPPORTED_VERSION(21),
    UNSUPPORTED_VERSION(22),
    VERSION_420000(23),
    OUTDATED_VERSION(24),
    CURRENT_VERSION(25),
    B(30),
    c(31),
    D(32),
    E(33),
    H(34),
    h(35),
    M(36);

    private final int code;

    ResultCodes(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public int get() {
        return code;
    }

    public int value() {
        return code;
    }

    public static ResultCodes valueOf(int code) {
        for (ResultCodes resultCode : values()) {
            if (resultCode.code == code) {
                return resultCode;
            }
        }
        return null;
    }
}
