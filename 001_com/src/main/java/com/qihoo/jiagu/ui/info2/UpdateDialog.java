/*
 * Shows a dialog that announces a new client release and downloads it into a folder the user
 * picks. The constructor runs init, which calls buildPanel to lay out the version header, the
 * release notes and a download button. The button opens a folder chooser, and choosing a folder
 * calls startDownload. That method builds the file name, starts a DownloadManager and attaches a
 * TransferNotifier. The notifier's callbacks update the button text and enabled state and show
 * result dialogs. The static fields downloadDir, versionText and downloadFilePath carry values
 * between these steps, and getInstance keeps a single dialog per process.
 */
package com.qihoo.jiagu.ui.info2;

import com.alveto.core.cert.TextDecoder;
import com.common.file.TransferMode;
import com.qihoo.jiagu.AppConfig;
import com.qihoo.jiagu.AppState;
import com.qihoo.jiagu.bean.VersionReleaseInfo;
import com.qihoo.jiagu.ui.DownloadType;
import com.qihoo.jiagu.ui.RoundButton;
import com.qihoo.jiagu.ui.ThemedScrollBarUI;
import com.qihoo.jiagu.border.SwingUtils;
import com.qihoo.jiagu.config.GlobalConfig;
import com.qihoo.jiagu.config.ServerUrls;
import com.qihoo.jiagu.config.Theme;
import com.qihoo.jiagu.db.entity.TaskAab;
import com.qihoo.jiagu.http2.HttpResponseHolder;
import com.qihoo.jiagu.network.parser.DownloadClientParser;
import com.qihoo.jiagu.network.task.TaskFactory;
import com.qihoo.jiagu.network.task2.DownloadTask;
import com.qihoo.jiagu.network.task.manager.DownloadManager;
import com.qihoo.jiagu.network.progress.TransferNotifier;
import com.qihoo.jiagu.ui2.BaseDialog;
import com.qihoo.jiagu.ui2.NamedCache;
import com.qihoo.jiagu.desktop.BrowserLauncher;
import com.qihoo.jiagu.desktop.FileOpener;
import com.qihoo.jiagu.dialog.MessageBox;
import com.qihoo.jiagu.util.FileUtil;
import com.qihoo.jiagu.util.ListUtils;
import com.qihoo.jiagu.util.Log;
import com.qihoo.jiagu.util.Md5Util;
import com.qihoo.jiagu.util.ParserFactory;
import com.qihoo.jiagu.util.StringUtils2;
import com.qihoo.jiagu.util.SvgIcons;
import com.qihoo.jiagu.util.SystemFingerprint;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionListener;
import java.io.File;
import java.net.URI;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;

import org.apache.commons.io.FilenameUtils;

/**
 * Fixed-size (560 by 350) dialog whose body is one absolutely positioned panel; the instance is
 * reached through getInstance because the constructor is private.
 */
public class UpdateDialog extends BaseDialog {

    /**
     * Created in buildPanel and shared with the download callbacks and isMovable, which change its
     * text and enabled state; it stays null until init has run.
     */
    RoundButton downloadButton;

    /**
     * Null until the first startDownload, which replaces it on each run; isMovable checks it for
     * null before cancelling anything.
     */
    private DownloadManager downloadTask;

    /**
     * Holds the only dialog created by getInstance; it is never cleared here, so later calls reuse
     * it.
     */
    private static UpdateDialog instance;

    /**
     * 当前日志标签
     */
    private String tag = Md5Util.getStringSha256Hex(this.getClass().getName());

    private static final long VERSION = 1L;
    /**
     * 下载地址
     */
    private String downloadUrl;
    /**
     * 下载目录，由用户选择
     */
    static String downloadDir;
    /**
     * 下载版本
     */
    private static String versionText;
    /**
     * 发布信息
     */
    private final VersionReleaseInfo releaseInfo;
    /**
     * 下载时写入的文件路径
     */
    static String downloadFilePath;
    /**
     * 本地目标文件
     */
    String targetFilePath;

