package com.qihoo.jiagu.window;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.function.Predicate;
import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.qihoo.jiagu.TestService;
import com.qihoo.jiagu.UserInfo;
import com.qihoo.jiagu.bean.Update;
import com.qihoo.jiagu.db.ChannelInfo;
import com.qihoo.jiagu.db.ChannelInfoDao;
import com.qihoo.jiagu.db.DbMgr;
import com.qihoo.jiagu.db.FirmDaoSession;
import com.qihoo.jiagu.db.SignInfo;
import com.qihoo.jiagu.db.SignInfoDao;
import com.qihoo.jiagu.net.NetManager;
import com.qihoo.jiagu.util.MD5Util;
import com.qihoo.jiagu.util.UpdateUtil;

/** The save paths of the settings window's tabs and of the feedback and update windows. */
class SettingsWindowsTest {
	private static String user;

	@BeforeAll
	static void login() throws Exception {
		user = Session.login();
	}

	private static FirmDaoSession db() {
		return DbMgr.getInstance().getDaoSession();
	}

	private static List<Control> controls(Composite parent) {
		List<Control> all = new ArrayList<Control>();
		for (Control c : parent.getChildren()) {
			all.add(c);
			if (c instanceof Composite) {
				all.addAll(controls((Composite) c));
			}
		}
		return all;
	}

	/** The n-th label or button that shows this text (spaces aside). */
	private static Control find(Composite parent, String text, int n) {
		return controls(parent).stream().filter(c -> text.equals((c instanceof Label ? ((Label) c).getText()
				: c instanceof Button ? ((Button) c).getText() : "").replace(" ", ""))).skip(n).findFirst().get();
	}

	/** The input that follows the label in its parent. */
	@SuppressWarnings("unchecked")
	private static <T extends Control> T after(Composite parent, String label) {
		Control l = find(parent, label, 0);
		return (T) l.getParent().getChildren()[Arrays.asList(l.getParent().getChildren()).indexOf(l) + 1];
	}

	private static void click(Composite parent, String text, int n) {
		Button b = (Button) find(parent, text, n);
		b.setSelection((b.getStyle() & SWT.CHECK) != 0);
		b.notifyListeners(SWT.Selection, new Event());
	}

	/** Opens the settings window, runs the steps in it, then closes it as the user does. */
	@SafeVarargs
	private static void settings(Session.Dialogs dialogs, Predicate<Shell>... steps) {
		SettingWindow w = new SettingWindow();
		List<Predicate<Shell>> all = new ArrayList<Predicate<Shell>>(Arrays.asList(steps));
		all.add(Session.step(shell -> w.close()));
		Session.drive(() -> w.shell, dialogs, all.toArray(new Predicate[0]));
		w.open();
	}

	private static Predicate<Shell> addKeystore(File ks) {
		return Session.step(s -> {
			SettingsWindowsTest.<Text> after(s, "路径:").setText(ks.getPath());
			SettingsWindowsTest.<Text> after(s, "keystore密码:").setText("storepass1");
			SettingsWindowsTest.<Text> after(s, "别名密码:").setText("keypass1");
			click(s, "添加", 0);
		});
	}

	@Test
	void keystoresAreAddedWithEncryptedPasswordsAndTheLastDefaultWins(@TempDir File dir) throws Exception {
		File first = Session.keystore(new File(dir, "first.jks"), "first", "storepass1", "keypass1");
		File second = Session.keystore(new File(dir, "second.jks"), "second", "storepass1", "keypass1");
		try (Session.Dialogs dialogs = new Session.Dialogs("\r", "\r")) {
			settings(dialogs, Session.step(s -> click(s, "启用自动签名", 0)), addKeystore(first), addKeystore(second));
		}

		assertEquals(1, (int) db().getLoginDao().load(user).getSignFlag());
		List<SignInfo> rows = db().getSignInfoDao().queryBuilder().where(SignInfoDao.Properties.Lname.eq(user)).list();
		assertEquals(2, rows.size());
		for (SignInfo row : rows) {
			assertEquals(row.getKeyPath().equals(second.getPath()) ? 1 : 0, (int) row.getCurkey());
			assertEquals("keypass1", row.getPassword2());
		}
		Object stored = DbMgr.getInstance().getDaoMaster().rawQuery(
				"select Password1 || ' ' || Password2 from SignInfo where Lname = '" + user + "'", rs -> {
					List<String> l = new ArrayList<String>();
					try {
						while (rs.next()) {
							l.add(rs.getString(1));
						}
					} catch (SQLException e) {
						throw new IllegalStateException(e);
					}
					return l;
				});
		assertEquals(2, ((List<?>) stored).size());
		assertFalse(stored.toString().contains("pass1"), "passwords are stored encrypted: " + stored);
		assertEquals(second.getPath(), UserInfo.getDefaultSignInfo().getKeyPath());
	}

