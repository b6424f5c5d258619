/*
 * Order record from the order-history reply, mapping the server's order, driver, route, time and
 * state fields. getOrderStatusString turns the numeric state code into one of four display labels.
 */
package com.valtavex.module;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

public class Order extends BaseModule {

    private static final long serialVersionUID = 357655576601014842L;

    /**
     * Hides the inherited BaseModule.id; Gson fills this one from order_id.
     */
    @SerializedName("order_id")
    public String id;
    @SerializedName("product_name")
    public String productName;
    public String serviceDistance;
    public float ratingStar;
    @SerializedName("driver_id")
    public String driverId;
    @SerializedName("driver_code")
    public String driverCode;
    @SerializedName("driver_name")
    public String driverName;
    @SerializedName("departure_name")
    public String startLocation;
    @SerializedName("termini_name")
    public String endLocation;
    @SerializedName("created")
    public String createTime;
    @SerializedName("state")
    public String orderStatus;
    @SerializedName("num")
    public String driverNum;
    /**
     * is_evaluation is read as a JSON boolean.
     */
    @SerializedName("is_evaluation")
    public boolean rateFlag;
    public String cost;
    @SerializedName("hotline")
    public String hotline;

    /**
     * Codes 0 to 2 map to 派单中, 3 to 6 and 10 to 已派单, 8 and 9 to 已取消, and 7 to 已完成. For example "4"
     * gives 已派单, while an unlisted code such as "11" is returned unchanged and a null or empty
     * state gives "".
     */
    public String getOrderStatusString() {
        String statusString = "";
        if (TextUtils.isEmpty(orderStatus)) {
            statusString = "";
        } else if (orderStatus.equals("0") || orderStatus.equals("1") || orderStatus.equals("2")) {
            statusString = "派单中";
        } else if (orderStatus.equals("3") || orderStatus.equals("4") || orderStatus.equals("5")
                || orderStatus.equals("6") || orderStatus.equals("10")) {
            statusString = "已派单";
        } else if (orderStatus.equals("8") || orderStatus.equals("9")) {
            statusString = "已取消";
        } else if (orderStatus.equals("7")) {
            statusString = "已完成";
        } else {
            statusString = orderStatus;
        }
        return statusString;
    }
}
