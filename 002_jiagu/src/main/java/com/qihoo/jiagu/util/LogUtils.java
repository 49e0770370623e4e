package com.qihoo.jiagu.util;

/**
 * 调试日志，输出到标准输出
 */
public class LogUtils {

	public static void d(String msg) {
		System.out.println(msg);
	}
}
