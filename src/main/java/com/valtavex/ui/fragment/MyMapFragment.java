/*
 * Map tab: a request for nearby drivers is sent once per created view, and the results become
 * markers. onViewCreated binds the MapView, forwards onCreate, registers this fragment as the
 * marker listener and clears the request flag. onResume sends the request only when a location is
 * already known. A successful answer adds one marker per driver that has a position and stores the
 * Driver on the marker. onMarkerClick passes that Driver to the detail screen. The MapView gets
 * each lifecycle call forwarded, and onDestroyView drops both map references.
 */
package com.valtavex.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.android.volley.VolleyError;
import com.valtavex.MyApplication;
import com.valtavex.R;
import com.valtavex.dto.BaseDto;
import com.valtavex.dto.DriversDto;
import com.valtavex.module.Driver;
import com.valtavex.network.api.DriverApis;
import com.valtavex.network.http.HttpApiBase;
import com.valtavex.ui.activity.DriverDetailActivity;

/**
 * Map tab: nearby drivers as markers, each tied to its driver; tapping one opens its detail.
 */
public class MyMapFragment extends BaseFragment implements AMap.OnMarkerClickListener {

    private MapView mMapView;

    private AMap mAMap;

    /** Set once page 1 is asked for this view; cleared again when the request fails. */
    private boolean mRequested;

    public static BaseFragment instantiation(int position) {
        BaseFragment contentFragment = new MyMapFragment();

        Bundle args = new Bundle();
        args.putInt("position", position);
        contentFragment.setArguments(args);
        return contentFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_map, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mMapView = (MapView) view.findViewById(R.id.map);
        // The MapView needs the saved state passed to its own onCreate before getMap is used.
        mMapView.onCreate(savedInstanceState);
        mAMap = mMapView.getMap();
        mAMap.setOnMarkerClickListener(this);
        // A new view has an empty map, so the flag is cleared and the next resume asks again.
        mRequested = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        mMapView.onResume();
        // Drivers are asked around the current fix, so nothing is requested before one is known.
        if (!mRequested && MyApplication.getInstance().getLocation() != null) {
            // A location that arrives while the tab is resumed is not acted on until a later
            // resume. For example, a first resume without a location sends nothing, and the next
            // resume after a location arrives sends the request.
            requestDrivers();
        }
    }

    private void requestDrivers() {
        mRequested = true;
        // Markers go on the map of the view that asked, even if that view is gone by the answer.
        final AMap map = mAMap;
        DriverApis.getDriverList(new HttpApiBase.ApiPageSizeParamsImpl(1), new HttpApiBase.ApiBaseCallback() {

            @Override
            public void onRequestSuccess(BaseDto respObject) {
                super.onRequestSuccess(respObject);
                // Clearing the flag after a rejected answer lets the next onResume retry. A null
                // driver list leaves the flag set, so it is not retried for this view.
                if (!respObject.isSucceeded()) {
                    mRequested = false;
                    return;
                }
                DriversDto dto = (DriversDto) respObject;
                if (dto.drivers == null) {
                    return;
                }
                for (Driver driver : dto.drivers) {
                    LatLng position = driver.getDriverLocation();
                    // Drivers without a location get no marker and cannot be opened from the map.
                    if (position != null) {
                        Marker marker = map.addMarker(new MarkerOptions().position(position).title(driver.driverName));
                        // The Driver kept on the marker is what onMarkerClick reads back. Every
                        // marker is added here, so the cast there always finds a Driver.
                        marker.setObject(driver);
                    }
                }
            }

            @Override
            public void onRequestFailure(VolleyError error) {
                super.onRequestFailure(error);
                mRequested = false;
            }
        });
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        Intent intent = new Intent(getActivity(), DriverDetailActivity.class);
        intent.putExtra("driver", (Driver) marker.getObject());
        startActivity(intent);
        // Returning true marks the click as handled, so the map does not do its own marker click
        // handling.
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Also called while detached by the main screen's adapter, when there is no view.
        if (mMapView != null) {
            mMapView.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The MapView is destroyed with the fragment's view, not the fragment, because the adapter
        // can keep a fragment alive across several views.
        mMapView.onDestroy();
        mMapView = null;
        mAMap = null;
    }
}
