/*
 * Places Swing windows relative to the screens and an anchor component, reads display scaling, and
 * shows a dialog from a background thread. setWindowLocation needs getScreenSizes to return
 * exactly two entries, the primary screen's width and height. It falls back to
 * setLocationRelativeTo when that data is incomplete, the window is too small, or any step fails.
 * Scale factors come from the default transform of the window's graphics device: checkHiDpi uses
 * them to set a flag in AppState, and getDisplayInfo wraps them in a DisplayInfo.
 */
package com.qihoo.jiagu.desktop;

import com.common.base.codec.StringDecryptor;
import com.qihoo.jiagu.AppState;
import com.qihoo.jiagu.bean.DisplayInfo;
import com.qihoo.jiagu.util.Log;
import com.torsara.core.text.TextCipher;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.geom.AffineTransform;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.Supplier;

import javax.swing.SwingUtilities;

/**
 * WindowUtils类
 *
 */
public class WindowUtils {

    /**
     * 获取屏幕分辨率
     * @return HashMap
     */
    public static HashMap<String, Integer> getScreenSizes() {
        // After a failure the map may hold fewer than two entries, which setWindowLocation detects
        // through its size check.
        HashMap<String, Integer> sizes = new HashMap<String, Integer>();

        try {
            Toolkit kit = Toolkit.getDefaultToolkit();
            Dimension screenSize = kit.getScreenSize();
            int screenWidth = (int) screenSize.getWidth();
            int screenHeight = (int) screenSize.getHeight();

            sizes.put(StringDecryptor.decrypt(""), screenWidth);
            sizes.put(TextCipher.decrypt(""), screenHeight);
        } catch (Exception e) {
            Log.errorWithTags(e, new String[0]);
        }
        return sizes;
    }

    /**
     * 根据操作系统DPI，调整绘图缩放比例
     * @param window 需检测的窗口
     */
    public static void checkHiDpi(final Window window) {
        try {
            GraphicsConfiguration configuration = window.getGraphicsConfiguration().getDevice()
                    .getDefaultConfiguration();
            AffineTransform ats = configuration.getDefaultTransform();

            double scaleX = ats.getScaleX();
            double scaleY = ats.getScaleY();

            // The flag is true only when both axes scale above 1. A 150% display gives 1.5 on each
            // axis, so true, and 100% gives 1.0, so false. A window without a graphics
            // configuration lands in the catch and leaves the flag unchanged.
            AppState.setDebugMode(scaleX > 1 && scaleY > 1);
        } catch (Exception e) {
            Log.exception(e, TextCipher.decrypt(""));
        }
    }

