package com.qihoo.jiagu.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 时间格式化，格式为 yyyy-MM-dd HH:mm:ss
 */
public class DateUtil {

	public static String getCurTime() {
		return getFormatDate(System.currentTimeMillis());
	}

	public static String getFormatDate(long time) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time));
	}
}
