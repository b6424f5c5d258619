package com.valtavex.network.http;

import com.valtavex.multipart.MultipartEntity;
import com.valtavex.util.GsonUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The fields of a request, in the order they were put.
 */
public class RequestParams {

    private final Map<String, String> mParams = new LinkedHashMap<String, String>();

    /** A null value is left out, as a form has no way to send it. */
    public void put(String key, String value) {
        if (value != null) {
            mParams.put(key, value);
        }
    }

    public Map<String, String> getParams() {
        return mParams;
    }

    /**
     * The fields as a JSON object.
     */
    public String toJson() {
        return GsonUtils.getGson().toJson(mParams);
    }

    /**
     * No request carries files, so there is never a multipart body.
     */
    public MultipartEntity getEntity() {
        return null;
    }

    /**
     * The url with the fields as a UTF-8 encoded query, for the log.
     */
    public static String getUrlWithQueryString(String url, RequestParams params) {
        StringBuilder query = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : params.getParams().entrySet()) {
                if (query.length() > 0) {
                    query.append('&');
                }
                query.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
        return url + "?" + query;
    }
}
