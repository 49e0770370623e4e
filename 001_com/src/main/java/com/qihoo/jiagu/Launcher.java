/*
 * Starts the desktop application and gates startup on environment checks. run initializes logging,
 * then calls verifyEnvironment, which applies Swing defaults, rejects unsuitable systems or
 * install directories, and reconciles the local data file with any pending update file. On macOS,
 * run then installs a taskbar icon, a global menu bar and an About handler. Next it alternates
 * between ConfigFrame and MainFrame, both given the shared sequence counter. Whenever control
 * leaves run's try block, the finally block closes the JPA factory, stops JavaFX and exits the JVM
 * with status 0, so run never returns normally.
 */
package com.qihoo.jiagu;

import com.torsara.Installer;
import com.app.data.sync.info.InfoLoader;
import com.qihoo.jiagu.config.ServerUrls;
import com.qihoo.jiagu.crash.CrashReporter;
import com.qihoo.jiagu.db.DbUtil;
import com.qihoo.jiagu.db.JpaSessionManager;
import com.qihoo.jiagu.desktop.BrowserLauncher;
import com.qihoo.jiagu.desktop.WindowUtils;
import com.qihoo.jiagu.config.VersionCode;
import com.qihoo.jiagu.network.request.util.UrlSigner;
import com.qihoo.jiagu.ui.developer.DeveloperRegisterDialog;
import com.qihoo.jiagu.ui.info2.AboutPanel;
import com.qihoo.jiagu.dialog.MessageBox;
import com.qihoo.jiagu.ui2.MainFrame;
import com.qihoo.jiagu.ui.ConfigFrame;
import com.qihoo.jiagu.util.Environment;
import com.qihoo.jiagu.util.FileUtil;
import com.qihoo.jiagu.util.Log;
import com.qihoo.jiagu.util.ReportUtil;
import com.qihoo.jiagu.util.StringUtils2;
import com.qihoo.jiagu.util.SvgIcons;
import com.qihoo.jiagu.util.SystemFingerprint;
import com.qihoo.jiagu.util.VersionUtil;
import com.qihoo.jiagu.config.Theme;
import com.qihoo.jiagu.config.GlobalConfig;
import com.velverex.ResultCodes;

import java.awt.Desktop;
import java.awt.Font;
import java.awt.Image;
import java.awt.Taskbar;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javafx.application.Platform;

import javax.swing.InputMap;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.plaf.ColorUIResource;

public class Launcher {
    /**
     * Starts at 0 and is the one counter object handed to VersionUtil.checkCounter and to both
     * window launchers, so each of them reads and updates the same value.
     */
    private static final AtomicInteger sequence = new AtomicInteger();

