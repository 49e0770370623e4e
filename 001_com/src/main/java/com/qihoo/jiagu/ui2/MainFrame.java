/*
 * Builds and runs the main desktop window: a toolbar of eight toggle tabs across the top, a card
 * area in the middle with one panel per tab, and a bottom strip with a rotating notice link, three
 * link buttons and a version label. launchMainWindow builds the frame on the Swing event thread
 * and then blocks its caller on LOCK until call() stores a final value in the shared launchResult
 * and notifies. One background Timer runs the delayed push popup, the daily version and message
 * checks and the five-second notice rotation. Integer events from the event bus are routed to the
 * matching card panel by number. call() checks nine task handlers for unfinished work before
 * shutting down and closing.
 */
package com.qihoo.jiagu.ui2;

import com.alveto.core.cert.TextDecoder;
import com.qihoo.jiagu.AppState;
import com.qihoo.jiagu.CmdMainEvent;
import com.qihoo.jiagu.ui.IconToggleButton;
import com.qihoo.jiagu.ui.ImageButton2;
import com.qihoo.jiagu.ui.LinkLabel2;
import com.qihoo.jiagu.ui.border.Borders;
import com.qihoo.jiagu.border.SwingUtils;
import com.qihoo.jiagu.bean.NotiMsgInfo;
import com.qihoo.jiagu.bean.NotifyInfo;
import com.qihoo.jiagu.bean.PushContent;
import com.qihoo.jiagu.bean.account.UserRegistrationInfo;
import com.qihoo.jiagu.db.entity.LogApk;
import com.qihoo.jiagu.db.dao2.ClientConfigRepository;
import com.qihoo.jiagu.util.ReportUtil;
import com.qihoo.jiagu.util.ToolPaths;
import com.qihoo.jiagu.util.Log;
import com.qihoo.jiagu.util.ListUtils;
import com.qihoo.jiagu.util.SvgIcons;
import com.qihoo.jiagu.network.parser.MessageParser;
import com.qihoo.jiagu.network.parser.NotifyParser;
import com.qihoo.jiagu.config.RuntimeInfo;
import com.qihoo.jiagu.config.ServerUrls;
import com.qihoo.jiagu.config.ClientConfigUtils;
import com.qihoo.jiagu.config.Theme;
import com.qihoo.jiagu.events.IntEventBus;
import com.qihoo.jiagu.events.TaskSdkDispatcher;
import com.qihoo.jiagu.events.RefreshSlot;
import com.qihoo.jiagu.crash.CrashReporter;
import com.qihoo.jiagu.desktop.BrowserLauncher;
import com.qihoo.jiagu.desktop.FileOpener;
import com.qihoo.jiagu.desktop.MessageDialogs;
import com.qihoo.jiagu.desktop.WindowUtils;
import com.qihoo.jiagu.ui.sign.SignPanel;
import com.qihoo.jiagu.ui.apk2.ApkJiaguPanel;
import com.qihoo.jiagu.ui.bind.AccountBindPanel;
import com.qihoo.jiagu.ui.androidsdk.AndroidSdkPanel;
import com.qihoo.jiagu.ui.tasks.TaskSwitchPanel;
import com.qihoo.jiagu.ui.info.InfoPanel;
import com.qihoo.jiagu.ui.intro.IntroPanel;
import com.qihoo.jiagu.harmony.ui.HarmonyCardPanel;
import com.qihoo.jiagu.ui.developer.DeveloperRegisterDialog;
import com.qihoo.jiagu.ui2.notice.NoticeDialog;
import com.qihoo.jiagu.dialog.MessageBox;
import com.qihoo.jiagu.ui.info2.AboutPanel;
import com.qihoo.jiagu.util.StringCodec;
import com.qihoo.jiagu.upload.manager.ApkTaskManager;
import com.qihoo.jiagu.upload.task.AabTaskManager;
import com.qihoo.jiagu.upload.task.ApkTaskHandler;
import com.qihoo.jiagu.upload.task.DownloadTaskManager;
import com.qihoo.jiagu.upload.task.IosTaskManager;
import com.qihoo.jiagu.upload.task.SdkTaskHandler;
import com.qihoo.jiagu.upload.task.TinyTaskHandler;
import com.qihoo.jiagu.upload.task.TaskManager;
import com.qihoo.jiagu.network.upload.ServerApi;
import com.qihoo.jiagu.network.callback.ParserCallback;
import com.qihoo.jiagu.events.IntEventListener;
import com.qihoo.jiagu.events.Refreshable;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.RoundRectangle2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.MatteBorder;

/**
 * Only launchMainWindow creates instances, because the constructor is private. IntEventListener
 * lets the bus call the on* methods, and Refreshable lets RefreshSlot reach call(); both
 * registrations are made in registerListeners and undone in unregisterListeners.
 */
