// Stand-in for AMap's search SDK (needs AMap's search server, which this host cannot reach):
// a point to name, with the search radius in metres (the coordinate type is not used).
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

public class RegeocodeQuery {

    final LatLonPoint mPoint;
    final float mRadius;

    public RegeocodeQuery(LatLonPoint point, float radius, String latLonType) {
        mPoint = point;
        mRadius = radius;
    }
}