    /**
     * 查找当前处于激活状态的 MainFrame 或 ConfigFrame 窗口
     *
     * @param checkBothTypes 为 true 时找到第一个激活窗口即返回
     * @return HashMap<窗口标识, 窗口实例>
     */
    private static HashMap<String, Window> getActiveWindows(boolean checkBothTypes) {
        // The map is empty when no matching window is active or when the lookup fails, so callers
        // read it with getOrDefault and a null fallback.
        HashMap<String, Window> activeWindows = new HashMap<>();
        try {
            Window[] windows = Window.getWindows();
            if (windows != null && windows.length > 0) {
                // With true, the loop stops at the first active match, so the map holds at most
                // one entry. With false, every window is scanned and both frame types can be
                // recorded.
                if (checkBothTypes) {
                    // 找到第一个激活的 MainFrame 或 ConfigFrame 即返回
                    for (Window window : windows) {
                        if (window instanceof MainFrame && window.isActive()) {
                            activeWindows.put(InfoLoader.unscramble(""), window);
                            break;
                        } else if (window instanceof ConfigFrame && window.isActive()) {
                            activeWindows.put(InfoLoader.unscramble(""), window);
                            break;
                        }
                    }
                } else {
                    // 分别记录激活的 MainFrame 和 ConfigFrame
                    for (Window window : windows) {
                        if (window instanceof MainFrame && window.isActive()) {
                            activeWindows.put(UrlSigner.decode((Object) ""), window);
                        } else if (window instanceof ConfigFrame && window.isActive()) {
                            activeWindows.put(InfoLoader.unscramble(""), window);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any exception is only logged, and whatever was collected so far is returned.
            Log.exception(e, UrlSigner.decode((Object) ""));
        }
        return activeWindows;
    }

    private static boolean verifyEnvironment() {
        // Fonts and look and feel are applied first so that every message box shown below already
        // uses them.
        setupUiDefaults();

        String systemInfoMsg = Environment.getSystemPropertyValue();
        // The second argument is 5 >> 2 != 0, which is true. A non-blank message from the
        // environment means startup must stop, and the message itself is shown to the user.
        if (!StringUtils2.isBlankString(systemInfoMsg, 5 >> 2 != 0)) {
            MessageBox.showMessage6(null, systemInfoMsg);
            return false;
        }

        SystemFingerprint systemFingerprint = SystemFingerprint.getInstance();
        SystemInfo systemInfo = systemFingerprint.getSystemInfo();
        boolean invalidAppDir = false;

        if (systemInfo.isWindows()) {
            // The default of 6.1 means an unparsable version string is handled by the
            // newer-than-6.0 branch below.
            double osVersion = 6.1;
            try {
                osVersion = Double.parseDouble(systemInfo.getOsVersion());
            } catch (Exception e) {
                Log.error("" + e.toString());
            }
            // Above 6.0 a single case-sensitive substring test decides. For 6.0 and below, the
            // path must match one substring as written and another after lower-casing.
            if (osVersion > 6.0) {
                invalidAppDir = GlobalConfig.APP_DIR.contains(InfoLoader.unscramble(""));
            }
            else {
                if (GlobalConfig.APP_DIR.contains(UrlSigner.decode((Object) ""))
                        && GlobalConfig.APP_DIR.toLowerCase().contains(InfoLoader.unscramble(""))) {
                    invalidAppDir = true;
                }
            }
            if (invalidAppDir) {
                MessageBox.showMessage9(null,
                        "");
                return false;
            }
        }

        // The crash reporter is installed only after the directory checks above have passed.
        CrashReporter.getInstance().install();

        // All three paths hang off APP_DIR, and the channel is set from the data file's path
        // before its state is examined.
        File dataFile = new File(GlobalConfig.APP_DIR + "");
        File updateFile = new File(GlobalConfig.APP_DIR + "");
        File tempFile = new File(GlobalConfig.APP_DIR + "");
        AppConfig appConfig = AppConfig.getInstance();
        appConfig.setChannel(dataFile.getPath());

        // If the data file exists, read its version.
        // Else if only the temp file exists, delete it.
        // Else if the update file exists, move it into place of the data file.
        ResultCodes resultCode;
        // An existing data file is classified by its stored version: CURRENT yields E, OLD or
        // LEGACY runs the installer and takes the code named by the build code, an unreadable
        // version (null) does the same, and any other version yields D.
        if (dataFile.exists()) {
            VersionCode version = DbUtil.readVersionCode(dataFile.getPath());
            if (version != null) {
                switch (version) {
                    case CURRENT: {
                        resultCode = ResultCodes.E;
                        break;
                    }
                    case OLD:
                    case LEGACY: {
                        Installer.launchApp();
                        resultCode = ResultCodes.valueOf(appConfig.getBuildCode());
                        break;
                    }
                    default:
                        resultCode = ResultCodes.D;
                }
            } else {
                Installer.launchApp();
                resultCode = ResultCodes.valueOf(appConfig.getBuildCode());
            }

        } else if (tempFile.exists() && !updateFile.exists()) {
            FileUtil.deleteFile(tempFile);
            resultCode = ResultCodes.B;
        } else if (updateFile.exists()) {
            if (tempFile.exists()) {
                FileUtil.deleteFile(tempFile);
            }
            FileUtil.moveFile(updateFile, dataFile, Installer.DataFileTransfer.MOVE_OPTION);
            Installer.launchApp();
            resultCode = ResultCodes.valueOf(appConfig.getBuildCode());
        } else {
            // With none of the three files present, the code is B, the same as after cleaning a
            // leftover temp file.
            resultCode = ResultCodes.B;
        }

        // Continue on a usable result code, otherwise show a message and stop.
        if (resultCode != null) {
            // E and B continue startup. H stamps the data file, shows a message and exits with
            // status 0, since 3 & 4 is 0. M, c and h also end the process, and any other code
            // shows an error and returns false.
            switch (resultCode) {
                case H:
                case E:
                case B: {
                    // Of the three cases only H passes this test, so E and B always take the else
                    // branch.
                    if (resultCode != ResultCodes.E && resultCode != ResultCodes.B) {
                        DbUtil.stampFile(dataFile.getPath());
                        MessageBox.showMessageWithTitle2(null,
                                UrlSigner.decode((Object) ""),
                                InfoLoader.unscramble(""));
                        System.exit(3 & 4);
                    } else {
                        // The JPA session is refreshed before the native update runs against the
                        // data file, and true lets run continue.
                        JpaSessionManager.getInstance().refresh();
                        DbUtil.runNativeUpdate(dataFile.getPath());
                    }

                    return true;
                }
                case M:
                case c:
                case h: {
                    // M and c stamp the data file and h does not. M then gets its own message,
                    // while c and h share the other one.
                    if (resultCode != ResultCodes.h) {
                        DbUtil.stampFile(dataFile.getPath());
                    }
                    if (resultCode == ResultCodes.M) {
                        MessageBox.showMessageWithTitle2(null, UrlSigner.decode((Object) ""),
                                InfoLoader.unscramble(""));
                    } else {
                        MessageBox.showMessageWithTitle2(null, UrlSigner.decode((Object) ""),
                                InfoLoader.unscramble(""));
                    }
                    // System.exit halts the JVM here, so run's finally block does not execute on
                    // this path.
                    System.exit(0);
                    return true;
                }
                default: {
                    MessageBox.showMessage6(null, UrlSigner.decode((Object) ""));
                    return false;
                }
            }
        } else {
            // A null result code is treated as a failed check.
            MessageBox.showMessage6(null, InfoLoader.unscramble(""));
            return false;
        }
    }

    private static void setupUiDefaults() {
        //设置默认使用的字体样式
        try {
            // Windows and macOS use the family named by GlobalConfig.cachedToken. Other systems
            // first try a bundled TrueType resource and fall back to a named family if it cannot
            // be loaded.
            Font font;
            SystemFingerprint systemFingerprint = SystemFingerprint.getInstance();
            SystemInfo systemInfo = systemFingerprint.getSystemInfo();
            if (systemInfo.isWindows() || systemInfo.isMac()) {
                Font plainFont = new Font(GlobalConfig.cachedToken, Font.PLAIN, 12);
                font = plainFont;
            } else {
                try {
                    Font f = Font.createFont(Font.TRUETYPE_FONT,
                            Launcher.class.getResourceAsStream(UrlSigner.decode((Object) "")));
                    // Font.TRUETYPE_FONT is 0, the same value as Font.PLAIN, so the derived font
                    // is plain at 12 points.
                    font = f.deriveFont(Font.TRUETYPE_FONT, 12f);
                } catch (Exception ex) {
                    Log.error("" + ex.toString());

                    String os = systemInfo.getOsName();

                    // The fallback family is chosen by OS name prefix and written back to
                    // GlobalConfig.cachedToken, so later readers of that field see it. If neither
                    // prefix matches, the previous value is kept.
                    if (os.startsWith(InfoLoader.unscramble(""))) {
                        GlobalConfig.cachedToken = "";
                    } else if (os.startsWith(UrlSigner.decode((Object) ""))) {
                        GlobalConfig.cachedToken = "";
                    }

                    Font f1 = new Font(GlobalConfig.cachedToken, Font.PLAIN, 12);
                    font = f1;
                }
            }
            // The same font is registered under every key below so that all the listed component
            // types share one typeface and size.
            UIManager.put(InfoLoader.unscramble(""), font);
            UIManager.put(UrlSigner.decode((Object) ""), font);
            UIManager.put(InfoLoader.unscramble(""), font);
            UIManager.put(UrlSigner.decode((Object) ""), font);
            UIManager.put(InfoLoader.unscramble(""), font);
            UIManager.put(UrlSigner.decode((Object) ""), font);
            UIManager.put(InfoLoader.unscramble(""), font);
            UIManager.put(UrlSigner.decode((Object) ""), font);
            UIManager.put(InfoLoader.unscramble(""), font);
            UIManager.put(UrlSigner.decode((Object) ""), font);
            UIManager.put(InfoLoader.unscramble(""), font);
            UIManager.put(UrlSigner.decode((Object) ""), font);
            UIManager.put(InfoLoader.unscramble(""), font);
            UIManager.put(UrlSigner.decode((Object) ""), font);
            UIManager.put(InfoLoader.unscramble(""), font);
            UIManager.put(UrlSigner.decode((Object) ""), font);
            UIManager.put(InfoLoader.unscramble(""), font);
            UIManager.put(UrlSigner.decode((Object) ""), font);
            UIManager.put(InfoLoader.unscramble(""), font);
            UIManager.put(UrlSigner.decode((Object) ""), font);
            UIManager.put(InfoLoader.unscramble(""), font);
            UIManager.put(UrlSigner.decode((Object) ""), font);
            UIManager.put(InfoLoader.unscramble(""), font);
            UIManager.put(UrlSigner.decode((Object) ""), font);
            UIManager.put(InfoLoader.unscramble(""), font);
            UIManager.put(UrlSigner.decode((Object) ""), font);
            UIManager.put(InfoLoader.unscramble(""), font);
            UIManager.put(UrlSigner.decode((Object) ""), font);
            UIManager.put(InfoLoader.unscramble(""), font);
            UIManager.put(UrlSigner.decode((Object) ""), font);
            UIManager.put(InfoLoader.unscramble(""), font);
            UIManager.put(UrlSigner.decode((Object) ""), font);
            UIManager.put(InfoLoader.unscramble(""), font);
            UIManager.put(UrlSigner.decode((Object) ""), font);
            // Only the first accent entry is wrapped in ColorUIResource, so the look and feel
            // treats it as a UI resource. The other two store the plain Color.
            UIManager.put(InfoLoader.unscramble(""), new ColorUIResource(Theme.ACCENT_COLOR));
            UIManager.put(UrlSigner.decode((Object) ""), Theme.ACCENT_COLOR);
            UIManager.put(InfoLoader.unscramble(""), Theme.ACCENT_COLOR);

            // Values set with UIManager.put live in the developer defaults, which take priority
            // over look-and-feel defaults, so they survive this change.
            UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());

            if (systemInfo.isMac()) {
                //macOS 下以菜单快捷键（Command）绑定全选、复制、剪切、粘贴
                InputMap im = (InputMap)UIManager.get(UrlSigner.decode((Object) ""));
                int metaDown = Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx();
                im.put(KeyStroke.getKeyStroke(KeyEvent.VK_A, metaDown), InfoLoader.unscramble(""));
                im.put(KeyStroke.getKeyStroke(KeyEvent.VK_C, metaDown), UrlSigner.decode((Object) ""));
                im.put(KeyStroke.getKeyStroke(KeyEvent.VK_X, metaDown), InfoLoader.unscramble(""));
                im.put(KeyStroke.getKeyStroke(KeyEvent.VK_V, metaDown), UrlSigner.decode((Object) ""));

                im = (InputMap) UIManager.get(InfoLoader.unscramble(""));
                im.put(KeyStroke.getKeyStroke(KeyEvent.VK_A, metaDown), UrlSigner.decode((Object) ""));
                im.put(KeyStroke.getKeyStroke(KeyEvent.VK_C, metaDown), InfoLoader.unscramble(""));
                im.put(KeyStroke.getKeyStroke(KeyEvent.VK_X, metaDown), UrlSigner.decode((Object) ""));
                im.put(KeyStroke.getKeyStroke(KeyEvent.VK_V, metaDown), InfoLoader.unscramble(""));

                im = (InputMap) UIManager.get(UrlSigner.decode((Object) ""));
                im.put(KeyStroke.getKeyStroke(KeyEvent.VK_A, metaDown), InfoLoader.unscramble(""));
                im.put(KeyStroke.getKeyStroke(KeyEvent.VK_C, metaDown), UrlSigner.decode((Object) ""));
                im.put(KeyStroke.getKeyStroke(KeyEvent.VK_X, metaDown), InfoLoader.unscramble(""));
                im.put(KeyStroke.getKeyStroke(KeyEvent.VK_V, metaDown), UrlSigner.decode((Object) ""));
            }

        } catch (final Throwable e) {
            // Throwable is caught so that a font or look-and-feel failure is only logged, and
            // startup continues with Swing's own defaults.
            Log.error("" + e.toString());
        }
    }

    public static void run() {
        try {
            Log.infoCaller(InfoLoader.unscramble(""));
            // If logging cannot be initialized, nothing else runs, and the error is logged before
            // the finally block exits.
            boolean initLogSuccess = Environment.initLog();
            if (initLogSuccess) {
                if (verifyEnvironment()) {
                    try {
                        // The macOS-only setup sits in its own try block: any failure there is
                        // logged as a warning and the window launch below still happens.
                        SystemFingerprint sf = SystemFingerprint.getInstance();
                        SystemInfo systemInfo = sf.getSystemInfo();
                        if (systemInfo.isMac()) {
                            Image image = Toolkit.getDefaultToolkit().getImage(SvgIcons.getResourceUrl(UrlSigner.decode((Object) "")));

                            Taskbar taskbar = Taskbar.getTaskbar();
                            taskbar.setIconImage(image);

                            JMenuBar menuBar = new JMenuBar();

                            JMenu menu = new JMenu("");
                            JMenuItem menuItem = new JMenuItem("");
                            menuItem.addActionListener(e -> {
                                // true limits the lookup to the first active frame, which serves
                                // only as the owner of the confirmation dialog.
                                HashMap<String, Window> wins = getActiveWindows(true);
                                Window mainFrame = wins.getOrDefault(UrlSigner.decode((Object) ""), null);
                                Window top = mainFrame;

                                int selectedOption = MessageBox.showMessage5(top,
                                        "");
                                // 5 >> 3 is 0, so option 0 confirms. Exiting with status 10 skips
                                // run's finally block.
                                if (selectedOption == (5 >> 3)) {
                                    ReportUtil.report(AppReportEvent.MENU_EXIT);
                                    System.exit(10);
                                }
                            });
                            menu.add(menuItem);
                            menuItem = new JMenuItem("");
                            menuItem.addActionListener(e -> {
                                HashMap<String, Window> wins = getActiveWindows(true);
                                Window mainFrame = wins.getOrDefault(InfoLoader.unscramble(""), null);
                                Window top = mainFrame;

                                int selectedOption = MessageBox.showMessage5(top,
                                        "");
                                // 3 ^ 3 is 0, so option 0 confirms. The exit status here is 11,
                                // which distinguishes it from the status-10 exit above.
                                if (selectedOption == (3 ^ 3)) {
                                    ReportUtil.report(AppReportEvent.MENU_RESTART);
                                    System.exit(11);
                                }
                            });
                            menu.add(menuItem);
                            menu.addSeparator();
                            menuItem = new JMenuItem("");
                            menuItem.addActionListener(e -> {
                                ReportUtil.report(AppReportEvent.MENU_DEVELOPER);
                                try {
                                    DeveloperRegisterDialog customTaskPage = new DeveloperRegisterDialog();
                                    // 15 >> 2 is 3, so the argument is true. The dialog is
                                    // positioned against the active frame, or with a null owner
                                    // when none is active.
                                    HashMap<String, Window> wins = getActiveWindows(15 >> 2 != 0);
                                    Window mainFrame = wins.getOrDefault(InfoLoader.unscramble(""), null);
                                    Window top = mainFrame;

                                    WindowUtils.setWindowLocation(customTaskPage, top);
                                    customTaskPage.setVisible(-(-1) != 0);
                                } catch (Exception ex) {
                                    Log.exception(ex, UrlSigner.decode((Object) ""));
                                }
                            });
                            menu.add(menuItem);
                            menuBar.add(menu);

                            menu = new JMenu(InfoLoader.unscramble(""));
                            menuItem = new JMenuItem(UrlSigner.decode((Object) ""));
                            menuItem.addActionListener(e -> {
                                try {
                                    // false records both frame types, so this handler can act on
                                    // the main frame and the config frame together.
                                    HashMap<String, Window> wins = getActiveWindows(false);
                                    Window mainFrame = wins.getOrDefault(UrlSigner.decode((Object) ""), null);
                                    Window configFrame = wins.getOrDefault(InfoLoader.unscramble(""), null);

                                    // setExtendedState(1), written as -(-1) and 5 >> 2, is
                                    // Frame.ICONIFIED, so each active frame found is minimized.
                                    if (mainFrame != null) {
                                        ((MainFrame) mainFrame).setExtendedState(-(-1));
                                    }
                                    if (configFrame != null) {
                                        ((ConfigFrame) configFrame).setExtendedState(5 >> 2);
                                    } else {
                                        return;
                                    }
                                } catch (Exception ex) {
                                    Log.exception(ex, UrlSigner.decode((Object) ""));
                                }
                            });
                            menu.add(menuItem);
                            menuItem = new JMenuItem(InfoLoader.unscramble(""));
                            menuItem.addActionListener(e -> {
                                try {
                                    HashMap<String, Window> wins = getActiveWindows(false);
                                    Window mainFrame = wins.getOrDefault(UrlSigner.decode((Object) ""), null);

                                    // Casting null gives null, so the null check that follows
                                    // covers the case where no main frame is active.
                                    MainFrame form = ((MainFrame)mainFrame);
                                    if (form == null) {
                                        return;
                                    }
                                    form.maximize();

                                } catch (Exception ex) {
                                    Log.exception(ex, InfoLoader.unscramble(""));
                                }
                            });
                            menu.add(menuItem);
                            menuItem = new JMenuItem(UrlSigner.decode((Object) ""));
                            menuItem.addActionListener(e -> {
                                try {
                                    HashMap<String, Window> wins = getActiveWindows(false);
                                    Window mainFrame = wins.getOrDefault(UrlSigner.decode((Object) ""), null);

                                    MainFrame form = ((MainFrame)mainFrame);
                                    if (form == null) {
                                        return;
                                    }
                                    java.awt.Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
                                    // A maximized frame is restored to a fixed size, centered on
                                    // the screen, and has its flag cleared, since (5 >> 3) != 0 is
                                    // false. Otherwise the frame is only re-centered, using a
                                    // fixed size to compute the offset, and its current size is
                                    // left unchanged.
                                    if (form.isMaximized()) {
                                        form.setLocation((screenSize.width - (0x267d & 0x5dba)) / 2, (screenSize.height - (0x1ade & 0x67b5)) / 2);
                                        form.setSize(0x53b & 0x7efc, 0x47bd & 0x3ad6);
                                        form.setMaximized((5 >> 3) != 0);
                                    } else {
                                        form.setLocation((screenSize.width - (0xdbe & 0x7679)) / 2, (screenSize.height - (0x7abc & 0x7d7)) / 2);
                                    }
                                } catch (Exception ex) {
                                    Log.exception(ex, InfoLoader.unscramble(""));
                                }
                            });
                            menu.add(menuItem);
                            menuBar.add(menu);

                            menu = new JMenu(InfoLoader.unscramble(""));

                            menuItem = new JMenuItem(UrlSigner.decode((Object) ""));
                            menuItem.addActionListener(e -> {
                                // Each help entry reports its menu event before opening the
                                // browser.
                                ReportUtil.report(AppReportEvent.MENU_HELP);
                                BrowserLauncher.openBrowser(ServerUrls.HELP_URL);
                            });
                            menu.add(menuItem);

                            menuItem = new JMenuItem(InfoLoader.unscramble(""));
                            menuItem.addActionListener(e -> {
                                ReportUtil.report(AppReportEvent.MENU_GUIDE);
                                BrowserLauncher.openBrowser(ServerUrls.GUIDE_URL);
                            });
                            menu.add(menuItem);
                            menuBar.add(menu);

                            // This separator and the next item are added to the help menu after it
                            // was attached to the bar. Swing menus reflect later changes, so they
                            // still appear.
                            menu.addSeparator();
                            menuItem = new JMenuItem(UrlSigner.decode((Object) ""));
                            menuItem.addActionListener(e -> {
                                ReportUtil.report(AppReportEvent.MENU_LINK);
                                BrowserLauncher.openBrowser("");
                            });
                            menu.add(menuItem);

                            // The last menu holds plain links with no report events.
                            menu = new JMenu("");
                            menuItem = new JMenuItem("");
                            menuItem.addActionListener(e -> BrowserLauncher.openBrowser(ServerUrls.HOME_URL));
                            menu.add(menuItem);

                            menuItem = new JMenuItem("");
                            menuItem.addActionListener(e -> BrowserLauncher.openBrowser(""));
                            menu.add(menuItem);

                            menu.addSeparator();

                            menuItem = new JMenuItem("");
                            menuItem.addActionListener(e -> BrowserLauncher.openBrowser(ServerUrls.AGREEMENT_URL));
                            menu.add(menuItem);

                            menuItem = new JMenuItem("");
                            menuItem.addActionListener(e -> BrowserLauncher.openBrowser(ServerUrls.PRIVACY_URL));
                            menu.add(menuItem);

                            menuItem = new JMenuItem("");
                            menuItem.addActionListener(e -> BrowserLauncher.openBrowser(ServerUrls.CONTACT_URL));
                            menu.add(menuItem);

                            menu.addSeparator();
                            menuBar.add(menu);

                            // On macOS the default menu bar is shown whenever the focused window
                            // has no menu bar of its own.
                            Desktop.getDesktop().setDefaultMenuBar(menuBar);
                            Desktop.getDesktop().setAboutHandler(e -> {
                                ReportUtil.report(AppReportEvent.MENU_ABOUT);
                                AboutPanel aboutPanel = new AboutPanel();
                                // (4 ^ 5) is 1, so the argument is true, and only the first active
                                // frame is used to place the About panel.
                                HashMap<String, Window> wins = getActiveWindows((4 ^ 5) != 0);
                                Window top = wins.getOrDefault(InfoLoader.unscramble(""), null);
                                WindowUtils.setWindowLocation(aboutPanel, top);
                                aboutPanel.setVisible((7 >> 2) != 0);
                            });
                        }
                    } catch (Exception ex) {
                        Log.warn("" + ex.toString());
                    }
                    // 0 lets the windows open. 1 (3 >> 1) is logged and shown with one message,
                    // and any other value gets a different message.
                    int envCheckResult = Environment.runEnvironmentCheck();
                    if (envCheckResult == 0) {
                        // When checkCounter returns true, no window is shown and control falls
                        // through to the finally block's exit.
                        boolean needRestart = VersionUtil.checkCounter(sequence);
                        // (3 & 4) != 0 is false, so JavaFX stays alive after its last window
                        // closes. The runtime is stopped explicitly with Platform.exit in the
                        // finally block.
                        Platform.setImplicitExit((3 & 4) != 0);
                        if (!needRestart) {
                            do {
                                // The config window is shown again each time it returns 2,
                                // launching the main window in between. The loop ends when the
                                // config window returns anything else or the main window returns
                                // 0. The trailing break means the outer do block runs only once.
                                while (ConfigFrame.launchConfigWindow(sequence) == -(-2)) {
                                    if (MainFrame.launchMainWindow(sequence) == 0)
                                        break;
                                }
                                break;
                            } while (true);
                        }
                    } else if (envCheckResult == 3 >> 1) {
                        Log.infoCaller(InfoLoader.unscramble(""));
                        MessageBox.showMessage6(null,
                                "");
                    } else {
                        MessageBox.showMessage6(null,
                                "");
                    }
                } else {
                    Log.error("");
                }
            } else {
                Log.error("");
            }

        } catch (Exception ex) {
            Log.exception(ex, "");

        } finally {
            // The finally block always runs once control leaves the try block. Failures while
            // closing the entity manager factory are ignored so that JavaFX shutdown and
            // System.exit with status 0 (3 & 4) still happen.
            Log.infoCaller(UrlSigner.decode((Object) ""));
            try {
                JpaSessionManager.getInstance().getEntityManagerFactory().close();
            } catch (Exception ignored) {
            }
            Platform.exit();
            System.exit(3 & 4);
        }
    }

}
