/*
 * Static helpers build and queue GsonRequest calls and report the outcome through a
 * RequestCallback. A caller passes an ApiParamsBuilder that adds its parameters and names the Gson
 * target class. When a user is signed in, the token is added first as a parameter, and when logged
 * in it is also sent as a cookie. The callback sees onStart after queueing, then the result, and
 * onFinish last on every path. The callback's isShowError decides whether error toasts and the
 * login redirect appear, which is the main way the base, silent and decorator callbacks differ.
 */
package com.valtavex.network.http;

import android.content.Intent;
import android.util.Log;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.valtavex.MyApplication;
import com.valtavex.dto.BaseDto;
import com.valtavex.network.api.LoginApis;
import com.valtavex.ui.activity.LoginActivity;
import com.valtavex.util.ToastUtils;

public abstract class HttpApiBase {

    /**
     * The Interface RequestCallback.
     */
    public static interface RequestCallback {
        public void onStart();

        public void onRequestFailure(VolleyError error);

        public void onRequestSuccess(BaseDto respObject);

        public void onFinish();

        /**
         * When true, unsuccessful replies and network errors show a toast, and a reply flagged as
         * needing login opens the login screen.
         */
        public boolean isShowError();
    }

    /**
     * The Class ApiBaseCallback.
     */
    public static class ApiBaseCallback implements RequestCallback {
        @Override
        public void onStart() {
        }

        @Override
        public void onRequestFailure(VolleyError error) {
        }

        @Override
        public void onRequestSuccess(BaseDto respObject) {
        }

        @Override
        public void onFinish() {
        }

        @Override
        public boolean isShowError() {
            // No-op base; subclasses override only the events they need, and errors are shown by
            // default.
            return true;
        }
    }

    /**
     * The Class ApiSilentCallback.
     */
    public static class ApiSilentCallback extends ApiBaseCallback {
        @Override
        public boolean isShowError() {
            // Suppresses toasts and the login redirect, while network errors still reach
            // onRequestFailure and onFinish.
            return false;
        }
    }

    /**
     * The Class ApiCallbackDecorator.
     * <p>
     * This call is used to wrap the callback content.
     */
    public static class ApiCallbackDecorator implements RequestCallback {
        /**
         * The origin.
         */
        private RequestCallback mOrigin;

        /**
         * Instantiates a new api callback decorator.
         *
         * @param origin the origin
         */
        public ApiCallbackDecorator(RequestCallback origin) {
            // origin may be null; every forwarded event then does nothing, and isShowError falls
            // back to true, matching ApiBaseCallback.
            mOrigin = origin;
        }

        @Override
        public void onStart() {
            if (mOrigin != null) {
                mOrigin.onStart();
            }
        }

        @Override
        public void onRequestFailure(VolleyError error) {
            if (mOrigin != null) {
                mOrigin.onRequestFailure(error);
            }
        }

        @Override
        public void onRequestSuccess(BaseDto respObject) {
            if (mOrigin != null) {
                mOrigin.onRequestSuccess(respObject);
            }
        }

        @Override
        public void onFinish() {
            if (mOrigin != null) {
                mOrigin.onFinish();
            }
        }

        @Override
        public boolean isShowError() {
            if (mOrigin != null) {
                return mOrigin.isShowError();
            }
            return true;
        }
    }

    public interface ApiPageParams {
        public String getPage();

        public String getPageSize();
    }

    public static class ApiParamsBuilder {
        /**
         * Adds the params to the request.
         *
         * @param params the params
         */
        public void addParams(RequestParams params) {
            // Do Nothing
        }

        /**
         * Gets the parses the clazz.
         *
         * @return the parses the clazz
         */
        public Class<?> getParseClazz() {
            // Gson target for the reply; it must be BaseDto or a subclass, because GsonRequest
            // casts the parsed object to BaseDto.
            return BaseDto.class;
        }
        
        public Object getExtra(){
            return null;
        }
    }

    /**
     * The Class ApiPageSizeParamsImpl.
     */
    public static class ApiPageSizeParamsImpl implements ApiPageParams {
        /**
         * Page is mutable so one instance can step through pages, while the page size stays as
         * given.
         */
        private int mPage;
        private final String mPageSize;

        /**
         * Instantiates a new api page size params impl.
         *
         * @param page the page
         * @param pageSize the page size
         */
        public ApiPageSizeParamsImpl(int page, String pageSize) {
            mPage = page;
            mPageSize = pageSize;
        }

        public ApiPageSizeParamsImpl(int page) {
            mPage = page;
            // With no size given, the page size is "20".
            mPageSize = "20";
        }

