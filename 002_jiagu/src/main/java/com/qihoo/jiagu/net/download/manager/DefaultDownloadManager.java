/*
 * Tracks downloads in five maps keyed by task id: loading, paused, stopped, failed and completed.
 * Starting a download pulls the task out of whichever map holds it and files it under loading.
 * Pause and stop move it out again. The inner DownloadCallback moves it to completed or failed
 * when the HTTP layer reports back. getTaskIdForRemove and getTaskId search the maps in one fixed
 * order and are the shared lookup for most operations. Most public mutators are synchronized on
 * the manager.
 */
package com.qihoo.jiagu.net.download.manager;

import com.qihoo.jiagu.net.HttpUtils;
import com.qihoo.jiagu.net.download.callback.BaseDownloadCallback;
import com.qihoo.jiagu.net.download.task.DownloadTask;
import com.qihoo.jiagu.net.exception.HttpException;
import com.qihoo.jiagu.net.http.HttpHandler;
import com.qihoo.jiagu.net.http.RequestParams;
import com.qihoo.jiagu.net.http.ResponseInfo;
import com.qihoo.jiagu.net.http.callback.RequestCallBack;
import com.qihoo.jiagu.net.http.client.HttpRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DefaultDownloadManager implements IDownloadManager {

	/**
	 * One HttpUtils instance issues every download this manager starts.
	 */
	private  HttpUtils utils = new HttpUtils();
	
	/**
	 * Started or resumed tasks. An entry here with a non-null handler counts as running for
	 * startDownloadTask.
	 */
	private HashMap<String, DownloadTask> mLoadingTaskMap = new HashMap<String, DownloadTask>();
	
	/**
	 * Paused tasks; resumeTask is the only path that moves them back to loading.
	 */
	private HashMap<String, DownloadTask> mPauseTaskMap = new HashMap<String, DownloadTask>();
	
	/**
	 * Stopped tasks, kept until they are started again or removed.
	 */
	private HashMap<String, DownloadTask> mStopTaskMap = new HashMap<String, DownloadTask>();
	
	/**
	 * Tasks whose request failed with any code other than 416.
	 */
	private HashMap<String, DownloadTask> mFailedTaskMap = new HashMap<String, DownloadTask>();
	
	/**
	 * Tasks that finished, including those the server answered with 416.
	 */
	private HashMap<String, DownloadTask> mCompleteTaskMap = new HashMap<String, DownloadTask>();

	/**
	 * 首次加载的时候加载数据.
	 */
	public DefaultDownloadManager() {
		// The result of DataFactory.loadData is discarded, so a new manager starts with all five
		// maps empty.
		loadData();
	}

	/* 
	 * 默认下载管理器不限制并发
	 */
	@Override
	public synchronized void setMaxLoadingTaskSize(int size) {
		
	}
	
	@Override
	public String startDownloadTask(
			HttpRequest.HttpMethod method, 
			String remoteUrl, 
			String targetPath, RequestParams params,
			BaseDownloadCallback callback) {
		// The id is derived from the URL and target path, so the same pair maps to the same task.
		// The call then delegates to the overload that takes an explicit id.
		String taskId = DownloadTask.getId(remoteUrl, targetPath);
		return startDownloadTask(method, taskId, remoteUrl, targetPath, params, callback);
	}

	@Override
	public synchronized String startDownloadTask(
			HttpRequest.HttpMethod method, 
			String taskId,
			String remoteUrl,
			String targetPath, 
			RequestParams params, 
			BaseDownloadCallback callback) {
		DownloadTask task = null;
		// A task already in loading that has a handler is treated as running. A second start with
		// the same id returns at once without a new request.
		if (mLoadingTaskMap.containsKey(taskId)) {
			task = mLoadingTaskMap.get(taskId);
			if (task.getHandler() != null) {
				return taskId;
			}
		}
		
		// Reuses a task found in any map, such as stopped, paused, failed or completed, so one id
		// never gets two task objects.
		task = getTaskIdForRemove(taskId);

		if (task == null) {
			// A new task is created only when the id is unknown in all five maps.
			task = new DownloadTask(remoteUrl, targetPath, taskId);
		}
		// The task is registered under loading before the request is issued, so lookups made while
		// the request runs can find it.
		mLoadingTaskMap.put(task.getTaskId(), task);
		
		// Wraps the caller's callback so task state and maps are updated before the caller is
		// notified.
		DownloadCallback downloadCallback = new DownloadCallback(callback, task);
		HttpHandler<?> handler = utils.download(
				method, remoteUrl,
				targetPath, params,
				true, false, downloadCallback);
		// The handler is stored so that pause, stop and resume can act on the running request.
		task.setHandler(handler);

		return taskId;
	}

	@Override
	public synchronized DownloadTask getLoadingTask(String taskId) {
		// Despite the name, this finds a task in any of the five maps, not only loading.
		return getTaskId(taskId);
	}
	
	@Override
	public DownloadTask getTask(String taskId) {
		return getTaskId(taskId);
	}

	@Override
	public synchronized void stopTask(String taskId, boolean isDeleteTarget) {
		// Takes the task out of its current map. An unknown id does nothing.
		DownloadTask task = getTaskIdForRemove(taskId);
		if (task != null) {
			task.setTaskState(DownloadTask.TASK_STATE.STOP);
			task.getHandler().cancel();
			mStopTaskMap.put(taskId, task);
			// The target file is deleted only on request. Otherwise a partial file stays on disk.
			if (isDeleteTarget) {
				File file = new File(task.getTargetPath());
				if (file.exists()) {
					file.delete();
				}
			}
		}
	}

	@Override
	public synchronized void stopTask(String[] taskIds, boolean isDeleteTarget) {
		// Applies the same steps as the single-id stopTask to each id. Ids that are not found are
		// skipped.
		for (String taskid : taskIds) {
			DownloadTask task = getTaskIdForRemove(taskid);
			if (task != null) {
				task.setTaskState(DownloadTask.TASK_STATE.STOP);
				task.getHandler().cancel();
				mStopTaskMap.put(taskid, task);
				if (isDeleteTarget) {
					File file = new File(task.getTargetPath());
					if (file.exists()) {
						file.delete();
					}
				}
			}
		}
	}

	@Override
	public void removeTask(String taskId, boolean isDeleteTarget) {
		// stopTask first files the task under stopped and optionally deletes its file. The
		// removals that follow then erase the id from every map, so getTask returns null
		// afterwards.
		stopTask(taskId, isDeleteTarget);
		mLoadingTaskMap.remove(taskId);
		mPauseTaskMap.remove(taskId);
		mStopTaskMap.remove(taskId);
		mFailedTaskMap.remove(taskId);
		mCompleteTaskMap.remove(taskId);
	}

	@Override
	public synchronized void pauseTask(String taskId) {
		// The task is taken from whichever map holds it, including completed or failed, and is
		// filed as paused.
		DownloadTask task = getTaskIdForRemove(taskId);
		if (task != null) {
			task.setTaskState(DownloadTask.TASK_STATE.PAUSE);
			task.getHandler().cancel(true);
			mPauseTaskMap.put(taskId, task);
		}
	}
	
	@Override
	public synchronized void pauseTasks(String[] taskIds) {
		for (String taskid : taskIds) {
			DownloadTask task = getTaskIdForRemove(taskid);
			if (task != null) {
				task.setTaskState(DownloadTask.TASK_STATE.PAUSE);
				task.getHandler().cancel(true);
				mPauseTaskMap.put(taskid, task);
			}
		}
	}

	@Override
	public synchronized void resumeTask(String taskId) {
		// Only paused tasks resume; ids held in other maps are ignored.
		DownloadTask task = mPauseTaskMap.remove(taskId);
		if (task != null) {
			mLoadingTaskMap.put(taskId, task);
			// Resumes through the stored handler instead of issuing a new request, then marks the
			// task WAIT.
			task.getHandler().resume();
			task.setTaskState(DownloadTask.TASK_STATE.WAIT);
		}
	}

	@Override
	public synchronized void resumeTasks(String[] taskIds) {
		for (String taskid : taskIds) {
			// Same per-id steps as resumeTask; ids that are not paused are skipped.
			DownloadTask task = mPauseTaskMap.remove(taskid);
			if (task != null) {
				mLoadingTaskMap.put(taskid, task);;
				task.getHandler().resume();
				task.setTaskState(DownloadTask.TASK_STATE.WAIT);
			}
		}
	}
	
	@Override
	public synchronized void deleteTargetFile(String taskId) {
		// The lookup does not remove the task, so it stays in its map after its file is deleted.
		DownloadTask task = getTaskId(taskId);
		if (task != null) {
			File file = new File(task.getTargetPath());
			if (file.exists()) {
				file.delete();
			}
		}
	}

	@Override
	public synchronized void deleteTargetFiles(String[] taskIds) {
		for (String taskId : taskIds) {
			// Same lookup-only deletion as deleteTargetFile, applied to each id.
			DownloadTask task = getTaskId(taskId);
			if (task != null) {
				File file = new File(task.getTargetPath());
				if (file.exists()) {
					file.delete();
				}
			}
		}
	}

	@Override
	public List<DownloadTask> getAllDownloadTasks() {
		// Concatenates fresh lists in the order loading, completed, paused, stopped, failed.
		// Changing the result does not touch the maps.
		List<DownloadTask> list = new ArrayList<DownloadTask>();
		
		List<DownloadTask> incompleteTasks = getIncompleteDownloadTasks();
		List<DownloadTask> completedTasks = getCompletedDownloadTasks();
		List<DownloadTask> pauseTasks = getPauseDownloadTasks();
		List<DownloadTask> stopTasks = getStopDownloadTasks();
		List<DownloadTask> failedTasks = getFailedDownloadTasks();
		
		list.addAll(incompleteTasks);
		list.addAll(completedTasks);
		list.addAll(pauseTasks);
		list.addAll(stopTasks);
		list.addAll(failedTasks);
		
		return list;
	}

	@Override
	public List<DownloadTask> getIncompleteDownloadTasks() {
		ArrayList<DownloadTask> tasks = new ArrayList<DownloadTask>();
		// Copies the map's values into a new list in HashMap iteration order, not start order.
		Iterator<?> iter = mLoadingTaskMap.entrySet().iterator();
		while (iter.hasNext()) {
			@SuppressWarnings("unchecked")
			Map.Entry<String, DownloadTask> entry = (Map.Entry<String, DownloadTask>) iter.next();
			DownloadTask task = entry.getValue();
			tasks.add(task);
		}
		return tasks;
	}

	@Override
	public List<DownloadTask> getCompletedDownloadTasks() {
		ArrayList<DownloadTask> tasks = new ArrayList<DownloadTask>();
		Iterator<?> iter = mCompleteTaskMap.entrySet().iterator();
		while (iter.hasNext()) {
			@SuppressWarnings("unchecked")
			Map.Entry<String, DownloadTask> entry = (Map.Entry<String, DownloadTask>) iter.next();
			DownloadTask task = entry.getValue();
			tasks.add(task);
		}
		return tasks;
	}

	@Override
	public List<DownloadTask> getPauseDownloadTasks() {
		ArrayList<DownloadTask> tasks = new ArrayList<DownloadTask>();
		Iterator<?> iter = mPauseTaskMap.entrySet().iterator();
		while (iter.hasNext()) {
			@SuppressWarnings("unchecked")
			Map.Entry<String, DownloadTask> entry = (Map.Entry<String, DownloadTask>) iter.next();
			DownloadTask task = entry.getValue();
			tasks.add(task);
		}
		return tasks;
	}

	@Override
	public List<DownloadTask> getStopDownloadTasks() {
		ArrayList<DownloadTask> tasks = new ArrayList<DownloadTask>();
		Iterator<?> iter = mStopTaskMap.entrySet().iterator();
		while (iter.hasNext()) {
			@SuppressWarnings("unchecked")
			Map.Entry<String, DownloadTask> entry = (Map.Entry<String, DownloadTask>) iter.next();
			DownloadTask task = entry.getValue();
			tasks.add(task);
		}
		return tasks;
	}

	@Override
	public List<DownloadTask> getFailedDownloadTasks() {
		ArrayList<DownloadTask> tasks = new ArrayList<DownloadTask>();
		Iterator<?> iter = mFailedTaskMap.entrySet().iterator();
		while (iter.hasNext()) {
			@SuppressWarnings("unchecked")
			Map.Entry<String, DownloadTask> entry = (Map.Entry<String, DownloadTask>) iter.next();
			DownloadTask task = entry.getValue();
			tasks.add(task);
		}
		return tasks;
	}

	private void loadData() {
		DataFactory.loadData();
	}
	
	/**
	 * One instance is created per start call and is bound to one task. It turns HTTP layer events
	 * into task state and map changes, then forwards them with the task id.
	 */
	private class DownloadCallback extends RequestCallBack<File> {
		
		private BaseDownloadCallback callback;
		private DownloadTask downloadTask;

		/**
		 * @param callback
		 * @param downloadTask
		 */
		public DownloadCallback(BaseDownloadCallback callback, DownloadTask downloadTask) {
			super();
			this.callback = callback;
			this.downloadTask = downloadTask;
		}

		@Override
		public void onStart() {
			super.onStart();
			// Marks the task STARTED before notifying the caller.
			if (downloadTask != null) {
				downloadTask.setTaskState(DownloadTask.TASK_STATE.STARTED);
			}
			
			if (callback != null) {
				callback.onStart(downloadTask.getTaskId());
			}
		}

		@Override
		public void onLoading(long total, long current, boolean isUploading) {
			super.onLoading(total, current, isUploading);
			if (downloadTask != null) {
				// Records progress on the task. For example, total 1000 and current 250 leave
				// getTotalSize at 1000 and getCurrentSize at 250.
				downloadTask.setTaskState(DownloadTask.TASK_STATE.STARTED);;
				downloadTask.setTotalSize(total);
				downloadTask.setCurrentSize(current);
			}
			
			if (callback != null) {
				callback.onLoading(downloadTask.getTaskId(), total, current, isUploading);
			}
		}

		@Override
		public void onSuccess(ResponseInfo<File> responseInfo) {
			if (downloadTask != null) {
				// The return value is unused; the call only removes the task from whichever map
				// holds it before it is filed as completed.
				getTaskIdForRemove(downloadTask.getTaskId());
				mCompleteTaskMap.put(downloadTask.getTaskId(), downloadTask);
				if (downloadTask != null) {
					downloadTask.setTaskState(DownloadTask.TASK_STATE.SUCESSED);
				}
				
				if (callback != null) {
					callback.onSuccess(downloadTask.getTaskId(),responseInfo);
				}
			}
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			if (downloadTask != null) {
				// The task leaves its map first. It is then placed in the completed map for 416
				// and in the failed map on any other error.
				getTaskIdForRemove(downloadTask.getTaskId());
				// 416: the requested range is past the end, i.e. the file is already complete
				if(error.getExceptionCode() == 416) {
					// A 416 answer is treated as success: the task is completed, and onExist
					// receives the target file instead of onSuccess.
					mCompleteTaskMap.put(downloadTask.getTaskId(), downloadTask);
					if (downloadTask != null) {
						downloadTask.setTaskState(DownloadTask.TASK_STATE.SUCESSED);
					}
					if (callback != null) {
						callback.onExist(downloadTask.getTaskId(), new File(downloadTask.getTargetPath()));
					}
				}else {
					// Any other error files the task as failed, and the caller gets the original
					// exception and message.
					mFailedTaskMap.put(downloadTask.getTaskId(), downloadTask);
					if (downloadTask != null) {
						downloadTask.setTaskState(DownloadTask.TASK_STATE.FAILURE);
					}

					if (callback != null) {
						callback.onFailure(downloadTask.getTaskId(), error, msg);
					}
				}
			}
		}

		@Override
		public void onCancelled() {
			super.onCancelled();
			if (downloadTask != null) {
				// Only the task state is set here. The maps were already updated by stopTask or
				// pauseTask before the cancel.
				downloadTask.setTaskState(DownloadTask.TASK_STATE.STOP);
			}

			if (callback != null) {
				callback.onCancelled(downloadTask.getTaskId());
			}
		}
	}
	
	/**
	 * Checks loading, paused, stopped, completed, then failed, removes the id from the first map
	 * that holds it, and returns that task or null.
	 */
	private DownloadTask getTaskIdForRemove(String taskId) {
		DownloadTask task = null;
		
		if (mLoadingTaskMap.containsKey(taskId)) {
			task = mLoadingTaskMap.remove(taskId);
			return task;
		}
		
		if (mPauseTaskMap.containsKey(taskId)) {
			task = mPauseTaskMap.remove(taskId);
			return task;
		}
		
		if (mStopTaskMap.containsKey(taskId)) {
			task = mStopTaskMap.remove(taskId);
			return task;
		}
		
		if (mCompleteTaskMap.containsKey(taskId)) {
			task = mCompleteTaskMap.remove(taskId);
			return task;
		}
		
		if (mFailedTaskMap.containsKey(taskId)) {
			task = mFailedTaskMap.remove(taskId);
			return task;
		}
		
		return task;
	}
	
	/**
	 * Same search order as getTaskIdForRemove, but it leaves the task in its map.
	 */
	private DownloadTask getTaskId(String taskId) {
		DownloadTask task = null;
		
		if (mLoadingTaskMap.containsKey(taskId)) {
			task = mLoadingTaskMap.get(taskId);
			return task;
		}
		
		if (mPauseTaskMap.containsKey(taskId)) {
			task = mPauseTaskMap.get(taskId);
			return task;
		}
		
		if (mStopTaskMap.containsKey(taskId)) {
			task = mStopTaskMap.get(taskId);
			return task;
		}
		
		if (mCompleteTaskMap.containsKey(taskId)) {
			task = mCompleteTaskMap.get(taskId);
			return task;
		}
		
		if (mFailedTaskMap.containsKey(taskId)) {
			task = mFailedTaskMap.get(taskId);
			return task;
		}
		
		return task;
	}
}
