/*
 * Tracks download tasks by ID in five state maps and runs each transfer through an
 * HttpRequestClient obtained once at construction. A download call pulls any existing task for the
 * ID out of the map that held it, files it under downloadingTasks and starts a transfer whose
 * callbacks move it to completedTasks or drop it on failure. Pause, resume and cancel move tasks
 * between maps and pass the change to the task's handler. Each path that files a task first
 * removes it from the map that held it, and all map access runs under this instance's monitor.
 */
package com.qihoo.jiagu.network.task.manager;

import com.qihoo.jiagu.http.HttpRequestClient;
import com.qihoo.jiagu.net.error.ErrorHandler;
import com.qihoo.jiagu.http2.HttpResponseHolder;
import com.qihoo.jiagu.http2.RequestExecutor;
import com.qihoo.jiagu.http2.RequestParams;
import com.qihoo.jiagu.net.http.BaseTask;
import com.qihoo.jiagu.network.HttpClientManager;
import com.qihoo.jiagu.network.task2.DownloadTask;
import com.qihoo.jiagu.network.progress.TransferNotifier;
import com.qihoo.jiagu.ui.DownloadType;
import com.qihoo.jiagu.util.FileUtil;
import com.qihoo.jiagu.util.Log;
import com.qihoo.jiagu.crypto.DesCipher;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * 下载管理器实现类，负责管理所有的下载任务，包括下载、暂停、恢复、取消和删除等操作。
 */
public class DownloadManagerImpl implements DownloadManager {

    /**
     * All five maps are keyed by task ID and guarded by this instance's monitor; a task object
     * moves between them rather than being copied.
     */
    private final HashMap<String, DownloadTask> downloadingTasks; // 正在下载的任务
    private final HashMap<String, DownloadTask> pausedTasks;      // 已暂停的任务
    private final HashMap<String, DownloadTask> cancelledTasks;   // 已取消的任务
    private final HashMap<String, DownloadTask> waitingTasks;     // 等待下载的任务
    final HashMap<String, DownloadTask> completedTasks;   // 已完成的任务
    /**
     * Shared by every transfer this manager starts.
     */
    private final HttpRequestClient transferEngine;               // 下载引擎

    /**
     * 默认构造函数，初始化所有成员变量。
     * 创建一个新的下载管理器实例，并为各种任务状态初始化哈希表。
     */
    public DownloadManagerImpl() {
        // 下载请求客户端
        this.transferEngine = HttpClientManager.getLongPollClient();
        this.downloadingTasks = new HashMap<>();
        this.pausedTasks = new HashMap<>();
        this.cancelledTasks = new HashMap<>();
        this.waitingTasks = new HashMap<>();
        this.completedTasks = new HashMap<>();
    }

    /**
     * 下载文件的主要方法，支持不同下载类型。
     *
     * @param type     下载类型
     * @param url      下载的URL
     * @param fileName 保存文件的名称
     * @param params   请求参数
     * @param notifier 进度通知器
     * @return 任务ID
     */
    public String download(DownloadType type, String url, String fileName, RequestParams params, TransferNotifier notifier) {
        // The ID is computed from the URL and file name as passed in, before downloadFile rewrites
        // the URL.
        String taskId = DownloadTask.hashKey(url, fileName);
        return downloadFile(type, taskId, url, fileName, params, notifier);
    }

