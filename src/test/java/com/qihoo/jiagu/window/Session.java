package com.qihoo.jiagu.window;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

import com.qihoo.jiagu.TestService;
import com.qihoo.jiagu.UserInfo;
import com.qihoo.jiagu.db.DbMgr;

/** What the SWT tests share: a new account logged in by the login window, keystores, driving windows. */
final class Session {

	/** Logs a new user in against the service stand-in, as the program does at its start. */
	static String login() throws Exception {
		TestService.start();
		DbMgr.getInstance();
		UserInfo.clearUserInfo(); // as switching account does
		String name = "u" + System.nanoTime();
		LoginWindow w = new LoginWindow();
		w.setResult(2); // no auto login of an account that another test saved
		try (Dialogs none = new Dialogs()) {
			drive(() -> w.shell, none, step(s -> {
				w.username.setText(name);
				w.DoLogin(name, "secret");
			}));
			assertEquals(1, w.open());
		}
		return name;
	}

	/** A JKS keystore with one RSA key, made by keytool. */
	static File keystore(File file, String alias, String storepass, String keypass) throws Exception {
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-storetype",
				"JKS", "-keyalg", "RSA", "-validity", "365", "-dname", "CN=" + alias, "-alias", alias, "-keystore",
				file.getPath(), "-storepass", storepass, "-keypass", keypass).inheritIO().start();
		assertEquals(0, p.waitFor());
		return file;
	}

	/**
	 * Drives a window that the caller opens next: runs the steps on its shell in its SWT loop, one
	 * after the other half a second apart, never inside a native dialog nor inside Shell.setVisible
	 * (which runs events until the shell is mapped); a step that returns false is tried again. After
	 * two minutes the window is disposed, so that a test fails instead of hanging.
	 */
	@SafeVarargs
	static void drive(Supplier<Shell> window, Dialogs dialogs, Predicate<Shell>... steps) {
		Display d = Display.getDefault();
		long end = System.currentTimeMillis() + 120000;
		d.timerExec(500, new Runnable() {
			int next;

			public void run() {
				if (System.currentTimeMillis() > end) {
					window.get().dispose();
					return;
				}
				boolean showing = StackWalker.getInstance().walk(frames -> frames.anyMatch(
						f -> f.getClassName().equals(Shell.class.getName()) && f.getMethodName().equals("setVisible")));
				if (!dialogs.inDialog && !showing && steps[next].test(window.get())) {
					next++;
				}
				if (next < steps.length) {
					d.timerExec(500, this);
				}
			}
		});
	}

	/** A step that does the action and goes on. */
	static Predicate<Shell> step(Consumer<Shell> action) {
		return shell -> {
			action.accept(shell);
			return true;
		};
	}

	/**
	 * Answers the native dialogs (file chooser, message box) that open while it is in place, one
	 * answer each in turn, given each second until that dialog has closed: a path is typed into the
	 * file chooser's location entry, other answers are typed as keys. SWT sends PreExternalEventDispatch
	 * before a native dialog runs its own loop (and before each sleep), so a timer that finds the
	 * last such event not yet followed by its Post event runs inside a dialog.
	 */
	static final class Dialogs implements AutoCloseable {
		private final Display d = Display.getDefault();
		private final Deque<String> answers = new ArrayDeque<String>();
		private int pres;
		private int current = -1;
		private String answer;
		private boolean done;
		boolean inDialog;
		/** Native dialogs seen so far. */
		int opened;
		private final Listener listener = e -> {
			inDialog = e.type == SWT.PreExternalEventDispatch;
			pres += inDialog ? 1 : 0;
		};

		Dialogs(String... answers) {
			this.answers.addAll(Arrays.asList(answers));
			d.addListener(SWT.PreExternalEventDispatch, listener);
			d.addListener(SWT.PostExternalEventDispatch, listener);
			d.timerExec(1000, new Runnable() {
				public void run() {
					if (done) {
						return;
					}
					if (inDialog && current != pres) {
						current = pres;
						answer = Dialogs.this.answers.poll();
						opened++;
					} else if (inDialog && answer != null) { // from the next tick on, once the dialog is up
						String keys = answer.startsWith("/") ? answer + "\r" : answer;
						if (answer.startsWith("/")) {
							press('l', SWT.CTRL);
						}
						d.timerExec(300, () -> keys.chars().forEach(c -> press(c, 0)));
					}
					d.timerExec(1000, this);
				}
			});
		}

		private void press(int key, int modifier) {
			if (modifier != 0) {
				post(SWT.KeyDown, modifier);
			}
			post(SWT.KeyDown, key);
			post(SWT.KeyUp, key);
			if (modifier != 0) {
				post(SWT.KeyUp, modifier);
			}
		}

		private void post(int type, int key) {
			Event e = new Event();
			e.type = type;
			e.keyCode = key;
			e.character = (char) key;
			d.post(e);
		}

		@Override
		public void close() {
			done = true;
			d.removeListener(SWT.PreExternalEventDispatch, listener);
			d.removeListener(SWT.PostExternalEventDispatch, listener);
		}
	}

	private Session() {
	}
}
