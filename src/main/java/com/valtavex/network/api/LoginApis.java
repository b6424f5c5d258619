package com.valtavex.network.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.valtavex.MyApplication;
import com.valtavex.dto.BaseDto;
import com.valtavex.dto.LoginUser;
import com.valtavex.dto.VerifyDto;
import com.valtavex.module.User;
import com.valtavex.network.http.ApiConfig;
import com.valtavex.network.http.HttpApiBase;
import com.valtavex.network.http.HttpApiBase.ApiCallbackDecorator;
import com.valtavex.network.http.HttpApiBase.ApiParamsBuilder;
import com.valtavex.network.http.HttpApiBase.RequestCallback;
import com.valtavex.network.http.RequestParams;
import com.valtavex.util.GsonUtils;
import com.valtavex.util.IdDevice;

/**
 * Keeps the signed-in user in a static field, backed by a JSON copy in the private "user"
 * SharedPreferences, and sends the captcha and login requests. getCurrentUser reloads the user
 * from preferences whenever the static field is empty, and saveUser updates both copies.
 * getLoginUser wraps the caller's callback in an ApiCallbackDecorator, which saves a User built
 * from a successful reply after the base decorator handling has run.
 */
public class LoginApis {

    public static final String PREF_USER = "user";
    private static User mUser;

    /**
     * Counts as logged in only when a user is stored and its mobile is not empty.
     */
    public static boolean isLogin() {
        if (mUser == null) {
            getCurrentUser();
        }
        return mUser == null ? false : !TextUtils.isEmpty(mUser.mobile);
    }

    /**
     * Preferences are read only while mUser is null; with nothing stored it stays null and null is
     * returned, so callers must check for that.
     */
    public static User getCurrentUser() {
        if (mUser == null) {
            String userjson = getUserPref().getString(PREF_USER, "");
            if (!TextUtils.isEmpty(userjson)) {
                mUser = GsonUtils.getGson().fromJson(userjson, User.class);
            }
        }
        return mUser;
    }

    public static void saveUser(User user) {
        mUser = user;
        // commit() writes to disk synchronously on the calling thread, and the static field is set
        // before it.
        getUserPref().edit().putString(PREF_USER, GsonUtils.getGson().toJson(user)).commit();
    }

    /**
     * Uses the same name, "user", for both the preference file and the key inside it.
     */
    private static SharedPreferences getUserPref() {
        return MyApplication.getInstance().getSharedPreferences(PREF_USER, Context.MODE_PRIVATE);
    }

    public static void getVerifyCode(final String number, RequestCallback callback) {
        HttpApiBase.sendPostRequest(ApiConfig.BASE_URL, new ApiParamsBuilder() {
            @Override
            public void addParams(RequestParams params) {
                params.put("mobile", number);
                params.put("action", "captcha");
                params.put("org_id", ApiConfig.ORG_ID);
            }

            @Override
            public Class<? extends BaseDto> getParseClazz() {
                return VerifyDto.class;
            }

        }, callback);
    }

    public static void getLoginUser(final String number, final String verifyCode,
            RequestCallback callback) {
        // The decorator is built before the request so it receives the parsed LoginUser and can
        // persist it.
        ApiCallbackDecorator decorator = new ApiCallbackDecorator(callback) {
            @Override
            public void onRequestSuccess(BaseDto respObject) {
                // Base handling runs first, before the user is saved.
                super.onRequestSuccess(respObject);
                if (respObject.isSucceeded()) {
                    LoginUser loginUser = (LoginUser) respObject;
                    // Whatever "data" the reply carried is replaced by a fresh User holding only
                    // the entered number, the customer code and the token.
                    loginUser.user = new User();
                    loginUser.user.mobile = number;
                    loginUser.user.id = loginUser.userId;
                    loginUser.user.token = loginUser.token;
                    LoginApis.saveUser(loginUser.user);
                }
            }
        };
        
        HttpApiBase.sendPostRequest(ApiConfig.BASE_URL, new ApiParamsBuilder() {
            @Override
            public void addParams(RequestParams params) {
                params.put("userlogin", number);
                params.put("captcha", verifyCode);
                // Sends the device identifier and the fixed platform name "android" alongside the
                // entered number and captcha.
                params.put("device", IdDevice.getDeviceID());
                params.put("system", "android");
                params.put("action", "login");
                params.put("org_id", ApiConfig.ORG_ID);
            }

            @Override
            public Class<? extends BaseDto> getParseClazz() {
                return LoginUser.class;
            }

        }, decorator);
    }
}
