package com.qihoo.jiagu.zip;

import com.qihoo.jiagu.util.Log;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.FileHeader;
import net.lingala.zip4j.model.ZipParameters;

/**
 * Entry operations on package (zip) files: read, extract, add and remove entries.
 */
public class HttpClient {

    /**
     * Removes the jar signature files (manifest, signature files and signature blocks) that lie
     * directly in the given folder of the archive.
     */
    public static void deleteEntries(String zipPath, String folder) {
        try {
            ZipFile zip = new ZipFile(zipPath);
            List<String> names = new ArrayList<>();
            for (FileHeader header : zip.getFileHeaders()) {
                String name = header.getFileName();
                if (name.startsWith(folder) && isSignatureFile(name.substring(folder.length()))) {
                    names.add(name);
                }
            }
            if (!names.isEmpty()) {
                zip.removeFiles(names);
            }
        } catch (IOException e) {
            Log.error(zipPath + ": " + e);
        }
    }

    private static boolean isSignatureFile(String name) {
        String upper = name.toUpperCase(Locale.ROOT);
        return !name.isEmpty() && !name.contains("/") && (upper.equals("MANIFEST.MF") || upper.startsWith("SIG-")
                || upper.endsWith(".SF") || upper.endsWith(".RSA") || upper.endsWith(".DSA") || upper.endsWith(".EC"));
    }

    public static void removeEntry(String zipPath, String entryName) {
        try {
            ZipFile zip = new ZipFile(zipPath);
            if (zip.getFileHeader(entryName) != null) {
                zip.removeFile(entryName);
            }
        } catch (IOException e) {
            Log.error(zipPath + ": " + e);
        }
    }

    /**
     * Adds the file under the given folder of the archive (empty for the root), replacing an entry
     * of the same name.
     */
    public static boolean addEntry(String zipPath, String sourceFile, String folder) {
        try {
            File source = new File(sourceFile);
            ZipParameters parameters = new ZipParameters();
            parameters.setFileNameInZip(folder + source.getName());
            new ZipFile(zipPath).addFile(source, parameters);
            return true;
        } catch (IOException e) {
            Log.error(zipPath + ": " + e);
            return false;
        }
    }

    /**
     * Extracts the entry into the folder, under its full entry path when keepPath is set, and
     * returns the extracted file's path, or "" when it cannot.
     */
    public static String extractEntry(String zipPath, String entryName, String folder, boolean keepPath) {
        try {
            ZipFile zip = new ZipFile(zipPath);
            FileHeader header = zip.getFileHeader(entryName);
            if (header == null || header.isDirectory()) {
                return "";
            }
            String fileName = keepPath ? entryName : new File(entryName).getName();
            zip.extractFile(header, folder, fileName);
            return new File(folder, fileName).getPath();
        } catch (IOException e) {
            Log.error(zipPath + ": " + e);
            return "";
        }
    }

    /**
     * Contents of the first entry named entryName, or ending with it when bySuffix is set; null
     * when there is none.
     */
    public static InputStream openStream(String zipPath, String entryName, boolean bySuffix, boolean ignoreCase) {
        try {
            ZipFile zip = new ZipFile(zipPath);
            for (FileHeader header : zip.getFileHeaders()) {
                String name = ignoreCase ? header.getFileName().toLowerCase(Locale.ROOT) : header.getFileName();
                String wanted = ignoreCase ? entryName.toLowerCase(Locale.ROOT) : entryName;
                if (!header.isDirectory() && (bySuffix ? name.endsWith(wanted) : name.equals(wanted))) {
                    try (InputStream in = zip.getInputStream(header)) {
                        return new ByteArrayInputStream(in.readAllBytes());
                    }
                }
            }
        } catch (IOException e) {
            Log.error(zipPath + ": " + e);
        }
        return null;
    }

    /**
     * Extracts the entry into the folder and opens the extracted file.
     */
    public static InputStream openFile(String zipPath, String entryName, String folder) throws IOException {
        String path = extractEntry(zipPath, entryName, folder, false);
        if (path.isEmpty()) {
            throw new IOException(entryName + " not found in " + zipPath);
        }
        return new FileInputStream(path);
    }
}
