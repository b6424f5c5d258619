// Stand-in for AMap's search SDK (needs AMap's search server, which this host cannot reach):
// the address found for a point.
package com.amap.api.services.geocoder;

public class RegeocodeAddress {

    private final String mFormatAddress;

    RegeocodeAddress(String formatAddress) {
        mFormatAddress = formatAddress;
    }

    public String getFormatAddress() {
        return mFormatAddress;
    }
}
