/*
 * Source of saved download tasks; loadData returns null, so no task list is supplied.
 */
package com.qihoo.jiagu.net.download.manager;

import com.qihoo.jiagu.net.download.task.DownloadTask;

import java.util.List;

public class DataFactory {

	/**
	 * 加载任务
	 * 
	 * @return List<DownloadTask>
	 */
	public static List<DownloadTask> loadData() {
		return null;
	}
}
