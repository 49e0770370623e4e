package com.qihoo.jiagu.ui2;

import com.qihoo.jiagu.ui.FileCallback;

import java.io.File;

import javax.swing.JFileChooser;

/**
 * Directory chooser kept per name by {@link NamedCache}; the callback gets the chosen directory,
 * or null when the dialog is cancelled.
 */
public class StringDecoder {

    public void chooseDirectory(String title, File directory, FileCallback callback) {
        JFileChooser chooser = new JFileChooser(directory);
        chooser.setDialogTitle(title);
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        callback.onFileChosen(chooser.showOpenDialog(null) == JFileChooser.APPROVE_OPTION ? chooser.getSelectedFile() : null);
    }
}
