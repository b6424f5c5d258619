/*
 * Checks the driver screens against the backend's own answers: the list the app fills in
 * MyApplication.mDrivers must match the backend's arounddrivers pages for the same fix, and the
 * map must show one marker per driver of page 1. Further tests cover the detail screen's comments,
 * products and ordering, asking for the next page when the list nears its end, the scroll
 * direction helper, and how a driver's position and distance are parsed and formatted. openMain
 * sets main and drivers before a test reads them.
 */
package com.valtavex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Location;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.valtavex.module.Driver;
import com.valtavex.module.Product;
import com.valtavex.module.User;
import com.valtavex.network.api.LoginApis;
import com.valtavex.ui.activity.DriverDetailActivity;
import com.valtavex.ui.activity.LoginActivity;
import com.valtavex.ui.activity.MainActivity;
import com.valtavex.ui.fragment.DriverFragment;
import com.valtavex.ui.fragment.MyMapFragment;
import com.valtavex.ui.widget.ListViewOnScrollHelper;
import com.valtavex.util.GsonUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Jobs 2-4: nearby drivers as a list and on the map, a driver's detail; then their rules. */
public class DriversTest extends AppTestBase {

    private MainActivity main;
    /**
     * The app's own list, read live: tests wait on its size, which grows by one page as each
     * answer lands.
     */
    private List<Driver> drivers;

    @Test
    public void listShowsNearestFirstAndScrollingNearTheEndLoadsPageTwo() throws Exception {
        DriverFragment list = listTab();
        ListView view = (ListView) main.findViewById(R.id.driver_list);
        JsonArray page1 = nearby(1);
        // Rows must follow the backend's page 1 order, and distances must never shrink from one
        // row to the next.
        for (int i = 0; i < 20; i++) {
            assertEquals(str(page1.get(i), "driver_id"), drivers.get(i).id);
            assertTrue(i == 0 || drivers.get(i - 1).getDistance() <= drivers.get(i).getDistance());
        }
        // The first, second and last rows are enough to check every label and its prefix against
        // the driver's JSON.
        for (int i : new int[] {0, 1, 19}) {
            JsonElement d = page1.get(i);
            View row = view.getAdapter().getView(i, null, view);
            assertEquals(str(d, "driver_name"), text(row, R.id.driver_name));
            assertEquals(str(d, "driver_code"), text(row, R.id.driver_card_number));
            assertEquals("距离：" + str(d, "distance"), text(row, R.id.driver_distance));
            assertEquals("服务次数：" + str(d, "service_total"), text(row, R.id.driver_service_times));
            assertEquals("驾龄：" + str(d, "driverCardGetTime"), text(row, R.id.driver_card_time));
            assertEquals(Float.parseFloat(str(d, "ratingStar")),
                    ((RatingBar) row.findViewById(R.id.driver_star_rating)).getRating(), 0);
        }
        // The first call only sets where the scroll starts; the second moves toward the end with
        // last visible row 12 + 6 - 1 = 17 = 20 - 3, the point that asks for page 2.
        list.onScroll(view, 0, 6, 20);
        list.onScroll(view, 12, 6, 20);
        waitFor(() -> drivers.size() == 40);
        JsonArray page2 = nearby(2);
        for (int i = 0; i < 20; i++) {
            assertEquals(str(page2.get(i), "driver_id"), drivers.get(20 + i).id);
        }
        // No driver may appear twice across the two pages.
        assertEquals(40, drivers.stream().map(d -> d.id).distinct().count());
    }

