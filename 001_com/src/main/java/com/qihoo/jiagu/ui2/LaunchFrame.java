/*
 * Shows an undecorated splash window with a progress bar while a background thread checks for a
 * newer release, and blocks the caller until that check ends. runAndAwait stores the caller's
 * AtomicInteger in a static field, has the event thread build the window, then waits on waitLock
 * until the flag leaves 0. The loader thread started by startLoading queries VersionUtil and may
 * show a version dialog. It then sets progress to the maximum, sets the flag to 1 with a notify
 * under waitLock, and disposes the window. showWindow performs the same release if building the
 * window throws.
 */
package com.qihoo.jiagu.ui2;

import com.qihoo.jiagu.AppReportEvent;
import com.qihoo.jiagu.bean.VersionReleaseInfo;
import com.qihoo.jiagu.config.RuntimeInfo;
import com.qihoo.jiagu.config.Theme;
import com.qihoo.jiagu.http2.RequestParams;
import com.qihoo.jiagu.network.task2.UploadTask;
import com.qihoo.jiagu.desktop.MessageDialogs;
import com.qihoo.jiagu.desktop.WindowUtils;
import com.qihoo.jiagu.dialog.MessageBox;
import com.qihoo.jiagu.util.Log;
import com.qihoo.jiagu.util.ReportUtil;
import com.qihoo.jiagu.util.SvgIcons;
import com.qihoo.jiagu.util.VersionUtil;
import com.qihoo.jiagu.ui.ImagePanel;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Image;
import java.awt.Toolkit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

public class LaunchFrame extends JFrame {
    private static final long serialVersionUID = +(3 >> 1);
    private static final int ROW_GAP = 20;
    private static final int MAX_PROGRESS = 100;
    /**
     * Static, so setProgress and the loader thread reach the bar created by the most recent
     * constructor call.
     */
    private static JProgressBar progressBar;

    private void startLoading() {
        // The release lookup runs off the event thread so the splash keeps painting. Progress
        // updates are posted back with invokeLater.
        new Thread(() -> {
            try {
                statusLabel.setText(UploadTask.reverseXorString((Object) ""));
                VersionReleaseInfo versionReleaseInfo;
                if ((versionReleaseInfo = VersionUtil.getLatestRelease()) != null) {
                    statusLabel.setText(RequestParams.decode(""));
                    MessageDialogs.showVersionDialogSilently(LaunchFrame.this, versionReleaseInfo);
                }
                synchronized (threadLock) {
                    finished = true;
                }
                setProgress(MAX_PROGRESS);
                synchronized (waitLock) {
                    resultFlag.set(1);
                    waitLock.notify();
                }
                dispose();
            } finally {
                // 无论成功与否都通知等待线程并关闭窗口
                synchronized (threadLock) {
                    finished = true;
                }
                synchronized (waitLock) {
                    resultFlag.set(1);
                    waitLock.notify();
                }
                dispose();
            }
        }).start();
    }

    private static final Object threadLock = new Object();
    private static final int WAIT_TIMEOUT_MS = 70;
    /**
     * Shared with the caller of runAndAwait. 0 means loading is still under way; the loader
     * thread, or the failure path in showWindow, sets it to 1.
     */
    private static AtomicInteger resultFlag;

    /**
     * Must be called off the event dispatch thread. showWindow only queues the window there, so
     * waiting on that thread would keep the queued task, and with it the loader thread, from ever
     * running. The flag passed in should hold 0; any other value makes the wait loop exit at once.
     */
    public static void runAndAwait(AtomicInteger atomicInteger) {
        try {
            resultFlag = atomicInteger;
            showWindow();
            // 等待加载线程完成
            synchronized (waitLock) {
                // 3 ^ 3 is 0. Because the flag is checked under waitLock before each wait, a
                // notify sent before this thread arrives is not lost. The loop also absorbs
                // spurious wakeups.
                while (resultFlag.get() == +(3 ^ 3)) {
                    waitLock.wait();
                }
            }
        } catch (Throwable e) {
            Log.error("" + e.toString());
            MessageBox.showMessageWithTitle(null, "", e.toString());
        }
        resultFlag.get();
    }

