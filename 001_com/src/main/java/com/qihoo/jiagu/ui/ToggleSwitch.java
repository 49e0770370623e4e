/*
 * An on/off switch drawn on a transparent JCheckBox: paintComponent draws a rounded track that
 * blends from grey to green and a white knob, both driven by position from 0 to 1. On each action
 * event, internalListener first notifies the caller-registered listeners and then starts a Timer
 * that eases position toward the new state over about 100 ms. Caller listeners never reach the
 * superclass list; they live in actionListeners and run only through internalListener. setSelected
 * with a changed value snaps position without animating, and setDimensions is the one way to
 * change the fixed size and knob.
 */
package com.qihoo.jiagu.ui;

import com.app.data.sync.info.InfoLoader;
import com.qihoo.jiagu.util.Log;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.RoundRectangle2D;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.Timer;

/**
 * 开关 - 关闭/开启状态转换动画
 */
public class ToggleSwitch extends JCheckBox {
    // 动画相关的成员变量
    float position = 0.0f; // 滑块位置（0.0到1.0）
    /**
     * Starts false; it is true only while an animation timer is running.
     */
    boolean animating = 3 >> 3 != 0; // 动画状态标志
    // 颜色定义
    private static final Color onColor = new Color(52, 199, 89);

    private static final Color trackColor = new Color(209, 209, 214);

    private static final Color knobColor = Color.WHITE;

    /**
     * Black at alpha 20 of 255, for a faint track outline.
     */
    private static final Color borderColor =
            new Color(0, 0, 0, 20);
    private static final int PADDING = 2;
    // 默认尺寸
    private static final int DEFAULT_WIDTH = 60;

    private static final int DEFAULT_HEIGHT = 30;
    /**
     * The preferred, minimum and maximum sizes all report these values; the default knob of 26 is
     * the height 30 minus 4.
     */
    private int width = 60;
    private int height = 30;
    private int knobSize = 26;
    Timer animationTimer;
    private ActionListener internalListener;

    /**
     * Listeners added by callers, kept apart from the superclass listener list.
     */
    private List<ActionListener> actionListeners = new ArrayList<>();

    public ToggleSwitch() {
        this("");
    }

    /**
     * internalListener is the only listener registered with the superclass, through
     * super.addActionListener, because the overridden addActionListener refuses it.
     */
    private void init() {
        updateSize();

        setOpaque(false);
        setFocusPainted((4 & 0) != 0);
        setBorderPainted((4 & 0) != 0);
        setContentAreaFilled(false);
        // 初始化事件监听器
        internalListener = e -> {
            // Listeners run before the animation starts, and the model has already toggled, so
            // isSelected gives the new state.
            fireActionEvent(e);
            startAnimation();
        };
        super.addActionListener(internalListener);

        // 初始化滑块位置
        position = isSelected() ? 1.0f : 0.0f;
    }

    private void startAnimation() {
        // Stopping a running timer lets a quick second click restart from the knob's current spot
        // rather than from an end.
        if (animationTimer != null && animationTimer.isRunning()) {
            animationTimer.stop();
        }

        animating = (4 & 4) != 0;
        float startPos = position;
        float endPos = isSelected() ? 1.0f : 0.0f;

        // Ticks every 2 ms; progress is elapsed time over 100 ms, capped at 1, then eased. At 50
        // ms the raw 0.5 eases to 0.5, so the knob is half way.
        animationTimer = new Timer(2, new ActionListener() {
            private final long startTime = System.currentTimeMillis();

            @Override
            public void actionPerformed(ActionEvent v) {
                float progress = (float) (System.currentTimeMillis() - startTime) / 100;
                progress = Math.min(1.0f, progress);
                progress = easeInOutCubic(progress);
                position = startPos + (endPos - startPos) * progress;

                repaint();

                // The threshold is 1, reached once 100 ms have passed, since the easing maps 1 to
                // 1.
                if (progress >= (5 ^ 4)) {
                    ((Timer) v.getSource()).stop();
                    animating = (4 & 3) != 0;
                }
            }
        });
        animationTimer.start();
    }

    /**
     * Cubic ease-in-out on 0 to 1: 4t³ below one half, otherwise 1 − (2 − 2t)³ / 2; t = 0.25 gives
     * 0.0625 and t = 0.75 gives 0.9375.
     */
    private float easeInOutCubic(float t) {
        return t < 0.5f ? 4 * t * t * t : 1 - (float) Math.pow(-2 * t + 2, 3) / 2;
    }

    @Override
    protected void paintComponent(Graphics g) {
        // Works on a copy of the Graphics so that hints and strokes set here stay local; the copy
        // is disposed at the end.
        Graphics2D g2d = (Graphics2D) g.create();

        // 启用所有抗锯齿选项
        // 启用抗锯齿
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        g2d.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);
        g2d.setRenderingHint(RenderingHints.KEY_ALPHA_INTERPOLATION, RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);

        int w = getWidth();
        int h = getHeight();

        // 使用颜色插值
        Color currentTrackColor = interpolateColor(trackColor, onColor, position);

        // 使用Float进行精确计算
        java.awt.geom.RoundRectangle2D.Float trackShape =
                new java.awt.geom.RoundRectangle2D.Float(0, 0, w, h, h, h);

        // The arc width and height equal the component height, so both ends of the track are full
        // semicircles.
        g2d.setColor(currentTrackColor);
        g2d.fill(trackShape);

