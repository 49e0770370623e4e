/*
 * Checks for a newer client and drives its replacement. checkUpdate fetches update data
 * synchronously and asks the user to confirm. downloadUpdate then fetches the jar to a fixed tmp
 * path while a window shows progress, with every widget change handed to the SWT display thread.
 * Pressing install compares the file's MD5 with the server value, then launches the downloaded jar
 * in a new JVM and exits this one.
 */
package com.qihoo.jiagu.util;

import com.qihoo.jiagu.bean.Update;
import com.qihoo.jiagu.net.NetManager;
import com.qihoo.jiagu.net.download.DownloadManagerFactory;
import com.qihoo.jiagu.net.download.callback.BaseDownloadCallback;
import com.qihoo.jiagu.net.download.manager.IDownloadManager;
import com.qihoo.jiagu.net.exception.HttpException;
import com.qihoo.jiagu.net.http.ResponseInfo;
import com.qihoo.jiagu.net.http.client.HttpRequest;
import com.qihoo.jiagu.window.MsgBox;
import com.qihoo.jiagu.window.UpdateWindow;

import java.io.File;
import java.io.IOException;

import org.apache.http.util.TextUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.json.JSONObject;

/**
 * 版本更新处理
 */
public class UpdateUtil {


    /**
     * 检查升级信息
     */
    public static boolean checkUpdate() {
        // The raw reply goes straight to getUpdate, which returns null for text that fails to
        // parse or lacks a data object.
        String strResult = NetManager.doSyncUpdate(null);
        LogUtils.d("获取数据 " + strResult);
        Update updateInfo = getUpdate(strResult);
        if (updateInfo != null) {
            // A temporary shell only parents the dialog and is disposed as soon as the answer is
            // in.
            Shell shell = new Shell();
            int ret = MsgBox.showWarnMsgOkCancel(shell, "升级提示", "新版本客户端已经发布，请升级后再使用");
            shell.dispose();
            if (ret == SWT.OK) {
                downloadUpdate(updateInfo);
            }
            // True whenever update data was parsed, whether or not the user chose to download.
            return true;
        }
        return false;

    }

    /**
     * 下载版本更新
     * @param updateInfo
     */

    private static void downloadUpdate(final Update updateInfo) {

        final UpdateWindow window = new UpdateWindow();
        // Install stays disabled until onSuccess or onExist enables it, so it can't be pressed
        // before a file is on disk.
        window.setInstallEnable(false);
        IDownloadManager dm = DownloadManagerFactory.getDownloadManager(DownloadManagerFactory.DM_TYPE.DEFAULT);
        // The path does not depend on the type argument, so download and install use the same
        // file.
        final String downloadPath = getDownloadPath(updateInfo.getT());

        window.addInstallSelectionListener(new SelectionListener() {

            public void widgetSelected(SelectionEvent event) {
                // 校验MD5后执行安装
                String updateFileMD5 = MD5Util.generateFileMD5(downloadPath);
                // An empty expected MD5 or any mismatch means the click does nothing; install runs
                // only on an exact string match with the hash of the file on disk.
                if (!TextUtils.isEmpty(updateInfo.getMd5()) && updateInfo.getMd5().equals(updateFileMD5)) {
                    installUpdate();
                }
            }

            public void widgetDefaultSelected(SelectionEvent event) {


            }
        });

        // 启动进度更新
        LogUtils.d("下载url" + updateInfo.getFileUrl());
        dm.startDownloadTask(HttpRequest.HttpMethod.GET, updateInfo.getFileUrl(), downloadPath, null,

                new BaseDownloadCallback() {

                    @Override
                    public void onSuccess(String contextId, ResponseInfo<File> responseInfo) {
                        LogUtils.d("下载成功");
                        // asyncExec queues the runnable on the SWT UI thread, the only thread
                        // allowed to touch widgets.
                        Display.getDefault().asyncExec(new Runnable() {

                            public void run() {
                                window.setInstallEnable(true);
                            }

                        });

                    }

                    @Override
                    public void onLoading(String contextId, final long total, final long current, boolean isUploading) {
                        LogUtils.d("下载更新 " + total + " current " + current);
                        // Example: total 2,000,000 and current 500,000 give 0.25 × 100 = 25; a
                        // total of 0 or less gives 0 instead of dividing by zero.
                        final int progress = total > 0 ? (int) (current * 1.0 / total * 100) : 0;
                        String strTotal = Util.getHumanReadableSizeMore(total);
                        String strCurrent = Util.getHumanReadableSizeMore(current);
                        final StringBuilder builder = new StringBuilder("正在下载(");
                        builder.append(strCurrent).append("/").append(strTotal).append(")");
                        LogUtils.d("正在下载 " + builder.toString());
                        Display.getDefault().asyncExec(new Runnable() {

                            public void run() {
                                window.setDownloadText(builder.toString());
                                window.setProgress(progress);

                            }
                        });


                    }

                    @Override
                    public void onFailure(String taskId, final HttpException error, final String msg) {
                        LogUtils.d("下载失败 " + error.getMessage());
                        File file = new File(downloadPath);
                        // Deletes whatever was written so no partial jar is left at the install
                        // path.
                        file.delete();
                        Display.getDefault().asyncExec(new Runnable() {

                            public void run() {
                                window.downloadFail();

                            }

                        });

                    }

                    @Override
                    public void onCancelled(String taskId) {
                        super.onCancelled(taskId);
                        LogUtils.d("取消");
                        File file = new File(downloadPath);
                        // Cancellation also deletes the file but leaves the window as it is.
                        file.delete();
                    }

                    @Override
                    public void onExist(String taskId, File file) {
                        LogUtils.d("下载onExist ");
                        Display.getDefault().asyncExec(new Runnable() {

                            public void run() {
                                window.setInstallEnable(true);

                            }

                        });
                    }

                });
        window.open();
    }


