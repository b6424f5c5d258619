/*
 * Fetches the organisation's product list and stores it in MyApplication, where PriceApis later
 * reads the first entry. The caller passes no callback; an ApiBaseCallback subclass handles the
 * reply itself.
 */
package com.valtavex.network.api;

import com.valtavex.MyApplication;
import com.valtavex.dto.BaseDto;
import com.valtavex.dto.ProductDto;
import com.valtavex.network.http.ApiConfig;
import com.valtavex.network.http.HttpApiBase;
import com.valtavex.network.http.HttpApiBase.ApiBaseCallback;
import com.valtavex.network.http.HttpApiBase.ApiParamsBuilder;
import com.valtavex.network.http.RequestParams;

public class ProductApis {

    public static void getProductList() {
        HttpApiBase.sendPostRequest(ApiConfig.BASE_URL, new ApiParamsBuilder() {
            @Override
            public void addParams(RequestParams params) {
                params.put("org_id", ApiConfig.ORG_ID);
                params.put("action", "orgproducts");
            }

            @Override
            public Class<? extends BaseDto> getParseClazz() {
                return ProductDto.class;
            }
        }, new ApiBaseCallback() {
            @Override
            public void onRequestSuccess(BaseDto respObject) {
                super.onRequestSuccess(respObject);
                // Stores datas whatever the result code, including a null list; the instanceof
                // check only guards the cast.
                if (respObject instanceof ProductDto) {
                    ProductDto productDto = (ProductDto) respObject;
                    MyApplication.getInstance().setProducts(productDto.datas);
                }
            }
        });
    }
}
