package com.qihoo.jiagu.http2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import com.qihoo.jiagu.http.HttpClientConfigBuilder;
import com.qihoo.jiagu.net.error.ErrorHandler;
import com.qihoo.jiagu.task2.BackgroundTask;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.apache.hc.client5.http.classic.methods.HttpGet;
import org.apache.hc.client5.http.impl.classic.CloseableHttpClient;
import org.apache.hc.client5.http.impl.classic.HttpClients;
import org.apache.hc.client5.http.impl.io.PoolingHttpClientConnectionManager;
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
    void errorStatusReleasesItsConnection() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = "busy".getBytes();
            exchange.sendResponseHeaders(503, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        PoolingHttpClientConnectionManager pool = new PoolingHttpClientConnectionManager();
        pool.setDefaultMaxPerRoute(1);
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        try (CloseableHttpClient client = HttpClients.custom().setConnectionManager(pool).build()) {
            RequestExecutor executor = new RequestExecutor(client, HttpClientContext.create(), "UTF-8", null);
            // with one connection to the host, the second request gets it only if the first gave it back
            for (int i = 0; i < 2; i++) {
                ErrorHandler error = assertTimeoutPreemptively(Duration.ofSeconds(10),
                        () -> assertThrows(ErrorHandler.class, () -> executor.execute(new HttpGet(url))));
                assertEquals(503, error.getCode());
            }
        } finally {
            server.stop(0);
        }
    }

    @Test
    void clientSendsTheUserAgentItWasBuiltWith() throws Exception {
        List<String> agents = new ArrayList<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            agents.add(exchange.getRequestHeaders().getFirst("User-Agent"));
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        server.start();
        try (CloseableHttpClient client = new HttpClientConfigBuilder().setUserAgent("probe/1").build().getHttpClient()) {
            client.execute(new HttpGet("http://127.0.0.1:" + server.getAddress().getPort() + "/"), response -> null);
        } finally {
            server.stop(0);
        }
        assertEquals(List.of("probe/1"), agents);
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
