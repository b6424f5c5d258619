/*
 * Builds the order requests: history, placing an order and cancelling one. Every addParams here
 * first checks MyApplication's current location and adds no fields at all when it is null. Both
 * public order overloads pass into one private order method. One books a given driver with a count
 * of "1" and a departure taken from the device; the other books by map point and count with no
 * driver.
 */
package com.valtavex.network.api;

import com.amap.api.maps.model.LatLng;
import com.valtavex.MyApplication;
import com.valtavex.dto.BaseDto;
import com.valtavex.dto.OrdersDto;
import com.valtavex.network.http.ApiConfig;
import com.valtavex.network.http.HttpApiBase;
import com.valtavex.network.http.HttpApiBase.ApiPageParams;
import com.valtavex.network.http.HttpApiBase.ApiParamsBuilder;
import com.valtavex.network.http.HttpApiBase.RequestCallback;
import com.valtavex.network.http.RequestParams;

public class OrderApis {

    public static void getOrderList(final ApiPageParams pageParams, RequestCallback callback) {
        HttpApiBase.sendPostRequest(ApiConfig.BASE_URL, new ApiParamsBuilder() {
            @Override
            public void addParams(RequestParams params) {
                if (MyApplication.getInstance().getLocation() != null) {
                    // A user who is not logged in sends an empty customer code.
                    params.put("cust_code", LoginApis.isLogin() ? LoginApis.getCurrentUser().id : "");
                    params.put("page", pageParams.getPage());
                    params.put("pagesize", pageParams.getPageSize());
                    params.put("action", "orderhistory");
                    params.put("org_id", ApiConfig.ORG_ID);
                }
            }

            @Override
            public Class<? extends BaseDto> getParseClazz() {
                return OrdersDto.class;
            }
        }, callback);
    }

    /**
     * latLng, when present, overrides the device location as the departure point.
     */
    private static void order(final LatLng latLng, final String driverId, final String customName,
            final String address, final String number, final String mobile, final String productId,
            RequestCallback callback) {
        HttpApiBase.sendPostRequest(ApiConfig.BASE_URL, new ApiParamsBuilder() {
            @Override
            public void addParams(RequestParams params) {
                if (MyApplication.getInstance().getLocation() != null) {
                    params.put("driver_id", driverId);
                    params.put("address", address);
                    params.put("mobile", mobile);
                    params.put("cust_code", LoginApis.isLogin() ? LoginApis.getCurrentUser().id : "");
                    // num is the requested count, a string such as "1".
                    params.put("num", number);
                    params.put("custname", customName);
                    if (latLng == null) {
                        if (MyApplication.getInstance().getLocation() != null) {
                            // Departure is written as "{longitude,latitude}", the format
                            // Driver.getDriverLocation parses; longitude 116.3 and latitude 39.9
                            // give "{116.3,39.9}".
                            String position = "{"
                                    + MyApplication.getInstance().getLocation().getLongitude() + ","
                                    + MyApplication.getInstance().getLocation().getLatitude()
                                    + "}";
                            params.put("departure", position);
                        }
                    } else {
                        String position = "{" + latLng.longitude + "," + latLng.latitude + "}";
                        params.put("departure", position);
                    }
                    // departure_name reuses the address text.
                    params.put("departure_name", address);
                    params.put("product_id", productId);
                    params.put("action", "order");
                    params.put("org_id", ApiConfig.ORG_ID);
                }
            }

            @Override
            public Class<? extends BaseDto> getParseClazz() {
                return BaseDto.class;
            }
        }, callback);
    }

    public static void order(final String driverId, final String customName, final String address,
            final String mobile, final String productId, RequestCallback callback) {
        // Fixes the count to "1" and passes a null latLng, so the departure comes from the device
        // location.
        order(null, driverId, customName, address, "1", mobile, productId, callback);
    }

    public static void order(final LatLng latLng, final String customName, final String address,
            final String number, final String mobile, final String productId,
            RequestCallback callback) {
        // Passes null as the driver id, so ordering by point names no driver.
        order(latLng, null, customName, address, number, mobile, productId, callback);
    }

    public static void cancelOrder(final String orderId, final String reason,
            RequestCallback callback) {
        HttpApiBase.sendPostRequest(ApiConfig.BASE_URL, new ApiParamsBuilder() {
            @Override
            public void addParams(RequestParams params) {
                if (MyApplication.getInstance().getLocation() != null) {
                    params.put("action", "cancelorder");
                    params.put("org_id", ApiConfig.ORG_ID);
                    // Dereferences the current user, so a saved login is required before this
                    // runs.
                    params.put("cust_code", LoginApis.getCurrentUser().id);
                    params.put("order_id", orderId);
                    params.put("reason", reason);
                }
            }

            @Override
            public Class<? extends BaseDto> getParseClazz() {
                return BaseDto.class;
            }
        }, callback);
    }
}
