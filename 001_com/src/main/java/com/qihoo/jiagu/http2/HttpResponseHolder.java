package com.qihoo.jiagu.http2;

import java.util.Locale;

import lombok.Getter;
import lombok.Setter;

import org.apache.hc.core5.http.ClassicHttpResponse;
import org.apache.hc.core5.http.Header;
import org.apache.hc.core5.http.HttpEntity;
import org.apache.hc.core5.http.ProtocolVersion;

@Getter
public final class HttpResponseHolder<T> {
    
    @Getter
    @Setter
    private T body;

    private final ClassicHttpResponse response;

    @Getter
    private final Locale locale;

    @Getter
    private final String reasonPhrase;

    @Getter
    private final int statusCode;

    @Getter
    private final ProtocolVersion protocolVersion;

    @Getter
    private final long contentLengthValue; // body content length
    
    @Getter
    private final String contentType; // body content type
    
    @Getter
    private final String contentEncoding; // body content encoding
    
    @Getter
    private final boolean cached;
    
    public HttpResponseHolder(ClassicHttpResponse httpResponse, T body, boolean cached) {
        super();
        this.response = httpResponse;
        this.body = body;
        this.cached = cached;
        if (response != null) {
            this.locale = response.getLocale();
            this.statusCode = response.getCode();
            this.protocolVersion = response.getVersion();
            this.reasonPhrase = response.getReasonPhrase();
            final HttpEntity entity = response.getEntity();
            if (entity != null) {
                this.contentLengthValue = entity.getContentLength();
                this.contentType = entity.getContentType();
                this.contentEncoding = entity.getContentEncoding();   
            } else {
                this.contentLengthValue = 0;
                this.contentType = null;
                this.contentEncoding = null;   
            }
        } else {
            this.locale = null;
            this.statusCode = 0;
            this.protocolVersion = null;
            this.reasonPhrase = null;    
            this.contentLengthValue = 0;
            this.contentType = null;
            this.contentEncoding = null;   
        }
    }

    public static String unscramble(Object value) {
        String text = (String) value;
        int length = text.length();
        char[] buf = new char[length];
        // characters are decoded from the end, alternating between two keys
        int index = length - 1;
        while (index >= 0) {
            buf[index] = (char) (text.charAt(index) ^ 111);
            index--;
            if (index < 0) {
                break;
            }
            buf[index] = (char) (text.charAt(index) ^ 46);
            index--;
        }
        return new String(buf);
    }

    /**
     * Gets the all headers of the given name
     * @param name 
     * @return all headers with given name
     */
    public Header[] getHeadersByName(String name) {
        if(response == null) {
            return null;
        }
        return response.getHeaders(name); 
    }

    /**
     * Gets the all headers
     * @return all headers from the response
     */
    public Header[] getHeaders() {
        if(response == null) {
            return null;
        }
        return response.getHeaders(); 
    }

    /**
     * Gets the last header of the given name
     * @param name 
     * @return last header with given name
     */
    public Header getLastHeader(String name) {
        if(response == null) {
            return null;
        }
        return response.getLastHeader(name); 
    }

    /**
     * Gets the first header of the given name
     * @param name
     * @return first header with given name
     */
    public Header getFirstHeader(String name) {
        if(response == null) {
            return null;
        }
        return response.getFirstHeader(name);
    }

    public static String decodeString(String s) {
        return s;
    }
}
