/*
 * Stand-in for AMap's map SDK (com.amap.api.maps), whose map needs a native renderer this host
 * lacks: what a marker is made from (position and title), set fluently.
 */
package com.amap.api.maps.model;

public class MarkerOptions {

    LatLng position;
    String title;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }
}
