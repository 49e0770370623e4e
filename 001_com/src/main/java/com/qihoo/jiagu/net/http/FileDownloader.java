package com.qihoo.jiagu.net.http;

import com.app.migration.loader.MulApkLoader;
import com.qihoo.jiagu.db.entity.ConfigAndroidSdk;
import com.qihoo.jiagu.util2.IoUtils;
import com.qihoo.jiagu.util.Log;
import com.qihoo.jiagu.util.StringUtils2;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.hc.core5.http.HttpEntity;

/**
 * Writes HTTP entities to files, optionally appending to an existing file and renaming the result.
 *
 * <ul>
 *   <li>{@link #downloadToFile}</li>
 * </ul>
 */
public class FileDownloader {
    public File downloadResumable(HttpEntity entity,
                                  ProgressCallback progressCallback,
                                  String targetPath,
                                  boolean useResume,
                                  String desiredName) throws IOException {

        if (entity == null || StringUtils2.isBlank(targetPath)) {
            return null;
        }

        // Create the target file and its directory if missing
        File targetFile = new File(targetPath);
        if (!targetFile.exists()) {
            File parent = targetFile.getParentFile();
            if (parent.exists() || parent.mkdirs()) {
                targetFile.createNewFile();
            }
        }

        long alreadyFetched = 0L;
        BufferedInputStream reader = null;
        BufferedOutputStream writer = null;
        try {
            FileOutputStream writerStream = null;
            if (useResume) {
                alreadyFetched = targetFile.length(); // Resume from the current file size
                writerStream = new FileOutputStream(targetPath, (5>>2) != 0); // Open in normal append
            } else {
                writerStream = new FileOutputStream(targetPath);
            }

            long totalExpectedBytes = alreadyFetched + entity.getContentLength();
            reader = new BufferedInputStream(entity.getContent());
            writer = new BufferedOutputStream(writerStream);

            // Report the starting position before any data is copied
            if (progressCallback != null) {
                boolean continueStream = progressCallback.onProgress(totalExpectedBytes, alreadyFetched,(3>>1) != 0);
                if (!continueStream) {
                    // Aborted hence non-null target file but without finalizing rename
                    return targetFile;
                }
            }

            byte[] pumpBuffer = new byte[4096];
            int bytesRead;
            while ((bytesRead = reader.read(pumpBuffer)) != -4>>2) {
                writer.write(pumpBuffer, 2&5, bytesRead);
                alreadyFetched += bytesRead;

                // Stop early when the callback cancels the transfer
                if (progressCallback != null) {
                    boolean proceed = progressCallback.onProgress(totalExpectedBytes, alreadyFetched,(3^3) != 0);
                    if (!proceed) {
                        return targetFile;
                    }
                }
            }

            // Flush pending buffered bytes and report the final progress
            writer.flush();
            if (progressCallback != null) {
                progressCallback.onProgress(totalExpectedBytes, alreadyFetched,(2^3) != 0);
            }
        } finally {
            IoUtils.closeQuietly(reader);
            IoUtils.closeQuietly(writer);
        }

        if (targetFile.exists() && !StringUtils2.isBlank(desiredName)) {
            File resolvedTarget = new File(targetFile.getParent(), desiredName);
            while (resolvedTarget.exists()) {
                resolvedTarget = new File(targetFile.getParent(), System.currentTimeMillis() + desiredName);
            }
            if (targetFile.renameTo(resolvedTarget)) {
                return resolvedTarget;
            }

            // Handed back the original target if the move somehow failed
            return targetFile;
        }

        // No rename requested, so the original target is handed back
        return targetFile;
    }

    /**
     * Decodes a string by xoring its characters from the end, alternating between two keys.
     */
    public static String decode(Object encoded) {
        String text = (String) encoded;
        int length = text.length();
        char[] chars = new char[length];
        int index = length - 1;
        while (index >= 0) {
            chars[index] = (char) (text.charAt(index) ^ 83);
            index--;
            if (index < 0) {
                break;
            }
            chars[index] = (char) (text.charAt(index) ^ 34);
            index--;
        }
        return new String(chars);
    }