    @Test
    public void mapMarksEachDriverAndATapOpensItsDetail() throws Exception {
        openMain();
        AMap map = ((MapView) main.findViewById(R.id.map)).getMap();
        // Marker i is expected to be driver i of page 1, titled with its name.
        waitFor(() -> map.getMapScreenMarkers().size() == 20);
        List<Marker> markers = map.getMapScreenMarkers();
        JsonArray page1 = nearby(1);
        for (int i = 0; i < 20; i++) {
            // The position text has the form {lng,lat}: braces are stripped, then the first number
            // is checked as longitude and the second as latitude.
            String[] p = str(page1.get(i), "position").replaceAll("[{}]", "").split(",");
            assertEquals(str(page1.get(i), "driver_name"), markers.get(i).getTitle());
            assertEquals(Double.parseDouble(p[0]), markers.get(i).getPosition().longitude, 0);
            assertEquals(Double.parseDouble(p[1]), markers.get(i).getPosition().latitude, 0);
        }
        ((MyMapFragment) tab(R.id.header_radio_map)).onMarkerClick(markers.get(5));
        // The marker tap must start DriverDetailActivity; building that screen from the same
        // intent shows the sixth driver travelled in it.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(DriverDetailActivity.class.getName(), intent.getComponent().getClassName());
        DriverDetailActivity detail = Robolectric.buildActivity(DriverDetailActivity.class, intent).setup().get();
        assertEquals(str(page1.get(5), "driver_name"), text(detail.findViewById(R.id.driver_item), R.id.driver_name));
    }

    @Test
    public void switchingTabsShowsOnlyTheChosenOneAndTheListKeepsItsRows() throws Exception {
        listTab();
        ViewGroup container = (ViewGroup) main.findViewById(R.id.container);
        main.findViewById(R.id.header_radio_map).performClick();
        // Only the chosen tab's view may sit in the container; the other tab's view is removed,
        // not hidden.
        assertEquals(1, container.getChildCount());
        assertNull(container.findViewById(R.id.driver_list));
        AMap map = ((MapView) container.findViewById(R.id.map)).getMap();
        waitFor(() -> map.getMapScreenMarkers().size() == 20);

        main.findViewById(R.id.header_radio_list).performClick();
        assertEquals(1, container.getChildCount());
        assertNull(container.findViewById(R.id.map));
        // Coming back to the list must send no new request and keep the 20 rows from before;
        // footer views are left out of the count.
        assertEquals(0, inFlight());
        ListView rows = (ListView) container.findViewById(R.id.driver_list);
        assertEquals(20, rows.getCount() - rows.getFooterViewsCount());
    }

    @Test
    public void leavingWhileTheListLoadsDoesNotCrash() throws Exception {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        drivers = MyApplication.getInstance().mDrivers;
        c.get().findViewById(R.id.header_radio_list).performClick();
        // The activity is torn down before the answer comes; waiting for the list to fill then
        // delivers that answer, and the test passes if the delivery does not throw.
        c.pause().stop().destroy();
        waitFor(() -> drivers.size() == 20);
    }

    @Test
    public void commentsLoadBeforeAnyFix() throws Exception {
        // A null location and null products put the app back to having no fix and no product list;
        // the comments must load anyway.
        MyApplication.getInstance().onLocationChanged(null);
        MyApplication.getInstance().setProducts(null);
        // A driver carrying only its id is enough for the detail screen.
        Driver driver = GsonUtils.getGson().fromJson("{\"driver_id\":\"3\"}", Driver.class);
        ListView list = Robolectric.buildActivity(DriverDetailActivity.class, new Intent(app(),
                DriverDetailActivity.class).putExtra("driver", driver)).setup().get().findViewById(R.id.comment_list);
        // The list also holds header or footer views, so the comment adapter sits wrapped inside a
        // HeaderViewListAdapter.
        Adapter comments = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        waitFor(() -> comments.getCount() == 2);
    }