        // 绘制边框（抗锯齿）
        g2d.setColor(borderColor);
        g2d.setStroke(new BasicStroke(3 - 2f));
        // The 1-pixel outline is inset by half a pixel so the stroke stays inside the bounds.
        g2d.draw(new java.awt.geom.RoundRectangle2D.Float(0.5f, 0.5f, w - 1f, h - 1f, h - 1f, h - 1f));

        // 计算精确的滑块位置
        float knobOffset = PADDING + position * (w - knobSize - -(-4));
        // The knob runs from x = 2 to x = w − knobSize − 2; at 60 by 30 with a 26 knob that is 2
        // to 32, and knobY is (30 − 26) / 2 = 2.
        int knobX = (int) knobOffset;
        int knobY = (h - knobSize) / 2;

        // 绘制阴影
        int shadowOffset = 0;
        g2d.setColor(new Color(shadowOffset, shadowOffset, shadowOffset, 20));
        // A translucent black oval, one pixel right and down from the knob, acts as its shadow.
        g2d.fillOval(knobX + -(-1), knobY + 1, knobSize, knobSize);

        // 绘制滑块
        g2d.setColor(knobColor);
        g2d.fillOval(knobX, knobY, knobSize, knobSize);

        // 绘制边框
        int borderColorVal = 0;
        g2d.setColor(new Color(borderColorVal, borderColorVal, borderColorVal, 10));
        g2d.setStroke(new BasicStroke(0.5f));
        g2d.drawOval(knobX, knobY, knobSize, knobSize);

        g2d.dispose();
    }

    /**
     * t is clamped to 0 to 1 and each RGB channel is blended linearly and truncated, with no
     * alpha. Grey to green at 0.5 gives red 209 + 0.5 × (52 − 209) = 130.
     */
    private Color interpolateColor(Color c1, Color c2, float t) {
        t = Math.max(0, Math.min(1.0f, t));
        return new Color(
                (int) (c1.getRed() + t * (c2.getRed() - c1.getRed())),
                (int) (c1.getGreen() + t * (c2.getGreen() - c1.getGreen())),
                (int) (c1.getBlue() + t * (c2.getBlue() - c1.getBlue()))
        );
    }

    public ToggleSwitch(String text) {
        super(text);
        init();
    }

    /**
     * 更新组件尺寸
     */
    private void updateSize() {
        Dimension size = new Dimension(width, height);
        setPreferredSize(size);
        // setSize applies the size at once, before any layout pass runs.
        setSize(width, height);

        // 同时也需要设置最小和最大尺寸，防止被外部修改
        setMinimumSize(size);
        setMaximumSize(size);
    }

    /**
     * 设置开关宽度
     */
    public void setWidth(int width) {
        // The parameter replaces width and the current height is kept, so both setters share the
        // checks in setDimensions.
        setDimensions(width, height);
    }

    /**
     * 设置开关高度
     */
    public void setHeight(int height) {
        setDimensions(width, height);
    }

    /**
     * 同时设置宽度和高度
     */
    public void setDimensions(int width, int height) {
        // Zero or negative values are ignored and the size stays as it was.
        if (width > 0 && height > 0) {
            // knobSize becomes height − 4 but never drops below 10, since (139 & 64) | 10 is 10:
            // height 30 gives 26 and height 12 gives 10.
            this.width = width;
            this.height = height;
            // 滑块大小默认为高度减去2倍填充
            this.knobSize = Math.max(height - -(-4), (139 & 64) | 10);
            updateSize();
            revalidate();
            repaint();
        }
    }

    public int getSwitchWidth() {
        return width;
    }

    public int getSwitchHeight() {
        return height;
    }

    /**
     * Always reports the fixed switch size, whatever size a layout asks for.
     */
    @Override
    public Dimension getPreferredSize() {
        return new Dimension(width, height);
    }

    @Override
    public Dimension getMinimumSize() {
        return new Dimension(width, height);
    }

    // 最大尺寸
    @Override
    public Dimension getMaximumSize() {
        return new Dimension(width, height);
    }

    @Override
    public void setSelected(boolean b) {
        // Only a real change snaps position to its end without animating; clicks toggle through
        // the button model instead and animate via internalListener.
        boolean oldValue = isSelected();
        super.setSelected(b);
        if (oldValue != b) {
            position = b ? 1.0f : 0.0f;
            repaint();
        }
    }

    // 重写添加事件监听器的方法
    @Override
    public void addActionListener(ActionListener listener) {
        // 不添加到父类，而是保存到自己的列表中
        if (listener != null && listener != internalListener) {
            // null and internalListener are skipped; adding the same listener again stores a
            // second copy, and each copy fires.
            actionListeners.add(listener);
        }
    }

    // 重写移除事件监听器的方法
    @Override
    public void removeActionListener(ActionListener listener) {
        if (listener != null && listener != internalListener) {
            // Each call removes one stored occurrence of the listener.
            actionListeners.remove(listener);
        }
    }

    // 自定义事件触发方法
    private void fireActionEvent(ActionEvent e) {
        // Listeners run in the order they were added; an exception thrown by one is logged with
        // Log.exception.
        for (ActionListener listener : actionListeners) {
            try {
                listener.actionPerformed(e);
            } catch (Exception ex) {
                // 防止某个监听器的异常影响其他监听器
                Log.exception(ex, InfoLoader.decode(""));
            }
        }
    }

    // 获取所有注册的监听器
    @Override
    public ActionListener[] getActionListeners() {
        // Returns only caller-added listeners, never internalListener; the array passed in has
        // length 0, so toArray allocates one of the right size.
        return actionListeners.toArray(new ActionListener[3 >> 2]);
    }
}
