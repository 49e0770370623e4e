/*
 * Lays out a container's visible children as vertical columns: each component goes below the
 * previous one until the next one would pass the usable height, and then a new column starts to
 * the right. layoutContainer sizes each component and can stretch it to the full usable width or
 * stretch the last one to the height left in its column. It hands each finished column to
 * layoutRow, which shifts the column down according to the alignment and centers each member
 * across the column's width. The size methods report a single-column stack. A main method shows
 * the layout on eleven buttons, and a static helper transforms a string character by character.
 */
package com.qihoo.jiagu.ui.info2;

import com.qihoo.jiagu.util.Environment;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;

import javax.swing.JButton;
import javax.swing.JFrame;

public class FillFlowLayout extends java.awt.FlowLayout {
    private static final long serialVersionUID = 1L;
    /**
     * These values equal FlowLayout.LEFT, CENTER and RIGHT (0, 1, 2), so the FlowLayout.LEFT
     * default used by the constructors aligns columns to the top.
     */
    public final static int ALIGN_START = 0;
    public final static int ALIGN_MIDDLE = 1;
    public final static int ALIGN_END = 2;
    /**
     * Gap fields read by every layout method here; the overridden setHgap and setVgap write these
     * fields and not FlowLayout's.
     */
    int hgap;
    int vgap;

    /**
     * When true, layoutContainer gives each component the container's inner width, which is the
     * width minus the insets and two hgaps.
     */
    boolean fillWidth;
    /**
     * When true, the last child's height grows to fill the space left in its column, but never
     * drops below its preferred height.
     */
    boolean fillLast;

    public FillFlowLayout() {
        this(FlowLayout.LEFT, 5, 5, true, false);
    }

    public FillFlowLayout(int align) {
        this(align, 5, 5, true, false);
    }

    public FillFlowLayout(boolean fillWidth, boolean fillLast) {
        this(FlowLayout.LEFT, 5, 5, fillWidth, fillLast);
    }

    public FillFlowLayout(int align, boolean fillWidth, boolean fillLast) {
        this(align, 5, 5, fillWidth, fillLast);
    }

    /**
     * The no-argument super() call sets FlowLayout's own defaults. The alignment is then stored
     * through setAlignment and read back in layoutRow through getAlignment.
     */
    public FillFlowLayout(int align, int hgap, int vgap, boolean fillWidth, boolean fillLast) {
        super();
        setAlignment(align);
        this.hgap = hgap;
        this.vgap = vgap;
        this.fillWidth = fillWidth;
        this.fillLast = fillLast;
    }

    @Override
    public void setHgap(int hgap) {
        this.hgap = hgap;
    }

    @Override
    public void setVgap(int vgap) {
        this.vgap = vgap;
    }

    public void setFillWidth(boolean fillWidth) {
        this.fillWidth = fillWidth;
    }

    public boolean isFillWidth() {
        return fillWidth;
    }

    public void setFillLast(boolean fillLast) {
        this.fillLast = fillLast;
    }

    public boolean isFillLast() {
        return fillLast;
    }

    @Override
    public Dimension preferredLayoutSize(Container target) {
        Dimension dim = new Dimension(0, 0);
        for (int i = 0; i < target.getComponentCount(); i++) {
            Component component = target.getComponent(i);
            if (component.isVisible()) {
                Dimension d = component.getPreferredSize();
                dim.width = Math.max(dim.width, d.width);
                if (i > 0) {
                    dim.height += vgap;
                }
                dim.height += d.height;
            }
        }
        Insets insets = target.getInsets();
        dim.width += insets.left + insets.right + hgap * 2;
        dim.height += insets.top + insets.bottom + vgap * 2;
        return dim;
    }

    @Override
    public Dimension minimumLayoutSize(Container target) {
        Dimension dim = new Dimension(0, 0);
        for (int i = 0; i < target.getComponentCount(); i++) {
            Component component = target.getComponent(i);
            if (component.isVisible()) {
                Dimension d = component.getMinimumSize();
                dim.width = Math.max(dim.width, d.width);
                if (i > 0) {
                    dim.height += vgap;
                }
                dim.height += d.height;
            }
        }

        Insets insets = target.getInsets();
        dim.width += insets.left + insets.right + hgap * 2;
        dim.height += insets.top + insets.bottom + vgap * 2;
        return dim;
    }

