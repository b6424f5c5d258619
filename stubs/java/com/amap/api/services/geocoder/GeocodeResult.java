// Stand-in for AMap's search SDK (needs AMap's search server, which this host cannot reach):
// the places a GeocodeQuery found.
package com.amap.api.services.geocoder;

import java.util.List;

public class GeocodeResult {

    private final List<GeocodeAddress> mGeocodeAddressList;

    GeocodeResult(List<GeocodeAddress> geocodeAddressList) {
        mGeocodeAddressList = geocodeAddressList;
    }

    public List<GeocodeAddress> getGeocodeAddressList() {
        return mGeocodeAddressList;
    }
}
