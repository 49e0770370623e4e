package com.qihoo.jiagu.net.download.manager;

import com.qihoo.jiagu.net.download.callback.BaseDownloadCallback;
import com.qihoo.jiagu.net.download.task.DownloadTask;
import com.qihoo.jiagu.net.http.RequestParams;
import com.qihoo.jiagu.net.http.client.HttpRequest;

import java.util.List;

/**
 * Contract for download tasks, each looked up by a task id.
 */
public interface IDownloadManager{  
	/**
	 * 设置同时下载线程个数
	 * @param maxSize
	 */
	public void setMaxLoadingTaskSize(int maxSize);
	/**
	 * 开启一个下载任务
	 * @param method,如果是POST，就可以上传文件了
	 * @param url 下载的地址
	 * @param targetPath 保存到本地的地址
	 * @param params 请求参数,可以添加一些额外的参数给服务器端
	 * @param callback 回调，里面是下载的进度
	 * @return 下载任务的TaskId
	 */
	public String startDownloadTask(HttpRequest.HttpMethod method, String url, String targetPath, RequestParams params,
			BaseDownloadCallback callback);
	
	/**
	 * 开启一个下载任务
	 * @param method,如果是POST，就可以上传文件了
	 * @param taskid 精确指定下载任务Id
	 * @param url 下载的地址
	 * @param targetPath 保存到本地的地址
	 * @param params 请求参数，可以添加一些额外的参数给服务器端
	 * @param callback 回调，里面是下载的进度
	 * @return 下载任务的TaskId
	 */
	public String startDownloadTask(HttpRequest.HttpMethod method, String taskid, String url, String targetPath, RequestParams params,
			BaseDownloadCallback callback);
	
	/**
	 * 获取正在下载中的任务，如果任务不存在或者已经下载完成或者已被停止，返回为null
	 * @param taskid
	 * @return
	 */
	public DownloadTask getLoadingTask(String taskid);
	/**
	 * 获取下载任务
	 * @param taskid 下载任务id
	 * @return 下载任务信息
	 */
	public DownloadTask getTask(String taskid);
	/**
	 * 停止任务
	 * @param taskid 下载任务id
	 * @param cancel 是否Cancel，true为取消任务，在断点续传中会重新下载
	 */
	public void stopTask(String taskid,boolean cancel);

	/**
	 * 移除下载任务
	 * @param taskid 下载任务id
	 * @param deleteDownloadedFile 是否删除已经下载的部分
	 */
	public void removeTask(String taskid,boolean deleteDownloadedFile);
	
	/**
	 * 停止任务组（暂时没有任务组的概念）
	 * @param taskids 下载任务id数组
	 * @param cancel 是否cancel,true为取消任务，在断点续传中会重新下载
	 */
	public void stopTask(String[] taskids,boolean cancel);
	/**
	 * 暂停任务
	 * @param taskid 下载任务id
	 */
	public void pauseTask(String taskid);
	/**
	 * 暂停任务组
	 * @param taskids 下载任务id组
	 */
	public void pauseTasks(String[] taskids);
	/**
	 * 重启某任务
	 * @param taskid 下载任务id
	 */
	public void resumeTask(String taskid);
	/**
	 * 重启某任务组
	 * @param taskids 下载任务id组
	 */
	public void resumeTasks(String[] taskids);
	/**
	 * 删除本地文件
	 * @param targetPath 文件地址
	 */
	public void deleteTargetFile(String targetPath);
	/**
	 * 删除本地文件组
	 * @param targetPaths 文件地址组
	 */
	public void deleteTargetFiles(String[] targetPaths);
	
	/**
	 * 获取所有已下载的任务
	 * @return
	 */
	public List<DownloadTask> getAllDownloadTasks();
	
	/**
	 * 获取未完成下载的任务
	 * @return
	 */
	public List<DownloadTask> getIncompleteDownloadTasks();
	/**
	 * 获取完成下载的任务
	 * @return
	 */
	public List<DownloadTask> getCompletedDownloadTasks();
	/**
	 * 获取已暂停下载的任务
	 * @return
	 */
	public List<DownloadTask> getPauseDownloadTasks();
	/**
	 * 获取已停止下载的任务
	 * @return
	 */
	public List<DownloadTask> getStopDownloadTasks();
	/**
	 * 获取已失败下载的任务
	 * @return
	 */
	public List<DownloadTask> getFailedDownloadTasks();
	
}
