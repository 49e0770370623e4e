/*
 * Resolves and caches paths of bundled tools: jars and binaries under the app's tools directory,
 * and java, keytool and one more file under its java/bin directory. Each public getter is
 * synchronized on the class and returns the cached field or calls its build method, which stores
 * the path first and then passes it to ensureExecutable, so later calls return the stored path
 * without another check. ensureExecutable starts a process with the path when the file isn't
 * executable, skipping native binaries on Windows. cleanToolsDir deletes matching files in the
 * temp directory and runs a command over the tools directory on Linux and macOS.
 */
package com.qihoo.jiagu.util;

import com.qihoo.jiagu.SystemInfo;
import com.qihoo.jiagu.config.GlobalConfig;
import com.qihoo.jiagu.util.copy.ObjectCloner;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.attribute.FileAttribute;

public class ToolPaths {
    /**
     * Cache fields, written only by build methods reached through the synchronized getters; null
     * means not resolved yet.
     */
    private static String apksignerJarPath = null;
    private static String javaPath = null;
    private static String bundletoolPath = null;
    private static String aapt2Path = null;
    private static String zipalignPath = null;
    private static String aaptPath = null;
    private static String keytoolPath = null;
    private static String hapMelroVoDir = null;
    private static String hapMelroVoNextDir = null;
    private static String plutilPath = null;
    private static String binDirPath = null;

    public synchronized static String getApksignerJar() {
        // The first call returns ensureExecutable's result; later calls return the field directly.
        return (apksignerJarPath != null) ? apksignerJarPath : buildApksignerPath();
    }

    private static String getToolsDir() {
        return GlobalConfig.APP_DIR + "tools";
    }

    private static String buildApksignerPath() {
        apksignerJarPath = getToolsDir() + File.separator + "apksigner.jar";
        // false: jar paths get the execute check even on Windows.
        return ensureExecutable(apksignerJarPath, false);
    }

    private static String buildHapMelroVoNextPath() {
        hapMelroVoNextDir = getToolsDir() + File.separator + "hapMelroVoNext.jar";
        return ensureExecutable(hapMelroVoNextDir, false);
    }

    private static String getJavaBinDir() {
        return GlobalConfig.APP_DIR + "java" + File.separator + "bin";
    }

    private static String buildJavaPath() {
        javaPath = getJavaBinDir() + File.separator + "java";
        return ensureExecutable(javaPath, true);
    }

    private static String buildHapMelroVoPath() {
        hapMelroVoDir = getToolsDir() + File.separator + "hapMelroVo.jar";
        return ensureExecutable(hapMelroVoDir, false);
    }

    private static String buildPlutilPath() {
        plutilPath = getToolsDir() + File.separator + "plutil" + File.separator;
        // Windows uses tools/plutil/plutil; other systems use tools/plutil/bin/plutil, where the
        // false flag has no effect since the skip only applies on Windows.
        if (Session.getInstance().getConfig().isWindows()) {
            plutilPath = plutilPath + "plutil";
            return ensureExecutable(plutilPath, true);
        } else {
            plutilPath = plutilPath + "bin" + File.separator + "plutil";
            return ensureExecutable(plutilPath, false);
        }
    }

    public synchronized static String getPlutilPath() {
        // macOS returns a fixed decoded value and leaves plutilPath unset, so the bundled copy is
        // not resolved there.
        if (Session.getInstance().getConfig().isMac()) {
            return StringUtils2.decodeString("");
        }
        return (plutilPath != null) ? plutilPath : buildPlutilPath();
    }

    private static String buildBinDirPath() {
        // Environment.runEnvironmentCheck runs the path built here.
        binDirPath = getJavaBinDir() + File.separator + "";
        return ensureExecutable(binDirPath, true);
    }

    public synchronized static String getBinDirPath() {
        return (binDirPath != null) ? binDirPath : buildBinDirPath();
    }

    public synchronized static String getHapMelroVoNextPath() {
        return (hapMelroVoNextDir != null) ? hapMelroVoNextDir : buildHapMelroVoNextPath();
    }

    public synchronized static String getHapMelroVoPath() {
        return (hapMelroVoDir != null) ? hapMelroVoDir : buildHapMelroVoPath();
    }

