package com.qihoo.jiagu.net.download.manager;

import com.qihoo.jiagu.net.download.callback.BaseUploadCallback;
import com.qihoo.jiagu.net.download.task.UploadTask;
import com.qihoo.jiagu.net.http.RequestParams;

import java.util.List;

/**
 * Contract for upload tasks, each looked up by a task id.
 */
public interface IUploadManager {
	

	/**
	 * 开启一个上传任务
	 * @param url 上传的地址
	 * @param params 请求参数
	 * @param key 请求key
	 * @param targetPath 要上传的本地文件地址
	 * @param callback 回调，里面是上传的进度
	 * @return 上传任务的TaskId
	 */
	public String startUpload(String url, RequestParams params, String key, String targetPath,
			BaseUploadCallback callback);
	/**
	 * 开启一个上传任务
	 * @param taskId 精确指定上传任务Id
	 * @param url 上传的地址
	 * @param params 请求参数
	 * @param key 请求key
	 * @param targetPath 要上传的本地文件地址
	 * @param callback 回调，里面是上传的进度
	 * @return 上传任务的TaskId
	 */
	public String startUpload(String taskId, String url, RequestParams params, String key, String targetPath,
			BaseUploadCallback callback);
	
	/**
	 * 停止任务
	 * @param taskid 上传任务id
	 */
	public void stopUpload(String taskid);

	/**
	 * 移除上传任务
	 * @param taskid
	 */
	public void removeUpload(String taskid);

	
	/**
	 * 获取上传任务
	 * @param taskid 上传任务id
	 * @return 上传任务信息
	 */
	public UploadTask getTask(String taskid);

	/**
	 * 获取所有上传的任务
	 * @return
	 */
	public List<UploadTask> getAllTask();
	/**
	 * 获取所有正在上传的任务
	 * @return
	 */
	public List<UploadTask> getAllUploadingTask();
	/**
	 * 获取所有停止上传的任务
	 * @return
	 */
	public List<UploadTask> getAllStopTask();
}
