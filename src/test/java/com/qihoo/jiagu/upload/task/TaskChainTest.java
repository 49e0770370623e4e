package com.qihoo.jiagu.upload.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.app.migration.loader.ProductType;
import com.qihoo.jiagu.network.progress.TransferNotifier;
import com.qihoo.jiagu.network.progress.TransferReporter;
import com.qihoo.jiagu.upload.task.TaskChain.Stage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** Stage and retry rules of the task managers' pipeline, with the store and transfers faked. */
class TaskChainTest {

    static final class Task {
        final String id;
        final String infoKey;

        Task(String id, String infoKey) {
            this.id = id;
            this.infoKey = infoKey;
        }
    }

    /** Runs nothing: records the steps; its upload listener asks for the proxy retry like the products' listeners. */
    static final class Chain extends TaskChain<Task> {
        final List<String> runs = new ArrayList<>();
        TransferReporter reporter;
        TransferNotifier notifier;

        Chain() {
            super(ProductType.APK);
        }

        @Override
        protected String idOf(Task task) {
            return task.id;
        }

        @Override
        protected String infoKeyOf(Task task) {
            return task.infoKey;
        }

        @Override
        protected void setTaskStatus(Task task, int code, String text) {
        }

        @Override
        protected Task fill(Task task) {
            return task;
        }

        @Override
        protected void save(Task task) {
        }

        @Override
        protected List<Task> loadAll() {
            return List.of();
        }

        @Override
        protected void delete(List<String> ids) {
        }

        @Override
        protected void register(Task task, TransferReporter reporter, TransferNotifier notifier) {
            this.reporter = reporter;
            this.notifier = notifier;
        }

        @Override
        protected TransferReporter newReporter(String id, Task task) {
            return new TransferReporter() {
                @Override
                public void reportResult(String tag, int code, String message, boolean retry) {
                    if (retry) {
                        retryUpload(id);
                    }
                }
            };
        }

        @Override
        protected TransferNotifier newNotifier(String id, Task task) {
            return new TransferNotifier();
        }

        @Override
        protected void runUpload(String id, boolean proxy) {
            runs.add((proxy ? "proxy " : "upload ") + id);
        }

        @Override
        protected void runDownload(String id) {
            runs.add("download " + id);
        }

        @Override
        protected void stopRunner(String id) {
        }
    }

    @Test
    void uploadFailureRetriesOnceThroughProxyThenFailsAndCanBeRetried() {
        Chain chain = new Chain();
        chain.add(new Task("a", ""), false);
        assertEquals(Stage.UPLOADING, chain.getStage("a"));
        assertFalse(chain.retry("a"));

        chain.reporter.reportResult("a", 500, "broken", true);
        assertEquals(Stage.UPLOADING, chain.getStage("a"));
        chain.reporter.reportResult("a", 500, "broken", true);
        assertEquals(Stage.FAILED, chain.getStage("a"));

        assertTrue(chain.retry("a"));
        assertEquals(Stage.UPLOADING, chain.getStage("a"));
        assertEquals(List.of("upload a", "proxy a", "upload a"), chain.runs);
    }

    @Test
    void taskWithInfoKeyStartsWithDownloadAndIsDoneWithTheFile() {
        Chain chain = new Chain();
        chain.add(new Task("b", "key-1"), false);
        assertEquals(Stage.DOWNLOADING, chain.getStage("b"));
        assertFalse(chain.retry("b"));

        chain.notifier.reportFile("b", new File("b.apk"));
        assertEquals(Stage.DONE, chain.getStage("b"));
        assertTrue(chain.retry("b"));
        assertEquals(List.of("download b", "download b"), chain.runs);
    }
}