    /**
     * 选择下载目录 <p> 选定目录后记住该目录并开始下载
     */
    private void confirmAndClose() {
        // 以 tag 对应的上次目录为默认目录，弹出目录选择
        NamedCache.getInstance()
            .getOrCreate(tag)
            .chooseDirectory(TaskFactory.decodeXor(""), AppState.findFile(tag), file -> {
                // A null file means the chooser was dismissed, so nothing is cached and no
                // download starts.
                if (file != null) {
                    AppState.cacheFile(tag, file);
                    // downloadDir must be set before startDownload, which builds both file paths
                    // from it.
                    downloadDir = file.getAbsolutePath();
                    // Runs inside the chooser callback, so a download starts only after a folder
                    // has been picked.
                    startDownload();
                }
            });
    }

    /**
     * 构建主面板 <p> 采用模块化布局，将界面拆分为多个独立方法管理，提升可维护性
     *
     * @return 构建好的 {@link JPanel }
     */
    private JPanel buildPanel() {
        // 创建面板
        JPanel bPanel = new JPanel();
        bPanel.setBackground(Color.WHITE);
        bPanel.setLayout(null); // 使用绝对布局

        // 创建当前版本号头标签
        JLabel headLabel = new JLabel();
        headLabel.setBounds(30, 20, 400, 24);
        // 根据是否存在子版本号，设置文本内容
        if (!StringUtils2.isBlank(releaseInfo.getSubVersion())) {
            // The header joins the main version and the sub version; versionText gets the same
            // value and is later used as the first argument when formatting the download file
            // name.
            headLabel.setText(
                ""
                    + releaseInfo.getVersion()
                    + ""
                    + releaseInfo.getSubVersion()
            );
            // versionText is static and set here during init, so startDownload depends on
            // buildPanel having run first.
            versionText = releaseInfo.getVersion() + "" + releaseInfo.getSubVersion();
        } else {
            headLabel.setText("" + releaseInfo.getVersion());
            versionText = releaseInfo.getVersion();
        }
        // 设置字体样式及前景色
        headLabel.setFont(new Font(GlobalConfig.cachedToken, Font.BOLD, 19));
        headLabel.setForeground(Theme.TEXT_COLOR);
        bPanel.add(headLabel);

        // 创建更新标签
        JLabel updateInfoLabel = new JLabel("");
        updateInfoLabel.setBounds(30, 76, 230, 17);
        updateInfoLabel.setForeground(Theme.TEXT_COLOR);
        updateInfoLabel.setFont(new Font(GlobalConfig.cachedToken, Font.BOLD, 15));
        bPanel.add(updateInfoLabel);

        // 创建更新详情面板
        JPanel updateDetailPanel = new JPanel();
        updateDetailPanel.setOpaque(false);

        // 计算标签最大宽度的集合
        Set<Integer> maxTextLabelWidths = new HashSet<>();
        // 遍历更新详情列表
        for (String updateDetail : releaseInfo.getDetailList()) {
            // 创建新标签并添加到面板
            JLabel updateLabel = new JLabel(updateDetail);
            // Each release-note line gets the same 20-pixel SVG icon, with a 6-pixel gap between
            // icon and text.
            updateLabel.setIcon(SvgIcons.createSvgIcon(AppConfig.decodeText((Object) ""), 20)); // 设置图标
            updateLabel.setIconTextGap(6); // 设置图标和文本之间的间隔
            updateLabel.setForeground(Theme.TEXT_COLOR); // 设置标签颜色
            // 计算文本标签的宽度并设置为首选宽度
            int maxWidth = updateLabel.getFontMetrics(updateLabel.getFont()).stringWidth(updateLabel.getText());
            // The 100 extra pixels leave room for the icon and the gap, so a note measured at 180
            // px gets a preferred width of 280 px.
            maxWidth += 100;
            updateLabel.setPreferredSize(new Dimension(maxWidth, 25));
            maxTextLabelWidths.add(maxWidth);
            updateDetailPanel.add(updateLabel);
        }

        // 设置面板的边界
        int w = maxTextLabelWidths.isEmpty() ? 0 : Collections.max(maxTextLabelWidths);
        // The detail panel is as wide as the widest note. The HashSet drops equal widths but does
        // not change the maximum, and an empty note list gives a width of 0.
        updateDetailPanel.setBounds(0, 0, w, 130);
        // 设置布局
        updateDetailPanel.setLayout(new FillFlowLayout(0, 0, 0, true, false));
        updateDetailPanel.setBorder(null); // 设置边框为空

        // 创建滚动面板以展示更新详情
        JScrollPane scrollTextPane = new JScrollPane(
            updateDetailPanel, // 要添加到滚动面板中的组件
            ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER,
            ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER
        );
        scrollTextPane.setOpaque(false); // 设置滚动面板为透明
        scrollTextPane.getViewport().setOpaque(false); // 设置滚动面板视口为透明
        scrollTextPane.setBorder(null); // 设置边框为空
        // 设置滚动面板的边界
        scrollTextPane.setBounds(30, 100, 500, 130);

        // 设置滚动面板的竖向滚动条UI
        scrollTextPane.getVerticalScrollBar()
                .setUI(new ThemedScrollBarUI(updateDetailPanel.getBackground()));
        // 设置横向滚动条UI
        scrollTextPane.getHorizontalScrollBar()
                .setUI(new ThemedScrollBarUI(updateDetailPanel.getBackground()));

        // 设置滚动面板的横向滚动条的滚动增量
        scrollTextPane.getHorizontalScrollBar().setUnitIncrement(50);
        // Both scrollbars are set to NEVER when the pane is built, so this helper decides when
        // scrolling applies to the 500 by 130 viewport.
        SwingUtils.addScrollPolicyListener(scrollTextPane, 0);

        // 将滚动窗格的垂直滚动条位置设置为 0
        SwingUtilities.invokeLater(() -> scrollTextPane.getVerticalScrollBar().setValue(0));

        // 创建更新按钮
        downloadButton = new RoundButton("");
        downloadButton.setArcSize(40);
        downloadButton.setBounds(180, 250, 200, 40); // 设置按钮的边界
        downloadButton.setFont(new Font(GlobalConfig.cachedToken, Font.PLAIN, 16)); // 设置字体样式
        downloadButton.setForeground(Color.WHITE); // 设置文字颜色
        downloadButton.setBackground(Theme.PRIMARY_COLOR); // 设置背景颜色
        downloadButton.setRolloverBackground(Theme.PRIMARY_HOVER_COLOR);
        downloadButton.setPressedBackground(Theme.PRIMARY_PRESSED_COLOR);
        downloadButton.setDisabledBackground(Theme.DISABLED_COLOR);
        // Every click goes to the folder chooser first; the download itself starts only from the
        // chooser's callback.
        downloadButton.addActionListener(createButtonListener()); // 为按钮添加事件监听器
        bPanel.add(downloadButton); // 将按钮添加到面板中

        // 将滚动面板添加到bPanel中
        bPanel.add(scrollTextPane);

        return bPanel;
    }