    /**
     * 下载文件的具体实现方法。
     *
     * @param type     下载类型
     * @param taskId   任务ID
     * @param url      下载的URL
     * @param fileName 保存文件的名称
     * @param params   请求参数
     * @param notifier 进度通知器
     * @return 任务ID
     */
    public synchronized String downloadFile(DownloadType type, String taskId, String url, String fileName, RequestParams params, TransferNotifier notifier) {
        // A task under downloadingTasks that already has a handler is treated as running, so its
        // ID is returned without a second transfer; a paused, cancelled or completed task falls
        // through and gets a new transfer.
        if (downloadingTasks.containsKey(taskId) && downloadingTasks.get(taskId).getHandler() != null) {
            return taskId;
        }

        try {
            URL _URL = new URL(url);
            String replaceUrl = _URL.getProtocol() + "://";

            // Assumes the URL text begins with exactly the protocol and "://", since the remainder
            // is cut at that prefix's length.
            String temp = url.substring(replaceUrl.length());

            // String.replace matches each key literally, not as a regex, and each replacement
            // applies to the text left by the previous one.
            Map<String, String> map = new HashMap<String, String>() {{
                put(DesCipher.unscramble(""), RequestExecutor.unscramble(""));
                put(DesCipher.unscramble(""), RequestExecutor.unscramble(""));
            }};
            for (String s : map.keySet()) {
                temp = temp.replace(s, map.get(s));
            }

            url = replaceUrl + temp;

        } catch (MalformedURLException e) {
            // On a malformed URL the error is only logged and the URL is used unchanged; the
            // download still proceeds.
            Log.error("下载URL解析异常：" + e.toString());
        }
        // A task found in any map is reused with its earlier fields, including its stored URL;
        // only an unknown ID gets a new DownloadTask built from the rewritten URL.
        DownloadTask task = takeTask(taskId);
        if (task == null) {
            task = new DownloadTask(url, fileName, taskId);
        }

        // 更新下载任务集合中的任务状态
        downloadingTasks.put(task.getTaskId(), task);
        // 创建下载任务句柄并设置到任务中
        final DownloadTask finalTask = task;
        // The stored handler is how pause, resume and cancel reach the transfer. Callbacks that
        // touch the maps take this manager's lock themselves, since they need not run inside this
        // synchronized call; the monitor is reentrant, so this also works if they do.
        task.setHandler(transferEngine.downloadAsync(type, url, fileName, params, false, false,
                new BaseTask<File>() {

                    @Override
                    public void prepare() {
                        super.prepare();
                        if (finalTask != null) {
                            finalTask.setState(TaskState.DOWNLOADING);
                        }
                        if (notifier != null) {
                            notifier.reportFailure(Objects.requireNonNull(finalTask).getTaskId());
                        }
                    }

                    /**
                     * 进度更新时的回调
                     *
                     * @param total   总字节数
                     * @param current 当前已下载字节数
                     * @param done    是否完成
                     */
                    @Override
                    public void updateProgress(long total, long current, boolean done) {
                        // Each progress event records total and current bytes on the task and sets
                        // DOWNLOADING again.
                        super.updateProgress(total, current, done);
                        if (finalTask != null) {
                            finalTask.setState(TaskState.DOWNLOADING);
                            finalTask.setTotalSize(total);
                            finalTask.setCurrentSize(current);
                        }
                        if (notifier != null) {
                            notifier.updateProgress(Objects.requireNonNull(finalTask).getTaskId(), total, current, done);
                        }
                    }

                    @Override
                    public void reset() {
                        // Reset only changes the state to CANCELLED; the task stays in whichever
                        // map holds it.
                        super.reset();
                        if (finalTask != null) {
                            finalTask.setState(TaskState.CANCELLED);
                        }
                        if (notifier != null) {
                            notifier.onStart(Objects.requireNonNull(finalTask).getTaskId());
                        }
                    }


                    @Override
                    public void execute(HttpResponseHolder<File> asset) {
                        if (finalTask != null) {
                            // Only the map move happens under the lock; the state change and
                            // notification follow after it is released.
                            synchronized (DownloadManagerImpl.this) {
                                // Pulls the task from whichever map holds it, normally
                                // downloadingTasks, or pausedTasks if it was paused meanwhile.
                                takeTask(finalTask.getTaskId());
                                completedTasks.put(finalTask.getTaskId(), finalTask);
                            }
                            finalTask.setState(TaskState.COMPLETED);
                            if (notifier != null) {
                                notifier.reportComplete(finalTask.getTaskId(), asset);
                            }
                        }
                    }


                    @Override
                    public void dispatch(ErrorHandler error, String description) {
                        if (finalTask != null) {
                            synchronized (DownloadManagerImpl.this) {
                                // On failure the task leaves the maps; outside the 416 branch it
                                // is not filed again, so getTask returns null for it afterwards
                                // while the notifier still gets its ID.
                                takeTask(finalTask.getTaskId());
                            }
                            // 416 (Range Not Satisfiable) is treated as an already completed download
                            if (error.getCode() == 416) {
                                synchronized (DownloadManagerImpl.this) {
                                    completedTasks.put(finalTask.getTaskId(), finalTask);
                                }
                                finalTask.setState(TaskState.COMPLETED);
                                if (notifier != null) {
                                    // Here the notifier receives a File for the task's target
                                    // path, whereas execute passes the response holder.
                                    notifier.reportFile(finalTask.getTaskId(), new File(finalTask.getTargetPath()));
                                }
                            } else {
                                finalTask.setState(TaskState.FAILED);
                                if (notifier != null) {
                                    notifier.reportResult(finalTask.getTaskId(), error.getCode(), description, true);
                                }
                            }
                        }
                    }
                }));

        return taskId;
    }

