/*
 * Shows a modal, undecorated, rounded 600x463 dialog that cycles through a list of images, with a
 * countdown button and a button that opens a purchase page. The constructor configures the window
 * and turns the supplied images into indexed RotationConfig entries. It then either closes at once
 * when none are usable or builds the layered layout. initLayout puts the slideshow on the default
 * layer and the navigation, countdown, detail and hint controls above it, then starts a one-second
 * countdown timer and a five-second rotation timer. currentIndex is shared by the rotation timer,
 * the arrow buttons and the detail button, which reads it to pick the URL to open.
 */
package com.qihoo.jiagu.ui.developer;

import com.qihoo.jiagu.AppReportEvent;
import com.qihoo.jiagu.bean.account.PlanRenewInfo;
import com.qihoo.jiagu.config.GlobalConfig;
import com.qihoo.jiagu.config.ServerUrls;
import com.qihoo.jiagu.config.Theme;
import com.qihoo.jiagu.db.entity.TaskIos;
import com.qihoo.jiagu.desktop.BrowserLauncher;
import com.qihoo.jiagu.desktop.WindowUtils;
import com.qihoo.jiagu.util.ListUtils;
import com.qihoo.jiagu.util.Log;
import com.qihoo.jiagu.util.MapUtil;
import com.qihoo.jiagu.util.Md5Util;
import com.qihoo.jiagu.util.ReportUtil;
import com.qihoo.jiagu.util.SvgIcons;
import com.qihoo.jiagu.ui.ImageSlideshow;
import com.qihoo.jiagu.ui.RoundButton;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.Timer;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

public class AdWindow extends JDialog {
    /**
     * Keyed by list position starting at 0; the LinkedHashMap keeps insertion order when the
     * images are copied out for the slideshow.
     */
    private final LinkedHashMap<Integer, RotationConfig> rotationConfigs = new LinkedHashMap<>();
    private final int dialogWidth;
    private final int dialogHeight;
    private final List<BufferedImage> images = new ArrayList<>();
    private JLayeredPane layeredPane;
    private ImageSlideshow rotationView;
    private RoundButton prevButton;
    private RoundButton nextButton;
    private RoundButton countdownLabel;
    /**
     * Seconds left before the ad counts as fully watched, overwritten from the constructor data;
     * recordClose compares it with zero to choose the reported event.
     */
    private long remainingSeconds = 15L;
    private Timer countdownTimer;
    private Timer rotationTimer;
    private String logTag = Md5Util.getStringSha256Hex(getClass().getName());
    private RoundButton detailButton;
    /**
     * Index of the slide on screen, kept in step with the slideshow so the detail button opens the
     * matching entry's URL.
     */
    private int currentIndex = 0;


    public AdWindow(AdWindowData adWindowData) {
        // Sizes are fixed before configureWindow because setSize and the rounded shape read them.
        dialogWidth = 600;
        dialogHeight = 463;

        // set basic info
        configureWindow();

        try {
            remainingSeconds = adWindowData.getCountdownSeconds();
            // build configs
            List<BufferedImage> imageUrls = adWindowData.getConfigs();
            // Configs are built only when the list holds at least one non-null entry; otherwise
            // rotationConfigs stays empty and the next check closes the dialog.
            if (!ListUtils.allNull(imageUrls)) {
                populateConfigs(imageUrls);
            }
            if (!MapUtil.isMapEmpty(rotationConfigs)) {
                rotationConfigs.values().forEach(c -> images.add(c.getImageUrl()));
            } else {
                // With nothing to show, the dialog is disposed and initLayout is skipped, so no
                // timers ever start.
                closeDialog();
                return;
            }
        } catch (Exception e) {
            // A failure while reading the data also ends in closeDialog, which reports a skip
            // while remainingSeconds is still above zero.
            Log.exception(e, TaskIos.g(""));
            closeDialog();
            return;
        }
        // 初始化主内容面板
        initLayout();
    }

