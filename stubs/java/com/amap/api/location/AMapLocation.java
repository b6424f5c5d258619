// Stand-in for AMap's location SDK (needs a device and AMap's servers, which this host lacks):
// a fix from Android's LocationManager with its address fields taken from the nearest place of
// the stand-in place table; the extras hold "desc", the address text.
package com.amap.api.location;

import android.location.Location;
import android.os.Bundle;

import com.amap.api.stub.Places;

public class AMapLocation extends Location {

    private final Places.Place mPlace;

    AMapLocation(Location fix, Places.Place place) {
        super(fix);
        mPlace = place;
        Bundle extras = new Bundle();
        extras.putString("desc", place.address);
        setExtras(extras);
    }

    public String getProvince() {
        return mPlace.province;
    }

    public String getCity() {
        return mPlace.city;
    }

    public String getDistrict() {
        return mPlace.district;
    }

    public String getStreet() {
        return mPlace.street;
    }

    public String getAddress() {
        return mPlace.address;
    }

    public String getCityCode() {
        return mPlace.cityCode;
    }
}
