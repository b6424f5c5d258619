/*
 * Sends profile updates and reads the customer profile, each as a POST to ApiConfig.BASE_URL that
 * the caller's ApiBaseCallback receives. The update sends the User fields, with gender converted
 * to a numeric code. The read identifies the customer by the stored user's id.
 */
package com.valtavex.network.api;

import com.valtavex.dto.BaseDto;
import com.valtavex.dto.LoginUser;
import com.valtavex.module.User;
import com.valtavex.network.http.ApiConfig;
import com.valtavex.network.http.HttpApiBase;
import com.valtavex.network.http.HttpApiBase.ApiBaseCallback;
import com.valtavex.network.http.HttpApiBase.ApiParamsBuilder;
import com.valtavex.network.http.RequestParams;

public class UserInfoApis {

    public static void updateUserInfo(final User user, ApiBaseCallback callback) {
        HttpApiBase.sendPostRequest(ApiConfig.BASE_URL, new ApiParamsBuilder() {
            @Override
            public void addParams(RequestParams params) {
                params.put("org_id", ApiConfig.ORG_ID);
                params.put("action", "updatecust");
                // Sends the user's mobile as the login and their id as the customer code.
                params.put("userlogin", user.mobile);
                params.put("cust_code", user.id);
                params.put("custname", user.name);
                // "女" is sent as sex "1" and "男" as "0"; any other value, or null, leaves sex out.
                if (user.gender != null && user.gender.equals("女")) {
                    params.put("sex", "1");
                } else if (user.gender != null && user.gender.equals("男")) {
                    params.put("sex", "0");
                }
                params.put("tel", user.tel);
                params.put("address", user.address);
            }

            @Override
            public Class<? extends BaseDto> getParseClazz() {
                return BaseDto.class;
            }
        }, callback);
    }

    public static void getUserInfo(ApiBaseCallback callback) {
        HttpApiBase.sendPostRequest(ApiConfig.BASE_URL, new ApiParamsBuilder() {
            @Override
            public void addParams(RequestParams params) {
                params.put("org_id", ApiConfig.ORG_ID);
                params.put("action", "customerdata");
                // Dereferences the current user, so a saved login is required.
                params.put("cust_code", LoginApis.getCurrentUser().id);
            }

            @Override
            public Class<? extends BaseDto> getParseClazz() {
                // Parsed as LoginUser, so the reply's "data" object becomes loginUser.user.
                return LoginUser.class;
            }
        }, callback);
    }
}
