/*
 * Driver record from the nearby-drivers reply, plus helpers that turn its "position" text into a
 * map point and measure it against the app's last known device location. getDistance parses the
 * position, caches it in a transient field, and computes metres with Location.distanceBetween.
 * getDistanceWithFormat then renders that figure as metres or as kilometres with one decimal.
 */
package com.valtavex.module;

import android.location.Location;
import android.text.TextUtils;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.model.LatLng;
import com.valtavex.MyApplication;
import com.google.gson.annotations.SerializedName;

public class Driver extends BaseModule {

    private static final long serialVersionUID = 357655576601014842L;

    /**
     * Hides the inherited BaseModule.id; Gson fills this one from driver_id.
     */
    @SerializedName("driver_id")
    public String id;
    @SerializedName("driver_code")
    public String cardNumber;
    @SerializedName("driver_name")
    public String driverName;
    public String driverCardGetTime;
    public String driverNativeSpace;
    public String driverStatus;
    public float ratingStar;
    @SerializedName("motorcycle_type")
    public String driverCardType;
    @SerializedName("service_total")
    public String serviceTimes;
    @SerializedName("pic_url")
    public String driverAvatar;
    /**
     * Raw position text, kept private and parsed on demand by getDriverLocation.
     */
    @SerializedName("position")
    private String driverLocation;
    @SerializedName("distance")
    public String distance;

    /**
     * Last parsed point, transient so Java serialization and Gson's default settings both skip it.
     */
    private transient LatLng mDriverLatLng;

    public LatLng getDriverLocation() {
        LatLng driverLatLng = null;
        if (!TextUtils.isEmpty(driverLocation)) {
            // position comes wrapped in braces as "{longitude,latitude}"
            String[] lngLat = driverLocation.substring(1, driverLocation.length() - 1).split(",");
            // Index 1 is latitude and index 0 is longitude, so "{116.3,39.9}" becomes LatLng(39.9,
            // 116.3).
            mDriverLatLng = new LatLng(Double.valueOf(lngLat[1]), Double.valueOf(lngLat[0]));
            driverLatLng = mDriverLatLng;
        }
        return driverLatLng;
    }

    /**
     * Returns 0 when either position is unknown; it computes the value locally and does not read
     * the server's distance field.
     */
    public float getDistance() {
        float distance = 0;
        AMapLocation location = MyApplication.getInstance().getLocation();
        // Called to refresh mDriverLatLng; its return value is not needed here.
        getDriverLocation();
        if (mDriverLatLng != null && location != null) {
            float[] distanceResult = new float[2];
            Location.distanceBetween(mDriverLatLng.latitude, mDriverLatLng.longitude, location.getLatitude(),
                    location.getLongitude(), distanceResult);
            // distanceBetween puts the distance in metres at index 0, and bearings in the
            // following slots.
            distance = distanceResult[0];
        }
        return distance;
    }

    public String getDistanceWithFormat() {
        float distance = getDistance();
        String distanceFormat = "";
        if (distance > 1000) {
            // Truncates to whole hundreds of metres, then divides by 10.0f: 1587.3 becomes 1587,
            // then 15, then "1.5公里".
            distanceFormat = (int) distance / 100 / 10.0f + "公里";
        } else {
            // Covers exactly 1000 m and below, as whole metres: 999.8 becomes "999米".
            distanceFormat = (int) distance + "米";
        }
        return distanceFormat;
    }
}