public class MainFrame extends BaseFrame implements IntEventListener, Refreshable {
    /**
     * These card names must equal the literal names passed to cardContainer.add in buildCards and
     * to cardLayout.show in showPanel. CardLayout.show does nothing when no card has the given
     * name, so a mismatch fails without any error.
     */
    private static final String EMPTY_PANEL = "";
    private static final String SDK_PANEL = "sdkPanel";
    private static final String TOOL_PANEL = "toolPanel";
    private static final String SCAN_PANEL = "scanPanel";
    private static final String H5_PANEL = "h5Panel";
    private static final String APPLE_PANEL = "applePanel";
    private static final String HARMONY_PANEL = "harmonyPanel";
    private static final String INTRO_PANEL = "introPanel";
    /**
     * Monitor shared by the wait loop in launchMainWindow and the notify in call().
     */
    static final Object LOCK = new Object();
    private final JPanel contentPane;
    private ApkJiaguPanel mainPanel;
    private AndroidSdkPanel sdkPanel;
    private TaskSwitchPanel h5Panel;
    private AccountBindPanel applePanel;
    private InfoPanel scanPanel;
    private HarmonyCardPanel harmonyPanel;
    private SignPanel toolPanel;
    /**
     * Set by launchMainWindow and also handed to the registration dialog. The value 2 means the
     * window is still running, and call() sets 1 when the window closes.
     */
    static AtomicInteger launchResult;
    private IntroPanel introPanel;
    private JPanel cardContainer;
    private CardLayout cardLayout;
    /**
     * Package-private. loadNotices hides or shows it, and the rotation task sets its link from the
     * Timer thread.
     */
    LinkLabel2 noticeLabel;
    private IconToggleButton mainTab;
    private IconToggleButton harmonyTab;
    private IconToggleButton appleTab;
    private IconToggleButton sdkTab;
    private IconToggleButton navHomeButton;
    private IconToggleButton introTab;
    private IconToggleButton toolTab;
    private IconToggleButton scanTab;
    private ImageButton2 sdkHelpLink;
    private ImageButton2 officialSiteLink;
    private ImageButton2 contactLink;
    /**
     * Stays null until the server notice list arrives in loadNotices, and it is replaced as a
     * whole there. The rotation task reads it, but only after loadNotices has assigned it.
     */
    ArrayList<NotifyInfo> notifies;
    /**
     * 2 & 5 is 0, so rotation starts at the first notice. Holds the index of the next notice to
     * show.
     */
    private int noticeIndex = 2 & 5;

    private MainFrame() {
        // 1 ^ 3 is 2, Swing's DISPOSE_ON_CLOSE value.
        this.setDefaultCloseOperation(1 ^ 3);
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        int screenWidth = (int) screenSize.getWidth();
        int screenHeight = (int) screenSize.getHeight();
        // Centres the minimum-size window, since -(-2) and 5 >> 1 are both 2. For example, a
        // 1920x1080 screen gives x = (1920-1080)/2 = 420 and y = (1080-660)/2 = 210. A screen
        // smaller than 1080x660 gives negative coordinates.
        this.setLocation((screenWidth - 1080) / (-(-2)), (screenHeight - 660) / (5 >> 1));
        this.setMinimumSize(new Dimension(1080, 660));
        // setMinimumSize enlarges a smaller window to the minimum, so getWidth and getHeight here
        // give at least 1080x660. The rounded shape, with arcs of 30 px, is sized to match.
        if (AppState.isEnabled()) {
            this.setShape(new RoundRectangle2D.Double(0.0D, 0.0D, (double) this.getWidth(), (double) this.getHeight(), 30.0D, 30.0D));
        }

        this.contentPane = this.buildContentPane();
        // 3 >> 2 is 0, so the content pane is not opaque.
        this.contentPane.setOpaque(3 >> 2 != 0);
        GridBagLayout layout = new GridBagLayout();
        layout.columnWidths = new int[]{1080};
        // The rows are the toolbar (50), the cards (530) and the bottom strip (46). Only the
        // middle row has weight 1, so it takes all extra height when the window grows.
        layout.rowHeights = new int[]{50, 530, 46};
        layout.columnWeights = new double[]{1.0D};
        layout.rowWeights = new double[]{0.0D, 1.0D, 0.0D};
        this.contentPane.setLayout(layout);
        // The order matters. buildToolbar creates the tab fields and buildCards creates the
        // panels, and showPanel(0) at the end needs both. buildCards must run before
        // registerListeners, which registers sdkPanel. buildHeaderBar creates noticeLabel, which
        // loadNotices' callbacks then use.
        this.buildToolbar();
        this.buildCards();
        this.buildHeaderBar();
        this.loadNotices();
        this.registerListeners();
        // 5 >> 3 is 0, so the window opens on the main card with the main tab selected.
        this.showPanel(5 >> 3);
    }

