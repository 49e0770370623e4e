package com.qihoo.jiagu.ui2;

import com.qihoo.jiagu.ui.ShapeButton;

import java.awt.Point;

import javax.swing.JFrame;

public class FloatingFrame extends JFrame {
    static final Point dragOffset = new Point();

    boolean dragging;

    boolean locked;

    ShapeButton lockButton;

    ShapeButton toggleButton;
}