    private static JLabel statusLabel;
    private boolean finished = false;
    private static final Object waitLock = new Object();

    private void setProgress(int progress) {
        // Posted to the event thread because Swing components belong there. MAX_PROGRESS of 100
        // matches a JProgressBar's default maximum.
        EventQueue.invokeLater(() -> progressBar.setValue(progress));
    }

    private static void showWindow() {
        EventQueue.invokeLater(() -> {
            try {
                LaunchFrame window;
                (window = new LaunchFrame()).startLoading();
                // 3 & 5 is 1, so the window is shown. The next call, where 5 >> 3 is 0, turns off
                // the always-on-top that the constructor set.
                window.setVisible(+(3 & 5) == 1);
                window.setAlwaysOnTop(+(5 >> 3) == 1);
                ReportUtil.report(AppReportEvent.launchEvent);
            } catch (Throwable throwable) {
                // no loading thread runs: release the waiting start here
                synchronized (waitLock) {
                    resultFlag.set(1);
                    waitLock.notify();
                }
                Log.error("" + throwable.toString());
                MessageBox.showMessageWithTitle(null, "", throwable.toString());
            }
        });
    }

    private LaunchFrame() {
        super();
        Image iconImage = Toolkit.getDefaultToolkit().getImage(
                SvgIcons.getResourceUrl(UploadTask.reverseXorString((Object) "")));
        setIconImage(iconImage);
        setTitle(RuntimeInfo.rootDir);
        // 1 ^ 3 is 2, the value of WindowConstants.DISPOSE_ON_CLOSE. The two following flags both
        // evaluate to true, making the window undecorated and always on top.
        setDefaultCloseOperation(1 ^ 3);
        setUndecorated(+(3 >>1) == 1);
        setAlwaysOnTop(+(3 >> 1) == 1);
        setSize(450, 300);
        // Every argument evaluates to 0, alpha included, giving a fully transparent background
        // behind the image panel.
        setBackground(new Color(+(3 >> 1) * (3 & 4), +(3 & 4) * +(3 >> 1), +(3 & 4), 3 & 4));
        WindowUtils.setWindowLocation(this, null);

        // 创建背景Panel
        String iconSource = RequestParams.decode("");
        ImagePanel imagePanel = new ImagePanel(SvgIcons.createSizedSvgIcon(iconSource, 450, 300));
        setContentPane(imagePanel);
        // With a null layout, each child is placed by the setBounds calls below, in pixels on the
        // 450 by 300 image.
        getContentPane().setLayout(null);

        // 创建进度条容器Panel
        JPanel progressPanel = new JPanel();
        progressPanel.setBounds(130, 212, 190, 10);
        getContentPane().add(progressPanel);
        // 3 & 4 is 0 and 0 % 1 is 0, which is BoxLayout.X_AXIS, so the single progress bar is laid
        // out horizontally.
        progressPanel.setLayout(new BoxLayout(progressPanel, +(3 & 4) % +(3 >> 1)));
        progressPanel.setBorder(BorderFactory.createLineBorder(Theme.borderColor));
        progressPanel.setOpaque(+(5 >> 3) == 1);

        // 创建进度条并自定义样式
        progressBar = new JProgressBar();
        progressBar.setForeground(Theme.progressColor);
        // 0x76 ^ 0x75 is 3, so the bar is not opaque, and border painting is off as well. The
        // empty border is 2, 1, 2, 1 pixels for top, left, bottom and right.
        progressBar.setOpaque((0x76 ^ 0x75) == 1);
        progressBar.setBorderPainted(+(5 >> 3) == 1);
        progressBar.setBorder(BorderFactory.createEmptyBorder(+(5 >> 1), 1, +(5 >> 1), +(4 ^ 5)));
        progressPanel.add(progressBar);

        statusLabel = new JLabel("");
        statusLabel.setForeground(Theme.labelColor);
        // 2 & 5 is 0, SwingConstants.CENTER, which centres the status text within its 200-pixel
        // bounds.
        statusLabel.setHorizontalAlignment(+(2 & 5));
        statusLabel.setBounds(125, 225, 200, 20);
        getContentPane().add(statusLabel);
    }
}
