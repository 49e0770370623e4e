package com.qihoo.jiagu.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The zip alignment step that Sign runs before signing an APK. */
class QhZipAlignTest {

	@TempDir
	Path dir;

	private static void putStored(ZipOutputStream out, String name, byte[] data) throws Exception {
		ZipEntry e = new ZipEntry(name);
		e.setMethod(ZipEntry.STORED);
		e.setSize(data.length);
		CRC32 crc = new CRC32();
		crc.update(data);
		e.setCrc(crc.getValue());
		out.putNextEntry(e);
		out.write(data);
		out.closeEntry();
	}

	private File apkShapedZip() throws Exception {
		File f = dir.resolve("in.apk").toFile();
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(f))) {
			putStored(out, "a", new byte[] { 1, 2, 3 });
			out.putNextEntry(new ZipEntry("classes.dex"));
			out.write("dex\n035".repeat(50).getBytes());
			out.closeEntry();
			putStored(out, "res/raw/b.bin", new byte[] { 9, 8, 7, 6, 5 });
			putStored(out, "resources.arsc", new byte[] { 4 });
		}
		return f;
	}

	@Test
	void alignsStoredEntriesAndKeepsContent() throws Exception {
		File in = apkShapedZip();
		assertFalse(QhZipAlign.verify(in.getPath(), 4));
		String out = dir.resolve("out.apk").toString();

		assertEquals(0, QhZipAlign.process(in.getPath(), out, 4, true));

		assertTrue(QhZipAlign.verify(out, 4));
		try (ZipFile a = new ZipFile(in); ZipFile b = new ZipFile(out)) {
			assertEquals(a.size(), b.size());
			for (String name : new String[] { "a", "classes.dex", "res/raw/b.bin", "resources.arsc" }) {
				assertArrayEquals(a.getInputStream(a.getEntry(name)).readAllBytes(),
						b.getInputStream(b.getEntry(name)).readAllBytes(), name);
			}
		}
	}

	@Test
	void refusesSameFileAndExistingOutputWithoutForce() throws Exception {
		File in = apkShapedZip();
		assertEquals(-1, QhZipAlign.process(in.getPath(), in.getPath(), 4, true));
		Path existing = Files.writeString(dir.resolve("exists.apk"), "x");
		assertEquals(-1, QhZipAlign.process(in.getPath(), existing.toString(), 4, false));
		assertEquals("x", Files.readString(existing));
	}

	@Test
	void forcedOutputOverALongerFileEndsWithItsOwnEndRecord() throws Exception {
		File in = apkShapedZip();
		Path fresh = dir.resolve("fresh.apk");
		assertEquals(0, QhZipAlign.process(in.getPath(), fresh.toString(), 4, true));
		// a longer file left at the output path by an earlier run
		Path earlier = Files.write(dir.resolve("earlier.apk"), new byte[8192]);

		assertEquals(0, QhZipAlign.process(in.getPath(), earlier.toString(), 4, true));

		assertArrayEquals(Files.readAllBytes(fresh), Files.readAllBytes(earlier));
	}
}
