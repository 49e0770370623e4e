package com.qihoo.jiagu.net.http.client.multipart.content;

/**
 * Describes one part of a multipart body.
 */
public interface ContentDescriptor {
}
