// Stand-in for AMap's location SDK (needs a device and AMap's servers, which this host lacks):
// the callback AMapLocationClient hands its fixes to.
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