    private ActionListener countdownListener() {
        return e -> {

            // Each tick shows the value and then decrements it, so a start of 15 shows 15 down to
            // 1 over fifteen ticks, and the sixteenth tick stops the timer and changes the text.
            if (remainingSeconds > 0) {
                countdownLabel.setText(String.format(PlanRenewInfo.g(""), remainingSeconds));
                remainingSeconds--;

            } else {
                countdownTimer.stop();
                countdownLabel.setText(TaskIos.g(""));
            }
        };
    }


    private RoundButton createButton(String title) {
        RoundButton btn = new RoundButton(title);
        btn.setBackground(new Color(128, 128, 128, 15));
        btn.setDisabledColor(new Color(186, 240, 237));
        btn.setDisabledBackground(new Color(238, 255, 254));
        btn.setRolloverBackground(new Color(209, 246, 244));
        btn.setPressedBackground(new Color(186, 240, 237));
        btn.setBorder(BorderFactory.createEmptyBorder());
        btn.setOpaque(false);
        btn.setFont(new Font(TaskIos.g(""), Font.BOLD, 16)); // 调整按钮字体
        btn.setForeground(new Color(0, 134, 107));
        return btn;
    }

    /**
     * Always returns true, so closeDialog always disposes. The null check covers closes that
     * happen before initLayout creates the timer, and stopping it first keeps ticks from firing
     * after close.
     */
    private boolean recordClose() {
        if (countdownTimer != null) {
            countdownTimer.stop();
        }
        // A close with seconds still left is reported as skipped; once the countdown reaches zero
        // it is reported as closed.
        if (remainingSeconds > 0) {
            ReportUtil.report(AppReportEvent.AD_SKIPPED);
        } else {
            ReportUtil.report(AppReportEvent.AD_CLOSED);
        }
        return true;
    }

