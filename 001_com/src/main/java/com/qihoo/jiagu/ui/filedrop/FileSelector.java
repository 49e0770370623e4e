package com.qihoo.jiagu.ui.filedrop;

import com.qihoo.jiagu.ui.FileCallback;
import com.qihoo.jiagu.ui2.FileDropListener;
import com.qihoo.jiagu.util.StringUtils2;

import java.awt.Component;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

import lombok.Setter;

/**
 * File chooser of a task table: title, file filter and start directory, handing the chosen files
 * (none when cancelled) to a {@link FileDropListener}, or the one chosen file (null when cancelled)
 * to a {@link FileCallback}.
 */
@Setter
public class FileSelector {
    private int mode;
    private String title = "";
    private Component owner;
    private String description = "";
    private String extension = "";
    private File directory;

    public void chooseFiles(FileDropListener listener) {
        JFileChooser chooser = createChooser();
        chooser.setMultiSelectionEnabled(true);
        if (chooser.showOpenDialog(owner) == JFileChooser.APPROVE_OPTION) {
            listener.onFilesDropped(Arrays.asList(chooser.getSelectedFiles()));
        } else {
            listener.onFilesDropped(new ArrayList<>());
        }
    }

    public void show(FileCallback callback) {
        JFileChooser chooser = createChooser();
        chooser.setMultiSelectionEnabled(false);
        callback.onFileChosen(chooser.showOpenDialog(owner) == JFileChooser.APPROVE_OPTION ? chooser.getSelectedFile() : null);
    }

    private JFileChooser createChooser() {
        JFileChooser chooser = new JFileChooser(directory);
        chooser.setDialogTitle(title);
        if (!StringUtils2.isBlank(extension)) {
            chooser.setFileFilter(new FileNameExtensionFilter(description, extension.split(",")));
        }
        return chooser;
    }
}