    /**
     * 执行更新
     */
    public static void installUpdate() {
        String filePath = getDownloadPath(0);
        File fileFrom = new File(filePath);

        System.out.println(filePath);
        System.out.println(fileFrom.getParent());
        update(filePath);
    }

    /**
     *
     * 解析升级信息
     * @param result 更新返回的数据
     * @return
     */
    private static Update getUpdate(String result) {

        LogUtils.d("升级结果 " + result);

        Update updateInfo = null;
        try {
            JSONObject jobj = new JSONObject(result);
            int errcode = jobj.optInt("errcode");
            String errmsg = jobj.optString("errmsg");

            // If the reply has no "data" object, jsonObject is null and the next call throws; the
            // catch turns that, and any JSON parse error, into null.
            JSONObject jsonObject = jobj.optJSONObject("data");

            // 获取更新信息
            updateInfo = new Update();
            updateInfo.setFileUrl(jsonObject.optString("file"));
            updateInfo.setRemark(jsonObject.optString("remark"));
            updateInfo.setMd5(jsonObject.optString("md5"));
            updateInfo.setToken(jsonObject.optString("token"));
            updateInfo.setT(jsonObject.optInt("t"));
            return updateInfo;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 获取下载路径（文件名等）
     *
     * @param type 更新类型
     * @return
     */
    private static String getDownloadPath(int type) {
        String path = null;

        path = System.getProperty("user.dir") + "/tmp/" + "/" + "jiagubao.jar";


        return path;
    }

    /**
     * 更新
     *
     * @param filePath
     */
    private static void update(String filePath) {


        // Split at the last '/': with user.dir "/home/u", "/home/u/tmp//jiagubao.jar" gives
        // directory "/home/u/tmp/" and file "jiagubao.jar".
        int pos = filePath.lastIndexOf("/");
        String path = filePath.substring(0, pos);
        String file = filePath.substring(pos + 1, filePath.length());

        LogUtils.d("升级获取启动参数 strType filePath " + filePath);


        execUpdate(path, file);
    }


    /**
     * 执行更新
     *
     * @param path
     * @param jar
     */
    private static void execUpdate(String path, String jar) {
        LogUtils.d("更新开始");
        try {
            ProcessBuilder pb = new ProcessBuilder("java", "-jar", jar);
            File file = new File(path);
            pb.directory(new File(file.getAbsolutePath()));
            pb.environment();

            pb.start();
            // Exits right after launching, without waiting for the child; if start throws
            // IOException, the exit is skipped and this process keeps running.
            System.exit(0);

        } catch (IOException e) {
            e.printStackTrace();
        }
    }


}
