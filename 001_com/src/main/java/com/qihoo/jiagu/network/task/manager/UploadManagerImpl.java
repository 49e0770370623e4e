/*
 * Tracks upload tasks by ID in an active map and a stopped map and starts each upload through an
 * HttpRequestClient obtained at construction. An upload call reuses or builds a task, files it as
 * active and attaches a request whose parser callback drives the task's state. Completion, reset
 * and error each take the task out of the maps, so finished or failed uploads are no longer
 * returned by getTask; only pauseTask leaves a task in stoppedTasks. None of the methods or
 * callbacks take a lock.
 */
package com.qihoo.jiagu.network.task.manager;

import com.qihoo.jiagu.bean.PushContent;
import com.qihoo.jiagu.http.HttpRequestClient;
import com.qihoo.jiagu.http2.RequestParams;
import com.qihoo.jiagu.network.HttpClientManager;
import com.qihoo.jiagu.network.callback.ParserCallback;
import com.qihoo.jiagu.network.parser.upload.UploadParser;
import com.qihoo.jiagu.network.task2.UploadTask;
import com.qihoo.jiagu.network.progress.TransferReporter;
import com.qihoo.jiagu.ui.DownloadType;
import com.qihoo.jiagu.util.Log;
import com.qihoo.jiagu.util.VersionUtil;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UploadManagerImpl implements UploadManager {

    /**
     * Each insertion follows removeTask for the same ID, so when calls do not overlap an ID sits
     * in at most one map.
     */
    private final HashMap<String, UploadTask> activeTasks;
    private final HashMap<String, UploadTask> stoppedTasks;
    private final HttpRequestClient transferEngine;

    public UploadManagerImpl() {
        this.activeTasks = new HashMap<>();
        this.stoppedTasks = new HashMap<>();
        this.transferEngine = HttpClientManager.getLongPollClient();


    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String uploadFile(String uploadUrl, RequestParams params, String apkKey, String apkPath, TransferReporter reporter) {
        // The ID is computed from the URL, key and path as passed in, before the URL is rewritten.
        String taskId = UploadTask.hashKey(uploadUrl, apkKey, apkPath);
        return uploadFileToUrl(taskId, uploadUrl, params, apkKey, apkPath, reporter);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String uploadFileToUrl(String taskId, String uploadUrl, RequestParams params, String apkKey, String apkPath, TransferReporter reporter) {
        // An active task that is not COMPLETED and has a handler is left running and its ID
        // returned; any other case, a stopped task included, gets a new request.
        if (activeTasks.containsKey(taskId) && activeTasks.get(taskId).getTaskState() != TaskHandler.COMPLETED) {
            UploadTask uploadTask = activeTasks.get(taskId);
            if (uploadTask.getHandler() != null) {
                return taskId;
            }
        }

        try {
            URL url = new URL(uploadUrl);
            String urlScheme = url.getProtocol() + "://";
            // The text after the scheme and "://" goes through the map's literal replacements; a
            // malformed URL is logged and used unchanged.
            String urlWithoutScheme = uploadUrl.substring(urlScheme.length());

            HashMap<String, String> urlMappings = new HashMap<String, String>() {{
                put(VersionUtil.xorDecode(""), PushContent.decodeString(""));
                put(VersionUtil.xorDecode(""), PushContent.decodeString(""));
            }};
            for (String key : urlMappings.keySet()) {
                urlWithoutScheme = urlWithoutScheme.replace(key, urlMappings.get(key));
            }

            uploadUrl = urlScheme + urlWithoutScheme;
        } catch (MalformedURLException e) {
            Log.error("上传URL解析异常：" + e.toString());
        }

        // A reused task keeps its stored URL, key, path and sizes. Only a new task records them,
        // and that path calls params.getQueryStringParams(), so params must not be null then.
        UploadTask uploadTask = removeTask(taskId);
        if (uploadTask == null) {
            uploadTask = new UploadTask();
            uploadTask.setTaskId(taskId);
            uploadTask.setTaskState(TaskHandler.WAITING);
            uploadTask.setCreateTime(System.currentTimeMillis());
            uploadTask.setKey(apkKey);
            uploadTask.setUrl(uploadUrl);
            uploadTask.setQueryStringParams(params.getQueryStringParams());
            uploadTask.setTargetPath(apkPath);
            File file = new File(apkPath);
            // A missing file leaves the total size unset until the first progress callback.
            if (file.exists()) {
                uploadTask.setTotalSize(file.length());
            }
        }

        // The task is filed as active before the request starts, so a repeated call finds it in
        // the check above.
        activeTasks.put(uploadTask.getTaskId(), uploadTask);

        final UploadTask finalTask = uploadTask;
        uploadTask.setHandler(transferEngine.requestWithParams(DownloadType.UPLOAD, uploadUrl, params, new ParserCallback<UploadParser>(new UploadParser()) {

            @Override
            public void prepare() {
                super.prepare();
                if (finalTask != null) {
                    finalTask.setTaskState(TaskHandler.UPLOADING);
                    if (reporter != null) {
                        reporter.onStart(finalTask.getTaskId());
                    }
                }
            }

            @Override
            public void reset() {
                super.reset();
                if (finalTask != null) {
                    finalTask.setTaskState(TaskHandler.STOPPED);
                    // deleteTask goes through pauseTask, which cancels the handler and files the
                    // task as stopped, then both maps drop it, so a reset upload ends up in
                    // neither map.
                    deleteTask(finalTask.getTaskId());
                    if (reporter != null) {
                        reporter.reportFailure(finalTask.getTaskId());
                    }
                }
            }

            @Override
            public void updateProgress(long total, long current, boolean done) {
                super.updateProgress(total, current, done);
                if (finalTask != null) {
                    finalTask.setTaskState(TaskHandler.UPLOADING);
                    if (reporter != null) {
                        // Sizes are stored only when a reporter is present, and progress is
                        // reported only when both counts are non-negative.
                        finalTask.setTotalSize(total);
                        finalTask.setCurrentSize(current);
                        if (current >= 0 && total >= 0) {
                            reporter.updateProgress(finalTask.getTaskId(), current, total);
                        }
                    }
                }
            }

            @Override
            public void onParsed(UploadParser parser) {
                if (finalTask != null) {
                    finalTask.setTaskState(TaskHandler.COMPLETED);
                    finalTask.setParser(parser);
                    // The completed task leaves the maps; the reporter then receives
                    // parser.getApkInfoKey().
                    removeTask(finalTask.getTaskId());
                    if (reporter != null) {
                        reporter.reportMessage(finalTask.getTaskId(), parser.getApkInfoKey());
                    }
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                if (finalTask != null) {
                    finalTask.setTaskState(TaskHandler.FAILED);
                    // A failed upload is deleted the same way as a reset one before the reporter
                    // gets the code and message.
                    deleteTask(finalTask.getTaskId());
                    if (reporter != null) {
                        reporter.reportResult(finalTask.getTaskId(), errorCode, errorMessage, false);
                    }
                }
            }
        }));
        return taskId;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public UploadTask getTask(String taskId) {
        return findTask(taskId);
    }

    /**
     * 查找指定ID的任务
     *
     * @param taskId 任务的ID
     * @return 返回查找到的上传任务，如果未找到则返回null
     */
    private UploadTask findTask(String taskId) {
        // Checks activeTasks before stoppedTasks and returns null if neither holds the ID.
        if (activeTasks.containsKey(taskId)) {
            UploadTask task = activeTasks.get(taskId);
            return task;
        }

        if (stoppedTasks.containsKey(taskId)) {
            UploadTask task = stoppedTasks.get(taskId);
            return task;
        }
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<UploadTask> getAllTasks() {
        List<UploadTask> tasks = new ArrayList<>();
        tasks.addAll(getActiveTasks());
        tasks.addAll(getStoppedTasks());
        return tasks;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<UploadTask> getActiveTasks() {
        // Each call fills a fresh list, so a returned list does not change with the maps.
        return collectTasks(new ArrayList<UploadTask>(), this.activeTasks);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<UploadTask> getStoppedTasks() {
        return collectTasks(new ArrayList<UploadTask>(), this.stoppedTasks);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void pauseTask(String taskId) {
        // A task found in either map is moved to stoppedTasks after its handler is cancelled; a
        // later uploadFileToUrl with the same ID starts a new request for it.
        UploadTask task = removeTask(taskId);
        if (task != null) {
            task.setTaskState(TaskHandler.STOPPED);
            task.getHandler().cancel();
            this.stoppedTasks.put(taskId, task);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void deleteTask(String taskId) {
        // pauseTask cancels the transfer first, then the two removes forget the task; an unknown
        // ID changes nothing.
        pauseTask(taskId);
        this.activeTasks.remove(taskId);
        this.stoppedTasks.remove(taskId);
    }

    /**
     * 收集指定任务集合中的所有任务。
     * <p>
     * 此方法用于将任务从给定的任务集合中收集到指定的任务列表中并返回。
     *
     * @param tasks 任务集合，用于存放任务
     * @param map   任务映射，用于获取所有任务
     * @return 返回收集到的任务列表
     */
    private List<UploadTask> collectTasks(ArrayList<UploadTask> tasks, HashMap<String, UploadTask> map) {
        for (Map.Entry<String, UploadTask> entry : map.entrySet()) {
            UploadTask task = entry.getValue();
            tasks.add(task);
        }
        return tasks;
    }

    /**
     * 移除指定ID的任务。
     *
     * @param taskId 任务的ID
     * @return 返回移除的上传任务，如果未找到则返回null
     */
    final UploadTask removeTask(String taskId) {
        // Same search order as findTask, but removes the entry it finds.
        if (activeTasks.containsKey(taskId)) {
            UploadTask task = activeTasks.remove(taskId);
            return task;
        }

        if (stoppedTasks.containsKey(taskId)) {
            UploadTask task = stoppedTasks.remove(taskId);
            return task;
        }

        return null;
    }

}
