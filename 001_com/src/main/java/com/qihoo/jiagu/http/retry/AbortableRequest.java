package com.qihoo.jiagu.http.retry;

import com.qihoo.jiagu.http2.RequestParams;
import com.qihoo.jiagu.net.http.ProgressCallback;
import com.qihoo.jiagu.ui.DownloadType;

import java.io.File;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.hc.client5.http.classic.methods.HttpUriRequestBase;
import org.apache.hc.client5.http.entity.UrlEncodedFormEntity;
import org.apache.hc.client5.http.entity.mime.MultipartEntityBuilder;
import org.apache.hc.core5.http.ContentType;
import org.apache.hc.core5.http.Header;
import org.apache.hc.core5.http.HttpEntity;
import org.apache.hc.core5.http.NameValuePair;
import org.apache.hc.core5.http.io.entity.HttpEntityWrapper;
import org.apache.hc.core5.net.URIBuilder;

/**
 * 可中止的请求：请求方式由下载类型决定，参数按请求方式写进URL或请求体，上传时报告进度
 */
public class AbortableRequest extends HttpUriRequestBase {

    public AbortableRequest(DownloadType downloadType, String url) {
        super(methodOf(downloadType), URI.create(url));
    }

    static String methodOf(DownloadType downloadType) {
        switch (downloadType) {
            case POST:
            case UPLOAD:
            case REPORT:
            case CHANNEL:
                return DownloadType.POST.toString();
            default:
                return DownloadType.GET.toString();
        }
    }

    /**
     * 写入请求参数
     *
     * @param params   请求参数，可为空
     * @param progress 上传进度回调，可为空
     */
    public void setRequestParams(RequestParams params, ProgressCallback progress) {
        if (params == null) {
            return;
        }
        for (Header header : params.getHeaders()) {
            addHeader(header);
        }
        boolean post = DownloadType.POST.toString().equals(getMethod());
        List<NameValuePair> query = new ArrayList<>(params.getQueryParams());
        List<NameValuePair> body = new ArrayList<>(params.getFormParams());
        if (post) {
            body.addAll(params.getParams());
        } else {
            query.addAll(params.getParams());
        }
        if (!query.isEmpty()) {
            try {
                setUri(new URIBuilder(getUri()).addParameters(query).build());
            } catch (URISyntaxException e) {
                throw new IllegalArgumentException(e.getMessage(), e);
            }
        }
        if (!post) {
            return;
        }
        HttpEntity entity;
        if (params.getFileParams().isEmpty()) {
            entity = new UrlEncodedFormEntity(body, StandardCharsets.UTF_8);
        } else {
            MultipartEntityBuilder builder = MultipartEntityBuilder.create().setCharset(StandardCharsets.UTF_8);
            for (NameValuePair pair : body) {
                builder.addTextBody(pair.getName(), pair.getValue() == null ? "" : pair.getValue(),
                        ContentType.TEXT_PLAIN.withCharset(StandardCharsets.UTF_8));
            }
            for (Map.Entry<String, File> file : params.getFileParams().entrySet()) {
                builder.addBinaryBody(file.getKey(), file.getValue(), ContentType.APPLICATION_OCTET_STREAM,
                        file.getValue().getName());
            }
            entity = builder.build();
        }
        setEntity(progress == null ? entity : new ProgressEntity(entity, progress));
    }

    /**
     * 写请求体时报告已写出的字节数，回调返回 false 时中止
     */
    static class ProgressEntity extends HttpEntityWrapper {
        private final ProgressCallback progress;

        ProgressEntity(HttpEntity entity, ProgressCallback progress) {
            super(entity);
            this.progress = progress;
        }

        @Override
        public void writeTo(OutputStream out) throws IOException {
            final long total = getContentLength();
            super.writeTo(new FilterOutputStream(out) {
                private long written;

                @Override
                public void write(byte[] b, int off, int len) throws IOException {
                    out.write(b, off, len);
                    written += len;
                    if (!progress.onProgress(total, written, false)) {
                        throw new InterruptedIOException("upload cancelled");
                    }
                }

                @Override
                public void write(int b) throws IOException {
                    write(new byte[]{(byte) b}, 0, 1);
                }
            });
            progress.onProgress(total, total, true);
        }
    }
}
