/*
 * Callback receiving the list of files dropped onto a component.
 */
package com.qihoo.jiagu.ui2;

import java.io.File;
import java.util.List;

public interface FileDropListener {
    void onFilesDropped(List<File> files);
}
