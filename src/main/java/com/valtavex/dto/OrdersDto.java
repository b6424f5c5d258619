/*
 * Reply envelope whose "datas" array is parsed into a list of Order objects, with the code and
 * message inherited.
 */
package com.valtavex.dto;

import com.valtavex.module.Order;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class OrdersDto extends BaseDto {
    private static final long serialVersionUID = 1L;
    @SerializedName("datas")
    public ArrayList<Order> orders;
}
