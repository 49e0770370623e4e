/*
 * Static helpers for the local file system: checking, copying, moving and deleting files and
 * directories, reading and writing content, and reporting sizes and free disk space. Most public
 * methods take a path string, return false, 0, -1 or an empty value for a blank path, and then
 * hand a File to a File-based method that does the work. Copy and move operations pick their
 * behaviour from a TransferMode, mostly through Commons IO, and check the result on disk before
 * reporting success. Failures are caught and logged rather than thrown, except in the few methods
 * that declare IOException.
 */
package com.qihoo.jiagu.util;

import com.common.file.TransferMode;
import com.qihoo.jiagu.crash.CrashReport;
import com.qihoo.jiagu.db.entity.ConfigClient;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.OpenOption;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.FileUtils;

import oshi.SystemInfo;
import oshi.software.os.OSFileStore;

/**
 * 文件操作工具类：文件读取、写入、复制、移动、删除
 */
public class FileUtil {
    private static final String EMPTY_TEXT = "";
    private static final String EMPTY_NAME = "";

    public static boolean isDirectoryPath(String dirPath) {
        if (StringUtils2.isBlankString(dirPath,true)) {
            return false;
        }
        return isDirectory(new File(dirPath));
    }

    /**
     * Returns true only when the chosen copy mode applies to the kind of source (a file for the
     * first two modes, a directory for the last) and the copy succeeds; a mismatch logs and falls
     * through to the final false.
     */
    public static boolean copyFile(File src, File dst, StandardCopyOption options, TransferMode type) {
        if (src == null || dst == null) {
            Log.error(CrashReport.xorDecode(""));
            return false;
        }

        // Both files and directories get past this check, so a wrong kind of source is only caught
        // inside each case.
        if (!src.exists()) {
            Log.error(CrashReport.xorDecode(""));
            return false;
        }

        switch (type) {
            case FILE:
                if (src.isFile()) {
                    try {
                        if (options != null) {
                            FileUtils.copyFile(src, dst, options);
                        } else {
                            FileUtils.copyFile(src, dst);
                        }
                        // Success is confirmed by checking that the destination now exists, not
                        // just that no exception was thrown.
                        return dst.exists();
                    } catch (Exception e) {
                        Log.exception(e, ConfigClient.decode(""));
                        return false;
                    }
                }
                Log.error(CrashReport.xorDecode(""));
                break;
            case FILE_TO_DIRECTORY:
                if (src.isFile()) {
                    try {
                        FileUtils.copyFileToDirectory(src, dst);
                        // The copy lands inside dst under the source's own name, so that is the
                        // path checked.
                        return (new File(dst,src.getName())).exists();
                    } catch (Exception e) {
                        Log.exception(e, ConfigClient.decode(""));
                        return false;
                    }
                }
                Log.error(CrashReport.xorDecode(""));
                break;
            case DIRECTORY_TO_DIRECTORY:
                if (src.isDirectory()) {
                    try {
                        FileUtils.copyToDirectory(src, dst);
                        // Unlike the file modes, this success is not confirmed on disk.
                        return true;
                    } catch (Exception e) {
                        Log.exception(e, ConfigClient.decode(""));
                        return false;
                    }
                }
                Log.error(CrashReport.xorDecode(""));
                break;
            default:
                Log.error(ConfigClient.decode(""));
                break;
        }
        return false;
    }

