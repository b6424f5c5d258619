/*
 * Checks the order history and price screens against what the backend holds, including paging,
 * cancelling an open order with a reason and rating a finished one, each confirmed by reading the
 * backend directly. Helpers open a screen from a menu item and check its intent, log in with a
 * captcha fetched from the backend, and find a seeded order by id. Two plain tests pin down the
 * status text for each state and how one recycled row's button is redrawn for each kind of order.
 */
package com.valtavex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.valtavex.module.Order;
import com.valtavex.network.api.LoginApis;
import com.valtavex.network.http.HttpApiBase;
import com.valtavex.ui.activity.MainActivity;
import com.valtavex.ui.activity.OrderListActivity;
import com.valtavex.ui.activity.PriceActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

/** Job 10: order history; job 11: prices; the status and row button rules they rest on. */
public class HistoryTest extends AppTestBase {

    /**
     * Clicks the menu item, checks that the started intent names cls, and builds that screen from
     * the same intent so it gets the same extras.
     */
    static <T extends Activity> T open(Activity from, int item, Class<T> cls) {
        from.findViewById(item).performClick();
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(cls, i).setup().get();
    }

    /**
     * Also used by ErrorsTest: the captcha is read from the backend, then the app logs in through
     * its own API and the test waits until it reports a user.
     */
    static void logIn() throws Exception {
        String code = backend("action", "captcha", "mobile", "13800000000").get("captcha").getAsString();
        LoginApis.getLoginUser("13800000000", code, new HttpApiBase.ApiBaseCallback());
        waitFor(LoginApis::isLogin);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static JsonObject seedOrder(String id) throws Exception {
        // Page size 50 covers the three seeded orders plus the 18 added; returns the entry with
        // this order_id, or null if none matches.
        for (JsonElement o : backend("action", "orderhistory", "cust_code", "100001", "pagesize", "50")
                .getAsJsonArray("datas")) {
            if (id.equals(o.getAsJsonObject().get("order_id").getAsString())) {
                return o.getAsJsonObject();
            }
        }
        return null;
    }

    private static AlertDialog ok(AlertDialog d) {
        // Presses the positive button and returns the dialog so a test can keep checking it.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return d;
    }

    @Test
    public void ordersPageByPageCancelOneAndRateOne() throws Exception {
        for (int i = 0; i < 18; i++) { // newer than the seed's 5003, 5002, 5001: 5001 lands on page 2
            backend("action", "order", "cust_code", "100001");
        }
        logIn();
        ShadowInstrumentation.getInstrumentation().setInTouchMode(true); // scrolled by touch: no selected row
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        OrderListActivity orders = open(main, R.id.linear_menu_orders, OrderListActivity.class);
        ListView list = orders.findViewById(R.id.order_list);
        ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        // Page 1 holds the 18 new orders, still being dispatched, followed by seeded orders 5003
        // and 5002.
        waitFor(() -> rows.getCount() == 20);
        assertEquals("派单中", text(rows.getView(0, null, list), R.id.driver_name));
        assertEquals("已取消", text(rows.getView(18, null, list), R.id.driver_name));
        // A cancelled order shows no action button.
        assertEquals(View.GONE, rows.getView(18, null, list).findViewById(R.id.order_status).getVisibility());
        orders.onScroll(list, 0, 8, 21); // a scroll from the top (the list may have laid out at its end)
        orders.onScroll(list, 12, 8, 21); // a fling: last visible row 19, past 17 = 20 - 3
        waitFor(() -> rows.getCount() == 21);

        // Rows hand out the Order objects the screen updates, so waiting on open.orderStatus and
        // done.rateFlag sees the app's changes.
        Order open = (Order) rows.getItem(19), done = (Order) rows.getItem(20);
        assertEquals("5002", open.id);
        View row = rows.getView(19, null, list);
        assertEquals("已派单", text(row, R.id.driver_name));
        assertEquals(orders.getString(R.string.cancel_btn), text(row, R.id.order_status));
        row.findViewById(R.id.order_status).performClick();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // The first reason in the list is chosen before confirming; the backend must then hold
        // state 8 with that reason.
        shadowOf(d).clickOnItem(0);
        ok(d);
        waitFor(() -> "8".equals(open.orderStatus));
        assertEquals("已取消", text(rows.getView(19, null, list), R.id.driver_name));
        assertEquals("8", seedOrder("5002").get("state").getAsString());
        assertEquals("不需要了", seedOrder("5002").get("reason").getAsString());

        assertEquals("5001", done.id);
        row = rows.getView(20, null, list);
        assertEquals("已完成", text(row, R.id.driver_name));
        assertEquals(orders.getString(R.string.comment_btn), text(row, R.id.order_status));
        MyApplication.getInstance().onLocationChanged(null); // a rating needs no fix
        row.findViewById(R.id.order_status).performClick();
        d = ShadowAlertDialog.getLatestAlertDialog();
        ((RatingBar) shadowOf(d).getView().findViewById(R.id.comment_star_rating)).setRating(4);
        ((EditText) shadowOf(d).getView().findViewById(R.id.comment_content)).setText("准时，开得稳");
        ok(d);
        // Once rated, the button reads as commented and is disabled; the backend lists driver 3's
        // evaluations with the new one first of three.
        waitFor(() -> done.rateFlag);
        Button b = rows.getView(20, null, list).findViewById(R.id.order_status);
        assertEquals(orders.getString(R.string.btn_commented), b.getText().toString());
        assertFalse(b.isEnabled());
        JsonArray of3 = backend("action", "driverevaluation", "driver_id", "3").getAsJsonArray("datas");
        assertEquals(3, of3.size());
        assertEquals("准时，开得稳", of3.get(0).getAsJsonObject().get("evaluation_desc").getAsString());
        assertEquals(4, of3.get(0).getAsJsonObject().get("evaluation_level").getAsFloat(), 0);
    }

    @Test
    public void aPageThatFailedIsAskedAgain() throws Exception {
        // With the server down the first page fails; after it comes back and the user logs in, a
        // pause and resume must request that page again and show the three orders.
        stopBackend();
        ActivityController<OrderListActivity> c = Robolectric.buildActivity(OrderListActivity.class).setup();
        waitFor(() -> "网络请求错误".equals(ShadowToast.getTextOfLatestToast()));
        startBackend();
        logIn();
        c.pause().resume();
        ListView list = c.get().findViewById(R.id.order_list);
        waitFor(() -> ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() == 3);
    }

    @Test
    public void pricesOfTheFirstProduct() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> MyApplication.getInstance().getProducts() != null);
        ListView list = open(main, R.id.linear_menu_quotation, PriceActivity.class).findViewById(R.id.price_list);
        // The expected rows are the backend's price structure for the first loaded product, in the
        // same order.
        JsonArray want = backend("action", "productpricestructure", "product_id",
                MyApplication.getInstance().getProducts().get(0).id).getAsJsonArray("datas");
        assertEquals(3, want.size());
        waitFor(() -> list.getAdapter().getCount() == 3);
        for (int i = 0; i < 3; i++) {
            View row = list.getAdapter().getView(i, null, list);
            JsonObject p = want.get(i).getAsJsonObject();
            assertEquals(p.get("timeslot").getAsString(), text(row, R.id.price_service_time));
            assertEquals(p.get("price").getAsString(), text(row, R.id.price_service_price));
            assertEquals(p.get("mindistance").getAsString(), text(row, R.id.price_mindistance));
        }
    }

    @Test
    public void statusTextByState() {
        // Parallel arrays: states 0 to 2 read as dispatching, 3 to 6 and 10 as dispatched, 8 and 9
        // as cancelled, 7 as finished; empty and null give an empty text, and an unknown state
        // such as 11 is shown as it is.
        String[] states = {"0", "1", "2", "3", "4", "5", "6", "10", "8", "9", "7", "", null, "11"};
        String[] texts = {"派单中", "派单中", "派单中", "已派单", "已派单", "已派单", "已派单", "已派单",
                "已取消", "已取消", "已完成", "", "", "11"};
        for (int i = 0; i < states.length; i++) {
            Order o = new Order();
            o.orderStatus = states[i];
            // The state is the failure message, so a broken case names itself.
            assertEquals(states[i], texts[i], o.getOrderStatusString());
        }
    }

    @Test
    public void rowButtonByOrder() {
        View row = LayoutInflater.from(app()).inflate(R.layout.order_item, null);
        // ViewHolder is an inner class and needs an OrderListActivity instance; get() without
        // setup() makes one without running its lifecycle.
        OrderListActivity.ViewHolder holder = Robolectric.buildActivity(OrderListActivity.class).get().new ViewHolder(row);
        Button b = row.findViewById(R.id.order_status);
        // One holder, as a recycled row: each order redraws the button from scratch.
        String[] states = {"8", "7", "7", "9", "3", "0"};
        int[] labels = {R.string.btn_commented, R.string.btn_commented, R.string.comment_btn, 0,
                R.string.cancel_btn, R.string.cancel_btn};
        for (int i = 0; i < states.length; i++) {
            Order o = new Order();
            o.orderStatus = states[i];
            // rateFlag is true for the first two cases only: a rated order shows the commented
            // label disabled whatever its state, unrated state 7 the enabled comment button, state
            // 9 no button, and states 3 and 0 the enabled cancel button.
            o.rateFlag = i < 2;
            holder.show(o);
            assertSame(o, b.getTag());
            // The cases run from disabled to enabled and from hidden to shown, so a holder that
            // kept either setting from the previous order fails here.
            assertEquals(labels[i] == 0 ? View.GONE : View.VISIBLE, b.getVisibility());
            if (labels[i] != 0) {
                assertEquals(app().getString(labels[i]), b.getText().toString());
                assertEquals(states[i], i >= 2, b.isEnabled());
            }
        }
    }
}
