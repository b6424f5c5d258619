// Stand-in for AMap's search SDK (needs AMap's search server, which this host cannot reach):
// a place name to look up in a city (code or name).
package com.amap.api.services.geocoder;

public class GeocodeQuery {

    final String mLocationName;
    final String mCity;

    public GeocodeQuery(String locationName, String city) {
        mLocationName = locationName;
        mCity = city;
    }
}