    /**
     * 负责调整主窗口位置
     * @param window 需要调整位置的窗口
     * @param anchor dialog post 位置锚点
     */
    public static void setWindowLocation(Window window, Component anchor) {
        try {
            /* 窗口宽高的一半 */
            int windowWidth = window.getWidth() / 2;
            int windowHeight = window.getHeight() / 2;

            int locX;
            int locY;

            /* 检测多显示器情况 */
            GraphicsDevice [] gs = GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices();

            /* 获取屏幕的高宽 */
            HashMap<String, Integer> sizes = getScreenSizes();
            // Incomplete screen data or a window under 2 pixels wide or high falls back to AWT
            // placement, because the halves round down to 0 (1 / 2 = 0).
            if (sizes.size() != 2 || windowWidth <= 0 || windowHeight <= 0) {
                window.setLocationRelativeTo(anchor);
                return;
            }
            int parentWidth = sizes.get(StringDecryptor.decrypt("")).intValue(),
                parentHeight = sizes.get(TextCipher.decrypt("")).intValue();
            // Without an anchor, the parent region is the primary screen at origin 0,0 and the
            // anchor size stays 0.
            double parentX = 0, parentY = 0;
            int dialogWidth = 0, dialogHeight = 0;

            /* 记录默认os主屏幕的device */
            GraphicsDevice defaultDevice = GraphicsEnvironment.getLocalGraphicsEnvironment().
                   getDefaultScreenDevice();

            /* 记录发出post请求的设备device */
            GraphicsDevice postDevice = null;
            if (anchor != null)
              postDevice = anchor.getGraphicsConfiguration().getDevice();
            else
              postDevice = window.getGraphicsConfiguration().getDevice();

            /*
             * anchor不为null时，窗口体验区域超出屏幕范围时进行下标记，最终出问题的话直接居中显示
             */
            // 请求发起的窗口体验区是否超出屏幕范围右边框
            boolean isFormExceedX = false;
            // 请求发起的窗口体验区是否超出屏幕范围下边框
            boolean isFormExceedY = false;
            if (anchor != null) {
                Point point = anchor.getLocationOnScreen();
                parentX = point.getX();
                parentY = point.getY();
                dialogWidth = anchor.getWidth();
                dialogHeight = anchor.getHeight();
            }
            // When the anchor, or else the window, is on a non-primary device, that device's
            // bounds origin and display-mode size replace the primary screen values. The origin is
            // absolute, so it is negative for a screen left of or above the primary one.
            if (defaultDevice != postDevice) {
                parentX = postDevice.getDefaultConfiguration().getBounds().getX();
                parentY = postDevice.getDefaultConfiguration().getBounds().getY();

                parentWidth = postDevice.getDisplayMode().getWidth();
                parentHeight = postDevice.getDisplayMode().getHeight();
            }
            // These flags mark an anchor whose right or bottom edge passes the parent size, and
            // either one forces the screen-centre branch below.
            if ((parentX + dialogWidth) > parentWidth) {
              isFormExceedX = true;
            }
            if ((parentY + dialogHeight) > parentHeight) {
              isFormExceedY = true;
            }

            // With several screens, the window centres on a visible anchor that is within bounds,
            // and otherwise on the parent size. Example: a 1920x1080 screen and an 800x600 window
            // (halves 400 and 300) with no anchor give 960-400 = 560 and 540-300 = 240.
            if (gs.length > 1) {
                if (anchor != null && anchor.isShowing() && !isFormExceedX && !isFormExceedY) {
                    locX = (int) (parentX + anchor.getWidth() / 2) - windowWidth;
                    locY = (int) (parentY + anchor.getHeight() / 2) - windowHeight;
                }  else {
                    locX = parentWidth / 2 - windowWidth;
                    locY = parentHeight / 2 - windowHeight;
                }
            } else {/* 根据返回的parentX和parentY判断在主屏上还是次屏上 */
                // On a single screen the anchor is used only at a positive position. An anchor at
                // (100,100) sized 1000x700 gives 100+500-400 = 200 and 100+350-300 = 150 for the
                // same window.
                if (parentX > 0 && parentY > 0 && anchor != null && anchor.isShowing()
                && !isFormExceedX && !isFormExceedY) {
                    locX = (int) (parentX + anchor.getWidth() / 2) - windowWidth;
                    locY = (int) (parentY + anchor.getHeight() / 2) - windowHeight;
                } else {
                    locX = parentWidth / 2 - windowWidth;
                    locY = parentHeight / 2 - windowHeight;
                }
            }

            // Only a strictly positive position is applied. Anything else, including 0, goes to
            // setLocationRelativeTo.
            if (locX > 0 && locY > 0) {
              /* 区分展开的主窗口在哪个屏幕上 */
              if (anchor != null) {
                  int selectIndex = 0;
                  // This loop finds the anchor's device in the screen array. The last match wins,
                  // and index 0 is kept when nothing matches.
                  for (int i = selectIndex; i < gs.length; i++) {
                      if (gs[i] == anchor.getGraphicsConfiguration().getDevice()) {
                          selectIndex = i;
                      }
                  }
                  if (gs[selectIndex] != null) {
                      parentX = anchor.getLocationOnScreen().getX();
                      parentY = anchor.getLocationOnScreen().getY();
                      // An anchor at negative coordinates lies on a screen left of or above the
                      // primary one. The window then centres inside that screen's bounds, using
                      // the parent size instead of the anchor.
                      if (parentX < 0 || parentY < 0) {
                          locX = gs[selectIndex].getDefaultConfiguration()
                                          .getBounds().x + parentWidth / 2 - windowWidth;
                          locY = gs[selectIndex].getDefaultConfiguration()
                                          .getBounds().y + parentHeight / 2 - windowHeight;
                      } else {
                          // Otherwise the position is recomputed from the anchor's current centre,
                          // without the earlier exceed checks.
                          locX = (int) (parentX + anchor.getWidth() / 2) - windowWidth;
                          locY = (int) (parentY + anchor.getHeight() / 2) - windowHeight;
                      }
                  }
              }
              window.setLocation(locX, locY);
            } else {
              window.setLocationRelativeTo(anchor);
            }
        } catch (Exception e) {
            Log.exception(e, StringDecryptor.decrypt(""));
            // After any failure the window is still placed, by AWT relative to the anchor.
            window.setLocationRelativeTo(anchor);
        }
    }