    /**
     * 估算字节内容为 UTF-8 编码的可能性（百分比），可能性低时返回 0
     */
    private static int utf8Confidence(byte[] bytes) {
        // Two-byte sequences are a lead byte in -64..-33 (0xC0..0xDF) followed by one continuation
        // byte in -128..-65 (0x80..0xBF). Three-byte sequences are a lead byte in -32..-17
        // (0xE0..0xEF) followed by two continuation bytes. A matched sequence scores its length.
        // Bytes that fit neither pattern score nothing but still count in the denominator.
        int score = 0;
        int ascii = 0;
        int maxPos = bytes.length;
        for (int i = 0; i < maxPos; i++) {
            if ((bytes[i] & 0x7f) == bytes[i]) {
                ascii++;
            } else if (-64 <= bytes[i] && bytes[i] <= -33 && i + 1 < maxPos && -128 <= bytes[i + 1] && bytes[i + 1] <= -65) {
                i++;
                score += 2;
            } else if (-32 <= bytes[i] && bytes[i] <= -17 && i + 2 < maxPos && -128 <= bytes[i + 1] && bytes[i + 1] <= -65 && -128 <= bytes[i + 2] && bytes[i + 2] <= -65) {
                i += 2;
                score += 3;
            }
        }
        // All-ASCII input, including an empty array, returns 0 here, which also keeps the division
        // below from using a zero divisor.
        if (ascii == maxPos) {
            return 0;
        }
        // Example: 4 ASCII bytes plus two valid three-byte sequences give score 6 over 6 non-ASCII
        // bytes, so 100 is returned. With one valid sequence and 3 stray bytes, it is 3 over 6,
        // giving 50, so 0 is returned.
        int percent = (int) (100.0F * ((float) score / (maxPos - ascii)));
        if (percent > 98) {
            return percent;
        } else if (percent > 95 && score > 30) {
            return percent;
        }
        return 0;
    }

