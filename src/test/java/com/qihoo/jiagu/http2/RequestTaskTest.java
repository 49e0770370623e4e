package com.qihoo.jiagu.http2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import com.qihoo.jiagu.net.error.ErrorHandler;
import com.qihoo.jiagu.task2.BackgroundTask;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.apache.hc.client5.http.classic.methods.HttpGet;
import org.apache.hc.client5.http.impl.classic.CloseableHttpClient;
import org.apache.hc.client5.http.impl.classic.HttpClients;
import org.apache.hc.client5.http.protocol.HttpClientContext;
import org.junit.jupiter.api.Test;

/** The request runners under the network calls: retries and the end-of-task callbacks. */
class RequestTaskTest {

    @Test
    void failedRequestWithoutRetryHandlerEndsWithTheError() throws Exception {
        int port;
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        String url = "http://127.0.0.1:" + port + "/";
        try (CloseableHttpClient client = HttpClients.createDefault()) {
            RequestExecutor executor = new RequestExecutor(client, HttpClientContext.create(), "UTF-8", null);
            assertTimeoutPreemptively(Duration.ofSeconds(20),
                    () -> assertThrows(ErrorHandler.class, () -> executor.execute(new HttpGet(url))));
        }
    }

    @Test
    void finishedTaskPostsItsResultAndCancelledTaskDoesNot() throws Exception {
        List<String> calls = new ArrayList<>();
        class Probe extends BackgroundTask<Object, Object, String> {
            @Override
            protected String doInBackground(Object... params) {
                if (params.length > 0) {
                    cancel(false);
                }
                return "done";
            }

            @Override
            protected void onPostExecute() {
                calls.add("posted");
            }

            @Override
            protected void onCancelled(String result) {
                calls.add("cancelled " + result);
            }
        }
        Probe finished = new Probe();
        finished.executeOnExecutor(Runnable::run);
        assertEquals("done", finished.get());
        assertEquals(List.of("posted"), calls);

        calls.clear();
        new Probe().executeOnExecutor(Runnable::run, "cancel");
        assertEquals(List.of("cancelled done"), calls);
    }
}
