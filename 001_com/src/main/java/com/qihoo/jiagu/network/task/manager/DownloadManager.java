package com.qihoo.jiagu.network.task.manager;

import com.qihoo.jiagu.http2.RequestParams;
import com.qihoo.jiagu.network.task2.DownloadTask;
import com.qihoo.jiagu.network.progress.TransferNotifier;
import com.qihoo.jiagu.ui.DownloadType;

import java.util.List;

/**
 * 定义下载管理器的接口，用于管理下载任务的各种操作。
 */
public interface DownloadManager {

    /**
     * 启动一个下载请求。
     *
     * @param type     下载类型，指定下载的类型。
     * @param url      下载链接，指定要下载的文件的URL。
     * @param savePath 保存路径，指定下载文件的本地保存路径。
     * @param params   请求参数，传递给下载请求的参数。
     * @param notifier 下载通知器，用于通知下载进度和结果。
     * @return         返回任务ID，用于标识该下载任务，可用于管理任务的状态。
     */
    String download(DownloadType type, String url, String savePath, RequestParams params, TransferNotifier notifier);

    /**
     * 启动一个指定任务ID的下载请求。
     *
     * @param type     下载类型，指定下载的类型。
     * @param taskId   任务ID，指定任务的唯一标识符，便于后续管理。
     * @param url      下载链接，指定要下载的文件的URL。
     * @param savePath 保存路径，指定下载文件的本地保存路径。
     * @param params   请求参数，传递给下载请求的参数。
     * @param notifier 下载通知器，用于通知下载进度和结果。
     * @return         返回任务ID，用于标识该下载任务。
     */
    String downloadFile(DownloadType type, String taskId, String url, String savePath, RequestParams params, TransferNotifier notifier);

    /**
     * 根据任务ID获取下载任务的详细信息。
     *
     * @param taskId 任务ID，用于标识特定的下载任务。
     * @return       返回包含任务详细信息的DownloadTask对象，如果找不到对应任务则可能返回null。
     */
    DownloadTask getTask(String taskId);

    /**
     * 根据任务ID获取特定的下载任务对象。
     *
     * @param taskId 任务ID，用于唯一标识下载任务。
     * @return       返回对应的下载任务对象。
     */
    DownloadTask getTask2(String taskId);

    /**
     * 暂停特定的下载任务。
     *
     * @param taskId 任务ID，用于标识要暂停的下载任务。
     */
    void pauseTask(String taskId);

    /**
     * 批量暂停多个下载任务。
     *
     * @param taskIds 任务ID数组，表示要暂停的下载任务。
     */
    void pauseTasks(String[] taskIds);

    /**
     * 恢复特定的下载任务。
     *
     * @param taskId 任务ID，用于标识要恢复的下载任务。
     */
    void resumeTask(String taskId);

    /**
     * 批量恢复多个下载任务。
     *
     * @param taskIds 任务ID数组，表示要恢复的下载任务。
     */
    void resumeTasks(String[] taskIds);

    /**
     * 取消特定的下载任务，并根据需要决定是否删除文件。
     *
     * @param taskId   任务ID，用于标识要取消的下载任务。
     * @param cleanup  是否清理文件，true表示删除下载的文件，false表示保留文件。
     */
    void cancelTask(String taskId, boolean cleanup);

    /**
     * 批量取消多个下载任务，并根据需要决定是否删除文件。
     *
     * @param taskIds  任务ID数组，表示要取消的下载任务。
     * @param cleanup  是否清理文件，true表示删除下载的文件，false表示保留文件。
     */
    void cancelTasks(String[] taskIds, boolean cleanup);

    /**
     * 删除特定下载任务对应的本地文件。
     *
     * @param taskId   任务ID，用于标识要删除文件的下载任务。
     */
    void deleteTask(String taskId);

    /**
     * 批量删除多个下载任务对应的本地文件。
     *
     * @param taskIds 任务ID数组，表示要删除文件的下载任务。
     */
    void deleteTasks(String[] taskIds);

    /**
     * 删除特定的下载任务记录，并根据需要决定是否删除文件。
     *
     * @param taskId   任务ID，用于标识要删除的下载任务。
     * @param cleanup  是否清理文件，true表示删除下载的文件，false表示保留文件。
     */
    void removeTask(String taskId, boolean cleanup);

    /**
     * 获取所有下载任务的列表。
     *
     * @return 返回包含所有下载任务的列表，若没有任务则返回空列表。
     */
    List<DownloadTask> getAllTasks();

    /**
     * 获取所有正在下载的任务。
     *
     * @return 返回包含所有正在下载的任务的列表，若没有任务则返回空列表。
     */
    List<DownloadTask> getDownloadingTasks();

    /**
     * 获取所有已完成的下载任务。
     *
     * @return 返回包含所有已完成任务的列表，若没有任务则返回空列表。
     */
    List<DownloadTask> getCompletedTasks();

    /**
     * 获取所有已暂停的下载任务。
     *
     * @return 返回包含所有已暂停任务的列表，若没有任务则返回空列表。
     */
    List<DownloadTask> getPausedTasks();

    /**
     * 获取所有已取消的下载任务。
     *
     * @return 返回包含所有已取消任务的列表，若没有任务则返回空列表。
     */
    List<DownloadTask> getCancelledTasks();

    /**
     * 获取所有等待下载的任务。
     *
     * @return 返回包含所有等待任务的列表，若没有任务则返回空列表。
     */
    List<DownloadTask> getWaitingTasks();

    /**
     * 设置最大同时下载任务数。
     *
     * @param maxConcurrentTasks 最大同时下载任务数，表示同时进行的下载任务数上限。
     */
    void setMaxConcurrentTasks(int maxConcurrentTasks);


}
