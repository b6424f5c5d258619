// Stand-in for AMap's search SDK (needs AMap's search server, which this host cannot reach):
// geocoding and reverse geocoding computed from the stand-in place table, answered with code 0
// on the main thread.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.stub.Places;

import java.util.ArrayList;
import java.util.List;

public class GeocodeSearch {

    public static final String AMAP = "autonavi";

    public interface OnGeocodeSearchListener {
        void onGeocodeSearched(GeocodeResult result, int rCode);

        void onRegeocodeSearched(RegeocodeResult result, int rCode);
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private OnGeocodeSearchListener mListener;

    public GeocodeSearch(Context context) {
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        mListener = listener;
    }

    /** Places of the query's city whose name contains the query's name. */
    public void getFromLocationNameAsyn(GeocodeQuery query) {
        List<GeocodeAddress> addresses = new ArrayList<GeocodeAddress>();
        for (Places.Place p : Places.find(query.mLocationName, query.mCity)) {
            addresses.add(new GeocodeAddress(new LatLonPoint(p.lat, p.lng), p.address));
        }
        final GeocodeResult result = new GeocodeResult(addresses);
        mHandler.post(() -> mListener.onGeocodeSearched(result, 0));
    }

    /** The nearest place within the query's radius. */
    public void getFromLocation(RegeocodeQuery query) throws AMapException {
        Places.Place p = Places.nearest(query.mPoint.getLatitude(), query.mPoint.getLongitude(), query.mRadius);
        final RegeocodeResult result = new RegeocodeResult(p == null ? null : new RegeocodeAddress(p.address));
        mHandler.post(() -> mListener.onRegeocodeSearched(result, 0));
    }
}