    /**
     * Returns the file's lines without line terminators. On any exception the error is logged and
     * the list holds whatever was read so far, so it is empty, never null, when the file cannot be
     * opened.
     */
    public static List<String> readLines(String fileFullName) {
        List<String> content = new ArrayList<>();
        try {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            // The whole file is buffered one byte at a time only to inspect its leading bytes and
            // run the confidence check. The file is then opened again for the actual line reading.
            FileInputStream fileInputStream = new FileInputStream(fileFullName);
            int c;
            c = fileInputStream.read();
            while (c != -1) {
                byteArrayOutputStream.write(c);
                c = fileInputStream.read();
            }
            byte[] inputBytes = byteArrayOutputStream.toByteArray();
            byteArrayOutputStream.close();
            if (inputBytes.length < 4) {
                // 不足4字节的文件没有4字节的BOM，补零后再判断编码
                inputBytes = Arrays.copyOf(inputBytes, 4);
            }

            // 根据 BOM 判断编码并跳过 BOM
            int skipLength = 0;
            String encode = EMPTY_NAME;
            // Markers are tested from longest to shortest, so the four-byte pattern starting -1,
            // -2, 0, 0 wins over the two-byte pattern -1, -2 that begins it.
            if (inputBytes[0] == 0 && inputBytes[1] == 0 && inputBytes[2] == -2 && inputBytes[3] == -1) {
                encode = "";
                skipLength = 4;
            } else if (inputBytes[0] == -1 && inputBytes[1] == -2 && inputBytes[2] == 0 && inputBytes[3] == 0) {
                encode = EMPTY_TEXT;
                skipLength = 4;
            } else if (inputBytes[0] == -17 && inputBytes[1] == -69 && inputBytes[2] == -65) {
                encode = EMPTY_NAME;
                skipLength = 3;
            } else if (inputBytes[0] == -2 && inputBytes[1] == -1) {
                encode = EMPTY_TEXT;
                skipLength = 2;
            } else if (inputBytes[0] == -1 && inputBytes[1] == -2) {
                encode = "";
                skipLength = 2;
            } else if(utf8Confidence(inputBytes) > 0){
                encode = EMPTY_TEXT;
            } else {
                encode = EMPTY_TEXT;
            }
            fileInputStream.close();
            fileInputStream = new FileInputStream(fileFullName);
            // Skips the detected marker so it does not appear at the start of the first line;
            // skipLength stays 0 when no marker was found.
            fileInputStream.skip(skipLength);
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(fileInputStream, encode));
            String strLine = null;
            while ((strLine = bufferedReader.readLine()) != null) {
                content.add(strLine);
            }
            bufferedReader.close();
        } catch (Exception e) {
            Log.error("" + e.toString());
        }
        return content;
    }

    public static boolean deleteFilePath(String dirPath) {
        if (StringUtils2.isBlankString(dirPath,true)) {
            return false;
        }
        return deleteFile(new File(dirPath));
    }

    /**
     * Decodes the bytes with the platform default charset, then writes them back through the
     * writer followed by a platform-chosen line ending, appending or overwriting as requested.
     */
    public static boolean writeBytes(byte[] fileContent, File dstFile, boolean append) {
        BufferedWriter writer = null;
        boolean success = false;
        try {
            writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(dstFile,append),EMPTY_TEXT));
            writer.write(new String(fileContent) + (Session.getInstance().getPlatform().isWindows() ? CrashReport.xorDecode("") : ConfigClient.decode("")));
            success = true;
        } catch (FileNotFoundException e) {
        } catch (Exception e) {
            Log.error("" + e.toString());
        }finally {
            try {
                if (writer != null) {
                    writer.close();
                }
            } catch (Exception e) {
                // A failure while closing returns false even if the write itself succeeded,
                // because a return in finally overrides success.
                return false;
            }
        }
        return success;
    }

    /**
     * A blank path is classed first. The Windows pattern is tried before the Unix one, and
     * anything matching neither is OTHER.
     */
    public static PathType getPathType(String path) {
        if (StringUtils2.isBlankString(path,true)) {
            return PathType.BLANK;
        }
        if (path.matches("")) {
            return PathType.WINDOWS;
        } else if (path.matches("")) {
            return PathType.UNIX;
        }
        return PathType.OTHER;
    }

    public static long getFileSize(String fullName) {
        long size = 0L;
        try {
            // File.length gives 0 for a missing file, so 0 means either an empty, missing or
            // unreadable file.
            size = new File(fullName).length();
        } catch (Exception e) {
            Log.exception(e, ConfigClient.decode(""));
        }
        return size;
    }

    public static boolean copyPath(String src, String dst, TransferMode type) {
        return copyPathWithOption(src, dst, null, type);
    }

    @Deprecated
    private static boolean copyStream(String src, String dst) {
        try {
            InputStream input = Files.newInputStream(Paths.get(src),
                                                      new OpenOption[0]);
            OutputStream output = Files.newOutputStream(Paths.get(dst),
                                                        new OpenOption[0]);
            // Copies in 1 KB chunks until read reports end of stream; an existing destination is
            // overwritten under the default open options.
            byte[] buf = new byte[1024];
            int bytesRead;
            while ((bytesRead = input.read(buf)) > 0) {
                output.write(buf, 0, bytesRead);
            }
            input.close();
            output.close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isRegularFile(File file) {
        try {
            // Passing no LinkOption means symbolic links are followed, so a link to a regular file
            // counts as one.
            return FileUtils.isRegularFile(file, new LinkOption[0]);
        } catch (Exception e) {
            Log.exception(e, CrashReport.xorDecode(""));
            return false;
        }
    }

    /**
     * Rejects a blank source or destination before building Files, then delegates to moveFile,
     * which also catches its own errors.
     */
    public static boolean movePathChecked(String src, String dst, TransferMode type) {
        if (StringUtils2.anyBlank(src,dst)) {
            Log.error(ConfigClient.decode(""));
            return false;
        }
        try {
            return moveFile(new File(src),new File(dst),type);
        } catch (Exception e) {
            Log.exception(e, CrashReport.xorDecode(""));
            return false;
        }
    }

    /**
     * Returns usable bytes on the file store holding the path, or -1 when no store matches or the
     * lookup fails.
     */
    public static long getUsableSpace(String path) {
        try {
            File target = new File(path).getAbsoluteFile();
            List<OSFileStore> fileStores = new SystemInfo().getOperatingSystem().getFileSystem().getFileStores();
            OSFileStore bestStore = null;
            int bestLength = -1;
            // 选取挂载路径最长且包含目标路径的存储
            for (OSFileStore store : fileStores) {
                String mountPath = new File(store.getMount()).getAbsolutePath();
                // Picks the longest matching mount, for example stores mounted at "/" and "/home"
                // with target "/home/u/x": both prefixes match and "/home" (length 5) beats "/"
                // (length 1).
                if (target.getAbsolutePath().startsWith(mountPath) && mountPath.length() > bestLength) {
                    bestStore = store;
                    bestLength = mountPath.length();
                }
            }
            if (bestStore == null) {
                return -1L;
            }
            return bestStore.getUsableSpace();
        } catch (Exception e) {
            Log.exception(e, ConfigClient.decode(""));
            return -1L;
        }
    }

    /**
     * Blank paths are rejected here, and copyFile then handles existence and the mode. A null
     * options value falls back to Commons IO's default copy.
     */
    public static boolean copyPathWithOption(String src, String dst, StandardCopyOption options, TransferMode type) {
        if (StringUtils2.anyBlank(src, dst)) {
            Log.error(CrashReport.xorDecode(""));
            return false;
        }
        try {
            return copyFile(new File(src), new File(dst), options, type);
        } catch (Exception e) {
            Log.exception(e, ConfigClient.decode(""));
            return false;
        }
    }

    public static String formatSize(long size) {
        String fileSize = EMPTY_TEXT;
        try {
            // Commons IO rounds down to the largest whole unit, for example 1536 bytes gives "1
            // KB". The text is upper-cased before the unit is rewritten.
            fileSize = FileUtils.byteCountToDisplaySize(size).toUpperCase();
            if (fileSize.contains(CrashReport.xorDecode(""))) {
                fileSize = fileSize.replace(ConfigClient.decode(""), CrashReport.xorDecode(""));
            }
        } catch (Exception e) {
            Log.exception(e, ConfigClient.decode(""));
            return CrashReport.xorDecode("");
        }
        return fileSize;
    }

    public static boolean isRegularFilePath(String filePath) {
        if (StringUtils2.isBlankString(filePath,true)) {
            return false;
        }
        return isRegularFile(new File(filePath));
    }

    public static boolean copyFileChecked(File src, File dst, TransferMode type) {
        return copyFile(src, dst, null, type);
    }

    /**
     * Empties the directory but keeps the directory itself.
     */
    public static boolean cleanDirectoryPath(String dirPath) {
        if (StringUtils2.isBlankString(dirPath,true)) {
            return false;
        }
        return removeDirectory(new File(dirPath),false);
    }

    public static boolean deleteDirectoryPath(String dirPath) {
        if (StringUtils2.isBlankString(dirPath,true)) {
            return false;
        }
        return removeDirectory(new File(dirPath),true);
    }

    /**
     * deleteDirectory 为 true 时删除整个目录，否则只清空目录内容
     */
    public static boolean removeDirectory(File srcDir, boolean deleteDirectory) {
        if (srcDir == null || !srcDir.exists() || !srcDir.isDirectory()) {
            return false;
        }
        try {
            if (deleteDirectory) {
                FileUtils.deleteDirectory(srcDir);
                return !srcDir.exists();
            } else {
                FileUtils.cleanDirectory(srcDir);
                return FileUtils.isEmptyDirectory(srcDir);
            }
        } catch (IOException e) {
            Log.exception(e, ConfigClient.decode(""));
            return false;
        }
    }

    public static boolean isDirectory(File file) {
        try {
            return FileUtils.isDirectory(file, new LinkOption[0]);
        } catch (Exception e) {
            Log.exception(e, ConfigClient.decode(""));
            return false;
        }
    }

    /**
     * Mirrors copyFile's mode handling, but FILE replaces an existing destination. The two
     * directory-target modes create the target directory if missing.
     */
    public static boolean moveFile(File src, File dst, TransferMode type) {
        if (src == null || dst == null) {
            Log.error(ConfigClient.decode(""));
            return false;
        }

        if (!src.exists()) {
            Log.error(ConfigClient.decode(""));
            return false;
        }

        switch (type) {
            case FILE:
                if (src.isFile()) {
                    try {
                        Files.move(src.toPath(), dst.toPath(), StandardCopyOption.REPLACE_EXISTING);
                        // With REPLACE_EXISTING an existing destination file is overwritten, not
                        // reported as an error.
                        return dst.exists();
                    } catch (Exception e) {
                        Log.exception(e, CrashReport.xorDecode(""));
                        return false;
                    }
                }
                Log.error(ConfigClient.decode(""));
                break;
            case FILE_TO_DIRECTORY:
                if (src.isFile()) {
                    try {
                        FileUtils.moveFileToDirectory(src, dst, true);
                        return (new File(dst,src.getName())).exists();
                    } catch (Exception e) {
                        Log.exception(e, CrashReport.xorDecode(""));
                        return false;
                    }
                }
                Log.error(ConfigClient.decode(""));
                break;
            case DIRECTORY_TO_DIRECTORY:
                if (src.isDirectory()) {
                    try {
                        FileUtils.moveDirectoryToDirectory(src, dst, true);
                        // As with the directory copy, success here is not confirmed on disk.
                        return true;
                    } catch (Exception e) {
                        Log.exception(e, CrashReport.xorDecode(""));
                        return false;
                    }
                }
                Log.error(ConfigClient.decode(""));
                break;
            default:
                Log.error(CrashReport.xorDecode(""));
                break;
        }
        return false;
    }

    public static boolean deleteFile(File file) {
        // Only regular files are deleted; directories return false and go through removeDirectory
        // instead.
        if (file == null || !file.exists() || !file.isFile()) {
            return false;
        }
        try {
            FileUtils.delete(file);
            return true;
        } catch (Exception e) {
            Log.exception(e, CrashReport.xorDecode(""));
            return false;
        }
    }

    /**
     * True only when the path's style matches the running platform: Windows-style paths on
     * Windows, Unix-style paths on Linux or Mac. Blank paths and other styles always give false.
     */
    public static boolean needsProtection(String path) {
        PathType type = getPathType(path);
        switch (type) {
            case WINDOWS:
                return Session.getInstance().getPlatform().isWindows();
            case UNIX:
                return Session.getInstance().getPlatform().isLinux() || Session.getInstance().getPlatform().isMac();
            default:
                return false;
        }
    }

    /**
     * 文件大小，文件不存在或不可读时抛出异常
     */
    public static long getFileSize(File file) throws IOException {
        return Files.size(file.toPath());
    }

    /**
     * 原样写入字节，覆盖已有内容
     */
    public static boolean writeBytes(byte[] fileContent, File dstFile) {
        try {
            Files.write(dstFile.toPath(), fileContent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Loads the whole file into memory; a missing or unreadable file throws IOException instead of
     * returning null.
     */
    public static byte[] readFileByte(File file) throws IOException {
        return Files.readAllBytes(file.toPath());
    }

    /**
     * 在目录树中查找指定名称的文件，返回第一个的完整路径，找不到返回 null
     */
    public static String findDirFile(String dirPath, String fileName) {
        // listFiles returns null for a missing, unreadable or non-directory path, so those cases
        // end the search at this level.
        File[] files = dirPath == null ? null : new File(dirPath).listFiles();
        if (files == null) {
            return null;
        }
        // Files directly in this directory are checked before any subdirectory is entered, so a
        // shallower match beats a deeper one in the same folder. The order among siblings follows
        // listFiles, which is not sorted.
        for (File file : files) {
            if (file.isFile() && file.getName().equals(fileName)) {
                return file.getAbsolutePath();
            }
        }
        // Subdirectories are searched depth-first, and the first hit in any of them ends the whole
        // search.
        for (File file : files) {
            if (file.isDirectory()) {
                String found = findDirFile(file.getPath(), fileName);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * 用系统文件管理器打开目录，目录不存在或无法打开时返回 false
     */
    public static boolean openFileDirectory(String dirPath) {
        if (dirPath == null || !new File(dirPath).isDirectory()) {
            return false;
        }
        String os = System.getProperty("os.name", "");
        // Chooses the desktop opener from the os.name prefix and falls back to xdg-open for every
        // other system.
        String opener = os.startsWith("Windows") ? "explorer" : os.startsWith("Mac OS") ? "open" : "xdg-open";
        try {
            // The process is started without waiting for it, so true means only that the launch
            // succeeded.
            new ProcessBuilder(opener, new File(dirPath).getAbsolutePath()).start();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean ensureDirectory(String dirPath) {
        File dir = new File(dirPath);
        // mkdirs also creates missing parents. A regular file already at this path makes both
        // checks fail, so false is returned.
        return dir.isDirectory() || dir.mkdirs();
    }
}
