package com.qihoo.jiagu.window;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.qihoo.jiagu.TestService;
import com.qihoo.jiagu.UserInfo;
import com.qihoo.jiagu.db.ApkInfo;
import com.qihoo.jiagu.db.ApkInfoDao;
import com.qihoo.jiagu.db.ChannelInfo;
import com.qihoo.jiagu.db.DbMgr;
import com.qihoo.jiagu.db.FirmDaoSession;
import com.qihoo.jiagu.db.SignInfo;
import com.qihoo.jiagu.db.UploadInfo;
import com.qihoo.jiagu.util.ApkUtil;
import com.qihoo.jiagu.util.MD5Util;
import com.qihoo.jiagu.util.StatusUtil;

import pxb.android.axml.Axml;
import pxb.android.axml.AxmlReader;
import pxb.android.axml.AxmlWriter;
import pxb.android.axml.NodeVisitor;

/** Protecting an APK from the main window: Add APK, then the task chain against the service stand-in. */
class ProtectTaskTest {
	private static String user;

	@BeforeAll
	static void login() throws Exception {
		assertTrue(new File("lib/bsds.jar").isFile(), "run: bash stubs/tools/build.sh target/test-run/lib");
		user = Session.login();
	}

	private static FirmDaoSession db() {
		return DbMgr.getInstance().getDaoSession();
	}

	/**
	 * Opens the main window, picks the file by Add APK in its file dialog, answers the native dialogs
	 * that follow, and closes the window once done holds.
	 */
	private static void addApk(File file, Predicate<Session.Dialogs> done, String... answers) {
		MainWindow w = new MainWindow();
		List<String> all = new ArrayList<String>(List.of(file.getAbsolutePath()));
		all.addAll(List.of(answers));
		try (Session.Dialogs dialogs = new Session.Dialogs(all.toArray(new String[0]))) {
			Session.drive(() -> w.shell, dialogs,
					Session.step(s -> ((ToolBar) s.getChildren()[0]).getItem(0).notifyListeners(SWT.Selection, new Event())),
					s -> done.test(dialogs), Session.step(Shell::dispose));
			w.Createwindow();
		}
	}

	/** The user's task and its stored status, or null. */
	private static UploadInfo status() {
		List<ApkInfo> l = db().getApkInfoDao().queryBuilder().where(ApkInfoDao.Properties.Lname.eq(user)).list();
		return l.isEmpty() ? null : db().getUploadInfoDao().load(l.get(0).getId());
	}

	private static String[] diffs() {
		List<ApkInfo> l = db().getApkInfoDao().queryBuilder().where(ApkInfoDao.Properties.Lname.eq(user)).list();
		String[] f = l.isEmpty() ? null : new File(TestService.dataDir(), "diff/" + l.get(0).getApkInfoKey()).list((x, n) -> n.endsWith(".tmp"));
		return f == null ? new String[0] : f;
	}

	@Test
	void unsignedApkGetsTheDefaultSignatureAndSignedChannelPackages(@TempDir File dir) throws Exception {
		File ks = Session.keystore(new File(dir, "release.jks"), "release", "storepass1", "keypass1");
		String md5 = ApkUtil.getKeystoreMD5(ks.getPath(), "storepass1", "release");
		SignInfo sign = new SignInfo(md5 + user, md5, user, ks.getPath(), "storepass1", "release", 1, "keypass1");
		db().getSignInfoDao().insertOrReplace(sign);
		UserInfo.addSignInfo(sign);
		UserInfo.setSignFlag(1);
		for (String no : new String[] { "101", "102" }) {
			ChannelInfo c = new ChannelInfo(MD5Util.getMd5("UMENG" + no + user), "UMENG", "shop" + no, no, user, 1);
			db().getChannelDao().insertOrReplace(c);
			UserInfo.addChannelInfo(c);
		}
		UserInfo.setPkgFlag(1);
		// A minimal APK: a binary manifest with an application element, and a dex.
		AxmlWriter xml = new AxmlWriter();
		NodeVisitor root = xml.child(null, "manifest");
		root.attr(null, "package", 0, NodeVisitor.TYPE_STRING, "com.example.app");
		root.child(null, "application").end();
		root.end();
		xml.end();
		File apk = new File(dir, "app.apk");
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
			zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
			zip.write(xml.toByteArray());
			zip.putNextEntry(new ZipEntry("classes.dex"));
			zip.write("dex\n035\0".getBytes());
		}

		addApk(apk, dialogs -> status() != null && (StatusUtil.IsFailStatus(status().getStatus())
				|| StatusUtil.IsFinishStatus(status().getStatus()) && diffs().length == 2));

		assertEquals(StatusUtil.STATUS.FINISH_SIGN_SUCCESS.GetStatusValue(), status().getStatus());
		assertEquals(2, diffs().length);
		KeyStore keys = KeyStore.getInstance(ks, "storepass1".toCharArray());
		String[] out = new File(UserInfo.getOutputPath()).list();
		Arrays.sort(out);
		assertEquals(Arrays.asList("app_UMENG_shop101_101.apk", "app_UMENG_shop102_102.apk"), Arrays.asList(out));
		for (String no : new String[] { "101", "102" }) {
			File f = new File(UserInfo.getOutputPath(), "app_UMENG_shop" + no + "_" + no + ".apk");
			Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/jarsigner", "-verify", f.getPath())
					.redirectErrorStream(true).start();
			String text = new String(p.getInputStream().readAllBytes());
			assertEquals(0, p.waitFor(), text);
			assertTrue(text.contains("jar verified."), text);
			try (JarFile jar = new JarFile(f)) {
				JarEntry dex = jar.getJarEntry("classes.dex");
				jar.getInputStream(dex).readAllBytes();
				assertEquals(keys.getCertificate("release"), dex.getCodeSigners()[0].getSignerCertPath().getCertificates().get(0));
				// the channel is written into the manifest as meta-data of the application
				Axml manifest = new Axml();
				new AxmlReader(jar.getInputStream(jar.getJarEntry("AndroidManifest.xml")).readAllBytes()).accept(manifest);
				Axml.Node meta = manifest.firsts.get(0).children.get(0).children.get(0);
				assertEquals(List.of("name=UMENG", "value=" + no), meta.attrs.stream().map(a -> a.name + "=" + a.value).sorted().toList());
			}
		}
	}

	@Test
	void fileThatIsNoApkIsRefusedWithAMessage(@TempDir File dir) throws Exception {
		File docs = new File(dir, "docs.apk");
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(docs))) {
			zip.putNextEntry(new ZipEntry("readme.txt"));
			zip.write("no app".getBytes());
		}
		int[] dialogs = new int[1];
		addApk(docs, d -> (dialogs[0] = d.opened) == 2, "\r");

		assertEquals(2, dialogs[0], "the file dialog, then the message");
		assertTrue(db().getApkInfoDao().queryBuilder().where(ApkInfoDao.Properties.FilePath.eq(docs.getAbsolutePath())).list().isEmpty());
	}
}
