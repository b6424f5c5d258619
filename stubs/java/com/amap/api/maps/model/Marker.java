/*
 * Stand-in for AMap's map SDK (com.amap.api.maps), whose map needs a native renderer this host
 * lacks: a marker added to the map; it draws nothing and keeps its position, title and an object
 * the app ties to it.
 */
package com.amap.api.maps.model;

public class Marker {

    private final LatLng mPosition;
    private final String mTitle;
    private Object mObject;

    public Marker(MarkerOptions options) {
        mPosition = options.position;
        mTitle = options.title;
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setObject(Object object) {
        mObject = object;
    }

    public Object getObject() {
        return mObject;
    }
}