    /**
     * 创建下载回调 <p> 用于监听下载过程中的各种事件，并根据不同的事件状态执行相应操作
     *
     * @return 实现 {@link TransferNotifier} 的下载回调对象
     */
    private TransferNotifier createDownloadCallback() {
        // The dialog reference is kept so the anonymous notifier can use it as the parent of its
        // message boxes.
        UpdateDialog updateDialog = this;
        return (new TransferNotifier() {
            /**
             * 报告完成 <p> 将下载文件复制到目标位置并提示用户
             *
             * @param url      下载任务的链接地址
             * @param response 下载结果
             */
            @Override
            public void reportComplete(String url, HttpResponseHolder<File> response) {
                // A failed copy is only logged, and the success message and button reset below
                // still run.
                try {
                    // 尝试将下载完成的文件复制到目标位置
                    FileUtil.copyPath(downloadFilePath, targetFilePath, TransferMode.FILE);
                } catch (Exception e) {
                    Log.errorWithTags(e, TextDecoder.decodeString(""));
                }
                // 输出下载完成的信息到日志
                Log.info("");
                downloadButton.setText("");
                // 显示下载成功的消息框
                if (0 == MessageBox.showMessage2(updateDialog,
                    TaskAab.decodeString("")
                )) {
                    // The download folder is opened only if the user confirms the first message;
                    // the browser fallback is offered only when the folder cannot be opened and
                    // the user confirms again.
                    if (!FileOpener.openFile(Paths.get(downloadDir).toString())) {
                        // The second prompt asks whether to open ServerUrls.downloadPageUrl
                        // instead, since the folder could not be opened.
                        if (0 == MessageBox.showMessage5(
                            updateDialog,
                            TextDecoder.decodeString("")
                        )) {
                            // 无法打开下载目录且用户确认后，打开下载页面
                            BrowserLauncher.openBrowser(ServerUrls.downloadPageUrl);
                        }
                    }
                }
                // 启用下载按钮
                downloadButton.setEnabled(true);
            }

            /**
             * 记录日志并禁用下载按钮
             *
             * @param url 下载链接地址
             */
            @Override
            public void reportFailure(String url) {
                // After a failure the button stays disabled; reportComplete, reportResult and
                // isMovable are the methods here that enable it again.
                Log.info(TaskAab.decodeString(""));
                // 禁用下载按钮
                downloadButton.setEnabled(false);
            }

            /**
             * 报告结果 <p> 记录响应码及信息并提示用户
             *
             * @param url           请求的URL地址
             * @param responseCode  HTTP响应状态码
             * @param responseMsg   HTTP响应消息
             * @param allowCompress 未使用
             */
            @Override
            public void reportResult(
                String url, int responseCode, String responseMsg, boolean allowCompress
            ) {
                // Called with an HTTP code and message; the same code and message go to the error
                // log and to the user dialog, and the button becomes clickable again so the user
                // can retry.
                downloadButton.setText("");

                // 记录错误日志
                Log.error("" + responseCode + " " + responseMsg);
                // 显示错误对话框
                MessageBox.showMessage(updateDialog, "", responseCode + " " + responseMsg);
                // 启用下载按钮
                downloadButton.setEnabled(true);
            }

            /**
             * 更新下载进度
             *
             * @param tag           下载任务标识
             * @param total         文件总大小
             * @param hasDownloaded 已下载的字节数
             * @param isDownloading 未使用
             */
            @Override
            public void updateProgress(
                String tag, long total, long hasDownloaded, boolean isDownloading
            ) {
                // 计算下载百分比，并转换为整数
                percent = (int) (hasDownloaded * 1.0 / total * 100.0);
                // 如果百分比小于0，则设置为0
                if (percent < 0) {
                    // Progress is hasDownloaded / total * 100, truncated to an int, so 512 of 2048
                    // bytes gives 25. With total 0 the double division yields NaN (cast to 0) or
                    // Infinity (cast to Integer.MAX_VALUE, clamped to 100).
                    percent = 0;
                } else {
                    // 如果百分比大于100，则设置为100
                    if (percent > 100) {
                        percent = 100;
                    }
                }
                // 更新下载按钮的文本
                downloadButton.setText("" + percent + "");
            }
        });
    }