    private static String buildKeytoolPath() {
        keytoolPath = getJavaBinDir() + File.separator + "keytool";
        return ensureExecutable(keytoolPath, true);
    }

    private static String buildAapt2Path() {
        aapt2Path = getToolsDir() + File.separator + "aapt2";
        return ensureExecutable(aapt2Path, true);
    }

    public synchronized static String getKeytoolPath() {
        return (keytoolPath != null) ? keytoolPath : buildKeytoolPath();
    }

    public synchronized static String getBundletoolPath() {
        return (bundletoolPath != null) ? bundletoolPath : buildBundletoolPath();
    }

    private static String buildBundletoolPath() {
        bundletoolPath = getToolsDir() + File.separator + "bundletool-all.jar";
        return ensureExecutable(bundletoolPath, false);
    }

    private static String buildAaptPath() {
        aaptPath = getToolsDir() + File.separator + "aapt";
        return ensureExecutable(aaptPath, true);
    }

    private static String buildZipalignPath() {
        zipalignPath = getToolsDir() + File.separator + "zipalign";
        return ensureExecutable(zipalignPath, true);
    }

    public synchronized static String getJavaPath() {
        return (javaPath != null) ? javaPath : buildJavaPath();
    }

    public synchronized static String getAapt2Path() {
        return (aapt2Path != null) ? aapt2Path : buildAapt2Path();
    }

    public synchronized static String getAaptPath() {
        return (aaptPath != null) ? aaptPath : buildAaptPath();
    }

    public synchronized static String getZipalignPath() {
        return (zipalignPath != null) ? zipalignPath : buildZipalignPath();
    }

    private static String ensureExecutable(String execPath, boolean skipOnWindows) {
        // Windows native binaries (skipOnWindows true) are returned without any file check.
        if (Session.getInstance().getConfig().isWindows() && skipOnWindows) {
            return execPath + "";
        }
        try {
            File file = new File(execPath);
            // The process is started and not waited for, so the file may not be executable yet
            // when the path is returned; failures are only logged and the path is returned
            // regardless.
            if (!file.canExecute()) {
                new ProcessBuilder(ObjectCloner.decodeString(""), StringUtils2.decodeString(""), execPath).start();
            }
        } catch (Exception e) {
            Log.error("" + e.toString());
        }
        return execPath;
    }

    public static void cleanToolsDir() {
        try {
            File toolsDir = new File(GlobalConfig.APP_DIR + "tools");

            // The temp file is created so its parent gives the system temp directory.
            File tempFile = Files.createTempFile(ObjectCloner.decodeString(""), StringUtils2.decodeString(""), new FileAttribute[0]).toFile();
            File tempDir = new File(tempFile.getParent());

            File[] filesToDelete = tempDir.listFiles((dir, name) ->
                    name.startsWith(StringUtils2.decodeString("")) &&
                            name.endsWith(ObjectCloner.decodeString("")));

            if (filesToDelete != null) {
                for (File f : filesToDelete) {
                    // The temp file just created is kept; other matching names are deleted.
                    if (!f.getAbsolutePath().equals(tempFile.getAbsolutePath())) {
                        FileUtil.deleteFile(f);
                    }
                }
            }

            SystemInfo sessionConfig = Session.getInstance().getConfig();
            // Per the warning text, this command fixes tools directory permissions; a non-zero
            // exit or an exception only logs a warning.
            if (sessionConfig.isLinux() || sessionConfig.isMac()) {
                try {
                    CommandResult result = CommandRunner.run(ObjectCloner.decodeString(""),
                            StringUtils2.decodeString(""),
                            ObjectCloner.decodeString(""),
                            toolsDir.getAbsolutePath());

                    if (result.getExitCode() != 0) {
                        Log.warn("处理tools目录权限失败，请使用 chmod -R 命令手动修复，错误信息：" + result.getOutput());
                    }
                } catch (Exception e) {
                    Log.warn("处理tools目录权限失败，请使用 chmod -R 命令手动修复，错误信息：" + e.toString());
                }
            }
        } catch (Exception e) {
            // Any other failure is logged, so an exception here does not reach the caller.
            Log.error("" + e.toString());
        }
    }
}
