/*
 * Callback that receives the file a chooser returns.
 */
package com.qihoo.jiagu.ui;

import java.io.File;

public interface FileCallback {
    void onFileChosen(File file);
}