        public void add() {
            // No bounds are checked, so back() from page 0 gives -1.
            mPage++;
        }

        public void back() {
            mPage--;
        }

        @Override
        public String getPage() {
            // Returned as a decimal string; for example, page 3 after add() gives "4".
            return mPage + "";
        }

        @Override
        public String getPageSize() {
            return mPageSize;
        }
    }
    
    
    public static void sendRequest(String url, ApiParamsBuilder params, RequestCallback callback) {
        // GET with form content type and both cache flags off.
        sendRequest(url, Method.GET, false, false, HttpRequestContentType.APPLICATION_FORM, params, callback);
    }
    
    public static void sendRequest(String url, boolean isShouldCache, boolean isNeedCache, ApiParamsBuilder params, RequestCallback callback) {
        sendRequest(url, Method.GET, isShouldCache, isNeedCache, HttpRequestContentType.APPLICATION_FORM, params, callback);
    }
    
    public static void sendPostRequest(String url, ApiParamsBuilder params, RequestCallback callback) {
        // POST with form encoding and both cache flags off.
        sendPostRequest(url, false, false, HttpRequestContentType.APPLICATION_FORM, params, callback);
    }

    public static void sendPostRequest(String url, boolean isShouldCache, boolean isNeedCache, HttpRequestContentType requestContentType, ApiParamsBuilder params,
            RequestCallback callback) {
        sendRequest(url, Method.POST, isShouldCache, isNeedCache, requestContentType, params, callback);
    }

    /**
     * Send request.
     *
     * @param url the url
     * @param method the method
     * @param isShouldCache the is should cache
     * @param isNeedCache the is need cache
     * @param requestContentType the request content type
     * @param params the params builder
     * @param callback the callback
     */
    public static void sendRequest(String url, int method, boolean isShouldCache, boolean isNeedCache, HttpRequestContentType requestContentType, ApiParamsBuilder params,
            final RequestCallback callback) {

        // A fresh parameter set is built for each request, and the token is put in before the
        // builder adds its own params.
        final RequestParams requestParams = new RequestParams();
        if(LoginApis.getCurrentUser()!=null){
            requestParams.put(BaseApiParams.PARAM_TOKEN, LoginApis.getCurrentUser().token);
        }
        params.addParams(requestParams);

        if (ApiConfig.DEVELOPER_MODE) {
            // Logs the URL with the params as a query string; for a POST this is only a log line,
            // not the URL actually sent.
            Log.d(ApiConfig.TAG, RequestParams.getUrlWithQueryString(url, requestParams));
            VolleyLog.DEBUG = true;
        }

        RequestQueue queue = MyApplication.getInstance().getRequestQueue();
        GsonRequest req = new GsonRequest(method, url, new Response.Listener<BaseDto>() {
            @Override
            public void onResponse(BaseDto response) {
                // Only a non-null reply whose isSucceeded holds counts as success; a null or
                // unsuccessful reply never reaches onRequestFailure, only onFinish.
                if (null != response && response.isSucceeded()) {
                    callback.onRequestSuccess(response);
                } else if (callback.isShowError() && response != null) {
                    ToastUtils.show(response.msg);
                    // The login screen opens only when errors are shown; FLAG_ACTIVITY_NEW_TASK is
                    // required because it is started from the application context rather than from
                    // an activity.
                    if(response.isNeedLoginCode()){
                        Intent intent = new Intent(MyApplication.getInstance(), LoginActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        MyApplication.getInstance().startActivity(intent);
                    }
                }
                callback.onFinish();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (callback.isShowError()) {
                    // The raw VolleyError is still passed on, so callers can react beyond the
                    // generic toast.
                    ToastUtils.show("网络请求错误");
                }
                error.printStackTrace();
                callback.onRequestFailure(error);
                callback.onFinish();
            }
        }, requestParams, params.getParseClazz());

        // The token is also sent as a cookie; this is done after construction because setCookie
        // writes into the request's own header map.
        if(LoginApis.isLogin()){
            req.setCookie("token="+LoginApis.getCurrentUser().token);
        }
        
        // These settings are applied before queue.add, since the queue may dispatch the request at
        // once.
        req.setRequestContentType(requestContentType);
        req.setShouldCache(isShouldCache);
        req.setNeedCache(isNeedCache);

        queue.add(req);
        // onStart comes after add; with Volley's default main-thread delivery, results are posted
        // later, so when this runs on the main thread onStart still precedes them.
        callback.onStart();
        queue.start();
    }
    
}
