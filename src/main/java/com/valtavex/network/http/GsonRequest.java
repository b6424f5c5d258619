/*
 * Volley request that sends its parameters as a URL-encoded form, a JSON document or a multipart
 * body, depending on the content type set before it is queued. It parses the reply with Gson into
 * the class given at construction. The body and its Content-Type header both branch on the same
 * content-type field, so they stay consistent. A parsed result goes to the single listener, while
 * decoding and JSON failures become a ParseError, so Volley calls the error listener instead.
 */
package com.valtavex.network.http;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyLog;
import com.valtavex.dto.BaseDto;
import com.valtavex.multipart.MultipartEntity;
import com.valtavex.util.GsonUtils;
import com.google.gson.JsonSyntaxException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class GsonRequest extends Request<BaseDto> {

    private final Response.Listener<BaseDto> mListener;

    /**
     * Json转javabean的Class.
     */
    private Class<?> mClazz;
    
    /**
     * Defaults to form encoding; setRequestContentType must be called before the request is
     * queued, because getBody and getBodyContentType read this field when the request is sent.
     */
    private HttpRequestContentType mRequestContentType = HttpRequestContentType.APPLICATION_FORM;

    /**
     * Json请求参数.
     */
    private RequestParams mRequestParams;
    
    /**
     * Built lazily by getHeaders so that headers added through setCookie persist across later
     * calls.
     */
    private Map<String, String> mHeader;
    
    private final MultipartEntity multipartEntity;
    
    /**
     * Chooses which of the two cache-header parsers builds the cache entry for a successful reply.
     */
    private boolean mNeedCache;
    
    public GsonRequest(int method, String url, Response.Listener<BaseDto> listener,
           Response.ErrorListener errorListener, RequestParams requestParams, Class<?> clazz) {
        super(method, url, errorListener);
        mListener = listener;
        mRequestParams = requestParams;
        mClazz = clazz;
        
        // requestParams must be non-null because getEntity is called on it here; the entity is
        // only used when the content type is multipart.
        multipartEntity = requestParams.getEntity();
    }

    @Override
    public Map<String, String> getParams() {
        // Volley's default getBody form-encodes this map, so the form branch of getBody depends on
        // it.
        return mRequestParams != null ? mRequestParams.getParams() : null;
    }

    @Override
    protected void deliverResponse(BaseDto response) {
        mListener.onResponse(response);
    }

    @Override
    protected Response<BaseDto> parseNetworkResponse(NetworkResponse response) {
        Response<BaseDto> parsedResponse;
        try {
            // Decodes with the charset named in the response headers rather than assuming one
            // fixed charset.
            String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            if (ApiConfig.DEVELOPER_MODE) {
                Log.d(ApiConfig.TAG, jsonString);
            }
            // The cast requires mClazz to be BaseDto or a subclass; the default builder supplies
            // BaseDto.class.
            BaseDto result = (BaseDto) GsonUtils.getGson().fromJson(jsonString, mClazz);
            parsedResponse = Response.success(result, mNeedCache ? HttpHeaderParser.parseIgnoreCacheHeaders(response)
                    : HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            // Both failure kinds become ParseError, so Volley routes them to the error listener
            // instead of deliverResponse.
            parsedResponse = Response.error(new ParseError(e));
        } catch (JsonSyntaxException e) {
            parsedResponse = Response.error(new ParseError(e));
        }
        return parsedResponse;
    }
    
    public void setCookie(String cookieInfo){
        try {
            // Goes through getHeaders so the cookie lands in the cached mutable map that Volley
            // reads when sending.
            getHeaders().put("cookie", cookieInfo);
        } catch (AuthFailureError e) {
            e.printStackTrace();
        }
    }
    
    
    public Map<String, String> getHeaders() throws AuthFailureError {
        // Copying the inherited headers once into a HashMap gives later puts a mutable map and
        // keeps them across calls.
        if (mHeader == null) {
            mHeader = new HashMap<String, String>();
            mHeader.putAll(super.getHeaders());
        }
        return mHeader;
    }
    
    @Override
    public byte[] getBody() throws AuthFailureError {
        byte[] result = null;
        // Multipart needs both the type and an entity; with no entity it falls through to the last
        // branch and form-encodes getParams.
        if (mRequestContentType == HttpRequestContentType.MULTIPART_FORM_DATA && multipartEntity != null) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            try {
                // Serialises the whole entity into memory; on IOException only a log line is
                // written, and whatever bytes were already written are returned.
                multipartEntity.writeTo(bos);
            } catch (IOException e) {
                VolleyLog.e("IOException writing to ByteArrayOutputStream");
            }
            result = bos.toByteArray();
        } else if (mRequestContentType == HttpRequestContentType.APPLICATION_JSON) {
            // Encodes the params' JSON text with Volley's parameter encoding, which is UTF-8
            // unless overridden.
            result = mRequestParams != null ? encodeParameters(mRequestParams, getParamsEncoding()) : null;
        } else {
            // Form and UNKNOWN types use Volley's form encoding of getParams.
            result = super.getBody();
        }
        return result;
    }
    
    private byte[] encodeParameters(RequestParams requestParams, String paramsEncoding) {
        try {
            String jsonString = requestParams.toJson();
            return jsonString.getBytes(paramsEncoding);
        } catch (UnsupportedEncodingException uee) {
            // An unsupported charset is rethrown unchecked, because getBody can only declare
            // AuthFailureError.
            throw new RuntimeException("Encoding not supported: " + paramsEncoding, uee);
        }
    }
    
    @Override
    public String getBodyContentType() {
        String contentType = null;
        if (mRequestContentType == HttpRequestContentType.MULTIPART_FORM_DATA && multipartEntity != null) {
            // The entity supplies its own header value, matching the bytes it wrote in getBody;
            // without an entity, the enum's multipart string is used instead.
            contentType = multipartEntity.getContentType().getValue();
        } else {
            contentType = mRequestContentType.toString();
        }
        return contentType;
    }
    
    public void setRequestContentType(HttpRequestContentType requestContentType) {
        mRequestContentType = requestContentType;
    }

    public void setNeedCache(boolean needCache) {
        mNeedCache = needCache;
    }
}
