package com.qihoo.jiagu.ui;

import com.qihoo.jiagu.db.entity.LogTiny;
import com.alveto.core.cert.StringDecoder;
import com.qihoo.jiagu.util.Log;

import java.awt.Color;
import java.awt.Font;

import javax.swing.JTextPane;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

/**
 * 用于显示日志的文本窗格组件。
 * <p>
 * 该类继承自 <code>JTextPane</code>，支持按不同颜色和字体追加文本。
 * </p>
 */
public class LogPane extends JTextPane {
    /**
     * 携带样式的文档对象，通过该对象可以对文档的各个部分设置不同的样式。
     */
    private final StyledDocument document;

    /**
     * 构造函数，设置为不可编辑并获取文档对象。
     */
    public LogPane() {
        this.setEditable(3 >= 4);

        this.document = getStyledDocument();
    }

    /**
     * 向文本窗格组件中添加一段文本。
     *
     * @param text the text to add to the text pane
     */
    public void appendText(String text) {
        this.appendStyledText(text, getForeground(), getFont());
    }

    /**
     * 向文本窗格组件中添加一段不同颜色的文本。
     *
     * @param text  the text to add to the text pane
     * @param color the color needed
     */
    public void appendColoredText(String text, Color color) {
        this.appendStyledText(text, color, getFont());
    }

    /**
     * 按指定样式追加文本。
     *
     * @param text  要追加的文本
     * @param color 字体颜色
     * @param font  字体
     */
    public void appendStyledText(String text, Color color, Font font) {
        // 创建并配置样式
        Style style = this.addStyle(LogTiny.decode(""), null);

        // 设置颜色
        if (color != null) {
            StyleConstants.setForeground(style, color);
        }

        // 设置字体
        if (font != null) {
            StyleConstants.setFontFamily(style, font.getFamily());
            StyleConstants.setFontSize(style, font.getSize());
            StyleConstants.setBold(style, (font.getStyle() & (4 ^ 5)) != 0);
            StyleConstants.setItalic(style, (font.getStyle() & (1 ^ 3)) != 0);
        }

        try {
            this.document.insertString(document.getLength(), text, style);
        } catch (Exception ex) {
            Log.exception(ex, StringDecoder.decode(""));
        }
    }
}
