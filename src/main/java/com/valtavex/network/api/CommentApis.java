/*
 * Sends the two evaluation requests: reading a driver's evaluations page by page, and posting an
 * evaluation for an order. Each call posts to ApiConfig.BASE_URL through
 * HttpApiBase.sendPostRequest with an anonymous ApiParamsBuilder. That builder fills the form
 * fields, selects the server operation through the "action" field, and names the DTO class used to
 * parse the reply for the caller's callback.
 */
package com.valtavex.network.api;

import com.valtavex.dto.BaseDto;
import com.valtavex.dto.CommentsDto;
import com.valtavex.network.http.ApiConfig;
import com.valtavex.network.http.HttpApiBase;
import com.valtavex.network.http.HttpApiBase.ApiPageParams;
import com.valtavex.network.http.HttpApiBase.ApiParamsBuilder;
import com.valtavex.network.http.HttpApiBase.RequestCallback;
import com.valtavex.network.http.RequestParams;

public class CommentApis {

    /**
     * The reply parses into CommentsDto; page and pagesize are read from pageParams when the
     * parameters are built.
     */
    public static void getCommentList(final ApiPageParams pageParams, final String driverId,
            RequestCallback callback) {
        HttpApiBase.sendPostRequest(ApiConfig.BASE_URL, new ApiParamsBuilder() {
            @Override
            public void addParams(RequestParams params) {
                params.put("driver_id", driverId);
                params.put("action", "driverevaluation");
                // Page and size are taken when addParams runs, so a later change to pageParams
                // before then is still picked up.
                params.put("page", pageParams.getPage());
                params.put("pagesize", pageParams.getPageSize());
                params.put("org_id", ApiConfig.ORG_ID);
            }

            @Override
            public Class<? extends BaseDto> getParseClazz() {
                return CommentsDto.class;
            }
        }, callback);
    }

    /**
     * rateValue is sent as the "level" field and content as free text.
     */
    public static void comment(final String orderId, final String rateValue, final String content,
            RequestCallback callback) {
        HttpApiBase.sendPostRequest(ApiConfig.BASE_URL, new ApiParamsBuilder() {
            @Override
            public void addParams(RequestParams params) {
                params.put("order_id", orderId);
                params.put("action", "evaluation");
                params.put("level", rateValue);
                params.put("content", content);
                // Precondition: a user must be stored, because getCurrentUser() is dereferenced
                // here and returns null when nothing was saved.
                params.put("cust_code", LoginApis.getCurrentUser().id);
                params.put("org_id", ApiConfig.ORG_ID);
            }

            @Override
            public Class<? extends BaseDto> getParseClazz() {
                // The reply is parsed only as the base envelope of code and message.
                return BaseDto.class;
            }
        }, callback);
    }
}
