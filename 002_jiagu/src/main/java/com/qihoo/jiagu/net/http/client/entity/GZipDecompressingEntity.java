/*
 * Supplies gzip decoding for DecompressingEntity: decorate wraps a given stream in a
 * GZIPInputStream, and getContentEncoding reports no encoding, since this wrapper has already
 * dealt with the Content-Encoding header.
 */
package com.qihoo.jiagu.net.http.client.entity;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

public class GZipDecompressingEntity extends DecompressingEntity {
    public GZipDecompressingEntity(final HttpEntity entity) {
        super(entity);
    }

    @Override
    InputStream decorate(final InputStream wrapped) throws IOException {
        return new GZIPInputStream(wrapped);
    }

    @Override
    public Header getContentEncoding() {

        /* This HttpEntityWrapper has dealt with the Content-Encoding. */
        return null;
    }
}