    @Test
    public void detailShowsCommentsAndProductsAndOrdersThisDriverOnceLoggedIn() throws Exception {
        waitFor(() -> MyApplication.getInstance().getProducts() != null);
        Driver driver = null;
        // Driver 3 is searched on the first three pages; the last match wins, and driver stays
        // null if no page has that id.
        for (int p = 1; p <= 3; p++) {
            for (JsonElement d : nearby(p)) {
                driver = "3".equals(str(d, "driver_id")) ? GsonUtils.getGson().fromJson(d, Driver.class) : driver;
            }
        }
        DriverDetailActivity detail = Robolectric.buildActivity(DriverDetailActivity.class,
                new Intent(app(), DriverDetailActivity.class).putExtra("driver", driver)).setup().get();
        View item = detail.findViewById(R.id.driver_item);
        assertEquals("张磊", text(item, R.id.driver_name));
        assertEquals("服务次数：584", text(item, R.id.driver_service_times));
        // Only the form of the distance is checked, digits with one decimal in kilometres, since
        // its value depends on the fix.
        assertTrue(text(item, R.id.driver_distance).matches("距离：\\d+\\.\\d公里"));
        ListView list = (ListView) detail.findViewById(R.id.comment_list);
        Adapter comments = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        waitFor(() -> comments.getCount() == 2);
        assertEquals("服务不错", text(comments.getView(0, null, list), R.id.comment_content));
        assertEquals("评论人：138****1234", text(comments.getView(1, null, list), R.id.comment_user));
        assertEquals("开车很稳，准时到达", text(comments.getView(1, null, list), R.id.comment_content));
        Spinner products = (Spinner) detail.findViewById(R.id.order_product_spinner);
        // Three products are expected, and the spinner starts on the one with id 1.
        assertEquals(3, products.getAdapter().getCount());
        assertEquals("商务代驾", ((Product) products.getAdapter().getItem(1)).productName);
        assertEquals("1", ((Product) products.getSelectedItem()).id);

        // While logged out, ordering opens the login screen instead of sending.
        detail.findViewById(R.id.button_order).performClick();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        String mobile = "13800000000";
        // The captcha is read straight from the backend; no callback is passed, so the test polls
        // isLogin instead.
        LoginApis.getLoginUser(mobile, str(backend("action", "captcha", "mobile", mobile), "captcha"), null);
        waitFor(LoginApis::isLogin);
        detail.findViewById(R.id.button_order).performClick();
        // A sent order finishes the screen and shows the success toast.
        waitFor(detail::isFinishing);
        assertEquals(app().getString(R.string.submiet_order_success), ShadowToast.getTextOfLatestToast());
        User u = LoginApis.getCurrentUser();
        // The backend history, read with this user's own token, must list this order first with
        // driver 3, product 1, the login mobile and the app's current address as departure.
        JsonElement order = backend("action", "orderhistory", "cust_code", u.id, "token", u.token, "page", "1",
                "pagesize", "20").getAsJsonArray("datas").get(0);
        assertEquals("3", str(order, "driver_id"));
        assertEquals("1", str(order, "product_id"));
        assertEquals(mobile, str(order, "mobile"));
        assertEquals(MyApplication.getInstance().getLocation().getAddress(), str(order, "departure_name"));
    }

    @Test
    public void listAsksOnePageAtATimeAndOnlyWhenItWasSent() throws Exception {
        DriverFragment list = listTab();
        ListView view = (ListView) main.findViewById(R.id.driver_list);
        list.onScroll(view, 0, 6, 20);
        // Counting before the triggering scroll lets the check below see exactly one added
        // request.
        int before = inFlight();
        list.onScroll(view, 12, 6, 20);
        list.onScroll(view, 13, 5, 20); // still at size - 3 while page 2 loads: no second request
        assertEquals(before + 1, inFlight());
        waitFor(() -> drivers.size() == 40);
        list.onScroll(view, 36, 4, 40); // a fling past row 37 = 40 - 3
        // Page 3 holds the last 6 drivers, so the list stops at 46 and its 41st row is page 3's
        // first.
        waitFor(() -> drivers.size() == 46);
        assertEquals(str(nearby(3).get(0), "driver_id"), drivers.get(40).id);
    }

