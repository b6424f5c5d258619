/*
 * Drives two failures through real screens, a token made stale by a second login and a backend
 * that no longer answers, each checked by the toast it leaves.
 */
package com.valtavex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.ListView;

import com.valtavex.module.User;
import com.valtavex.network.api.LoginApis;
import com.valtavex.ui.activity.LoginActivity;
import com.valtavex.ui.activity.OrderListActivity;
import com.valtavex.ui.activity.PriceActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Job 14: errors any request can meet. */
public class ErrorsTest extends AppTestBase {

    @Test
    public void staleTokenShowsTheBackendsMessageAndOpensLogin() throws Exception {
        HistoryTest.logIn();
        User user = LoginApis.getCurrentUser();
        String m = "13800000000"; // logs in again elsewhere: the stored token goes stale
        backend("action", "login", "userlogin", m, "captcha",
                backend("action", "captcha", "mobile", m).get("captcha").getAsString());
        // The backend's own message for the stale token is what the app must show word for word.
        String msg = backend("action", "orderhistory", "cust_code", user.id, "token", user.token)
                .get("desc").getAsString();

        Robolectric.buildActivity(OrderListActivity.class).setup();
        waitFor(() -> msg.equals(ShadowToast.getTextOfLatestToast()));
        // The login screen is started from the application context, not the activity, so it is
        // read from the application's shadow.
        Intent login = shadowOf((Application) app()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
    }

    @Test
    public void unreachableBackendShowsNetworkError() throws Exception {
        // Products are loaded before the server stops, so the failure falls on the price request.
        waitFor(() -> MyApplication.getInstance().getProducts() != null);
        stopBackend();
        ListView prices = Robolectric.buildActivity(PriceActivity.class).setup().get().findViewById(R.id.price_list);
        waitFor(() -> "网络请求错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, prices.getAdapter().getCount());
    }
}
