package com.qihoo.jiagu.upload.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.app.migration.loader.ProductType;
import com.qihoo.jiagu.AppState;
import com.qihoo.jiagu.db.entity.SignInfo;
import com.qihoo.jiagu.db.entity.TaskAab;
import com.qihoo.jiagu.db.entity.TaskApk;
import com.qihoo.jiagu.db.entity.TaskRecord;
import com.qihoo.jiagu.network.callback.BaseRequest;
import com.qihoo.jiagu.network.parser.ProtectQueryParser;
import com.qihoo.jiagu.network.progress.TransferNotifier;
import com.qihoo.jiagu.network.progress.TransferReporter;
import com.qihoo.jiagu.progress.ProgressQuery;
import com.qihoo.jiagu.task.TaskHandlerBase;
import com.qihoo.jiagu.upload.task.TaskChain.Stage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** Stage and retry rules of the task managers' pipeline, with the store and transfers faked. */
class TaskChainTest {

    static final class Task implements TaskRecord {
        final String id;
        final String infoKey;
        String status;

        Task(String id, String infoKey) {
            this.id = id;
            this.infoKey = infoKey;
        }

        String getInfoKey() {
            return infoKey;
        }

        @Override
        public String getTaskId() {
            return id;
        }

        @Override
        public void setTaskStatus(int taskStatus) {
            status = taskStatus + "";
        }

        @Override
        public void setStatus(String text) {
            status += " " + text;
        }
    }

    /** The upload tasks: records the steps asked of them and keeps the listeners handed to them. */
    static final class Runner extends TaskHandlerBase {
        final List<String> runs = new ArrayList<>();
        TransferReporter reporter;
        TransferNotifier notifier;

        @Override
        public void cancelTask(String id) {
            runs.add("upload " + id);
        }

        @Override
        public void resumeTask(String id) {
            runs.add("proxy " + id);
        }

        @Override
        public void startTask(String id) {
            runs.add("download " + id);
        }

        @Override
        public void forwardProgress(String id, TransferReporter reporter) {
            this.reporter = reporter;
        }

        @Override
        public void forwardResult(String id, TransferNotifier notifier) {
            this.notifier = notifier;
        }
    }

    /** A status poll whose answers the test hands in; its parser reads the answer's data, as the envelope parse logs. */
    static final class FedQuery extends ProgressQuery<ProtectQueryParser> {
        String infoKey;
        BaseRequest<ProtectQueryParser> caller;

        FedQuery() {
            super(ProductType.APK, new ProtectQueryParser() {
                @Override
                public void parse(String raw) {
                    parseBody(raw);
                }
            });
        }

        @Override
        public void start(String infoKey, BaseRequest<ProtectQueryParser> caller) {
            this.infoKey = infoKey;
            this.caller = caller;
        }

        void answer(String body) {
            handleResult(infoKey, body, caller);
        }
    }

    /** Its upload listener asks for the proxy retry like the products' listeners. */
    static final class Chain extends TaskChain<Task, Runner> {
        final List<String> runs;
        final List<FedQuery> queries = new ArrayList<>();

        Chain() {
            super(ProductType.APK, new Runner(), Task::getInfoKey);
            runs = runners.runs;
        }

        @Override
        protected ProgressQuery<?> newQuery() {
            FedQuery query = new FedQuery();
            queries.add(query);
            return query;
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
        protected void register(Task task) {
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
    }

    @Test
    void uploadFailureRetriesOnceThroughProxyThenFailsAndCanBeRetried() {
        Chain chain = new Chain();
        chain.add(new Task("a", ""), false);
        assertEquals(Stage.UPLOADING, chain.getStage("a"));
        assertFalse(chain.retry("a"));

        chain.runners.reporter.reportResult("a", 500, "broken", true);
        assertEquals(Stage.UPLOADING, chain.getStage("a"));
        chain.runners.reporter.reportResult("a", 500, "broken", true);
        assertEquals(Stage.FAILED, chain.getStage("a"));

        assertTrue(chain.retry("a"));
        assertEquals(Stage.UPLOADING, chain.getStage("a"));
        assertEquals(List.of("upload a", "proxy a", "upload a"), chain.runs);
    }

    @Test
    void taskWithInfoKeyIsDoneWithTheFileAndItsRetryPollsBeforeDownloading() {
        Chain chain = new Chain();
        chain.add(new Task("b", "key-1"), false);
        assertFalse(chain.retry("b"));
        chain.queries.get(0).answer("{\"code\":100}");

        chain.runners.notifier.reportFile("b", new File("b.apk"));
        assertEquals(Stage.DONE, chain.getStage("b"));
        assertTrue(chain.retry("b"));
        assertEquals(Stage.PROTECTING, chain.getStage("b"));
        assertEquals(List.of("download b"), chain.runs);
    }

    @Test
    void uploadedTaskIsPolledAndDownloadedOnlyWhenTheStatusSaysDone() {
        Chain chain = new Chain();
        chain.add(new Task("c", "key-c"), false);
        FedQuery query = chain.queries.get(0);
        assertEquals("key-c", query.infoKey);
        assertEquals(Stage.PROTECTING, chain.getStage("c"));

        query.answer("{\"code\":18}");
        assertEquals(Stage.PROTECTING, chain.getStage("c"));
        query.answer("{\"code\":100}");
        assertEquals(Stage.DOWNLOADING, chain.getStage("c"));
        query.answer("{\"code\":100}");
        assertEquals(List.of("download c"), chain.runs);
    }

    @Test
    void failedStatusFailsTheTaskAndReProtectUploadsAgain() {
        Chain chain = new Chain();
        chain.add(new Task("d", ""), false);
        chain.onUploaded("d");
        chain.queries.get(0).answer("{\"code\":205,\"msg\":\"bad apk\"}");
        assertEquals(Stage.FAILED, chain.getStage("d"));
        assertEquals("205 bad apk", chain.getTask("d").status);

        assertTrue(chain.retry("d"));
        chain.onUploaded("d");
        chain.queries.get(1).answer("{\"code\":0,\"reProtectFlag\":true}");
        assertEquals(Stage.UPLOADING, chain.getStage("d"));
        assertEquals(List.of("upload d", "upload d", "upload d"), chain.runs);
    }

    @Test
    void apkAndAabAreSignedAfterDownloadWhenTheirSignatureHasAStoredKey() {
        SignInfo key = new SignInfo();
        key.setKeyMd5("md5-of-key");
        AppState.putSignInfo(key, ProductType.SIGN_PRIMARY);
        com.qihoo.jiagu.upload.manager.ApkTaskManager apks = com.qihoo.jiagu.upload.manager.ApkTaskManager.getInstance(null);
        AabTaskManager aabs = AabTaskManager.create(null);
        for (String md5 : new String[]{"md5-of-key", "other"}) {
            TaskApk apk = new TaskApk();
            apk.setTaskId("apk-" + md5);
            apk.setSignMd5(md5);
            apks.getTasks().add(apk);
            TaskAab aab = new TaskAab();
            aab.setTaskId("aab-" + md5);
            aab.setSignMd5(md5);
            aabs.getTasks().add(aab);
        }
        assertTrue(apks.hasFollowUp("apk-md5-of-key"));
        assertTrue(aabs.hasFollowUp("aab-md5-of-key"));
        assertFalse(apks.hasFollowUp("apk-other"));
        assertFalse(aabs.hasFollowUp("aab-other"));
        AppState.clearSignInfos(ProductType.SIGN_PRIMARY);
    }
}