    /**
     * 根据任务ID获取任务详细信息。
     *
     * @param taskId 任务ID，用于标识特定的任务。
     * @return 返回对应的任务实例；如果任务不存在，则返回null。
     */
    public synchronized DownloadTask getTask(String taskId) {
        return findTask(taskId);
    }

    /**
     * 查找任务的辅助方法，按优先级顺序查找各个任务集合。
     *
     * @param taskId 任务ID
     * @return 返回找到的任务，未找到则返回null
     */
    private DownloadTask findTask(String taskId) {
        // Reads in the order downloading, paused, cancelled, completed, waiting and returns the
        // first hit; takeTask uses the same order but removes.
        if (this.downloadingTasks.containsKey(taskId)) {
            DownloadTask task = this.downloadingTasks.get(taskId);
            return task;
        }
        if (this.pausedTasks.containsKey(taskId)) {
            DownloadTask task = this.pausedTasks.get(taskId);
            return task;
        }
        if (this.cancelledTasks.containsKey(taskId)) {
            DownloadTask task = this.cancelledTasks.get(taskId);
            return task;
        }
        if (this.completedTasks.containsKey(taskId)) {
            DownloadTask task = this.completedTasks.get(taskId);
            return task;
        }
        if (this.waitingTasks.containsKey(taskId)) {
            DownloadTask task = this.waitingTasks.get(taskId);
            return task;
        }
        return null;
    }

    /**
     * 根据任务ID获取任务详细信息。
     *
     * @param taskId 任务ID，用于标识特定的任务。
     * @return 返回对应的任务实例。
     */
    public synchronized DownloadTask getTask2(String taskId) {
        // Same as getTask: both delegate to findTask under the lock.
        return findTask(taskId);
    }

    /**
     * 暂停指定任务。
     *
     * @param taskId 要暂停的任务ID
     */
    public synchronized void pauseTask(String taskId) {
        // takeTask searches every map, so the ID ends up in pausedTasks whatever map held it
        // before; an unknown ID is ignored.
        DownloadTask task = takeTask(taskId);
        if (task != null) {
            task.setState(TaskState.PAUSED);
            task.getHandler().setPaused(true);
            pausedTasks.put(taskId, task);
        }
    }

    /**
     * 批量暂停任务。
     *
     * @param taskIds 任务ID数组
     */
    public synchronized void pauseTasks(String[] taskIds) {
        // IDs are handled in array order within one lock hold; a null array throws before anything
        // is paused.
        for (String taskId : taskIds) {
            pauseTask(taskId);
        }
    }

    /**
     * 恢复指定任务。
     *
     * @param taskId 要恢复的任务ID
     */
    public synchronized void resumeTask(String taskId) {
        // Only tasks in pausedTasks resume; other or unknown IDs are ignored. The state stays
        // RESUMED until the next progress callback sets DOWNLOADING.
        DownloadTask task = pausedTasks.remove(taskId);
        if (task != null) {
            downloadingTasks.put(taskId, task);
            task.getHandler().resume();
            task.setState(TaskState.RESUMED);
        }
    }

    /**
     * 批量恢复任务。
     *
     * @param taskIds 任务ID数组
     */
    public synchronized void resumeTasks(String[] taskIds) {
        for (String taskId : taskIds) {
            resumeTask(taskId);
        }
    }

    /**
     * 取消指定任务，并可选择是否删除相关文件。
     *
     * @param taskId     要取消的任务ID
     * @param deleteFile 是否删除相关文件
     */
    public synchronized void cancelTask(String taskId, boolean deleteFile) {
        // The task is kept in cancelledTasks, so getTask and getCancelledTasks still return it;
        // with deleteFile the target path is deleted after the handler is cancelled.
        DownloadTask task = takeTask(taskId);
        if (task != null) {
            task.setState(TaskState.CANCELLED);
            task.getHandler().cancel();
            this.cancelledTasks.put(taskId, task);
            if (deleteFile) {
                FileUtil.deleteFilePath(task.getTargetPath());
            }
        }
    }

    /**
     * 批量取消任务。
     *
     * @param taskIds    任务ID数组
     * @param deleteFile 是否删除相关文件
     */
    public synchronized void cancelTasks(String[] taskIds, boolean deleteFile) {
        for (String taskId : taskIds) {
            cancelTask(taskId, deleteFile);
        }
    }

    /**
     * 删除指定任务对应的文件。
     *
     * @param taskId 要删除文件的任务ID
     */
    public synchronized void deleteTask(String taskId) {
        // Only the file at the target path is deleted; the task keeps its map and state, and an
        // unknown ID does nothing.
        DownloadTask task = findTask(taskId);
        if (task != null) {
            FileUtil.deleteFilePath(task.getTargetPath());
        }
    }