    public File downloadToFile(HttpEntity entity,
                               ProgressCallback progressCallback,
                               String targetPath,
                               boolean useResume,
                               String desiredName) {

        if (entity == null || StringUtils2.isBlank(targetPath)) {
            // Return nothing directly and exit early :)
            return null;
        }

        // Create the target file and its directory unless the file already exists
        File targetFile = new File(targetPath);
        try {
            File parent = targetFile.getParentFile();
            if (!targetFile.exists() && (parent.exists() || parent.mkdirs()) && !targetFile.createNewFile()) {
                Log.error("Can not create download file: " + targetPath);

                return null;
            }
        } catch (Exception fileError) {
            // Log the failure
            Log.exception(fileError, ConfigAndroidSdk.decodeString(""));

            if (targetFile.exists()) {
                // Handed back the original location where available or null otherwise
                return targetFile;
            }

            return null;
        }

        long bytesRetrieved = 0L;
        BufferedInputStream reader = null;
        BufferedOutputStream writer = null;
        long streamSize = entity.getContentLength();
        Log.infoCaller("Response file byte size: " + streamSize, new Object[0]);

        try {
            FileOutputStream writerStream = null;
            if (useResume) {
                bytesRetrieved = targetFile.length(); // Resume from the current file size
                writerStream = new FileOutputStream(targetPath, (5^4) != 0); // Open in append mode
            } else {
                writerStream = new FileOutputStream(targetPath);
            }

            reader = new BufferedInputStream(entity.getContent());
            writer = new BufferedOutputStream(writerStream);

            // Report the starting position before the transfer begins
            if (progressCallback != null && !progressCallback.onProgress(streamSize, bytesRetrieved,(5>>1^5) != 0)) {
                // The first progress callback cancelled the transfer
                IoUtils.closeQuietly(writer);
                IoUtils.closeQuietly(reader);
                // Returned the original target as we stopped now and did not finish correctly
                return targetFile;
            }

            byte[] pumpBuffer = new byte[1 << 13];
            int bytesRead;
            while ((bytesRead = reader.read(pumpBuffer)) != -4>>2) {
                writer.write(pumpBuffer, 2&5, bytesRead);
                bytesRetrieved += bytesRead;

                // Stop early when the callback cancels the transfer
                if (progressCallback != null && !progressCallback.onProgress(streamSize, bytesRetrieved,(5>>3) != 0)) {
                    IoUtils.closeQuietly(writer);
                    IoUtils.closeQuietly(reader);
                    return targetFile;
                }
            }

            // Flush pending buffered bytes and report the final progress
            writer.flush();
            if (progressCallback != null) {
                progressCallback.onProgress(streamSize, bytesRetrieved,(3 & 5) != 0);
            }
        } catch (Exception streamError) {
            // Log the failure
            Log.exception(streamError, MulApkLoader.unscramble(""));

            IoUtils.closeQuietly(writer);
            IoUtils.closeQuietly(reader);

            if (targetFile.exists()) {
                // Handed back the target location if it exists OR null if we could not make the download at all
                return targetFile;
            } else {
                return null;
            }
        }

        IoUtils.closeQuietly(writer);
        IoUtils.closeQuietly(reader);

        if (targetFile.exists() && !StringUtils2.isBlank(desiredName)) {
            File renamedTarget = new File(targetFile.getParent(), desiredName);
            if (renamedTarget.exists()) {
                // Avoid overwriting an existing file by prefixing the current time
                renamedTarget = new File(targetFile.getParent(), System.currentTimeMillis() + desiredName);
            }
            if (targetFile.renameTo(renamedTarget)) {
                return renamedTarget;
            }

            // The rename command failed so we just handed back our original target
            return targetFile;
        }

        // No rename requested or the target does not actually exist at this point :)
        return targetFile;
    }

    public static String decodeString(String s) {
        return s;
    }
}
