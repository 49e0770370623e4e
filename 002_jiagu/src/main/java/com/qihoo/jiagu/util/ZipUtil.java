package com.qihoo.jiagu.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * zip读取与打包
 */
public class ZipUtil {

	public enum SizeLimitZipResult {
		SizeLimitZipResult_OK, SizeLimitZipResult_TooBig, SizeLimitZipResult_NotFound
	}

	/**
	 * Extracts one entry into a new temporary file and returns its path.
	 */
	public static String unZipFile(String zipPath, String entryName) throws IOException {
		try (ZipFile zip = new ZipFile(zipPath)) {
			ZipEntry entry = zip.getEntry(entryName);
			if (entry == null) {
				throw new FileNotFoundException(entryName + " not in " + zipPath);
			}
			File out = File.createTempFile("unzip", "_" + new File(entryName).getName());
			try (InputStream in = zip.getInputStream(entry)) {
				Files.copy(in, out.toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
			return out.getAbsolutePath();
		}
	}

	/**
	 * Extracts the first entry whose name ends with suffix into destDir, under its bare file name.
	 * Returns its path, or null when there is none or reading fails.
	 */
	public static String unZip(String zipPath, String destDir, String suffix) {
		try (ZipFile zip = new ZipFile(zipPath)) {
			Enumeration<? extends ZipEntry> en = zip.entries();
			while (en.hasMoreElements()) {
				ZipEntry entry = en.nextElement();
				if (!entry.isDirectory() && entry.getName().endsWith(suffix)) {
					File out = new File(destDir, new File(entry.getName()).getName());
					try (InputStream in = zip.getInputStream(entry)) {
						Files.copy(in, out.toPath(), StandardCopyOption.REPLACE_EXISTING);
					}
					return out.getAbsolutePath();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Names of all entries; empty when the file cannot be read as a zip.
	 */
	public static HashSet<String> getZipInteriorAllFileName(String zipPath) {
		HashSet<String> names = new HashSet<String>();
		try (ZipFile zip = new ZipFile(zipPath)) {
			Enumeration<? extends ZipEntry> en = zip.entries();
			while (en.hasMoreElements()) {
				names.add(en.nextElement().getName());
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return names;
	}

	/**
	 * Zips the files directly in dir (or dir itself when it is a file) into zipFile. Files larger
	 * than maxFileSize are left out; once the total would pass maxDirSize the rest are left out
	 * too and the result is TooBig. NotFound, with no zip written, when no file was taken.
	 */
	public static SizeLimitZipResult ZipDirGzip(File dir, File zipFile, int maxFileSize, int maxDirSize)
			throws IOException {
		File[] files = dir.isDirectory() ? dir.listFiles() : dir.isFile() ? new File[] { dir } : null;
		List<File> taken = new ArrayList<File>();
		SizeLimitZipResult result = SizeLimitZipResult.SizeLimitZipResult_OK;
		long total = 0;
		if (files != null) {
			for (File file : files) {
				if (!file.isFile() || file.length() > maxFileSize) {
					continue;
				}
				if (total + file.length() > maxDirSize) {
					result = SizeLimitZipResult.SizeLimitZipResult_TooBig;
					break;
				}
				total += file.length();
				taken.add(file);
			}
		}
		if (taken.isEmpty()) {
			return SizeLimitZipResult.SizeLimitZipResult_NotFound;
		}
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile))) {
			for (File file : taken) {
				out.putNextEntry(new ZipEntry(file.getName()));
				Files.copy(file.toPath(), out);
				out.closeEntry();
			}
		}
		return result;
	}
}
