// Stand-in data for AMap's location and search servers (not reachable from this host): the place
// table /places.json (a dozen places of Beijing) that the location and search stand-ins share.
package com.amap.api.stub;

import android.location.Location;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class Places {

    /** One row of the table. */
    public static class Place {
        public String name;
        public String address;
        public String province;
        public String city;
        public String district;
        public String street;
        public String cityCode;
        public double lat;
        public double lng;
    }

    private static List<Place> sPlaces;

    private Places() {
    }

    private static synchronized List<Place> all() {
        if (sPlaces == null) {
            try (Reader reader = new InputStreamReader(Places.class.getResourceAsStream("/places.json"),
                    StandardCharsets.UTF_8)) {
                sPlaces = Arrays.asList(new Gson().fromJson(reader, Place[].class));
            } catch (IOException e) {
                throw new IllegalStateException("cannot read /places.json", e);
            }
        }
        return sPlaces;
    }

    /** Places of the city (given by code or name) whose name contains the keyword. */
    public static List<Place> find(String keyword, String city) {
        List<Place> found = new ArrayList<Place>();
        for (Place p : all()) {
            if ((p.cityCode.equals(city) || p.city.equals(city)) && p.name.contains(keyword)) {
                found.add(p);
            }
        }
        return found;
    }

    /** The place nearest to the point, or null when none lies within maxMetres. */
    public static Place nearest(double lat, double lng, float maxMetres) {
        Place best = null;
        float bestDistance = maxMetres;
        float[] result = new float[1];
        for (Place p : all()) {
            Location.distanceBetween(lat, lng, p.lat, p.lng, result);
            if (result[0] <= bestDistance) {
                best = p;
                bestDistance = result[0];
            }
        }
        return best;
    }
}
