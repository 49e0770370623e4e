/*
 * Tracks file uploads sent as POST requests through HttpUtils, keeping each task by id in either
 * an in-progress map or a stopped map. startUpload reuses or creates a task, registers it, sends
 * the request and attaches the returned handler. The inner callback then updates the task's state
 * and sizes and forwards events to the caller. Stopping cancels the request and parks the task in
 * the stopped map, while success, failure and cancellation take it out of both maps.
 */
package com.qihoo.jiagu.net.download.manager;

import com.qihoo.jiagu.net.HttpUtils;
import com.qihoo.jiagu.net.callback.BaseCallback;
import com.qihoo.jiagu.net.download.callback.BaseUploadCallback;
import com.qihoo.jiagu.net.download.task.UploadTask;
import com.qihoo.jiagu.net.download.task.UploadTask.TASK_STATE;
import com.qihoo.jiagu.net.http.HttpHandler;
import com.qihoo.jiagu.net.http.RequestParams;
import com.qihoo.jiagu.net.http.client.HttpRequest;
import com.qihoo.jiagu.net.parser.UploadParser;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DefaultUploadManager implements IUploadManager{
	private HttpUtils utils;
	private HashMap<String,UploadTask> mLoadingMap;//正在上传的队列
	private HashMap<String,UploadTask> mStopMap;//已经终止上传的
	
	public DefaultUploadManager(){
		utils = new HttpUtils();
		mLoadingMap = new HashMap<String, UploadTask>();
		mStopMap = new HashMap<String, UploadTask>();
	}

	/**
	 * Calls this() first so both maps exist, then swaps in the caller's HttpUtils for the default
	 * one.
	 */
	protected DefaultUploadManager(HttpUtils utils){
		this();
		this.utils = utils;
	}
	
	@Override
	public String startUpload(String url, RequestParams params, String key, String targetPath,
			BaseUploadCallback callback) {
		// The same url, key and path always give the same id, so a repeated call finds the earlier
		// task.
		String taskId = UploadTask.getId(url, key, targetPath);
		return startUpload(taskId,url, params, key, targetPath, callback);
	}

	@Override
	public String startUpload(String id, String url, RequestParams params, String key, String targetPath,
			BaseUploadCallback callback) {
		UploadTask task = null;
		String taskId = id;
		// A task that is in progress, not finished and already holding a handler counts as
		// running, so its id is returned without sending again.
		if(mLoadingMap.containsKey(taskId)){
			if(mLoadingMap.get(taskId).getState()!=TASK_STATE.SUCESSED){
				task = mLoadingMap.get(taskId);
				if(task.getHandler()!=null){
					return taskId;
				}
			}
		}
		// Takes the task out of whichever map holds it, so an id is never in both. A found task
		// keeps its earlier fields, and only this call's url and params go into the new request.
		task = getTaskIdForRemove(taskId);
		if(task == null){
			task = new UploadTask();
			task.setTaskId(taskId);
			task.setState(TASK_STATE.WAIT);
			task.setCreateTime(System.currentTimeMillis());
			task.setKey(key);
			task.setUrl(url);
			// params must not be null here, since its query-string params are read.
			task.setQueryStringParams(params.getQueryStringParams());
			task.setTargetPath(targetPath);
			// Total size starts as the file's length, e.g. 2048 for a 2048-byte file. A missing
			// file leaves it at 0 until progress reports a total.
			File file=  new File(targetPath);
			if(file.exists()){
				task.setTotalSize(file.length());
			}
		}
		mLoadingMap.put(task.getTaskId(), task);
		UploadCallback downloadCallback = new UploadCallback(callback,task);
		HttpHandler<?> handler = utils.send(HttpRequest.HttpMethod.POST, url, params, downloadCallback);
		// This handler is what the check above looks for and what stopUpload cancels.
		task.setHandler(handler);
		return taskId;
		
	}
	
	@Override
	public void stopUpload(String taskId) {
		// An unknown id does nothing; a found task always ends in the stopped map.
		UploadTask task = getTaskIdForRemove(taskId);
		if(task!=null){
			task.setState(TASK_STATE.STOP);
			task.getHandler().cancel();
			mStopMap.put(taskId, task);
		}
	}

	@Override
	public UploadTask getTask(String taskId) {
		return getTaskId(taskId);
	}
	
	@Override
	public List<UploadTask> getAllTask() {
		// In-progress tasks come first, then stopped ones; order within each follows HashMap
		// iteration.
		List<UploadTask> list = new ArrayList<UploadTask>();
		List<UploadTask> loadingList = getAllUploadingTask();
		List<UploadTask> stopList = getAllStopTask();
		list.addAll(loadingList);
		list.addAll(stopList);
		return list;
	}


	@SuppressWarnings("rawtypes")
	@Override
	public List<UploadTask> getAllUploadingTask() {
		
		ArrayList<UploadTask> tasks = new ArrayList<UploadTask>();

        Iterator iter = mLoadingMap.entrySet().iterator(); 
        while (iter.hasNext()) { 
            Map.Entry entry = (Map.Entry) iter.next(); 

            UploadTask task = (UploadTask) entry.getValue(); 
            tasks.add(task);
        }
        
		return tasks;
	}

	@SuppressWarnings("rawtypes")
	@Override
	public List<UploadTask> getAllStopTask() {
		ArrayList<UploadTask> tasks = new ArrayList<UploadTask>();

        Iterator iter = mStopMap.entrySet().iterator(); 
        while (iter.hasNext()) { 
            Map.Entry entry = (Map.Entry) iter.next(); 

            UploadTask task = (UploadTask) entry.getValue(); 
            tasks.add(task);
        }
        
		return tasks;
	}

	/**
	 * Checks the in-progress map before the stopped map and removes from the first that holds the
	 * id, returning null if neither does.
	 */
	private UploadTask getTaskIdForRemove(String taskId) {
		UploadTask task = null;
		if(mLoadingMap.containsKey(taskId)){
			task =  mLoadingMap.remove(taskId);
		}else if(mStopMap.containsKey(taskId)){
			task =  mStopMap.remove(taskId);
		}
		return task;
	}
	
	private UploadTask getTaskId(String taskId) {
		UploadTask task = null;
		if(mLoadingMap.containsKey(taskId)){
			task =  mLoadingMap.get(taskId);
		}else if(mStopMap.containsKey(taskId)){
			task =  mStopMap.get(taskId);
		}
		return task;
	}

	/**
	 * Bound to one task, it keeps that task's state, sizes and result in step with the request.
	 */
	private class UploadCallback extends BaseCallback<UploadParser>{
		private UploadTask task;
		private BaseUploadCallback callback;
		public UploadCallback(BaseUploadCallback callback,UploadTask task) {
			super(new UploadParser());
			this.callback = callback;
			this.task = task;
		}
		
		@Override
		public void onStart() {
			super.onStart();
			if(task!=null){
				task.setState(TASK_STATE.STARTED);
			}
			if(callback!=null){
				callback.onStart(task.getTaskId());
			}
		}

		@Override
		public void onLoading(long total, long current, boolean isUploading) {
			super.onLoading(total, current, isUploading);
			if(task!=null){
				task.setState(TASK_STATE.STARTED);
			}
			if(callback!=null){
				// Sizes are stored before the check, so total -1 with current 100 lands in the
				// task but is not passed on.
				task.setTotalSize(total);
				task.setCurrentSize(current);
				if(current<0 || total<0) return ;
				callback.onLoading(task.getTaskId(), total, current, isUploading);
			}
		}

		@Override
		public void onCancelled() {
			super.onCancelled();
			if(task!=null){
				task.setState(TASK_STATE.STOP);
				// Clears the id from both maps, so getTask no longer finds a cancelled task.
				DefaultUploadManager.this.removeUpload(task.getTaskId());
			}
			if(callback!=null){
				callback.onCancelled(task.getTaskId());
			}
		}

		@Override
		public void onError(int errorCode, String msg) {
			if(task!=null){
				task.setState(TASK_STATE.FAILURE);
				getTaskIdForRemove(task.getTaskId());
			}
			if(callback!=null){
				callback.onFailure(task.getTaskId(),errorCode, msg);
			}
		}

		@Override
		public void onFinish(UploadParser t) {
			if(task!=null){
				task.setState(TASK_STATE.SUCESSED);
				task.setParser(t);
				getTaskIdForRemove(task.getTaskId());//完成后从所有队列里删除
			}
			if(callback!=null){
				// Success is reported with an empty message, and the parser is also kept on the
				// task.
				callback.onSuccess(task.getTaskId(), "", t);
			}
		}
	};

	@Override
	public void removeUpload(String taskId) {
		// Cancels and parks the task, then the removals below drop it from both maps.
		stopUpload(taskId);
		mLoadingMap.remove(taskId);
		mStopMap.remove(taskId);
	}

}
