/*
 * Binary size constants: 1024, 1024² = 1,048,576 and 1024³ = 1,073,741,824 bytes, exact after the
 * long cast.
 */
package com.qihoo.jiagu.util;

/**
 * @file: SizeUnits.java
 * @description: 字节大小单位常量
 */
public class SizeUnits {

    public static final long BYTES_PER_KB = 1024;
    public static final long BYTES_PER_MB = (long) Math.pow(BYTES_PER_KB, 2);
    public static final long BYTES_PER_GB = (long) Math.pow(BYTES_PER_KB, 3);
}
