/*
 * Opens an existing local file with the system's associated application. It prefers
 * java.awt.Desktop and falls back to a per-platform command that receives the path as its last
 * argument.
 */
package com.qihoo.jiagu.desktop;

import com.qihoo.jiagu.db.entity.TaskAndroidSdk;
import com.qihoo.jiagu.util.CommandRunner;
import com.qihoo.jiagu.util.Log;
import com.qihoo.jiagu.SystemInfo;
import com.qihoo.jiagu.util.Session;
import com.qihoo.jiagu.util.system.SystemStrings;

import java.awt.Desktop;
import java.io.File;

/**
 * FileOpener类
 *
 */
public class FileOpener {

    /**
     * 打开某个文件
     * @param url 文件路径
     * @return 文件是否打开
     */
    public static boolean openFile(String url) {
        File file = new File(url);

        // A missing file is the only case that returns false.
        if (!file.exists()) {
            return false;
        }

        try {
            Desktop desktop = Desktop.getDesktop();
            /* 当前操作系统支持打开的情况 */
            if (desktop.isSupported(Desktop.Action.OPEN)) {
                desktop.open(file);
                return true;
            }

            /* 特定操作系统下单独处理的情况 */
            SystemInfo platform = Session.getInstance().getPlatform();
            if (platform.isWindows()) {
                // This path is reached only when the desktop does not support OPEN. The session's
                // platform picks the command, and the final else builds its command the same way
                // as this Windows branch.
                CommandRunner.run(new String[] {SystemStrings.decrypt(""), url});
            } else if (platform.isLinux()) {
                CommandRunner.run(new String[] {TaskAndroidSdk.decrypt(""), url});
            } else {
                CommandRunner.run(new String[] {SystemStrings.decrypt(""), url});
            }
        } catch (Throwable cause) {
            Log.error("" + cause.toString());
        }

        // This is reached after a fallback command and also after a caught failure, so true means
        // the file existed and an open was attempted.
        return true;
    }
}
