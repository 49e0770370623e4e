/*
 * The two multipart formatting modes, STRICT and BROWSER_COMPATIBLE, in declaration order.
 */
package com.qihoo.jiagu.net.http.client.multipart;

public enum HttpMultipartMode {STRICT, BROWSER_COMPATIBLE}