    // Stacks components top to bottom and starts a new column when the next one no longer fits.
    @Override
    public void layoutContainer(Container target) {
        Insets insets = target.getInsets();
        // This is the usable column height and width after the insets and a gap at each edge. y
        // below counts from 0 inside this height, and layoutRow adds the top offset.
        int maxHeight = target.getSize().height - (insets.top + insets.bottom + vgap * 2);
        int wd = target.getSize().width - (insets.left + insets.right + hgap * 2);
        int nmembers = target.getComponentCount();
        int x = insets.left + hgap;
        int y = 0;
        int rowwidth = 0;
        int start = 0;

        for (int i = 0; i < nmembers; i++) {
            Component component = target.getComponent(i);
            if (component.isVisible()) {
                Dimension dim = component.getPreferredSize();
                // fillLast gives the last child whatever height is left in its column, but never
                // less than its preferred height. If less space is left, the child is moved to a
                // new column.
                if (fillLast && i == nmembers - 1) {
                    dim.height = Math.max(maxHeight - y, component.getPreferredSize().height);
                }
                if (fillWidth) {
                    component.setSize(wd, dim.height);
                    dim.width = wd;
                } else {
                    component.setSize(dim.width, dim.height);
                }
                // On overflow, the column built so far (start to i-1) is flushed with its unused
                // height, and this component opens a new column shifted right by that column's
                // width plus hgap. Example: maxHeight 100, vgap 5 and three children 40 high: y
                // goes 40, then 85, and the third child (85+40 > 100) starts a second column,
                // leaving 15 unused in the first. If the first visible child alone is taller than
                // maxHeight, an empty column is flushed and x still moves by hgap.
                if (y + dim.height > maxHeight) {
                    layoutRow(target, x, insets.top + vgap, rowwidth, maxHeight - y, start, i);
                    y = dim.height;
                    x += hgap + rowwidth;
                    rowwidth = dim.width;
                    start = i;
                } else {
                    // The gap goes only between components, never above the first one in a column.
                    if (y > 0) {
                        y += vgap;
                    }
                    y += dim.height;
                    rowwidth = Math.max(rowwidth, dim.width);
                }
            }
        }
        // Flushes the last column, which is empty when no child is visible.
        layoutRow(target, x, insets.top + vgap, rowwidth, maxHeight - y, start, nmembers);
    }

    /**
     * Positions components rowStart to rowEnd-1 as one column. height is the column's unused
     * space: ALIGN_MIDDLE moves the column down by half of it and ALIGN_END by all of it. Each
     * component is centered across the column width; for example, width 80 and a 60-wide component
     * give an offset of 10. It reads the sizes that layoutContainer has already set, so it must
     * run after them.
     */
    private void layoutRow(Container target, int x, int y, int width, int height, int rowStart, int rowEnd) {
        int align = this.getAlignment();
        if (align == ALIGN_MIDDLE) {
            y += height / 2;
        }
        if (align == ALIGN_END) {
            y += height;
        }
        for (int i = rowStart; i < rowEnd; i++) {
            Component component = target.getComponent(i);
            Dimension componentDimension = component.getSize();
            // Invisible components are skipped and take no space.
            if (component.isVisible()) {
                component.setLocation(x + (width - componentDimension.width) / 2, y);
                y += vgap + componentDimension.height;
            }
        }
    }

    /**
     * Demo: a 600 by 600 frame using the default layout (top alignment, fillWidth on, gaps of 5)
     * with eleven numbered buttons.
     */
    public static void main(String[] args) {
        System.out.println(Environment.decode(""));
        JFrame frame = new JFrame();
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        int startX = 0, startY = 0;
        int width = 600, height = 600;
        frame.setBounds(startX, startY, width, height);
        frame.setLayout(new FillFlowLayout());
        int i = 0;
        frame.add(new JButton(String.valueOf(i++)));
        frame.add(new JButton(String.valueOf(i++)));
        frame.add(new JButton(String.valueOf(i++)));
        frame.add(new JButton(String.valueOf(i++)));
        frame.add(new JButton(String.valueOf(i++)));
        frame.add(new JButton(String.valueOf(i++)));
        frame.add(new JButton(String.valueOf(i++)));
        frame.add(new JButton(String.valueOf(i++)));
        frame.add(new JButton(String.valueOf(i++)));
        frame.add(new JButton(String.valueOf(i++)));
        frame.add(new JButton(String.valueOf(i++)));
        frame.setVisible(true);
    }

    // XORs characters from the end backwards with two alternating keys.
    public static String unscramble(final Object input) {
        String s = ((String) input);
        final char[] c = new char[s.length()];
        // The key depends on the distance from the end of the string: with length 3, indices 2 and
        // 0 use 100 and index 1 uses 83. An empty string skips the loop and returns an empty
        // string.
        for (int i = s.length() - 1; i >= 0; ) {
            c[i] = (char) (s.charAt(i) ^ 100);
            i--;
            // This stops odd-length strings after index 0, before index -1 would be read.
            if (i < 0) {
                break;
            }
            c[i] = (char) (s.charAt(i) ^ 83);
            i--;
        }
        return new String(c);
    }

}
