/*
 * Requests the price structure for the first product cached in MyApplication and parses the reply
 * into PriceDto. The product list must already be loaded by ProductApis.getProductList for
 * product_id to be sent.
 */
package com.valtavex.network.api;

import com.valtavex.MyApplication;
import com.valtavex.dto.BaseDto;
import com.valtavex.dto.PriceDto;
import com.valtavex.network.http.ApiConfig;
import com.valtavex.network.http.HttpApiBase;
import com.valtavex.network.http.HttpApiBase.ApiBaseCallback;
import com.valtavex.network.http.HttpApiBase.ApiParamsBuilder;
import com.valtavex.network.http.RequestParams;

public class PriceApis {

    public static void getPrices(ApiBaseCallback callback) {
        HttpApiBase.sendPostRequest(
                ApiConfig.BASE_URL,
                new ApiParamsBuilder() {
                    @Override
                    public void addParams(RequestParams params) {
                        params.put("org_id", ApiConfig.ORG_ID);
                        params.put("action", "productpricestructure");
                        // A null product list leaves product_id out; only the first entry's id is
                        // ever sent, and an empty list would fail at get(0).
                        if (MyApplication.getInstance().getProducts() != null) {
                            params.put("product_id", MyApplication.getInstance().getProducts()
                                    .get(0).id);
                        }
                    }

                    @Override
                    public Class<? extends BaseDto> getParseClazz() {
                        return PriceDto.class;
                    }
                }, callback);
    }
}
