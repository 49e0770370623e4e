package com.qihoo.jiagu.upload;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.qihoo.jiagu.network.progress.TransferNotifier;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** The server-side tasks ask for their result through UploadTask's result request and report through their own callback. */
class UploadTaskTest {

    @Test
    void refusedResultRequestReachesTheTaskCallbackWithoutRetry() {
        List<String> reports = new ArrayList<>();
        IosTask task = new IosTask("task-1");
        task.setUploadCallback(new TransferNotifier() {
            @Override
            public void reportResult(String tag, int code, String message, boolean retry) {
                reports.add(tag + " " + retry);
            }
        });
        // the result request's parameter name is a hidden (blank) string, so it refuses at once
        task.afterUpload();
        assertEquals(List.of("task-1 false"), reports);
    }
}
