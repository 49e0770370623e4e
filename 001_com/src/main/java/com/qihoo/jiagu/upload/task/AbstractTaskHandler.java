/*
 * Keeps an observable list of task items and a set of hooks that do nothing here and that
 * subclasses override. When a task finishes, notifyTaskFinished runs only if isRunnable allows it.
 * It then prepares the output directory and, on the Swing event thread, asks the user a yes/no
 * question and tries to open the recorded path, showing a notice if that fails. The state field
 * also gates logging in logFailure.
 */
package com.qihoo.jiagu.upload.task;

import com.qihoo.jiagu.AppState;
import com.qihoo.jiagu.bean.upload.http.LiveCloudHttpParam;
import com.qihoo.jiagu.config.Described;
import com.qihoo.jiagu.ui2.MainFrame;
import com.qihoo.jiagu.desktop.FileOpener;
import com.qihoo.jiagu.dialog.MessageBox;
import com.qihoo.jiagu.util.FileUtil;
import com.qihoo.jiagu.util.Log;
import com.alveto.core.cert.StringDecoder;

import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import org.jdesktop.observablecollections.ObservableCollections;

public abstract class AbstractTaskHandler<T> {
    protected com.app.migration.loader.ProductType progress;
    protected MainFrame context;
    protected final List<T> items;
    protected int state;
    protected boolean enabled;

    protected AbstractTaskHandler() {
        // The wrapper lets listeners observe list changes; removeItem locks on this same list
        // object while changing it.
        this.items = ObservableCollections.observableList(new ArrayList<T>());
        this.state = 0;
        this.enabled = true;
    }

    protected boolean isRunnable() {
        return true;
    }

    protected void handleItem(final T t, final boolean b) {
    }

    protected void processItem(final T t, final int state) {
    }

    protected void updateItemFlag(final T t, final boolean b) {
    }

    protected void applyItemFlag(final T t, final boolean b) {
    }

    protected void removeItem(final T o) {
        synchronized (this.items) {
            this.items.remove(o);
        }
    }

    protected T replaceItem(final T t, final int n) {
        return null;
    }

    protected T findItemByName(final String s) {
        return null;
    }

    protected List<T> getItems() {
        return this.items;
    }

    protected void clearItems() {
        this.items.clear();
    }

    protected boolean isReady() {
        return false;
    }

    protected void reset() {
        this.items.clear();
    }

    protected void notifyTaskFinished() {
        final String message = "\u52a0\u56fa\u4efb\u52a1\u5df2\u5b8c\u6210\uff0c\u662f\u5426\u6253\u5f00\u4fdd\u5b58\u76ee\u5f55\uff1f";
        // The path is read before the dialog is queued, so the dialog uses the value current at
        // call time.
        final String recordedPath = AppState.getRecordedPath();
        // Always true in this class; a subclass can override isRunnable to skip both the directory
        // setup and the prompt.
        if (this.isRunnable()) {
            try {
                final String outputPath = AppState.getOutputPath();
                FileUtil.ensureDirectory(outputPath);
            }
            catch (Exception ex) {
                // the prompt is shown even if the output directory could not be prepared
            }
            // Swing dialogs must be shown on the event dispatch thread, so the prompt is queued
            // there instead of being shown on the caller's thread.
            SwingUtilities.invokeLater(() -> this.handleDirectoryChosen(message, recordedPath));
        }
    }

    protected void handleNames(final ArrayList<String> list) {
    }

    // XOR-decodes a string from its end, alternating between two keys
    public static String decodeText(final Object o) {
        // A non-String argument throws ClassCastException and null throws NullPointerException; an
        // empty string returns an empty string.
        final String text = (String) o;
        final int length = text.length();
        final char[] c = new char[length];
        final int firstKey = 87;
        final int secondKey = 61;
        // Decoding starts at the last character; for length 3, indexes 2 and 0 use firstKey and
        // index 1 uses secondKey.
        int i = length - 1;
        while (i >= 0) {
            c[i] = (char) (text.charAt(i) ^ firstKey);
            i--;
            // Odd lengths leave the loop here, right after index 0 is decoded.
            if (i < 0) {
                break;
            }
            c[i] = (char) (text.charAt(i) ^ secondKey);
            i--;
        }
        return new String(c);
    }

    protected T lookup(final T t) {
        return null;
    }

    private void handleDirectoryChosen(final String message, final String path) {
        // Only a result of 0 from the dialog goes on to open the path.
        if (0 == MessageBox.askYesNo(this.context, message)) {
            if (!FileOpener.openFile(path)) {
                MessageBox.showInfo(this.context, "\u8f93\u51fa\u76ee\u5f55\u672a\u627e\u5230\u6216\u4e0d\u5b58\u5728\u3002");
            }
        }
    }

    protected void onStatusChanged(final String s) {
    }

    protected void onItemAdded(final T t) {
    }

    protected void onItemUpdated(final T t) {
    }

    protected void onItemRemoved(final T t) {
    }

    protected T findTask(final String s) {
        return null;
    }

    protected void logFailure(final String s, final Described described, final String s2) {
        if (described != null) {
            final String text = described.getText();
            if (text.contains(LiveCloudHttpParam.decode(""))
                    || !text.contains(StringDecoder.decode((Object) "")) && this.state <= 1) {
                Log.info(text + s2);
            }
        }
    }

    /**
     * Returns its argument unchanged.
     */
    public static String decode(String s) {
        return s;
    }
}
