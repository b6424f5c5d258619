// Stand-in for AMap's search SDK (needs AMap's search server, which this host cannot reach):
// the answer to a RegeocodeQuery; its address is null when no place lies within the radius.
package com.amap.api.services.geocoder;

public class RegeocodeResult {

    private final RegeocodeAddress mRegeocodeAddress;

    RegeocodeResult(RegeocodeAddress regeocodeAddress) {
        mRegeocodeAddress = regeocodeAddress;
    }

    public RegeocodeAddress getRegeocodeAddress() {
        return mRegeocodeAddress;
    }
}
