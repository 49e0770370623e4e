package com.qihoo.jiagu.ui;

import com.qihoo.jiagu.net.http.FileDownloader;
import com.qihoo.jiagu.util.Environment;

import java.awt.BorderLayout;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;

import lombok.Generated;

public class InputPanel
extends JPanel {
    private JTextField field;
    private JButton button;

    public InputPanel(JButton button) {
        this(new JTextField(), button);
    }

    @Generated
    public JButton getButton() {
        return this.button;
    }

    public InputPanel(JTextField field, JButton button) {
        this.field = field;
        this.button = button;
        this.layoutComponents();
    }

    private void layoutComponents() {
        this.setOpaque((2 & 1) != 0);
        this.setLayout(new BorderLayout());
        this.add(this.field, FileDownloader.decodeString(""));
        this.add(this.button, Environment.xorDecode(""));
    }

    @Generated
    public JTextField getField() {
        return this.field;
    }
}
