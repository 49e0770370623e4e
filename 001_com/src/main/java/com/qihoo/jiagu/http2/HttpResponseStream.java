/*
 * Presents either an HTTP response's entity stream or a fixed string through the InputStream API.
 * Stream-backed instances pass reads, mark, reset, skip and close through to the entity content.
 * String-backed instances have no stream, so reads report end of data and the status reads as 200.
 * readContent and saveTo both consume the stream. Once readContent has run, content is set, so
 * getStatusCode, getReasonPhrase and getLocale answer as for the in-memory form; read the real
 * status first.
 */
package com.qihoo.jiagu.http2;

import com.qihoo.jiagu.db.entity.TaskApk;
import com.qihoo.jiagu.util2.IoUtils;
import com.qihoo.jiagu.util.StringUtils2;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.OpenOption;
import java.nio.file.Paths;
import java.util.Locale;

import lombok.Getter;
import lombok.Setter;

import org.apache.hc.core5.http.ClassicHttpResponse;

public class HttpResponseStream extends InputStream {

    /**
     * 如果 content 不为空代表是内存//  流
     */
    private String content;
    private String charset;
    @Getter
    private String url;
    @Getter
    private InputStream stream;
    @Getter
    private ClassicHttpResponse response;
    @Getter
    @Setter
    private String fileName;
    @Getter
    @Setter
    private String contentType;

    /**
     * The entity content is fetched once here and kept as the single source for every later read.
     */
    public HttpResponseStream(ClassicHttpResponse response, String charset, String url, long timeSpend) throws IOException {
        if (response == null) {
            throw new IllegalArgumentException(StringUtils2.decodeString(""));
        }
        this.response = response;
        this.stream = response.getEntity().getContent();
        this.charset = charset;
        this.url = url;
    }

    /**
     * The in-memory form leaves stream and response null, so every accessor falls back through the
     * content or stream null checks.
     */
    public HttpResponseStream(String content) throws IOException {
        if (content == null) {
            throw new IllegalArgumentException(TaskApk.decodeString(""));
        }
        this.content = content;
    }

    public String readContent() throws IOException {
        // The first call caches the decoded text in content, so repeat calls return the same
        // string without touching the stream.
        if (this.content != null) {
            return this.content;
        }

        if (stream == null) {
            return null;
        }

        try {
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(stream, this.charset));
            StringBuilder stringBuilder = new StringBuilder();
            String line = "";
            // readLine strips line terminators, so a body "a\nb" is stored as "ab".
            while ((line = bufferedReader.readLine()) != null) {
                stringBuilder.append(line);
            }

            this.content = stringBuilder.toString();
            return this.content;
        } finally {
            // Runs even when decoding fails; the nulled field makes later reads return -1 and
            // getContentLength2 return 0.
            IoUtils.closeQuietly(this.stream);
            this.stream = null;
        }


    }

    public void saveTo(String toPath) throws IOException {

        // Nothing is written when the text is in memory or was already read by readContent, so no
        // file appears at toPath in those cases.
        if (this.content != null) {
            return;
        }

        if (this.stream == null) {
            return;
        }


        BufferedOutputStream bufferedOutputStream = null;

        try {
            // Passing no OpenOption uses the default open options, which create the file or
            // truncate an existing one before writing.
            bufferedOutputStream = new BufferedOutputStream(Files.newOutputStream(Paths.get(toPath, new String[]{}), new OpenOption[]{}));

            BufferedInputStream bufferedInputStream = new BufferedInputStream(this.stream);
            byte[] buffer = new byte[4096];
            int length = 0;
            // Copies in 4096-byte chunks until read returns -1, writing only the bytes actually
            // read in each pass.
            while ((length = bufferedInputStream.read(buffer)) != -1) {
                bufferedOutputStream.write(buffer, 0, length);
            }

            bufferedOutputStream.flush();

        } finally {
            IoUtils.closeQuietly(bufferedOutputStream);
            // The source stream is closed here but the field keeps its reference, so later
            // delegated reads reach a closed stream.
            IoUtils.closeQuietly(this.stream);
        }

    }

    @Override
    public int available() throws IOException {
        // Each delegating override below answers as an empty, exhausted stream (0, -1, false or
        // no-op) when there is no underlying stream.
        if (this.stream == null) {
            return 0;
        }

        return this.stream.available();
    }

    @Override
    public synchronized void reset() throws IOException {
        if (this.stream == null) {
            return;
        }

        this.stream.reset();
    }

    @Override
    public void mark(int readLimit) {
        if (this.stream == null) {
            return;
        }

        this.stream.mark(readLimit);
    }

    @Override
    public boolean markSupported() {
        if (this.stream == null) {
            return false;
        }

        return this.stream.markSupported();
    }

    @Override
    public void close() throws IOException {
        if (this.stream == null) {
            return;
        }

        this.stream.close();
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        if (this.stream == null) {
            return -1;
        }

        return this.stream.read(b, off, len);
    }

    @Override
    public int read(byte[] b) throws IOException {

        if (this.stream == null) {
            return -1;
        }

        return this.stream.read(b);
    }

    @Override
    public long skip(long n) throws IOException {
        if (this.stream == null) {
            return 0;
        }

        return this.stream.skip(n);
    }

    @Override
    public int read() throws IOException {

        if (this.stream == null) {
            return -1;
        }

        return this.stream.read();
    }


    public int getStatusCode() {

        // A non-null content makes this report 200 without consulting response, which is null in
        // the string form.
        if (this.content != null) {
            return 200;
        } else {
            return response.getCode();
        }
    }

    public String getReasonPhrase() {

        if (this.content != null) {
            return "";
        } else {
            return response.getReasonPhrase();
        }

    }

    public Locale getLocale() {

        if (this.content != null) {
            return Locale.getDefault();
        } else {
            return response.getLocale();
        }
    }

    /**
     * Returns the entity's declared length, which is negative when the length is unknown, and 0
     * once no stream remains.
     */
    public long getContentLength2() {
        if (this.stream == null) {
            return 0;
        }

        return response.getEntity().getContentLength();
    }
}