    /**
     * 获取更新实例
     *
     * @param newRelease 新发布版本信息
     * @return 更新实例，已有实例正在显示时返回 null
     */
    public static synchronized UpdateDialog getInstance(VersionReleaseInfo newRelease) {
        // The first call creates the dialog from newRelease; later calls ignore their argument and
        // reuse that first instance.
        if (instance == null) {
            instance = new UpdateDialog(newRelease);
            return instance;
        }
        // Returns null while the dialog is on screen, so callers must check for null before
        // showing it again.
        return !instance.isShowing() ? instance : null;
    }

    /**
     * 创建按钮事件监听器
     *
     * @return 事件监听器
     */
    private ActionListener createButtonListener() {
        // Every button press goes through confirmAndClose, which opens the folder chooser.
        return e -> {
            confirmAndClose();
        };
    }

    /**
     * 开始下载版本更新
     *
     */
    private void startDownload() {
        // Needs downloadDir (set by confirmAndClose) and versionText (set by buildPanel) before it
        // runs.
        UpdateDialog updateDialog = this;
        // 获取解析器
        DownloadClientParser downloadClientParser = ParserFactory.createDownloadClientParser();
        // A null parser means no download address could be obtained, so the user only sees an
        // error message.
        if (downloadClientParser != null) {
            // 获取下载地址，为空时提示错误信息
            String apiUrl = downloadClientParser.getUrl();
            // A blank address stops the download and shows the parser's own error message.
            if (StringUtils2.isBlank(apiUrl)) {
                // 显示错误信息
                MessageBox.showMessage(updateDialog, downloadClientParser.getErrorMsg());
                return;
            }

            // 保存下载地址
            updateDialog.downloadUrl = apiUrl;
            // Any exception from here on, such as a bad URI, a path with no file name, or a null
            // bundle id, is caught and only logged, so no download starts.
            try {
                // 创建URI对象
                URI uri = new URI(apiUrl);
                // 解析URL路径
                String urlPath = Paths.get(uri.getPath()).getFileName().toString();
                // The extension comes from the last path segment of the URL; a name without a dot
                // gives an empty extension.
                String extension = FilenameUtils.getExtension(urlPath);
                // 获取当前应用状态
                var currentState = SystemFingerprint.getInstance().getAppState();
                // 初始化平台名称和渠道号
                String platformName = "";
                String channel = "";
                // Without an app state, or when the bundle id matches none of the three branches,
                // both the platform name and the channel stay empty in the file name.
                if (currentState != null) {
                    // Each matched bundle id picks its own platform name and takes the channel
                    // from the current state.
                    String packageName = currentState.getBundleId();
                    // 根据不同的包名设置不同的平台名称和渠道号
                    if (packageName.equals(TaskFactory.decodeXor(""))) {
                        platformName = AppConfig.decodeText((Object) "");
                        channel = currentState.getChannelCount();
                    } else if (packageName.equals(AppConfig.decodeText((Object) ""))) {
                        platformName = TaskFactory.decodeXor("");
                        channel = currentState.getChannelCount();
                    } else if (packageName.equals(TaskFactory.decodeXor(""))) {
                        platformName = AppConfig.decodeText((Object) "");
                        channel = currentState.getChannelCount();
                    }
                }
                // 格式化下载文件名
                String downloadFileName = String.format(
                    TaskFactory.decodeXor(""),
                    versionText,
                    platformName,
                    channel,
                    extension
                );
                // 设置下载路径为downloadDir/downloadFileName
                downloadFilePath = Paths.get(downloadDir, downloadFileName + "").toString();
                // 设置目标文件路径
                targetFilePath = Paths.get(downloadDir, downloadFileName).toString();
                // 如果已存在下载的文件，则删除
                File downloadFile = new File(downloadFilePath);
                // A leftover file from an earlier run is deleted so the new download does not mix
                // with old data.
                if (downloadFile.exists()) {
                    FileUtil.deleteFilePath(downloadFilePath);
                }
                // 创建下载任务
                downloadTask = TaskFactory.createDownloadManager();
                // A new manager is created for each download; the callback from
                // createDownloadCallback reports progress and the result for this address and
                // path.
                downloadTask.download(
                    DownloadType.CLIENT,
                    apiUrl,
                    downloadFilePath,
                    null,
                    createDownloadCallback() // 下载回调
                );
            } catch (Exception e) {
                // Only logged: the button keeps its current state and no message is shown.
                Log.exception(e, AppConfig.decodeText((Object) ""));
            }
        } else {
            // Runs when no parser is available; the error is logged and shown to the user.
            Log.error("");
            // 显示错误信息
            MessageBox.showMessage(updateDialog, "");
        }
    }

