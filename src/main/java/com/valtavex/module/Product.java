/*
 * Product entry from the "orgproducts" reply. Its flag tells whether the product is the default.
 */
package com.valtavex.module;

import com.google.gson.annotations.SerializedName;

public class Product extends BaseModule {

    private static final long serialVersionUID = 357655576601014842L;

    /**
     * Hides the inherited BaseModule.id; Gson fills this one from product_id.
     */
    @SerializedName("product_id")
    public String id;
    
    @SerializedName("product_name")
    public String productName;
    
    @SerializedName("is_default")
    public boolean isDefault;
}
