package com.qihoo.jiagu.network.task.manager;

import com.qihoo.jiagu.http2.RequestParams;
import com.qihoo.jiagu.network.task2.UploadTask;
import com.qihoo.jiagu.network.progress.TransferReporter;

import java.util.List;

/**
 * 用于管理上传任务的接口。
 */
public interface UploadManager {

    /**
     * 上传文件到指定的URL。
     *
     * @param url      上传的URL
     * @param params   请求参数
     * @param apkKey   APK的唯一键
     * @param apkPath  APK的路径
     * @param reporter 传输报告器，用于报告上传进度和结果
     * @return 上传任务的ID
     */
    String uploadFile(String url, RequestParams params, String apkKey, String apkPath, TransferReporter reporter);

    /**
     * 上传文件到指定的URL，允许指定自定义的任务ID。
     *
     * @param taskId   上传任务的ID
     * @param url      上传的URL
     * @param params   请求参数
     * @param apkKey   APK的唯一键
     * @param apkPath  APK的路径
     * @param reporter 传输报告器，用于报告上传进度和结果
     * @return 上传任务的ID
     */
    String uploadFileToUrl(String taskId, String url, RequestParams params, String apkKey, String apkPath, TransferReporter reporter);

    /**
     * 根据任务ID获取上传任务。
     *
     * @param taskId 任务的ID
     * @return 返回上传任务
     */
    UploadTask getTask(String taskId);

    /**
     * 获取所有的上传任务。
     *
     * @return 所有的上传任务列表
     */
    List<UploadTask> getAllTasks();

    /**
     * 获取当前正在进行的上传任务。
     *
     * @return 当前正在进行的上传任务列表
     */
    List<UploadTask> getActiveTasks();

    /**
     * 获取已停止的上传任务。
     *
     * @return 已停止的上传任务列表
     */
    List<UploadTask> getStoppedTasks();

    /**
     * 暂停指定的上传任务。
     *
     * @param taskId 任务的ID
     */
    void pauseTask(String taskId);

    /**
     * 删除指定的上传任务。
     *
     * @param taskId 任务的ID
     */
    void deleteTask(String taskId);

}