	@Test
	void channelsAreAddedCheckedPerRowAndRefusedWithSpecialCharacters() throws Exception {
		List<Predicate<Shell>> steps = new ArrayList<Predicate<Shell>>();
		steps.add(Session.step(s -> click(s, "启用多渠道打包", 0)));
		for (String name : new String[] { "shop1", "shop2", "shop3", "shop*" }) {
			steps.add(Session.step(s -> {
				SettingsWindowsTest.<Combo> after(s, "统计平台:").setText("UMENG");
				SettingsWindowsTest.<Combo> after(s, "渠道名称:").setText(name);
				SettingsWindowsTest.<Text> after(s, "渠道编号:").setText("7");
				click(s, "添加", 1);
			}));
		}
		steps.add(Session.step(s -> {
			Table table = (Table) controls(s).stream().filter(c -> (c.getStyle() & SWT.CHECK) != 0 && c instanceof Table).findFirst().get();
			TableItem shop2 = Arrays.stream(table.getItems()).filter(i -> i.getText(1).equals("shop2")).findFirst().get();
			shop2.setChecked(false);
			Event e = new Event();
			e.item = shop2;
			e.detail = SWT.CHECK;
			table.notifyListeners(SWT.Selection, e);
		}));
		try (Session.Dialogs dialogs = new Session.Dialogs("\r")) {
			settings(dialogs, steps.toArray(new Predicate[0]));
			assertEquals(1, dialogs.opened, "the message that refuses shop*");
		}

		assertEquals(1, (int) db().getLoginDao().load(user).getPkgFlag());
		List<ChannelInfo> rows = db().getChannelDao().queryBuilder().where(ChannelInfoDao.Properties.Lname.eq(user)).list();
		assertEquals(3, rows.size());
		for (ChannelInfo row : rows) {
			assertEquals(row.getChannelName().equals("shop2") ? 0 : 1, (int) row.getCurkey());
		}
		assertEquals(Arrays.asList("shop1", "shop3"), UserInfo.getArrChannelInfos().stream().map(ChannelInfo::getChannelName).sorted().toList());
	}

	@Test
	void outputPathIsSavedOnlyWhenTheFolderExists(@TempDir File dir) throws Exception {
		String before = UserInfo.getOutputPath();
		String[] afterMissing = new String[1];
		try (Session.Dialogs dialogs = new Session.Dialogs("\r", "\r")) {
			settings(dialogs, Session.step(s -> {
				SettingsWindowsTest.<Text> after(s, "请选择输出路径:").setText(new File(dir, "missing").getPath());
				click(s, "保存", 0);
			}), Session.step(s -> {
				afterMissing[0] = UserInfo.getOutputPath();
				SettingsWindowsTest.<Text> after(s, "请选择输出路径:").setText(dir.getPath());
				click(s, "保存", 0);
			}));
			assertEquals(2, dialogs.opened);
		}

		assertEquals(before, afterMissing[0]);
		assertEquals(dir.getPath() + File.separator, UserInfo.getOutputPath());
		assertEquals(dir.getPath() + File.separator, db().getLoginDao().load(user).getOutputPath());
	}

	@Test
	void feedbackReachesTheServiceAndEmptyContentIsRefused() throws Exception {
		FeedbackWindow w = new FeedbackWindow();
		try (Session.Dialogs dialogs = new Session.Dialogs("\r", "\r")) {
			Session.drive(() -> w.shell, dialogs, Session.step(s -> {
				((Text) controls(s).stream().filter(c -> c instanceof Text).findFirst().get()).setText("");
				click(s, "提交", 0);
			}), Session.step(s -> {
				List<Control> texts = controls(s).stream().filter(c -> c instanceof Text).toList();
				((Text) texts.get(0)).setText("works well");
				((Text) texts.get(1)).setText("qq 123");
				click(s, "提交", 0);
			}), Shell::isDisposed);
			w.open();
			assertEquals(2, dialogs.opened, "the refusal, then the success message");
		}

		List<String> log = Files.readAllLines(new File(TestService.dataDir(), "feedback.log").toPath());
		assertEquals(1, log.size());
		assertTrue(log.get(0).endsWith("\tqq 123\tworks well"), log.get(0));
	}

	@Test
	void updateDownloadsTheOfferedFileWithItsMd5() throws Exception {
		File offered = new File(TestService.dataDir(), "update/jiagubao.jar");
		offered.getParentFile().mkdirs();
		byte[] content = new byte[300000];
		new Random().nextBytes(content);
		Files.write(offered.toPath(), content);
		File target = new File(System.getProperty("user.dir"), "tmp/jiagubao.jar");
		target.delete();
		try {
			Method parse = UpdateUtil.class.getDeclaredMethod("getUpdate", String.class);
			parse.setAccessible(true);
			Update update = (Update) parse.invoke(null, NetManager.doSyncUpdate(null));
			Method download = UpdateUtil.class.getDeclaredMethod("downloadUpdate", Update.class);
			download.setAccessible(true);
			Supplier<Shell> window = () -> Arrays.stream(Display.getDefault().getShells())
					.filter(s -> s.getText().equals("升级提示")).findFirst().orElse(null);
			try (Session.Dialogs dialogs = new Session.Dialogs()) {
				// the install step ends the program, so the window is closed once it may install
				Session.drive(window, dialogs, s -> find(s, "安装", 0).isEnabled(), Session.step(Shell::dispose));
				download.invoke(null, update);
			}
			assertEquals(update.getMd5(), MD5Util.generateFileMD5(target.getPath()));
			assertArrayEquals(content, Files.readAllBytes(target.toPath()));
		} finally {
			offered.delete();
		}
	}
}