    private void bindCloseKey() {
        // 绑定快捷键以关闭窗口
        if (getRootPane() != null) {
            // Registered in the WHEN_IN_FOCUSED_WINDOW input map so the key works whichever child
            // has focus; the action map entry runs closeDialog.
            KeyStroke keyStroke = KeyStroke.getKeyStroke(PlanRenewInfo.g(""));
            getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
                    .put(keyStroke, TaskIos.g(""));

            getRootPane().getActionMap().put(PlanRenewInfo.g(""), new AbstractAction() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    closeDialog();
                }
            });
        }
    }

    private void initNavButtons() {

        //region 构建导航按钮
        prevButton = createButton(TaskIos.g(""));
        // Bounds use getHeight from the size set in configureWindow, so this must run after it; y
        // is 463 / 2 + 15 = 246.
        prevButton.setBounds(10, getHeight() / 2 + 15, 30, 40);
        prevButton.addActionListener(e -> {
            // The button is disabled while switching, and automatic rotation stops for good
            // because rotationTimer is not restarted here.
            prevButton.setEnabled(false);
            rotationTimer.stop();
            try {
                // Reads the slideshow's own index first so a change made by the rotation timer is
                // not lost.
                currentIndex = rotationView.getIndex();
                // Wraps backward: from index 0 with three configs it moves to 2.
                if (currentIndex - 1 < 0) {
                    currentIndex = rotationConfigs.size() - 1;
                } else {
                    currentIndex--;
                }
                rotationView.showFrame(currentIndex, false);

            } catch (Exception ex) {
                Log.exception(ex, PlanRenewInfo.g(""));
            }
            prevButton.setEnabled(true);
        });
        layeredPane.add(prevButton, JLayeredPane.PALETTE_LAYER);

        nextButton = createButton(PlanRenewInfo.g(""));
        // x is the width minus 40, so 560 for a 600-wide dialog, mirroring the left button's
        // 10-pixel margin.
        nextButton.setBounds(getWidth() - 40, getHeight() / 2 + 15, 30, 40);
        nextButton.addActionListener(e -> {
            nextButton.setEnabled(false);
            rotationTimer.stop();
            try {
                currentIndex = rotationView.getIndex();
                // Wraps forward: with three configs, index 2 moves to 0.
                if (currentIndex + 1 > rotationConfigs.size() - 1) {
                    currentIndex = 0;
                } else {
                    currentIndex++;
                }
                rotationView.showFrame(currentIndex, false);

            } catch (Exception ex) {
                Log.exception(ex, TaskIos.g(""));
            }
            nextButton.setEnabled(true);
        });
        layeredPane.add(nextButton, JLayeredPane.PALETTE_LAYER);
        //endregion
    }

    private void closeDialog() {
        if (recordClose()) dispose();
    }

    /**
     * key and i advance together, so each image's key is its position in the list; an entry whose
     * construction fails is logged and left out of the map.
     */
    private void populateConfigs(List<BufferedImage> imageUrls) {
        int key = 0;
        for (int i = key, n = imageUrls.size(); i < n; i++) {
            try {
                // Every entry gets the same purchase URL from ServerUrls.vipPackagesUrl and an
                // empty intro URL.
                rotationConfigs.put(key, new RotationConfig(key, imageUrls.get(key), ServerUrls.vipPackagesUrl, ""));
            } catch (Exception e) {
                Log.exception(e, PlanRenewInfo.g(""));
                rotationConfigs.remove(key);
            }
            key++;
        }
    }

    private void initControls() {
        //region 在顶部添加倒计时按钮
        countdownLabel = new RoundButton(String.format(TaskIos.g(""), remainingSeconds));
        // 倒计时标签
        countdownLabel.setOpaque(false);
        countdownLabel.setFont(new Font(GlobalConfig.cachedToken, Font.PLAIN, 12)); // 调整字体大小
        countdownLabel.setArcSize(25);
        countdownLabel.setBackground(new Color(14, 203, 146, 30));
        countdownLabel.setForeground(Color.DARK_GRAY);
        countdownLabel.setDisabledColor(new Color(186, 240, 237));
        countdownLabel.setDisabledBackground(new Color(238, 255, 254));
        countdownLabel.setRolloverBackground(new Color(209, 246, 244));
        countdownLabel.setPressedBackground(new Color(186, 240, 237));
        // Placed 140 pixels from the right edge and 15 from the top, so x is 460 for width 600.
        countdownLabel.setBounds(getWidth() - 140, 15, 100, 30); // 调整位置和大小
        // Clicking the countdown closes the dialog at any time; recordClose decides whether it
        // counts as a skip.
        countdownLabel.addActionListener(e -> {
            closeDialog();
        });
        layeredPane.add(countdownLabel, JLayeredPane.PALETTE_LAYER);
        //endregion

        detailButton = new RoundButton(PlanRenewInfo.g(""));
        detailButton.setOpaque(false);
        detailButton.setFont(new Font(GlobalConfig.cachedToken, Font.BOLD, 16)); // 调整字体大小
        detailButton.setArcSize(40);
        detailButton.setForeground(Color.WHITE);
        detailButton.setBackground(Theme.BUTTON_BACKGROUND);
        detailButton.setRolloverBackground(Theme.BUTTON_ROLLOVER_BACKGROUND);
        detailButton.setPressedBackground(Theme.BUTTON_PRESSED_BACKGROUND);
        detailButton.setDisabledBackground(Theme.BUTTON_DISABLED_BACKGROUND);
        // Centred horizontally, 600 / 2 - 75 = 225, and 70 pixels above the bottom edge.
        detailButton.setBounds(getWidth() / 2 - 75, getHeight() - 70, 150, 40);
        detailButton.addActionListener(e -> {
            try {
                // When no entry exists for currentIndex, nothing is reported and no browser opens.
                RotationConfig config = rotationConfigs.getOrDefault(currentIndex, null);
                if (config == null) return;
                ReportUtil.report(AppReportEvent.AD_DETAIL_CLICKED);
                BrowserLauncher.openBrowser(config.getBuyUrl());
            } catch (Exception ex) {
                Log.exception(ex, PlanRenewInfo.g(""));
            }
        });
        layeredPane.add(detailButton, JLayeredPane.PALETTE_LAYER);

    }

    private void configureWindow() {
        // 设置JDialog属性
        setModal(true);
        setIconImage(Toolkit.getDefaultToolkit().getImage(SvgIcons.getResourceUrl(TaskIos.g(""))));
        setResizable(false);
        WindowUtils.setWindowLocation(this, null);
        // setUndecorated has to be called before the dialog becomes displayable, which holds here
        // because this runs in the constructor.
        setUndecorated(true);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        // Later getWidth and getHeight calls in the shape and the layout code read this 600x463
        // size.
        setSize(new Dimension(dialogWidth, dialogHeight));
        // 绑定快捷键以关闭窗口
        bindCloseKey();
        // 设置圆角
        setShape(new RoundRectangle2D.Double(0, 0, getWidth(), getHeight(), 30, 30));

    }

    private void initLayout() {
        // 设置JDialog属性
        setTitle(PlanRenewInfo.g(""));
        // The fully transparent background, together with the non-opaque content panel, lets only
        // the rounded layered content show.
        setBackground(new Color(0, 0, 0, 0));

        JPanel contentPanel = new JPanel();
        contentPanel.setOpaque(false);
        // A 1x1 grid stretches the layered pane to fill the whole dialog.
        contentPanel.setLayout(new GridLayout(1, 1));
        setContentPane(contentPanel);

        //region 创建layeredPane以实现图片之上放置按钮和标签
        layeredPane = new JLayeredPane();
        layeredPane.setPreferredSize(new Dimension(dialogWidth, dialogHeight));
        //endregion

        initRotationView();
        // The slideshow is added first on the default layer, then the controls on the palette
        // layer so they paint above the images.
        initNavButtons();
        initControls();
        initHintLabel();
        contentPanel.add(layeredPane, TaskIos.g(""));

        // The timers start only after every component exists, because their listeners use
        // countdownLabel and rotationView.
        countdownTimer = new Timer(1000, countdownListener());
        countdownTimer.start();
        // 图片轮播定时器（每5秒切换一次）
        rotationTimer = new Timer(5000, e -> {
            // Advancing the slideshow and then reading back its index keeps currentIndex in step
            // for the detail button.
            rotationView.next();
            currentIndex = rotationView.getIndex();
        });
        rotationTimer.start();
    }

    private void initRotationView() {
        try {
            // 主图片轮播视图
            rotationView = new ImageSlideshow(images);
            // The slideshow covers the whole dialog area, under every control.
            rotationView.setBounds(0, 0, getWidth(), getHeight());
            layeredPane.add(rotationView, JLayeredPane.DEFAULT_LAYER);
        } catch (Exception e) {
            Log.exception(e, PlanRenewInfo.g(""));
            // This path disposes directly and bypasses recordClose, so no close event is reported.
            dispose();
        }
    }

    private void initHintLabel() {
        JLabel tipLabel = new JLabel(TaskIos.g(""));
        tipLabel.setOpaque(false);
        tipLabel.setFont(new Font(GlobalConfig.cachedToken, Font.PLAIN, 12)); // 调整字体大小
        tipLabel.setForeground(Color.BLACK);
        // Sits 20 pixels above the bottom edge, y = 443, under the detail button.
        tipLabel.setBounds(40, getHeight() - 20, 400, 14); // 调整位置和大小
        layeredPane.add(tipLabel, JLayeredPane.PALETTE_LAYER);
    }

    /**
     * One slide: its image, the purchase URL opened by the detail button, and an intro URL.
     */
    @AllArgsConstructor
    @Setter
    @Getter
    @ToString
    @EqualsAndHashCode
    static class RotationConfig {
        /**
         * Holds the same value as the map key assigned in populateConfigs.
         */
        private int index; // default key
        private BufferedImage imageUrl;
        private String buyUrl;
        private String introUrl;
    }

}
