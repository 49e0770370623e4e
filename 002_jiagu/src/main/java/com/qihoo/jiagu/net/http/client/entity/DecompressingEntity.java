package com.qihoo.jiagu.net.http.client.entity;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.entity.HttpEntityWrapper;

/**
 * Wraps a compressed response entity; subclasses name the decoding stream.
 */
public abstract class DecompressingEntity extends HttpEntityWrapper {
	private InputStream content;

	public DecompressingEntity(final HttpEntity wrapped) {
		super(wrapped);
	}

	abstract InputStream decorate(final InputStream wrapped) throws IOException;

	@Override
	public InputStream getContent() throws IOException {
		if (!wrappedEntity.isStreaming()) {
			return decorate(wrappedEntity.getContent());
		}
		if (content == null) {
			content = decorate(wrappedEntity.getContent());
		}
		return content;
	}

	@Override
	public long getContentLength() {
		// the decompressed length is not known in advance
		return -1;
	}

	@Override
	public void writeTo(OutputStream outstream) throws IOException {
		try (InputStream in = getContent()) {
			in.transferTo(outstream);
		}
	}
}
