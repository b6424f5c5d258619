/*
 * Requests the drivers around the device's current location, one page at a time, and parses the
 * reply into DriversDto. The coordinates, paging and organisation fields are filled by an
 * anonymous ApiParamsBuilder when HttpApiBase builds the POST to ApiConfig.BASE_URL.
 */
package com.valtavex.network.api;

import com.valtavex.MyApplication;
import com.valtavex.dto.BaseDto;
import com.valtavex.dto.DriversDto;
import com.valtavex.network.http.ApiConfig;
import com.valtavex.network.http.HttpApiBase;
import com.valtavex.network.http.HttpApiBase.ApiPageParams;
import com.valtavex.network.http.HttpApiBase.ApiParamsBuilder;
import com.valtavex.network.http.HttpApiBase.RequestCallback;
import com.valtavex.network.http.RequestParams;

public class DriverApis {

    public static void getDriverList(final ApiPageParams pageParams, RequestCallback callback) {
        HttpApiBase.sendPostRequest(ApiConfig.BASE_URL, new ApiParamsBuilder() {
            @Override
            public void addParams(RequestParams params) {
                // With no location fix, no fields at all are added, including action and org_id.
                if (MyApplication.getInstance().getLocation() != null) {
                    // Latitude and longitude are sent as decimal strings by concatenating them
                    // with "".
                    params.put("laty", MyApplication.getInstance().getLocation().getLatitude() + "");
                    params.put("lngx", MyApplication.getInstance().getLocation().getLongitude() + "");
                    params.put("action", "arounddrivers");
                    params.put("org_id", ApiConfig.ORG_ID);
                    params.put("page", pageParams.getPage());
                    params.put("pagesize", pageParams.getPageSize());
                }
            }

            @Override
            public Class<? extends BaseDto> getParseClazz() {
                return DriversDto.class;
            }

        }, callback);
    }
}
