package com.qihoo.jiagu.window;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.qihoo.jiagu.TestService;
import com.qihoo.jiagu.UserInfo;
import com.qihoo.jiagu.db.Config;
import com.qihoo.jiagu.db.DbMgr;
import com.qihoo.jiagu.db.Login;

/** The SWT program's login window against the service stand-in, on the SQLite store. */
class LoginWindowTest {

	@BeforeAll
	static void server() throws Exception {
		new File("jiagu.db").delete();
		TestService.start();
	}

	@Test
	void loginIsRememberedAndAutoLoginReadsItBack() {
		DbMgr.getInstance();
		LoginWindow first = new LoginWindow();
		try (Session.Dialogs none = new Session.Dialogs()) {
			Session.drive(() -> first.shell, none, Session.step(s -> {
				first.username.setText("tester");
				first.passwordText.setText("secret1");
				first.btnCheckRemind.setSelection(true);
				first.btnCheckAutoLogin.setSelection(true);
				first.DoLogin(first.username.getText(), first.passwordText.getText());
			}));
			assertEquals(1, first.open());
		}
		assertEquals("tester", UserInfo.getUsername());
		assertFalse(UserInfo.getQid().isEmpty());

		List<Config> configs = DbMgr.getInstance().getDaoSession().getConfigDao().loadAll();
		assertEquals(1, configs.size());
		assertEquals(1, (int) configs.get(0).getSavePassword());
		assertEquals(1, (int) configs.get(0).getAutoLogin());
		Login stored = DbMgr.getInstance().getDaoSession().getLoginDao().load("tester");
		assertNotEquals("secret1", stored.getPassword());

		// The next start logs in by itself from what was stored.
		UserInfo.setQid("");
		LoginWindow next = new LoginWindow();
		assertEquals(1, next.open());
		assertFalse(UserInfo.getQid().isEmpty());
	}

	@Test
	void emptyUserNameIsRefusedBeforeAnyRequest() {
		DbMgr.getInstance();
		LoginWindow w = new LoginWindow();
		w.setResult(2);
		boolean[] panelStayed = new boolean[1];
		try (Session.Dialogs dialogs = new Session.Dialogs("\r")) {
			Session.drive(() -> w.shell, dialogs, Session.step(s -> {
				w.username.setText("");
				w.DoLogin("", "x");
			}), Session.step(s -> {
				panelStayed[0] = w.compositeready.getVisible();
				s.dispose();
			}));
			w.open();
			assertEquals(1, dialogs.opened);
		}
		assertTrue(panelStayed[0]);
	}

	@Test
	void loginWithAnotherRememberChoiceKeepsTheStoredFlags() {
		DbMgr.getInstance();
		String remembered = null;
		for (boolean remember : new boolean[] { true, false }) {
			LoginWindow w = new LoginWindow();
			w.setResult(2);
			try (Session.Dialogs none = new Session.Dialogs()) {
				Session.drive(() -> w.shell, none, Session.step(s -> {
					w.username.setText("flags");
					w.passwordText.setText("secret2");
					w.btnCheckRemind.setSelection(remember);
					w.btnCheckAutoLogin.setSelection(false);
					w.DoLogin("flags", "secret2");
				}));
				w.open();
			}
			if (remember) {
				Login row = DbMgr.getInstance().getDaoSession().getLoginDao().load("flags");
				row.setSignFlag(1);
				row.setPkgFlag(1);
				remembered = row.getPassword();
				DbMgr.getInstance().getDaoSession().getLoginDao().insertOrReplace(row);
			}
		}
		Login stored = DbMgr.getInstance().getDaoSession().getLoginDao().load("flags");
		assertNotEquals(remembered, stored.getPassword(), "the row was written again");
		assertEquals(1, (int) stored.getSignFlag());
		assertEquals(1, (int) stored.getPkgFlag());
	}
}
