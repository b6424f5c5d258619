// Stand-in for AMap's search SDK (needs AMap's search server, which this host cannot reach):
// one geocoded place; Parcelable because it travels as an Intent extra.
package com.amap.api.services.geocoder;

import android.os.Parcel;
import android.os.Parcelable;

import com.amap.api.services.core.LatLonPoint;

public class GeocodeAddress implements Parcelable {

    private final LatLonPoint mLatLonPoint;
    private final String mFormatAddress;

    GeocodeAddress(LatLonPoint latLonPoint, String formatAddress) {
        mLatLonPoint = latLonPoint;
        mFormatAddress = formatAddress;
    }

    public LatLonPoint getLatLonPoint() {
        return mLatLonPoint;
    }

    public String getFormatAddress() {
        return mFormatAddress;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the point and the formatted address cross the Parcel, and `createFromParcel` must
        // read them back in this same order; AMap's `GeocodeAddress` also carries province, city,
        // district and other fields that this stub lacks.
        dest.writeDouble(mLatLonPoint.getLatitude());
        dest.writeDouble(mLatLonPoint.getLongitude());
        dest.writeString(mFormatAddress);
    }

    public static final Parcelable.Creator<GeocodeAddress> CREATOR = new Parcelable.Creator<GeocodeAddress>() {

        @Override
        public GeocodeAddress createFromParcel(Parcel source) {
            LatLonPoint point = new LatLonPoint(source.readDouble(), source.readDouble());
            return new GeocodeAddress(point, source.readString());
        }

        @Override
        public GeocodeAddress[] newArray(int size) {
            return new GeocodeAddress[size];
        }
    };
}
