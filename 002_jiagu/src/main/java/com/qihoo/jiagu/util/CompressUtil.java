package com.qihoo.jiagu.util;

import java.util.ArrayList;
import java.util.List;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;

/**
 * 修改zip包内容
 */
public class CompressUtil {

	/**
	 * Removes every entry under the folder dirName (for example "META-INF") from the archive.
	 */
	public static void removeDirFromZipArchive(String zipPath, String dirName) throws ZipException {
		ZipFile zipFile = new ZipFile(zipPath);
		List<String> names = new ArrayList<String>();
		for (FileHeader header : zipFile.getFileHeaders()) {
			if (header.getFileName().startsWith(dirName + "/")) {
				names.add(header.getFileName());
			}
		}
		if (!names.isEmpty()) {
			zipFile.removeFiles(names);
		}
	}
}
