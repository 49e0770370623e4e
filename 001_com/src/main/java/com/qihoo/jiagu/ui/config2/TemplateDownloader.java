/*
 * Lets the user pick a directory and downloads a configuration template into it, reporting the
 * outcome in the log and message boxes. fetchTemplate opens a per-prompt cached chooser. Its
 * callback records the chosen directory and stores it in the static savedPath before calling
 * downloadTemplate. downloadTemplate looks up the template's URL and file name by index and hands
 * the transfer to a DownloadManager. savedPath and parentComponent are static, so all instances
 * share them.
 */
package com.qihoo.jiagu.ui.config2;

import com.qihoo.jiagu.AppState;
import com.qihoo.jiagu.bean.upload.ObjectRequestResult;
import com.qihoo.jiagu.config.GlobalConfig;
import com.qihoo.jiagu.config.ServerUrls;
import com.qihoo.jiagu.http2.HttpResponseHolder;
import com.qihoo.jiagu.http2.RequestParams;
import com.qihoo.jiagu.network.task.TaskFactory;
import com.qihoo.jiagu.network.task.manager.DownloadManager;
import com.qihoo.jiagu.network.progress.TransferNotifier;
import com.qihoo.jiagu.ui.DownloadType;
import com.qihoo.jiagu.ui2.NamedCache;
import com.qihoo.jiagu.dialog.MessageBox;
import com.qihoo.jiagu.util.Bootstrap;
import com.qihoo.jiagu.util.ListUtils;
import com.qihoo.jiagu.util.Log;
import com.qihoo.jiagu.util.Md5Util;

import java.awt.Component;
import java.io.File;

public class TemplateDownloader {

    private static String savedPath;
    private static Component parentComponent;

    protected String logTag = Md5Util.getStringSha256Hex(this.getClass().getName());

    /**
     * 下载配置文件模板
     * 参数说明：
     * 1.下载本地路径
     */
    private void downloadTemplate(String path, int cursor) {
        try {
            // Each map entry is a list with the download URL at index 0 and the file name at index
            // 1; the file is saved as path + separator + name, and any exception from the lookup
            // or the download call is caught below and shown as a failure.
            String filePath = path + File.separator + ServerUrls.templateDownloadMap.get(cursor).get(5 >> 2);
            String downloadUrl = ServerUrls.templateDownloadMap.get(cursor).get(3 & 4);

            DownloadManager downloadManager = TaskFactory.createDownloadManager();
            // Request parameters carry the suffix path and current user from GlobalConfig.
            RequestParams params = Bootstrap.createConfig();
            params.put(ListUtils.decodeString(""), GlobalConfig.SUFFIX_PATH);
            params.put(ObjectRequestResult.xorString(""), GlobalConfig.currentUser);

            // reportComplete logs and confirms, reportResult logs the code and reason and shows
            // them, reportFile shows a message, and progress updates are ignored.
            downloadManager.download(DownloadType.CONFIG_TEMPLATE, downloadUrl, filePath, params, new TransferNotifier() {

                @Override
                public void reportFile(String url, File file) {
                    MessageBox.showMessage11(parentComponent, "文件已存在。");
                }

                @Override
                public void updateProgress(String url, long current, long total, boolean update) {
                }

                @Override
                public void reportFailure(String url) {
                    Log.info("开始下载配置文件模板");
                }

                @Override
                public void reportComplete(String url, HttpResponseHolder<File> resp) {
                    Log.info("配置文件模板下载完成。");
                    MessageBox.showMessage11(parentComponent, "配置文件模板下载完成。");
                }

                @Override
                public void reportResult(String url, int code, String reason, boolean complete) {
                    Log.error("配置文件下载失败：" + code + " " + reason);
                    MessageBox.showMessageWithTitle(parentComponent, "配置文件下载失败：", code + " " + reason);
                }
            });
        } catch (Exception e) {
            Log.exception(e, "配置文件下载失败：");
            MessageBox.showMessageWithTitle(parentComponent, "配置文件下载失败：", e.toString());
        }
    }

    /**
     * XORs the characters from the last one backwards, alternating between two keys.
     */
    public static String decodeString(final Object input) {
        // A non-String argument throws ClassCastException and null throws NullPointerException at
        // length(); an empty string skips the loop and returns empty.
        final String s = (String) input;
        int length = s.length();
        char[] decoded = new char[length];
        int secondKey = 0x45;
        int index = length - 1;
        int firstKey = 0x74;
        // For length 3, index 2 uses 0x74, index 1 uses 0x45 and index 0 uses 0x74; for length 4,
        // index 0 gets 0x45. A character's key depends on its distance from the end, and applying
        // the method twice gives back the input.
        while (index >= 0) {
            decoded[index] = (char) (s.charAt(index) ^ firstKey);
            index--;
            // Keeps odd-length input from reading index -1 after the first character.
            if (index < 0) {
                break;
            }
            decoded[index] = (char) (s.charAt(index) ^ secondKey);
            index--;
        }
        return new String(decoded);
    }

    public void fetchTemplate(int value, String prompt) {
        // prompt serves as both the chooser cache key and the AppState key for the starting file;
        // value is the template index passed on to downloadTemplate.
        NamedCache.getInstance().getOrCreate(prompt).chooseDirectory(ListUtils.decodeString(""), AppState.findFile(prompt), f -> {
            // A null file ends the callback with nothing cached and nothing downloaded.
            if (f == null) return;
            // Caching before the download means the directory is remembered even if the download
            // fails.
            AppState.cacheFile(prompt, f);
            savedPath = f.getAbsolutePath();
            downloadTemplate(savedPath, value);
        });
    }

    public static String xorDecrypt(String s) {
        return s;
    }
}
