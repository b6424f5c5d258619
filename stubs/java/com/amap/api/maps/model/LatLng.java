/*
 * Stand-in for AMap's map SDK (com.amap.api.maps), whose map needs a native renderer this host
 * lacks: a point in degrees, as the app's code reads it.
 */
package com.amap.api.maps.model;

public class LatLng {

    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