    /**
     * Blocks the calling thread until the window closes and returns the final launchResult value.
     * The result passed in must hold 2, or the wait loop ends at once. The caller must also be off
     * the event dispatch thread, because the frame is only built by the queued runnable.
     */
    public static int launchMainWindow(final AtomicInteger result) {
        try {
            // Stored in the static field so that call() and the registration dialog work on the
            // same AtomicInteger.
            launchResult = result;
            SwingUtilities.invokeLater(() -> {
                try {
                    try {
                        MainFrame frame = new MainFrame();
                        frame.setTitle(RuntimeInfo.APP_TITLE);
                        // 5 >> 2 is 1, so the frame is made visible.
                        frame.setVisible(5 >> 2 != 0);
                        ReportUtil.report(CmdMainEvent.MAIN_WINDOW_SHOWN);

                        UserRegistrationInfo registrationInfo = AppState.getRegistrationInfo();
                        // A null registration info skips both dialogs. An incomplete registration
                        // shows the register dialog, and any result other than 6 is reported
                        // before the process exits with status 0 (2 & 5). A completed registration
                        // with a negative CStatus only shows a notice dialog, and startup
                        // continues.
                        if (registrationInfo != null) {
                            if (!registrationInfo.isCompleted()) {
                                DeveloperRegisterDialog registerDialog = new DeveloperRegisterDialog();
                                WindowUtils.setWindowLocation(registerDialog, frame);
                                if (registerDialog.showDialog(launchResult) != 6) {
                                    ReportUtil.report(CmdMainEvent.REGISTRATION_REJECTED);
                                    System.exit(2 & 5);
                                }
                            } else if (registrationInfo.getCStatus() < 0) {
                                NoticeDialog noticeDialog = new NoticeDialog();
                                WindowUtils.setWindowLocation(noticeDialog, frame);
                                noticeDialog.setVisible(-(-1) != 0);
                            }
                        }

                        try {
                            PushContent pushContent = BrowserLauncher.getPushContent();
                            // The push popup appears only when the content is non-null, its auth
                            // status is false and display control is on. It is shown at once if
                            // the settings say so, otherwise after getTimerDelay milliseconds on
                            // the background Timer.
                            if (pushContent != null && !pushContent.getAuthStatus() && pushContent.getDisplayControl()) {
                                if (AppState.getSettings().isPushImmediate()) {
                                    MessageDialogs.showPushContent(frame, pushContent);
                                } else {
                                    schedulePushPopup(frame, pushContent.getTimerDelay());
                                }
                            }
                        } catch (Exception pushError) {
                            // Each of the three scheduling blocks catches its own exception. A
                            // failure is logged and shown, but the later blocks still run and the
                            // window stays open.
                            Log.error(pushError, "");
                            MessageBox.showError(frame, "", pushError.toString());
                        }

                        try {
                            // One day is 86,400,000 ms. The version popup first fires after one
                            // day and then every day.
                            long period = TimeUnit.DAYS.toMillis(1L);
                            scheduleDelayedPopup(frame, period);
                        } catch (Exception scheduleError) {
                            Log.error(scheduleError, "");
                            MessageBox.showError(frame, "", scheduleError.toString());
                        }

                        try {
                            scheduleMessageFetch(frame);
                        } catch (Exception fetchError) {
                            Log.error(fetchError, "无法检查公告：");
                            MessageBox.showError(frame, "无法检查公告：", fetchError.toString());
                        }
                    } catch (Exception startError) {
                        Log.error(startError, "主界面启动失败1：");

                        try {
                            MessageBox.showFatalError(null, "主界面启动失败1：", "主界面启动失败1：" + startError.toString() + "\n" + Arrays.toString(Arrays.stream(startError.getStackTrace()).limit(3L).toArray()));
                        } catch (Exception ignored) {
                        }

                        System.exit(0);
                    }

                } catch (Exception fatalError) {
                    Log.error(fatalError, "主界面启动失败2：");

                    try {
                        MessageBox.showFatalError(null, "主界面启动失败2：", "主界面启动失败2：" + fatalError.toString() + "\n" + Arrays.toString(Arrays.stream(fatalError.getStackTrace()).limit(3L).toArray()));
                    } catch (Exception ignored) {
                    }

                    System.exit(0);
                }
            });
            // Wait until the window reports a result other than "running".
            synchronized (LOCK) {
                // -(-2) is 2. The loop rechecks the value after every wake-up, so a spurious
                // wake-up does not end the wait. Only call() changing the value to 1 and notifying
                // does.
                while (launchResult.get() == -(-2)) {
                    LOCK.wait();
                }
            }
        } catch (Exception ex) {
            Log.error(ex, "主界面加载失败：");
            MessageBox.showFatalError(null, "主界面加载失败：", ex.toString());
            System.exit(14);
        }

        // After a normal close through call() this is 1.
        return launchResult.get();
    }

