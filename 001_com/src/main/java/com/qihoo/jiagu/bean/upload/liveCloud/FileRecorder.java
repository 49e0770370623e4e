/*
 * Keeps one record file per key inside a single directory, naming each file after a hex digest of
 * its key. The constructor creates the directory or rejects a path that is not a directory, so
 * set, get and delete can build file paths without checking again. After construction, I/O errors
 * are logged and swallowed rather than thrown. get also treats a record untouched for more than
 * two days as absent and deletes it.
 */
package com.qihoo.jiagu.bean.upload.liveCloud;

import com.qihoo.jiagu.bean.upload.http.LiveCloudHttp;
import com.qihoo.jiagu.util.FileUtil;
import com.qihoo.jiagu.util.Log;
import com.qihoo.jiagu.zip.ZipArchive2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.Date;

/**
 * 断点记录文件类，每个 key 的记录保存在目录下以其散列值命名的文件中。
 */
public final class FileRecorder implements LCRecorder {

    /**
     * Base path that every record file is resolved against. It is fixed at construction.
     */
    private final String directory;

    public FileRecorder(String directory) throws IOException {
        this.directory = directory;

        final File d = new File(directory);
        // A missing directory is created with its parents, and failure to do so is an IOException.
        // An existing path that is not a directory is also rejected.
        if (!d.exists()) {
            if (!d.mkdirs()) {
                throw new IOException(LiveCloudHttp.decode(""));
            }
        } else if (!d.isDirectory()) {
            throw new IOException(ZipArchive2.decode(""));
        }

    }

    // 将 key 散列为十六进制字符串，用作记录文件名
    private static String hashKey(String key) {
        // The digest algorithm comes from a decoded name. Any exception here, including an unknown
        // algorithm, is logged and gives null.
        try {
            MessageDigest digester = MessageDigest.getInstance(LiveCloudHttp.decode(""));
            byte[] hash = digester.digest(key.getBytes());
            StringBuffer buf = new StringBuffer();
            for (int i = 0; i < hash.length; i++) {
                // Adding 0x100 forces three hex digits so substring(1) leaves a zero-padded pair:
                // byte 0x0A gives 10+256=266, which is "10a", which becomes "0a".
                String hex = Integer.toString((hash[i] & 0xFF) + 0x100, 16);
                buf.append(hex.substring(1));
            }
            return buf.toString();
        } catch (Exception ignore) {
            Log.error(ignore.toString());
            return null;
        }
    }

    @Override
    public void delete(String madKey) {
        File file = new File(directory, hashKey(madKey));
        FileUtil.deleteFile(file);
    }

    @Override
    public void set(String madKey, byte[] upToken) {
        // The whole file is overwritten with the given bytes. A failed write is only logged, so
        // the caller cannot tell it failed.
        File file = new File(directory, hashKey(madKey));
        FileOutputStream stream = null;
        try {
            stream = new FileOutputStream(file);
            stream.write(upToken);
        } catch (IOException e) {
            Log.error("" + e.toString());
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    Log.error("" + e.toString());
                }
            }
        }
    }

    @Override
    public byte[] get(String madKey) {
        // Returns null when the record is expired, which also deletes it, or when nothing was
        // read.
        File file = new File(directory, hashKey(madKey));
        byte[] data = null;
        int readCount = 0;
        FileInputStream stream = null;
        try {
            // A missing file also lands here, because File.lastModified returns 0 for it: 0 plus
            // two days is before now, so null is returned.
            if (isExpired(file)) {
                FileUtil.deleteFile(file);
                return null;
            }

            // The whole file is read with a single read call into an array sized to its length.
            data = new byte[(int) file.length()];
            stream = new FileInputStream(file);
            readCount = stream.read(data);
        } catch (IOException e) {
            Log.error("" + e.toString());
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    Log.error("" + e.toString());
                }
            }
        }
        // An IOException before the read leaves readCount at 0, so null is returned rather than a
        // half-filled array.
        return readCount == 0 ? null : data;
    }

    private boolean isExpired(File file) {
        boolean isOver = false;
        // 2*24*3600*1000 = 172,800,000 ms, which fits in an int before widening to long, so there
        // is no overflow.
        final long TwoDays = 2 * 24 * 3600 * 1000;
        if (file.lastModified() + TwoDays < new Date().getTime()) {
            isOver = true;
        }
        return isOver;
    }

}
