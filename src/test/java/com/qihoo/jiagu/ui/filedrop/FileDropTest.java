package com.qihoo.jiagu.ui.filedrop;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.app.migration.loader.ProductType;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Files dropped on a task table reach the tab's add, once per content, as its add button's files do. */
class FileDropTest {

    @TempDir
    Path dir;

    /** A tab that only keeps what its add is given. */
    static final class Tab extends BasePanel {
        final List<File> added = new ArrayList<>();

        Tab() {
            productType = ProductType.H5;
        }

        @Override
        public void addTask(File file, int type) {
            added.add(file);
        }
    }

    @Test
    void droppedFilesAreAddedOncePerContent() throws Exception {
        File first = Files.writeString(dir.resolve("a.zip"), "one").toFile();
        File copy = Files.writeString(dir.resolve("b.zip"), "one").toFile();
        File other = Files.writeString(dir.resolve("c.zip"), "two").toFile();
        Tab tab = new Tab();

        new BasePanel.DroppedFilesWorker(new BasePanel.FileDropTargetListener(tab), List.of(first, copy, other)).doInBackground();

        assertEquals(List.of(first, other), tab.added);
    }
}