    @Test
    public void scrollHelperTellsTowardTheEndFromBackFromStill() {
        StringBuilder seen = new StringBuilder();
        ListViewOnScrollHelper helper = new ListViewOnScrollHelper(new ListViewOnScrollHelper.OnScrollUpDownListener() {
            public void onScrollUp(AbsListView v, int first, int count, int total) {
                seen.append('U');
            }

            public void onScrollDown(AbsListView v, int first, int count, int total) {
                seen.append('D');
            }
        });
        View top = new View(app());
        // Every child index returns the same view, so the test can move the first row's top by
        // hand.
        ListView view = new ListView(app()) {
            @Override
            public View getChildAt(int index) {
                return top;
            }
        };
        // The expected trace: the first call only records row 0 with top 0; row 3 after row 0 is
        // U; the same row with top moved from 0 to -10 is U; no change reports nothing; top back
        // up to -2 is D; row 1 after row 3 is D.
        helper.onScroll(view, 0, 5, 20);
        helper.onScroll(view, 3, 5, 20);
        top.setTop(-10);
        helper.onScroll(view, 3, 5, 20);
        helper.onScroll(view, 3, 5, 20);
        top.setTop(-2);
        helper.onScroll(view, 3, 5, 20);
        helper.onScroll(view, 1, 5, 20);
        assertEquals("UUDD", seen.toString());
    }

    @Test
    public void driverPositionParsesAndDistanceTextSwitchesToKilometresAbove1000() {
        // Position text is {longitude,latitude}; an empty text gives no location at all.
        LatLng p = driverAt("{116.320687,39.878752}").getDriverLocation();
        assertEquals(39.878752, p.latitude, 0);
        assertEquals(116.320687, p.longitude, 0);
        assertNull(driverAt("").getDriverLocation());
        // The expected texts keep meters up to and including 1000 and switch to kilometres with
        // one decimal above it, cutting instead of rounding: 999.9 m reads 999 and 1299.5 m reads
        // 1.2, not 1.3.
        assertEquals("999米", driverMeters(999.9).getDistanceWithFormat());
        assertEquals("1000米", driverMeters(1000).getDistanceWithFormat());
        assertEquals("1.0公里", driverMeters(1000.5).getDistanceWithFormat());
        assertEquals("1.2公里", driverMeters(1299.5).getDistanceWithFormat());
    }

    private void openMain() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        drivers = MyApplication.getInstance().mDrivers;
    }

    private DriverFragment listTab() throws Exception {
        openMain();
        main.findViewById(R.id.header_radio_list).performClick();
        waitFor(() -> drivers.size() == 20);
        return (DriverFragment) tab(R.id.header_radio_list);
    }

    private Fragment tab(int radio) {
        // Each tab fragment is found by the tag android:switcher:<container id>:<radio id>, which
        // ties it to its radio button.
        return main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.container + ":" + radio);
    }

    private static JsonArray nearby(int page) throws Exception {
        // The backend's own page for the fix, the order the app's list is compared against.
        return backend("action", "arounddrivers", "laty", LAT + "", "lngx", LNG + "", "page", page + "",
                "pagesize", "20").getAsJsonArray("datas");
    }

    /** Requests the queue holds until their answers are handed over on the main looper. */
    private static int inFlight() {
        int[] n = {0};
        // The filter counts each request the queue still holds and returns false every time, since
        // the count never drops below zero, so nothing is cancelled.
        MyApplication.getInstance().getRequestQueue().cancelAll(r -> ++n[0] < 0);
        return n[0];
    }

    private static Driver driverAt(String position) {
        return GsonUtils.getGson().fromJson("{\"position\":\"" + position + "\"}", Driver.class);
    }

    /** A driver due north of the fix, as far as Location.distanceBetween first reaches meters. */
    private static Driver driverMeters(double meters) {
        // Bisection on latitude between the fix and one degree north: lo stays short of meters
        // while hi is at or past it, and 100 halvings shrink the gap below double precision, so hi
        // ends at the first latitude reaching the distance.
        double lo = LAT, hi = LAT + 1;
        float[] r = new float[1];
        for (int i = 0; i < 100; i++) {
            double mid = (lo + hi) / 2;
            Location.distanceBetween(mid, LNG, LAT, LNG, r);
            if (r[0] < meters) {
                lo = mid;
            } else {
                hi = mid;
            }
        }
        // Written in the {lng,lat} form the app parses, with longitude kept at the fix.
        return driverAt("{" + LNG + "," + hi + "}");
    }

    private static String str(JsonElement o, String key) {
        return ((JsonObject) o).get(key).getAsString();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }
}