    /**
     * 重置下载按钮，并取消正在进行的下载、删除目标文件
     *
     * @return 始终为 true
     */
    @Override
    protected boolean isMovable() {
        // Resets the button, then cancels this dialog's download if it is still in progress; it
        // always returns true.
        UpdateDialog updateDialog = this;
        // 重新启用下载按钮
        updateDialog.downloadButton.setEnabled(true);
        updateDialog.downloadButton.setText("");
        try {
            List<DownloadTask> tasks;
            // Cancelling is skipped when no download was ever started or when the downloading-task
            // list holds no non-null entry.
            if (updateDialog.downloadTask != null && !ListUtils.allNull((tasks = updateDialog.downloadTask.getDownloadingTasks()))) {
                // The task is looked up by a key hashed from the download URL and the target path.
                String key = DownloadTask.hashKey(updateDialog.downloadUrl, updateDialog.targetFilePath);
                // 获取指定的任务
                DownloadTask task = updateDialog.downloadTask.getTask(key);
                // 如果任务存在且正在下载中，则移除任务并删除目标文件
                if (task != null && tasks.contains(task)) {
                    Log.warn(TaskFactory.decodeXor(""));
                    // The task is removed only if it is still in the downloading list, so a
                    // finished download is not removed and its file is not deleted.
                    updateDialog.downloadTask.removeTask(key, false);
                    // Pauses 800 ms between removing the task and deleting the file.
                    Thread.sleep(800);
                    // Deletes the target file after the task has been removed.
                    FileUtil.deleteFilePath(updateDialog.targetFilePath);
                }
            }
        } catch (Exception e) {
            Log.errorWithTags(e, AppConfig.decodeText((Object) ""));
        }
        // Always returns true, including when cancelling throws.
        return true;
    }

