package com.qihoo.jiagu.net.http.client.multipart;

import com.qihoo.jiagu.net.http.callback.RequestCallBackHandler;
import com.qihoo.jiagu.net.http.client.entity.UploadEntity;

import java.io.File;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.HttpEntityWrapper;
import org.apache.http.entity.mime.MultipartEntityBuilder;

/**
 * multipart/form-data body of string and file fields (encoded by httpmime), reporting upload
 * progress to its handler while it is written.
 */
public class MultipartEntity extends HttpEntityWrapper implements UploadEntity {

	/**
	 * Progress state of one write: total length and bytes written so far.
	 */
	public static class CallBackInfo {
		public RequestCallBackHandler callBackHandler = null;
		public long totalLength = 0;
		public long pos = 0;

		/**
		 * Returns false when the handler asks to stop.
		 */
		public boolean doCallBack(boolean forceUpdateUI) {
			if (callBackHandler != null) {
				return callBackHandler.updateProgress(totalLength, pos, forceUpdateUI);
			}
			return true;
		}
	}

	private final CallBackInfo callBackInfo = new CallBackInfo();

	public MultipartEntity(List<NameValuePair> params, Map<String, File> files) {
		super(build(params, files));
	}

	private static org.apache.http.HttpEntity build(List<NameValuePair> params, Map<String, File> files) {
		MultipartEntityBuilder builder = MultipartEntityBuilder.create()
				.setMode(org.apache.http.entity.mime.HttpMultipartMode.BROWSER_COMPATIBLE)
				.setCharset(StandardCharsets.UTF_8);
		ContentType text = ContentType.create("text/plain", StandardCharsets.UTF_8);
		for (NameValuePair param : params) {
			builder.addTextBody(param.getName(), param.getValue() == null ? "" : param.getValue(), text);
		}
		for (Map.Entry<String, File> file : files.entrySet()) {
			builder.addBinaryBody(file.getKey(), file.getValue());
		}
		return builder.build();
	}

	@Override
	public void setCallBackHandler(RequestCallBackHandler callBackHandler) {
		callBackInfo.callBackHandler = callBackHandler;
	}

	@Override
	public void writeTo(OutputStream outstream) throws IOException {
		callBackInfo.totalLength = getContentLength();
		callBackInfo.pos = 0;
		wrappedEntity.writeTo(new FilterOutputStream(outstream) {
			@Override
			public void write(int b) throws IOException {
				out.write(b);
				progress(1);
			}

			@Override
			public void write(byte[] b, int off, int len) throws IOException {
				out.write(b, off, len);
				progress(len);
			}
		});
		callBackInfo.doCallBack(true);
	}

	private void progress(int written) throws IOException {
		callBackInfo.pos += written;
		if (!callBackInfo.doCallBack(false)) {
			throw new InterruptedIOException("cancel");
		}
	}
}
