// Stand-in for AMap's location SDK (needs a device and AMap's servers, which this host lacks):
// takes GPS fixes from Android's LocationManager (the last known one first, then updates on the
// main looper) and hands each, named after the nearest place of the table, to the listener.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.util.Log;

import com.amap.api.stub.Places;

public class AMapLocationClient {

    private static final String TAG = "AMapLocationClient";

    private final Context mContext;
    private AMapLocationListener mListener;

    public AMapLocationClient(Context context) {
        mContext = context;
    }

    public void setLocationListener(AMapLocationListener listener) {
        mListener = listener;
    }

    public void startLocation() {
        LocationManager manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        try {
            Location last = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (last != null) {
                deliver(last);
            }
            manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this::deliver,
                    Looper.getMainLooper());
        } catch (SecurityException e) {
            // Without the location permission the app runs on with no fix.
            Log.w(TAG, "no location permission", e);
        }
    }

    private void deliver(Location fix) {
        Places.Place place = Places.nearest(fix.getLatitude(), fix.getLongitude(), Float.MAX_VALUE);
        mListener.onLocationChanged(new AMapLocation(fix, place));
    }
}
