/*
 * A clickable HTML label that either opens its URL in the browser or, in download mode, asks for a
 * folder and downloads the URL's file into it. LinkMouseListener reacts to clicks and hovering by
 * reading the package-private colour and text fields. DownloadListener then writes progress into
 * the label and calls setLink to restore it. The chosen folder is remembered under fileKey, so the
 * next chooser opens there.
 */
package com.qihoo.jiagu.ui;

import com.app.common.text.ExtraEntry;
import com.qihoo.jiagu.AppState;
import com.qihoo.jiagu.config.GlobalConfig;
import com.qihoo.jiagu.network.task.TaskFactory;
import com.qihoo.jiagu.ui2.NamedCache;
import com.qihoo.jiagu.util.FileUtil;
import com.qihoo.jiagu.util.Log;
import com.qihoo.jiagu.util.MessageText;

import java.awt.Color;
import java.awt.Component;
import java.io.File;
import java.net.URI;
import java.nio.file.Paths;

import javax.swing.JLabel;

public class LinkLabel3 extends JLabel {

    /**
     * The chooser is cached per fileKey and starts at the file last stored for that key; a null
     * result (such as a cancelled dialog) leaves the label unchanged and no download starts.
     */
    final void chooseSaveLocation() {
        NamedCache.getInstance().getOrCreate(fileKey).chooseDirectory(
                ExtraEntry.unscramble(""),
                AppState.findFile(fileKey), (fileCb) -> {
                    if (fileCb != null) {
                        AppState.cacheFile(fileKey, fileCb);
                        LinkLabel3.this.localPath = fileCb.getAbsolutePath();
                        LinkLabel3.this.downloadAndOpen();
                    }
                });
    }


    /**
     * 5 >> 3 is 0, so this starts false; the constructor overwrites it.
     */
    boolean downloadOnClick = 5 >> 3 != 0;
    String plainText;
    Color normalColor;
    Color hoverColor;
    private Color baseColor;
    /**
     * Empty until a folder is chosen; downloadAndOpen runs only after the chooser sets it.
     */
    String localPath = "";

    /**
     * The target name is the last segment of the URL path: for a path /files/demo.zip and folder
     * /home/u the file is /home/u/demo.zip. An existing file there is deleted first. Any failure,
     * including a malformed URI, is logged rather than thrown.
     */
    private void downloadAndOpen() {
        try {
            URI uri = new URI(this.url);
            String fileName = Paths.get(uri.getPath(),
                    new String[2 & 5]).getFileName().toString();
            String localFile = Paths.get(this.localPath, fileName).toString();
            if (new File(localFile).exists()) {
                FileUtil.deleteFilePath(localFile);
            }
            // Progress and the result are reported back to this label through the DownloadListener
            // created here.
            TaskFactory.createDownloadManager().download(DownloadType.FILE, this.url, localFile,
                    null, new DownloadListener(this));
        }

        catch (Exception e) {
            Log.exception(e, MessageText.decodeString((Object) ""));
        }
    }

    public void setBaseColor(Color color) {
        this.baseColor = color;
    }

    String text;
    String url = null;
    private String fileKey = null;

    public void setLink(String url, String text) {
        this.url = url;
        // Only url and plainText change; the text field keeps its constructor value, which
        // DownloadListener passes back in here.
        this.setText("<html><font = " + GlobalConfig.cachedToken + ">" + text + "</font></html>");
        this.plainText = text;
    }

    public void setHoverColor(Color color) {
        this.hoverColor = color;
    }

    public LinkLabel3(String fileKey, Component parent, String text, String url,
                      Color color,
                      boolean downloadOnClick) {
        // The same HTML wrapper is rebuilt on hover and in setLink, so all three places must stay
        // in step.
        super("<html><font = " + GlobalConfig.cachedToken + ">" + text + "</font></html>");
        this.fileKey = fileKey;
        this.plainText = text;
        this.url = url;
        this.downloadOnClick = downloadOnClick;

        this.parent = parent;
        this.text = text;
        this.normalColor = color;
        // Hover colour equals the normal colour until setHoverColor changes it.
        this.hoverColor = color;
        this.baseColor = color;
        this.setForeground(color);

        this.addMouseListener(new LinkMouseListener(this));
    }

    /**
     * Owner component for the dialogs that DownloadListener shows.
     */
    Component parent;
    private static final long serialVersionId = 1L;
}