    /**
     * Runs once after delay milliseconds. When it fires it reads the push content again and needs
     * only a non-null value with display control on. The dialog is handed back to the event thread
     * because TimerTask bodies run on the Timer's own thread.
     */
    private static void schedulePushPopup(final Component component, final int delay) {
        Timer timer = BackgroundWorker.getInstance().getTimer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                PushContent pushContent = BrowserLauncher.getPushContent();
                if (pushContent != null && pushContent.getDisplayControl()) {
                    SwingUtilities.invokeLater(() -> {
                        MessageDialogs.showPushContent(component, pushContent);
                    });
                }
            }
        }, (long) delay);
    }

    /**
     * The first run comes after one period and then repeats every period. The popup call runs on
     * the Timer thread and passes false, because 3 ^ 3 is 0.
     */
    private static void scheduleDelayedPopup(Component component, long period) {
        Timer timer = BackgroundWorker.getInstance().getTimer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                MessageDialogs.showCurrentVersion(component, (3 ^ 3) != 0);
            }
        }, period, period);
    }

    private static void scheduleMessageFetch(Component component) {
        Timer timer = BackgroundWorker.getInstance().getTimer();
        long period = TimeUnit.DAYS.toMillis(1L);
        // The first fetch comes after 1000 ms and then repeats daily. SafeTimerTask catches
        // everything because an exception escaping a TimerTask ends the Timer's thread, which
        // would stop every other task sharing this Timer.
        timer.schedule(new MainFrame.SafeTimerTask(component), 1000L, period);
    }

    /**
     * Fills the bottom row (gridy 2) of the content pane with the notice link, the three link
     * buttons and the version label.
     */
    private void buildHeaderBar() {
        JPanel footer = new JPanel();
        GridBagConstraints footerConstraints = new GridBagConstraints();
        // 5 >> 2 is 1 (BOTH), gridx is 3 ^ 3 = 0 and gridy is -(-2) = 2.
        footerConstraints.fill = 5 >> 2;
        footerConstraints.gridx = 3 ^ 3;
        footerConstraints.gridy = -(-2);
        footer.setBorder(Borders.FOOTER);
        footer.setBackground(Theme.FOOTER_BACKGROUND);
        this.contentPane.add(footer, footerConstraints);
        GridBagLayout footerLayout = new GridBagLayout();
        // The columns are notice, links and version. The weights 0.9, 0.09 and 0.01 give the
        // notice column nearly all extra width beyond the 670 px minimum.
        footerLayout.columnWidths = new int[]{670, 1, 1};
        footerLayout.columnWeights = new double[]{0.9D, 0.09D, 0.01D};
        footer.setLayout(footerLayout);
        // Created here, before loadNotices runs. Its visibility and link are changed later by
        // loadNotices and by the rotation task.
        this.noticeLabel = new LinkLabel2("");
        this.noticeLabel.setText(TextDecoder.decode((Object) ""));
        this.noticeLabel.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent event) {
                ReportUtil.report(CmdMainEvent.NOTICE_CLICKED);
            }
        });
        GridBagConstraints noticeConstraints = new GridBagConstraints();
        // 3 & 5 is 1 (BOTH), and gridx is 5 >> 3 = 0. The insets are 9 px top and bottom and 10 px
        // on the left.
        noticeConstraints.fill = 3 & 5;
        int noticeInset = 9;
        noticeConstraints.insets = new Insets(noticeInset, 10, noticeInset, 0);
        noticeConstraints.gridx = 5 >> 3;
        footer.add(this.noticeLabel, noticeConstraints);
        JPanel linkPanel = new JPanel();
        // 5 >> 3 is 0, so the panel is transparent and the footer colour shows through.
        linkPanel.setOpaque(5 >> 3 != 0);
        linkPanel.setBackground(Theme.FOOTER_BACKGROUND);
        GridBagConstraints linkConstraints = new GridBagConstraints();
        int linkInset = 9;
        linkConstraints.insets = new Insets(linkInset, 10, linkInset, 10);
        // 3 >> 1 is 1 for both fill (BOTH) and gridx (the middle column).
        linkConstraints.fill = 3 >> 1;
        linkConstraints.gridx = 3 >> 1;
        footer.add(linkPanel, linkConstraints);
        // The arguments evaluate to GridLayout(1, 3, 5, 0): one row, three equal cells and a 5 px
        // horizontal gap.
        linkPanel.setLayout(new GridLayout(3 >> 1, -(-3), -(-5), 3 & 4));
        this.sdkHelpLink = new ImageButton2(LogApk.xorDecode(""), null, Theme.LINE_COLOR);
        this.sdkHelpLink.setIcon(SvgIcons.createSvgIcon(TextDecoder.decode((Object) ""), 18));
        // The hover colour's red is 0x75e9 & 0xaff = 0xe9 = 233 and its green is 0x75fb & 0xafe =
        // 0xfa = 250. This gives (233, 250, 240), the same colour the contact link uses.
        this.sdkHelpLink.addMouseListener(SwingUtils.createHoverListener(this.sdkHelpLink, new Color[]{null, null, new Color(0x75e9 & 0xaff, 0x75fb & 0xafe, 240)}));
        this.sdkHelpLink.setForeground(Color.BLACK);
        linkPanel.add(this.sdkHelpLink);
        // Each link reports its own click event before opening the browser.
        this.sdkHelpLink.addActionListener((event) -> {
            ReportUtil.report(CmdMainEvent.SDK_HELP_CLICKED);
            BrowserLauncher.openBrowser("");
        });
        this.officialSiteLink = new ImageButton2(LogApk.xorDecode(""), null, Theme.LINE_COLOR);
        this.officialSiteLink.setIcon(SvgIcons.createSvgIcon(TextDecoder.decode((Object) ""), 18));
        // 0x28eb & 0x57fd = 233 and 0x1aff & 0x65fa = 250, so this is (233, 250, 240) as well.
        this.officialSiteLink.addMouseListener(SwingUtils.createHoverListener(this.officialSiteLink, new Color[]{null, null, new Color(0x28eb & 0x57fd, 0x1aff & 0x65fa, 240)}));
        this.officialSiteLink.setForeground(Color.BLACK);
        this.officialSiteLink.setBackground(Theme.BUTTON_BACKGROUND);
        linkPanel.add(this.officialSiteLink);
        this.officialSiteLink.addActionListener((event) -> {
            ReportUtil.report(CmdMainEvent.OFFICIAL_SITE_CLICKED);
            BrowserLauncher.openBrowser(ServerUrls.OFFICIAL_SITE);
        });
        this.contactLink = new ImageButton2(LogApk.xorDecode(""), null, Theme.LINE_COLOR);
        this.contactLink.setIcon(SvgIcons.createSvgIcon(TextDecoder.decode((Object) ""), 18));
        this.contactLink.addMouseListener(SwingUtils.createHoverListener(this.contactLink, new Color[]{null, null, new Color(233, 250, 240)}));
        this.contactLink.setForeground(Color.BLACK);
        this.contactLink.setBackground(Theme.BUTTON_BACKGROUND);
        linkPanel.add(this.contactLink);
        this.contactLink.addActionListener((event) -> {
            ReportUtil.report(CmdMainEvent.CONTACT_CLICKED);
            BrowserLauncher.openBrowser(ServerUrls.CONTACT_PAGE);
        });
        // 2 & 0 is 0, SwingConstants.CENTER. Cursor 12 is the predefined HAND_CURSOR.
        JLabel versionLabel = new JLabel(RuntimeInfo.VERSION + "", 2 & 0);
        versionLabel.setForeground(Theme.LINK_FOREGROUND);
        versionLabel.setCursor(Cursor.getPredefinedCursor(12));
        GridBagConstraints versionConstraints = new GridBagConstraints();
        versionConstraints.fill = 1;
        versionConstraints.insets = new Insets(9, 0, 9, 10);
        versionConstraints.gridx = -(-2);
        // Each release builds a new AboutPanel and positions it against this frame.
        versionLabel.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseReleased(MouseEvent event) {
                ReportUtil.report(CmdMainEvent.VERSION_CLICKED);
                AboutPanel aboutPanel = new AboutPanel();
                WindowUtils.setWindowLocation(aboutPanel, MainFrame.this);
                aboutPanel.setVisible(-(-1) != 0);
            }
        });
        footer.add(versionLabel, versionConstraints);
    }

    /**
     * Fills the middle row with a CardLayout container that holds one panel per tab.
     */
    private void buildCards() {
        this.cardContainer = new JPanel();
        // The arguments evaluate to MatteBorder(0, 1, 0, 1), which draws 1 px lines in LINE_COLOR
        // on the left and right only.
        this.cardContainer.setBorder(new MatteBorder(3 ^ 3, 2 ^ 3, 3 ^ 3, -(-1), Theme.LINE_COLOR));
        GridBagConstraints cardConstraints = new GridBagConstraints();
        // 2 ^ 3 is 1 (BOTH), gridx is 0 and gridy is 3 >> 1 = 1.
        cardConstraints.fill = 2 ^ 3;
        cardConstraints.gridx = 3 ^ 3;
        cardConstraints.gridy = 3 >> 1;
        this.contentPane.add(this.cardContainer, cardConstraints);
        // 5 >> 3 is 0, so there are no gaps around the cards.
        this.cardLayout = new CardLayout(5 >> 3, 5 >> 3);
        this.cardContainer.setLayout(this.cardLayout);
        // All eight panels are built up front, so switching tabs never constructs one. All except
        // scanPanel receive this frame.
        this.mainPanel = new ApkJiaguPanel(this);
        this.harmonyPanel = new HarmonyCardPanel(this);
        this.applePanel = new AccountBindPanel(this);
        this.sdkPanel = new AndroidSdkPanel(this);
        this.h5Panel = new TaskSwitchPanel(this);
        this.toolPanel = new SignPanel(this);
        this.scanPanel = new InfoPanel();
        this.introPanel = new IntroPanel(this);
        // CardLayout first shows the first card added, which is the main panel. Each name here
        // must match the one used by showPanel.
        this.cardContainer.add(this.mainPanel, "");
        this.cardContainer.add(this.sdkPanel, "sdkPanel");
        this.cardContainer.add(this.h5Panel, "h5Panel");
        this.cardContainer.add(this.toolPanel, "toolPanel");
        this.cardContainer.add(this.scanPanel, "scanPanel");
        this.cardContainer.add(this.harmonyPanel, "harmonyPanel");
        this.cardContainer.add(this.applePanel, "applePanel");
        this.cardContainer.add(this.introPanel, "introPanel");
    }

    /**
     * Fills the top row (gridy 0) with eight toggle tabs, each wired to a showPanel index.
     */
    private void buildToolbar() {
        JPanel toolbar = new JPanel();
        toolbar.setOpaque(3 >> 2 != 0);
        GridBagConstraints toolbarConstraints = new GridBagConstraints();
        toolbarConstraints.fill = 2 ^ 3;
        toolbarConstraints.gridx = 5 >> 3;
        toolbarConstraints.gridy = 5 >> 3;
        this.contentPane.add(toolbar, toolbarConstraints);
        GridBagLayout toolbarLayout = new GridBagLayout();
        // There are nine fixed 120 px columns with zero weight, so nothing stretches. The tabs use
        // gridx 0 to 7, and the ninth column stays empty.
        toolbarLayout.columnWidths = new int[]{120, 120, 120, 120, 120, 120, 120, 120, 120};
        toolbarLayout.columnWeights = new double[]{0.0D, 0.0D, 0.0D, 0.0D, 0.0D, 0.0D, 0.0D, 0.0D, 0.0D};
        toolbarLayout.rowHeights = new int[]{3 ^ 3};
        // (5 & 4) >> 2 is 1, so the single row takes all vertical space in the toolbar.
        toolbarLayout.rowWeights = new double[]{(5 & 4) >> 2};
        toolbar.setLayout(toolbarLayout);
        // 0x3e6e + 0x87b - 15072 = 15982 + 2171 - 15072 = 3081. The value is nonzero, so the main
        // tab starts selected, and showPanel(0) sets that again anyway.
        int initiallySelected = 0x3e6e + 0x87b + -15072;
        this.mainTab = new IconToggleButton("", 1, initiallySelected != 0);
        GridBagConstraints mainConstraints = new GridBagConstraints();
        mainConstraints.fill = 2 ^ 3;
        mainConstraints.gridx = 3 ^ 3;
        mainConstraints.gridy = 3 & 4;
        toolbar.add(this.mainTab, mainConstraints);
        this.mainTab.addActionListener((event) -> {
            this.showPanel(3 ^ 3);
        });
        this.harmonyTab = new IconToggleButton("", 2, 5 >> 3 != 0);
        GridBagConstraints harmonyConstraints = new GridBagConstraints();
        // The chained assignment sets both fill and gridx to 1, which is BOTH and the second
        // column.
        harmonyConstraints.gridx = harmonyConstraints.fill = 5 >> 2;
        harmonyConstraints.gridy = 3 >> 2;
        toolbar.add(this.harmonyTab, harmonyConstraints);
        this.harmonyTab.addActionListener((event) -> {
            this.showPanel(-(-1));
        });
        this.appleTab = new IconToggleButton("", 3, (2 & 5) != 0);
        GridBagConstraints appleConstraints = new GridBagConstraints();
        appleConstraints.fill = 1;
        // 1 ^ 3 is 2, the third column, and the tab selects index 2.
        appleConstraints.gridx = 1 ^ 3;
        appleConstraints.gridy = 0;
        toolbar.add(this.appleTab, appleConstraints);
        this.appleTab.addActionListener((event) -> {
            this.showPanel(1 ^ 3);
        });
        this.sdkTab = new IconToggleButton("", -(-4), false);
        GridBagConstraints sdkConstraints = new GridBagConstraints();
        sdkConstraints.fill = 1;
        sdkConstraints.gridx = -(-3);
        sdkConstraints.gridy = 0;
        toolbar.add(this.sdkTab, sdkConstraints);
        this.sdkTab.addActionListener((event) -> {
            this.showPanel(-(-3));
        });
        // navHomeButton sits in column 4 and selects index 4, which shows h5Panel.
        this.navHomeButton = new IconToggleButton("", -(-5), false);
        GridBagConstraints navHomeConstraints = new GridBagConstraints();
        navHomeConstraints.fill = 1;
        navHomeConstraints.gridx = -(-4);
        navHomeConstraints.gridy = 0;
        toolbar.add(this.navHomeButton, navHomeConstraints);
        this.navHomeButton.addActionListener((event) -> {
            this.showPanel(-(-4));
        });
        // The tool, scan and intro tabs select indices 7, 8 and 5, which are not in the same order
        // as their columns 5, 6 and 7.
        this.toolTab = new IconToggleButton("", 8, false);
        this.toolTab.setIconTextGap(-65);
        GridBagConstraints toolConstraints = new GridBagConstraints();
        toolConstraints.fill = 1;
        toolConstraints.gridx = -(-5);
        toolConstraints.gridy = 0;
        toolbar.add(this.toolTab, toolConstraints);
        this.toolTab.addActionListener((event) -> {
            this.showPanel(7);
        });
        this.scanTab = new IconToggleButton("", 9, false);
        this.scanTab.setIconTextGap(-70);
        GridBagConstraints scanConstraints = new GridBagConstraints();
        scanConstraints.fill = 1;
        scanConstraints.gridx = 6;
        scanConstraints.gridy = 0;
        toolbar.add(this.scanTab, scanConstraints);
        this.scanTab.addActionListener((event) -> {
            this.showPanel(8);
        });
        this.introTab = new IconToggleButton(LogApk.xorDecode(""), 6, false);
        this.introTab.setIconTextGap(-75);
        GridBagConstraints introConstraints = new GridBagConstraints();
        introConstraints.fill = 1;
        introConstraints.gridx = 7;
        introConstraints.gridy = 0;
        toolbar.add(this.introTab, introConstraints);
        this.introTab.addActionListener((event) -> {
            this.showPanel(5);
        });
    }

    /**
     * Maps tab indices 0 to 5, 7 and 8 to cards. It first clears all eight tabs, and each case
     * then sets all eight again with exactly one selected. Index 6 or any other unlisted value
     * leaves every tab deselected and the current card unchanged. Indices 1 and 2 switch without
     * reporting an event.
     */
    public void showPanel(int panelIndex) {
        this.mainTab.setSelected(5 >> 3 != 0);
        this.harmonyTab.setSelected((3 & 4) != 0);
        this.appleTab.setSelected(5 >> 3 != 0);
        this.sdkTab.setSelected((2 & 5) != 0);
        this.navHomeButton.setSelected((3 & 4) != 0);
        this.introTab.setSelected((3 & 4) != 0);
        this.toolTab.setSelected(3 >> 2 != 0);
        this.scanTab.setSelected((3 ^ 3) != 0);
        switch (panelIndex) {
            case 0:
                ReportUtil.report(CmdMainEvent.MAIN_TAB_SHOWN);
                this.cardLayout.show(this.cardContainer, "");
                // 5 >> 3 is 0, so each panel's setPanelIndex gets 0, as 3 & 4 also gives in the
                // other cases.
                this.mainPanel.setPanelIndex(5 >> 3);
                this.mainTab.setSelected(-(-1) != 0);
                this.harmonyTab.setSelected(3 >> 2 != 0);
                this.appleTab.setSelected(5 >> 3 != 0);
                this.sdkTab.setSelected((3 ^ 3) != 0);
                this.navHomeButton.setSelected(5 >> 3 != 0);
                this.introTab.setSelected((3 ^ 3) != 0);
                this.toolTab.setSelected((2 & 5) != 0);
                this.scanTab.setSelected(3 >> 2 != 0);
                break;
            case 1:
                this.harmonyPanel.setPanelIndex(3 & 4);
                this.cardLayout.show(this.cardContainer, "harmonyPanel");
                this.mainTab.setSelected(3 >> 2 != 0);
                this.harmonyTab.setSelected(-(-1) != 0);
                this.appleTab.setSelected(false);
                this.sdkTab.setSelected(false);
                this.navHomeButton.setSelected(false);
                this.introTab.setSelected(false);
                this.toolTab.setSelected(false);
                this.scanTab.setSelected(false);
                break;
            case 2:
                this.applePanel.setPanelIndex(3 & 4);
                this.cardLayout.show(this.cardContainer, "applePanel");
                this.mainTab.setSelected(5 >> 3 != 0);
                this.harmonyTab.setSelected(5 >> 3 != 0);
                this.appleTab.setSelected(-(-1) != 0);
                this.sdkTab.setSelected(5 >> 3 != 0);
                this.navHomeButton.setSelected(5 >> 3 != 0);
                this.introTab.setSelected(5 >> 3 != 0);
                this.toolTab.setSelected(5 >> 3 != 0);
                this.scanTab.setSelected(5 >> 3 != 0);
                break;
            case 3:
                ReportUtil.report(CmdMainEvent.SDK_TAB_SHOWN);
                this.sdkPanel.setPanelIndex(3 & 4);
                this.cardLayout.show(this.cardContainer, "sdkPanel");
                this.mainTab.setSelected(5 >> 3 != 0);
                this.harmonyTab.setSelected(5 >> 3 != 0);
                this.appleTab.setSelected(false);
                this.sdkTab.setSelected(-(-1) != 0);
                this.navHomeButton.setSelected(5 >> 3 != 0);
                this.introTab.setSelected(5 >> 3 != 0);
                this.toolTab.setSelected(5 >> 3 != 0);
                this.scanTab.setSelected(5 >> 3 != 0);
                break;
            case 4:
                ReportUtil.report(CmdMainEvent.H5_TAB_SHOWN);
                this.h5Panel.setPanelIndex(3 & 4);
                this.cardLayout.show(this.cardContainer, "h5Panel");
                this.mainTab.setSelected(5 >> 3 != 0);
                this.harmonyTab.setSelected(5 >> 3 != 0);
                this.appleTab.setSelected(false);
                this.sdkTab.setSelected(5 >> 3 != 0);
                this.navHomeButton.setSelected(true);
                this.introTab.setSelected(5 >> 3 != 0);
                this.toolTab.setSelected(5 >> 3 != 0);
                this.scanTab.setSelected(5 >> 3 != 0);
                break;
            case 7:
                ReportUtil.report(CmdMainEvent.TOOL_TAB_SHOWN);
                this.toolPanel.setPanelIndex(3 & 4);
                this.cardLayout.show(this.cardContainer, "toolPanel");
                this.mainTab.setSelected(5 >> 3 != 0);
                this.harmonyTab.setSelected(5 >> 3 != 0);
                this.appleTab.setSelected(5 >> 3 != 0);
                this.sdkTab.setSelected(5 >> 3 != 0);
                this.navHomeButton.setSelected(5 >> 3 != 0);
                this.introTab.setSelected(5 >> 3 != 0);
                this.toolTab.setSelected(true);
                this.scanTab.setSelected(5 >> 3 != 0);
                break;
            case 8:
                ReportUtil.report(CmdMainEvent.SCAN_TAB_SHOWN);
                // The scan card is refreshed through reload() instead of setPanelIndex.
                this.scanPanel.reload();
                this.cardLayout.show(this.cardContainer, "scanPanel");
                this.mainTab.setSelected(5 >> 3 != 0);
                this.harmonyTab.setSelected(5 >> 3 != 0);
                this.appleTab.setSelected(5 >> 3 != 0);
                this.sdkTab.setSelected(5 >> 3 != 0);
                this.navHomeButton.setSelected(5 >> 3 != 0);
                this.introTab.setSelected(5 >> 3 != 0);
                this.toolTab.setSelected(5 >> 3 != 0);
                this.scanTab.setSelected(-(-1) != 0);
                break;
            case 5:
                ReportUtil.report(CmdMainEvent.INTRO_TAB_SHOWN);
                this.introPanel.setPanelIndex(5 >> 3);
                this.cardLayout.show(this.cardContainer, "introPanel");
                this.mainTab.setSelected(5 >> 3 != 0);
                this.harmonyTab.setSelected(5 >> 3 != 0);
                this.appleTab.setSelected(5 >> 3 != 0);
                this.sdkTab.setSelected(5 >> 3 != 0);
                this.navHomeButton.setSelected(5 >> 3 != 0);
                this.introTab.setSelected(-(-1) != 0);
                this.toolTab.setSelected(5 >> 3 != 0);
                this.scanTab.setSelected(5 >> 3 != 0);
        }

    }

    @Override
    public void onUpdated(int panelType) {
        switch (panelType) {
            case 1:
                this.mainPanel.refresh();
                break;
            case 3:
                this.sdkPanel.openFolder();
                break;
            case 4:
                this.h5Panel.retrySelected();
                break;
            case 5:
                this.applePanel.refresh();
                break;
            case 6:
                this.harmonyPanel.refresh();
        }

    }

    @Override
    public void onStarted(int panelType) {
        switch (panelType) {
            case 1:
                this.mainPanel.onFilesLoaded();
                break;
            case 3:
                this.sdkPanel.showDetail();
                break;
            case 4:
                this.h5Panel.startSelected();
                break;
            case 5:
                this.applePanel.onFilesLoaded();
                break;
            case 6:
                this.harmonyPanel.onFilesLoaded();
        }

    }

    @Override
    public void onPaused(int panelType) {
        switch (panelType) {
            case 1:
                this.mainPanel.initComponents();
                break;
            case 3:
                this.sdkPanel.refresh();
                break;
            case 4:
                this.h5Panel.removeSelected();
                break;
            case 5:
                this.applePanel.initComponents();
                break;
            case 6:
                this.harmonyPanel.initComponents();
        }

    }

    @Override
    public void onResumed(int panelType) {
        if (!FileOpener.openFile(AppState.getOutputPath())) {
            MessageBox.showWarning(this, "输出目录未找到或不存在。");
        }

    }

    @Override
    public void onFinished(int panelType) {
        switch (panelType) {
            case 1:
                this.mainPanel.updateLayout();
                break;
            case 3:
                this.sdkPanel.deleteTask();
                break;
            case 4:
                this.h5Panel.pauseSelected();
                break;
            case 5:
                this.applePanel.updateLayout();
                break;
            case 6:
                this.harmonyPanel.updateLayout();
        }

    }

    /**
     * Asks for confirmation while any task handler is still busy, then shuts
     * everything down, releases the launcher and closes the window.
     */
    @Override
    public void call() {
        // Each getter receives this frame wrapped in a one-element array. The nine handlers
        // collected here are checked below for unfinished work.
        ApkTaskManager apkHandler = ApkTaskManager.getInstance(new MainFrame[]{this});
        AabTaskManager signHandler = AabTaskManager.create(new MainFrame[]{this});
        IosTaskManager appleHandler = IosTaskManager.create(new MainFrame[]{this});
        com.qihoo.jiagu.upload.task.ApkTaskManager scanHandler = com.qihoo.jiagu.upload.task.ApkTaskManager.getInstance(new MainFrame[]{this});
        TaskManager h5Handler = TaskManager.getInstance(new MainFrame[]{this});
        ApkTaskHandler harmonyHandler = ApkTaskHandler.getInstance(new MainFrame[]{this});
        SdkTaskHandler sdkHandler = SdkTaskHandler.getInstance(new MainFrame[]{this});
        DownloadTaskManager taskManager = DownloadTaskManager.create(new MainFrame[]{this});
        TinyTaskHandler tinyHandler = TinyTaskHandler.getInstance(new MainFrame[]{this});
        // Collects one label for each handler that is not idle, and these labels are joined into
        // the confirm message.
        List busyTasks = new ArrayList();
        if (!apkHandler.isIdle()) {
            busyTasks.add(TextDecoder.decode((Object) ""));
        }

        if (!signHandler.isIdle()) {
            busyTasks.add(LogApk.xorDecode(""));
        }

        if (!scanHandler.isIdle()) {
            busyTasks.add(TextDecoder.decode((Object) ""));
        }

        if (!h5Handler.isIdle()) {
            busyTasks.add(LogApk.xorDecode(""));
        }

        if (!harmonyHandler.isIdle()) {
            busyTasks.add(TextDecoder.decode((Object) ""));
        }

        if (!sdkHandler.isIdle()) {
            busyTasks.add(LogApk.xorDecode(""));
        }

        if (!appleHandler.isIdle()) {
            busyTasks.add(TextDecoder.decode((Object) ""));
        }

        if (!taskManager.isIdle()) {
            busyTasks.add(LogApk.xorDecode(""));
        }

        if (!tinyHandler.isIdle()) {
            busyTasks.add(TextDecoder.decode((Object) ""));
        }

        // The question is asked only when at least one handler is busy. Any answer other than 0
        // returns at once, leaving the window open and nothing shut down.
        if (!ListUtils.isEmptyCollection(busyTasks)) {
            String messageFormat = LogApk.xorDecode("");
            Object[] formatArgs = new Object[]{String.join(TextDecoder.decode((Object) ""), busyTasks)};
            if (MessageBox.confirm(this, String.format(messageFormat, formatArgs)) != 0) {
                return;
            }
        }

        // Saves the config and clears state first, then stops the handlers, then removes the
        // listeners so no bus events reach the closing frame. It then closes the repository and
        // stops the background worker, whose Timer drives the popups and the notice rotation.
        ClientConfigUtils.saveClientConfig(0);
        AppState.resetState();
        ToolPaths.cleanToolsDir();
        apkHandler.shutdown();
        sdkHandler.shutdown();
        taskManager.shutdown();
        tinyHandler.shutdown();
        signHandler.shutdown();
        scanHandler.shutdown();
        appleHandler.shutdown();
        h5Handler.shutdown();
        this.unregisterListeners();
        ClientConfigRepository.getInstance().close();
        BackgroundWorker.getInstance().stop();
        // Setting 1 and notifying under LOCK ends the wait loop in launchMainWindow, which then
        // returns 1. notify is enough because only that one waiter uses LOCK.
        synchronized (LOCK) {
            launchResult.set(-(-1));
            LOCK.notify();
        }

        this.dispose();
    }

    /**
     * Starts at once and then runs every 5000 ms on the shared Timer thread, showing one notice
     * per run. An empty list makes a run do nothing.
     */
    final void startNoticeRotation() {
        Timer timer = BackgroundWorker.getInstance().getTimer();
        java.util.TimerTask rotationTask = new java.util.TimerTask() {
            @Override
            public void run() {
                if (!ListUtils.isEmptyCollection(MainFrame.this.notifies)) {
                    // Wrapping keeps the index in range. With three notices the runs show 0, 1 and
                    // 2, then index 3 resets to 0. It also covers the list being replaced by a
                    // shorter one.
                    if (MainFrame.this.noticeIndex >= MainFrame.this.notifies.size()) {
                        MainFrame.this.noticeIndex = 3 ^ 3;
                    }

                    MainFrame.this.noticeLabel.setLink(MainFrame.this.notifies.get(MainFrame.this.noticeIndex).getUrl(),
                            MainFrame.this.notifies.get(MainFrame.this.noticeIndex).getContent());
                    ++MainFrame.this.noticeIndex;
                }

            }
        };
        timer.schedule(rotationTask, 0L, 5000L);
    }

    /**
     * Mirrors registerListeners, removing the same three registrations.
     */
    private void unregisterListeners() {
        IntEventBus.getInstance().removeListener(this);
        TaskSdkDispatcher.getInstance().removeListener(this.sdkPanel);
        RefreshSlot.getInstance().removeRefreshable(this);
    }

    /**
     * Asynchronous. On success it stores the list, shows the label and starts the rotation. A
     * server error, or an exception while handling the result, hides the label instead.
     */
    private void loadNotices() {
        NotifyParser parser = new NotifyParser();
        ServerApi.subscribeNotify(new ParserCallback<NotifyParser>(parser) {
            @Override
            public void onParsed(NotifyParser result) {
                try {
                    MainFrame.this.notifies = result.getArrInfo();
                    MainFrame.this.noticeLabel.setVisible(3 >> 1 != 0);
                    MainFrame.this.startNoticeRotation();
                } catch (Exception e) {
                    MainFrame.this.noticeLabel.setVisible(5 >> 3 != 0);
                }

            }

            @Override
            public void onError(int code, String message) {
                MainFrame.this.noticeLabel.setVisible(5 >> 3 != 0);
                // Logged with an empty argument array, since 5 >> 3 is 0.
                Log.warnFormatted(message, new Object[5 >> 3]);
            }
        });
    }

    /**
     * Registers this frame with IntEventBus and RefreshSlot, and registers sdkPanel with
     * TaskSdkDispatcher, so it must follow buildCards.
     */
    private void registerListeners() {
        IntEventBus.getInstance().addListener(this);
        TaskSdkDispatcher.getInstance().addListener(this.sdkPanel);
        RefreshSlot.getInstance().addRefreshable(this);
    }

    /**
     * Each run fetches server messages and shows them with component as the parent. It catches
     * exceptions both in the callback and around the request so the shared Timer thread keeps
     * running.
     */
    static class SafeTimerTask extends TimerTask {
        private final Component component;

        SafeTimerTask(Component component) {
            this.component = component;
        }

        @Override
        public void run() {
            try {
                MessageParser parser = new MessageParser();
                ServerApi.fetchMessages(new ParserCallback<MessageParser>(parser) {
                    @Override
                    public void onParsed(MessageParser result) {
                        // A failure while reading or showing the messages is logged and not
                        // rethrown.
                        try {
                            NotiMsgInfo notiMsgInfo = result.getNotiMsgInfo();
                            MessageDialogs.showNotifications(SafeTimerTask.this.component, notiMsgInfo);
                        } catch (Exception e) {
                            Log.error(e, StringCodec.decode(""));
                        }

                    }

                    @Override
                    public void onError(int code, String message) {
                        // 3 ^ 3 is 0, so the code and message are logged with no format arguments.
                        Log.infoFormatted(code + " " + message, new Object[3 ^ 3]);
                    }
                });
            } catch (Exception e) {
                // Catches failures while starting the request, so no exception escapes run().
                Log.error(e, CrashReporter.message(""));
            }

        }
    }
}