    /**
     * 批量删除任务对应的文件。
     *
     * @param taskIds 任务ID数组
     */
    public synchronized void deleteTasks(String[] taskIds) {
        for (String taskId : taskIds) {
            deleteTask(taskId);
        }
    }

    /**
     * 取消并移除指定任务，并可选择是否删除相关文件。
     *
     * @param taskId     要移除的任务ID
     * @param deleteFile 是否删除相关文件
     */
    public synchronized void removeTask(String taskId, boolean deleteFile) {
        // cancelTask stops the transfer and optionally deletes the file; the removes then forget
        // the ID in every map, each being a no-op where the ID is absent.
        cancelTask(taskId, deleteFile);
        downloadingTasks.remove(taskId);
        pausedTasks.remove(taskId);
        cancelledTasks.remove(taskId);
        waitingTasks.remove(taskId);
        completedTasks.remove(taskId);
    }

    /**
     * 获取指定集合中的所有任务。
     *
     * @param map 任务集合
     * @return 返回任务列表
     */
    private synchronized List<DownloadTask> collectTasks(HashMap<String, DownloadTask> map) {
        // Copies the values into a new list under the lock, so callers can iterate it while the
        // maps keep changing.
        List<DownloadTask> tasks = new ArrayList<>();
        for (Map.Entry<String, DownloadTask> entry : map.entrySet()) {
            DownloadTask task = entry.getValue();
            tasks.add(task);
        }
        return tasks;
    }

    /**
     * 获取所有任务的列表。
     *
     * @return 返回所有任务的列表
     */
    public List<DownloadTask> getAllTasks() {
        // Each getter takes the lock separately, so the result is not one snapshot: a task that
        // moves between maps meanwhile can be missed or listed twice.
        List<DownloadTask> tasks = new ArrayList<>();
        tasks.addAll(getDownloadingTasks());
        tasks.addAll(getCompletedTasks());
        tasks.addAll(getPausedTasks());
        tasks.addAll(getCancelledTasks());
        tasks.addAll(getWaitingTasks());
        return tasks;
    }

    /**
     * 获取所有正在下载的任务列表。
     *
     * @return 返回正在下载的任务列表
     */
    public List<DownloadTask> getDownloadingTasks() {
        return collectTasks(this.downloadingTasks);
    }

    /**
     * 获取所有已完成的任务列表。
     *
     * @return 返回已完成的任务列表
     */
    public List<DownloadTask> getCompletedTasks() {
        return collectTasks(this.completedTasks);
    }

    /**
     * 获取所有已暂停的任务列表。
     *
     * @return 返回已暂停的任务列表
     */
    public List<DownloadTask> getPausedTasks() {
        return collectTasks(this.pausedTasks);
    }

    /**
     * 获取所有已取消的任务列表。
     *
     * @return 返回已取消的任务列表
     */
    public List<DownloadTask> getCancelledTasks() {
        return collectTasks(this.cancelledTasks);
    }

    /**
     * 获取所有等待中的任务列表。
     *
     * @return 返回等待中的任务列表
     */
    public List<DownloadTask> getWaitingTasks() {
        return collectTasks(this.waitingTasks);
    }

    /**
     * 设置最大并发任务数；此实现不做任何处理。
     *
     * @param maxTasks 最大并发任务数
     */
    public synchronized void setMaxConcurrentTasks(int maxTasks) {
    }

    /**
     * 从任务集合中取出任务。
     *
     * @param taskId 任务ID
     * @return 返回取出的任务
     */
    final DownloadTask takeTask(String taskId) {
        // Not synchronized itself; each caller holds this manager's monitor. Removes from the
        // first map holding the ID and returns null when none does.
        if (this.downloadingTasks.containsKey(taskId)) {
            DownloadTask task = this.downloadingTasks.remove(taskId);
            return task;
        }

        if (this.pausedTasks.containsKey(taskId)) {
            DownloadTask task = this.pausedTasks.remove(taskId);
            return task;
        }

        if (this.cancelledTasks.containsKey(taskId)) {
            DownloadTask task = this.cancelledTasks.remove(taskId);
            return task;
        }

        if (this.completedTasks.containsKey(taskId)) {
            DownloadTask task = this.completedTasks.remove(taskId);
            return task;
        }

        if (this.waitingTasks.containsKey(taskId)) {
            DownloadTask task = this.waitingTasks.remove(taskId);
            return task;
        }

        return null;
    }
}
