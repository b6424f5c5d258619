/*
 * Request content types, each mapped through toString to a Content-Type header value declaring
 * UTF-8; GsonRequest uses that value except for multipart requests that carry an entity.
 */
package com.valtavex.network.http;

/**
 * The Enum HttpRequestContentType.
 */
public enum HttpRequestContentType {
    APPLICATION_JSON,
    APPLICATION_FORM,
    MULTIPART_FORM_DATA,
    UNKNOWN;
    
    
    private static final String PROTOCOL_CHARSET = "UTF-8";
    private static final String PROTOCOL_CONTENT_TYPE_JSON = String.format("application/json; charset=%s", PROTOCOL_CHARSET);
    private static final String PROTOCOL_CONTENT_TYPE_FORM = String.format("application/x-www-form-urlencoded; charset=%s", PROTOCOL_CHARSET);
    private static final String PROTOCOL_CONTENT_TYPE_MULTIPART = String.format("multipart/form-data; charset=%s", PROTOCOL_CHARSET);
    
    @Override
    public String toString() {
        // UNKNOWN falls into the last branch and is sent as a URL-encoded form.
        return this == APPLICATION_JSON ? PROTOCOL_CONTENT_TYPE_JSON
                : (this == MULTIPART_FORM_DATA ? PROTOCOL_CONTENT_TYPE_MULTIPART : PROTOCOL_CONTENT_TYPE_FORM);
    }
    
    
}
