package com.qihoo.jiagu.ui.filedrop;

import java.io.File;

import lombok.Getter;

public abstract class FileDropPanel extends LayoutPanel {
    @Getter
    protected boolean loaded = false;
    protected boolean ready = false;
    @Getter
    protected boolean active = true;

    // Hooks for subclasses; all of them do nothing by default.
    protected void refresh() {
    }
    protected void onFilesLoaded() {}

    protected void updateLayout() {}

    protected void initComponents() {
    }

    /**
     * Handles a single file. Does nothing by default.
     *
     * @param file the file
     * @param index the index passed by the caller
     */
    public void handleFile(File file, int index) {
    }

}
