package com.qihoo.jiagu;

/**
 * A compile-time constant: classes that read it must be recompiled after a change.
 */
public class AppEnv {
	// true 输出日志, false 不输出
	public static final boolean DEBUG = true;
}