    /**
     * 在事件分发线程上创建、定位并显示模态对话框，供后台任务调用；对话框关闭后返回
     * @param dialog 创建对话框
     * @param anchor 位置锚点
     */
    public static <T extends Window> T showModal(Supplier<T> dialog, Component anchor) {
        // A list holds the result because the lambda can only capture effectively final locals.
        // The list is filled on the event thread and read after invokeAndWait returns.
        List<T> shown = new ArrayList<>();
        try {
            // invokeAndWait blocks the caller until the task finishes, and it throws an Error when
            // called on the event dispatch thread, so callers must run on another thread. For a
            // modal window, setVisible(true) blocks inside the task until the window closes. A
            // non-modal window makes the call return at once.
            SwingUtilities.invokeAndWait(() -> {
                shown.add(dialog.get());
                setWindowLocation(shown.get(0), anchor);
                shown.get(0).setVisible(true);
            });
        } catch (InterruptedException | InvocationTargetException e) {
            // An interrupt, or an exception from the supplier or from placement, surfaces as an
            // unchecked IllegalStateException that wraps the cause.
            throw new IllegalStateException(e);
        }
        return shown.get(0);
    }

    /**
     * 获取显示窗口属性
     * @param window 显示窗口
     * @return 显示器相关属性
     */
    public static DisplayInfo getDisplayInfo(final Window window) {
        try {
            GraphicsDevice device = window.getGraphicsConfiguration().getDevice();

            AffineTransform ats = device.getDefaultConfiguration().getDefaultTransform();

            double scaleX = ats.getScaleX();
            double scaleY = ats.getScaleY();

            // The scale factors come from the device's default transform, for example 2.0 on each
            // axis at 200% scaling.
            return new DisplayInfo(device, scaleX, scaleY);
        } catch (Exception e) {
            Log.exception(e, StringDecryptor.decrypt(""));
        }
        // Null is returned after any failure, so callers must check for it.
        return null;
    }

    /**
     * 根据屏幕大小，调整窗口尺寸
     * @param window 需要调整的窗口
     */
    public static void fitToScreen(Window window) {
        GraphicsConfiguration config = window.getGraphicsConfiguration().getDevice().
                getDefaultConfiguration();
        Rectangle bounds = config.getBounds();
        Toolkit toolkit = Toolkit.getDefaultToolkit();
        Insets insets = toolkit.getScreenInsets(config);

        // The usable area is the device bounds minus screen insets. A 1920x1080 screen with a
        // 40-pixel bottom inset gives 1920x1040.
        int width = (int) bounds.getWidth() - (insets.left + insets.right);
        int height = (int) bounds.getHeight() - (insets.top + insets.bottom);

        int locX = (int) bounds.getX();
        int locY = (int) bounds.getY();

        // The window goes to the device's bounds origin and is not shifted by the left or top
        // insets.
        window.setBounds(locX, locY, width, height);
    }

}
