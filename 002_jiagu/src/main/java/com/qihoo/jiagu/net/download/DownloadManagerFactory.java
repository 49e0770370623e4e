/*
 * Builds a download manager for a type. DEFAULT yields a new DefaultDownloadManager on every call,
 * and any other value yields null.
 */
package com.qihoo.jiagu.net.download;

import com.qihoo.jiagu.net.download.manager.DefaultDownloadManager;
import com.qihoo.jiagu.net.download.manager.IDownloadManager;

/**
 * 下载器工厂
 * 
 */
public class DownloadManagerFactory {

	public static IDownloadManager getDownloadManager(DM_TYPE type) {
		IDownloadManager downloadMng = null;
		switch (type) {
		case DEFAULT:
			downloadMng = new DefaultDownloadManager();
			break;
		default:
			break;
		}
		return downloadMng;
	}

	/**
	 * 下载管理类型
	 * 
	 */
	public enum DM_TYPE {
		DEFAULT
	}
}
