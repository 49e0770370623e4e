/*
 * Fills a text field with paths dropped onto a component. canImport accepts a drop only when a
 * Java file list is offered. importData filters the dropped entries with a regular expression,
 * keeps one path or joins them according to the multiple flag, and writes the result into the
 * target field, optionally putting that result's parent directory into a second field. Errors are
 * logged and swallowed.
 */
package com.qihoo.jiagu.border;

import com.qihoo.jiagu.http.retry.StringLookup;
import com.qihoo.jiagu.util.Log;
import com.qihoo.jiagu.util.StringUtils2;
import com.qihoo.jiagu.zip.ZipArchive2;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.TransferHandler;

class FileDropHandler extends TransferHandler {
    private static final long serialVersionUID = 1L;
    final JTextField targetField;
    final JTextField parentField;
    final String regex;
    final boolean multiple;

    FileDropHandler(String regex, boolean multiple, JTextField targetField, JTextField parentField) {
        this.regex = regex;
        this.multiple = multiple;
        this.targetField = targetField;
        this.parentField = parentField;
    }

    @Override
    public boolean canImport(JComponent c, DataFlavor[] flavors) {
        for (DataFlavor o : flavors) {
            if (DataFlavor.javaFileListFlavor.equals(o)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean importData(JComponent comp, Transferable t) {
        try {
            // 支持多选的 list
            List<String> list = new ArrayList<String>();
            //  判断是否为文件列表
            if (t.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
                //  获取拖拽的信息
                Object o = t.getTransferData(DataFlavor.javaFileListFlavor);
                // The pattern is compiled on each drop; find() accepts a path when the expression
                // matches anywhere in it, not only the whole path.
                Pattern pattern = Pattern.compile(this.regex);
                if (o instanceof List) {
                    for (Object o1 : (List<?>) o) {
                        // Each dropped item becomes its path string with a decoded substring
                        // removed before matching; items that don't match are dropped silently.
                        String str = o1.toString().replace(StringLookup.lookup(""), "");
                        Matcher matcher = pattern.matcher(str);
                        if (matcher.find()) {
                            list.add(str);
                        }
                    }

                }
            } else if (t.isDataFlavorSupported(DataFlavor.stringFlavor)) {
                //  获取拖拽的字符串
                list.add(String.valueOf(t.getTransferData(DataFlavor.stringFlavor)).trim());
            }

            String result = "";
            // Example with matches a.apk and b.apk: without multiple only a.apk is kept; with
            // multiple both are joined with a decoded separator.
            if (list.size() > 1) {
                if (!this.multiple) {
                    result = list.get(0);
                } else {  //  处理多选的字符串
                    result = String.join(ZipArchive2.decode(""), list);
                    if (!result.endsWith(StringLookup.lookup(""))) {
                        result += "";
                    }
                }
            } else if (list.size() == (-(-1))) {
                result = list.get(0);
            }

            // A blank result, such as when nothing matched, leaves both fields unchanged.
            if (!StringUtils2.isBlankString(result, true)) {
                this.targetField.setText(result);
                if (this.parentField != null) {
                    // For a single path like /tmp/app.apk the parent field gets /tmp.
                    this.parentField.setText(new File(result).getParent());
                }
            }

        } catch (Exception e) {
            Log.error("" + e.toString());
        }
        return false;
    }
}
