package com.valtavex.network.http;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;

import java.util.Map;

/**
 * Volley's header parser plus a cache entry that ignores the server's cache headers.
 */
public class HttpHeaderParser extends com.android.volley.toolbox.HttpHeaderParser {

    /** After this the cached response is shown but also refreshed: 3 minutes. */
    private static final long SOFT_EXPIRE_MS = 3 * 60 * 1000L;

    /** After this the cached response is no longer used: 1 day. */
    private static final long EXPIRE_MS = 24 * 60 * 60 * 1000L;

    /**
     * A cache entry for the response, kept 3 minutes fresh and 1 day in all, whatever the server's
     * cache headers say.
     */
    public static Cache.Entry parseIgnoreCacheHeaders(NetworkResponse response) {
        long now = System.currentTimeMillis();
        Map<String, String> headers = response.headers;

        Cache.Entry entry = new Cache.Entry();
        entry.data = response.data;
        entry.etag = headers.get("ETag");
        String date = headers.get("Date");
        entry.serverDate = date != null ? parseDateAsEpoch(date) : 0;
        entry.softTtl = now + SOFT_EXPIRE_MS;
        entry.ttl = now + EXPIRE_MS;
        entry.responseHeaders = headers;
        return entry;
    }
}