    /**
     * 初始化界面组件和布局
     */
    @Override
    protected void init() {

        // 设置对话框的宽度为 560 像素
        width = 0x6fb5 & 0x127a;
        // 设置对话框的高度为 350 像素
        height = 0x357e & 0x4bdf;
        // 设置内容高度为总高度减去 50 像素
        contentHeight = height - (0x3b & 0x76);

        // 调用父类的初始化方法
        super.init();

        // 设置对话框的标题
        setTitleText("");
        // 设置对话框的图标
        setIcon(SvgIcons.createSizedSvgIcon(TaskFactory.decodeXor(""), 0, 50));
        // 设置对话框的默认关闭操作为释放
        setDefaultCloseOperation(javax.swing.JDialog.DISPOSE_ON_CLOSE);

        // 设置对话框内容面板的布局为 BorderLayout，间距为 0
        bodyPanel.setLayout(new BorderLayout(0 & 9, 0 & 7));

        // 将构建好的面板添加到对话框的内容面板中
        bodyPanel.add(buildPanel());
    }

    /**
     * 构造方法，使用给定的 VersionReleaseInfo 对象初始化 UpdateDialog。
     *
     * @param newRelease 新发布版本信息
     */
    private UpdateDialog(VersionReleaseInfo newRelease) {
        // The base constructor runs before releaseInfo is set, so init is called explicitly below
        // once the release data exists.
        super();
        this.releaseInfo = newRelease;
        // init calls buildPanel, which reads releaseInfo, so the field must be assigned before
        // this call.
        this.init();
    }
}
