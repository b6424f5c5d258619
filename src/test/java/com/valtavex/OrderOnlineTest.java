/*
 * Walks the online order form from the main screen: it needs a login, refuses an empty contact,
 * and sends the chosen product, count, contact and an address picked on AdressActivity, all
 * checked in the backend's order history. The address picker's tips, its failed lookup and its
 * result are tested on their own, as are the phone order's dial intent and the number editor's
 * limits. Other tests cover the prefilled form, the fallback to the fix when the address is empty,
 * and submits made before any fix or just before the screen is destroyed.
 */
package com.valtavex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.amap.api.services.geocoder.GeocodeAddress;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.valtavex.network.api.LoginApis;
import com.valtavex.network.http.HttpApiBase;
import com.valtavex.ui.activity.AdressActivity;
import com.valtavex.ui.activity.EasyActivity;
import com.valtavex.ui.activity.LoginActivity;
import com.valtavex.ui.activity.MainActivity;
import com.valtavex.ui.activity.TelActivity;
import com.valtavex.ui.widget.NumberEditorView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** Jobs 5, 6 and 7: online order, picking its address, order by phone. */
public class OrderOnlineTest extends AppTestBase {
    /**
     * The place text the tests expect for the fix at LAT, LNG, shown both in the form and in the
     * picker.
     */
    private static final String HERE = "北京市东城区东长安街天安门";

    @Test
    public void onlineOrderSendsProductDriversPickedAddressAndContact() throws Exception {
        waitFor(() -> MyApplication.getInstance().getProducts() != null);
        EasyActivity easy = open(main(), R.id.main_order_online, EasyActivity.class);
        easy.findViewById(R.id.button_order).performClick();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(easy).getNextStartedActivity().getComponent().getClassName());
        logIn();
        easy.findViewById(R.id.button_order).performClick();
        // With no contact the form only shows a toast; the backend still holds its three orders.
        assertEquals(app().getString(R.string.contact_is_empty), ShadowToast.getTextOfLatestToast());
        assertEquals(3, orders().size());

        ((EditText) easy.findViewById(R.id.contact_tel)).setText("13900000000");
        Spinner products = (Spinner) easy.findViewById(R.id.product_spinner);
        assertEquals(3, products.getCount());
        products.setSelection(1);
        // Two presses raise the count from 1 to 3, the num the backend must record.
        easy.findViewById(R.id.number_editor_plus).performClick();
        easy.findViewById(R.id.number_editor_plus).performClick();
        easy.findViewById(R.id.contact_address).performClick();
        IntentForResult pick = shadowOf(easy).getNextStartedActivityForResult();
        // Only the low 16 bits are compared, where the request code sits even when the support
        // library puts a fragment index above them.
        assertEquals(100, pick.requestCode & 0xffff);
        AdressActivity adress = Robolectric.buildActivity(AdressActivity.class, pick.intent).setup().get();
        ((EditText) adress.findViewById(R.id.edt_input)).setText("北京");
        ListView list = (ListView) adress.findViewById(R.id.lv_addresses);
        waitFor(() -> list.getCount() == 3);
        // Picking tip 1 finishes the picker; Robolectric does not pass results between separately
        // built activities, so the result is handed to the form by hand.
        list.performItemClick(null, 1, 0);
        waitFor(adress::isFinishing);
        shadowOf(easy).receiveResult(pick.intent, shadowOf(adress).getResultCode(),
                shadowOf(adress).getResultIntent());
        TextView address = (TextView) easy.findViewById(R.id.contact_address);
        // The form fills its address field once it has processed the result, so the test waits for
        // the text.
        waitFor(() -> address.getText().toString().equals("北京市丰台区莲花池东路118号北京西站"));
        easy.findViewById(R.id.button_order).performClick();
        waitFor(() -> app().getString(R.string.submiet_order_success).equals(ShadowToast.getTextOfLatestToast()));

        // get(0) is taken as the order just sent; its departure holds the picked place's
        // coordinates in {lng,lat} form.
        JsonObject order = orders().get(0).getAsJsonObject();
        assertEquals("{116.322,39.8946}", order.get("departure").getAsString());
        assertEquals("北京市丰台区莲花池东路118号北京西站", order.get("departure_name").getAsString());
        assertEquals("3", order.get("num").getAsString());
        assertEquals("2", order.get("product_id").getAsString());
        assertEquals("13900000000", order.get("mobile").getAsString());
    }

    @Test
    public void pickAddressListsTipsReturnsGeocodedPlaceAndMissesUnknownNames() throws Exception {
        AdressActivity adress = open(open(main(), R.id.main_order_online, EasyActivity.class),
                R.id.contact_address, AdressActivity.class);
        EditText input = (EditText) adress.findViewById(R.id.edt_input);
        ListView list = (ListView) adress.findViewById(R.id.lv_addresses);
        // A blank input lists only the current position, a fixed prefix followed by the fix's
        // place text.
        input.setText(" ");
        assertEquals(1, list.getCount());
        assertEquals("我当前的位置：" + HERE, ((TextView) list.getAdapter().getView(0, null, list)).getText());

        // Typing a name brings three tips, checked in order.
        input.setText("北京");
        waitFor(() -> list.getCount() == 3);
        assertEquals("北京站", ((TextView) list.getAdapter().getView(0, null, list)).getText());
        assertEquals("北京西站", ((TextView) list.getAdapter().getView(1, null, list)).getText());
        assertEquals("北京南站", ((TextView) list.getAdapter().getView(2, null, list)).getText());

        // The tap's lookup, for a name the place table lacks.
        ReflectionHelpers.callInstanceMethod(adress, "requestDetail", ClassParameter.from(String.class, "火星"));
        // The name is looked up through reflection since no tip carries it; the lookup must end in
        // the no-result toast and leave the picker open.
        waitFor(() -> app().getString(R.string.no_result).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(adress.isFinishing());

        // Picking tip 2 returns RESULT_OK with the geocoded place under the extra address, its
        // latitude checked to 1e-9.
        list.performItemClick(null, 2, 0);
        waitFor(adress::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(adress).getResultCode());
        GeocodeAddress picked = shadowOf(adress).getResultIntent().getParcelableExtra("address");
        assertEquals("北京市丰台区车站路12号北京南站", picked.getFormatAddress());
        assertEquals(39.8652, picked.getLatLonPoint().getLatitude(), 1e-9);
    }

    @Test
    public void orderByPhoneDialsTheOrderNumber() {
        TelActivity tel = open(main(), R.id.main_order_tel, TelActivity.class);
        tel.findViewById(R.id.btn_tel).performClick();
        Intent call = shadowOf(tel).getNextStartedActivity();
        // The dial must be ACTION_CALL on a tel URI ending in the order_tel_number string.
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel", call.getData().getScheme());
        assertTrue(call.getDataString().endsWith(tel.getString(R.string.order_tel_number)));
    }

    @Test
    public void numberEditorStaysWithinOneToMax() {
        NumberEditorView number = new NumberEditorView(app(), null);
        // With a limit of 3, minus at 1 stays at 1, five presses of plus stop at 3, and an empty
        // text reads back as 1.
        number.setMaxNumber(3);
        number.setText(1);
        number.findViewById(R.id.number_editor_minus).performClick();
        assertEquals(1, number.getEditTextNumber());
        for (int i = 0; i < 5; i++) {
            number.findViewById(R.id.number_editor_plus).performClick();
        }
        assertEquals(3, number.getEditTextNumber());
        ((EditText) number.findViewById(R.id.number_editor_text)).setText("");
        assertEquals(1, number.getEditTextNumber());
    }

    @Test
    public void formPrefillsUserAndPlaceAndEmptyAddressFallsBackToTheFix() throws Exception {
        logIn();
        EasyActivity easy = open(main(), R.id.main_order_online, EasyActivity.class);
        assertEquals("13800000000", ((EditText) easy.findViewById(R.id.contact_tel)).getText().toString());
        TextView address = (TextView) easy.findViewById(R.id.contact_address);
        // Logged in, the contact field holds the login mobile and the address field the fix's
        // place text.
        assertEquals(HERE, address.getText().toString());
        // With the address cleared the order falls back to the fix: the backend gets the place
        // text as name, {LNG,LAT} as departure, and the default count of 1.
        address.setText("");
        easy.findViewById(R.id.button_order).performClick();
        waitFor(() -> app().getString(R.string.submiet_order_success).equals(ShadowToast.getTextOfLatestToast()));

        JsonObject order = orders().get(0).getAsJsonObject();
        assertEquals(HERE, order.get("departure_name").getAsString());
        assertEquals("{" + LNG + "," + LAT + "}", order.get("departure").getAsString());
        assertEquals("1", order.get("num").getAsString());

        MyApplication.getInstance().getLocation().getExtras().remove("desc"); // a fix with no description
        // Clearing earlier toasts keeps the next wait from matching the first order's success
        // message.
        ShadowToast.reset();
        easy.findViewById(R.id.button_order).performClick();
        waitFor(() -> app().getString(R.string.submiet_order_success).equals(ShadowToast.getTextOfLatestToast()));
        // Even without the desc extra the sent order must carry the same place name.
        assertEquals(HERE, orders().get(0).getAsJsonObject().get("departure_name").getAsString());
    }

    @Test
    public void submitBeforeAnyFixOrLeavingBeforeTheAnswerDoesNotCrash() throws Exception {
        logIn();
        ActivityController<EasyActivity> c = Robolectric.buildActivity(EasyActivity.class).setup();
        c.get().findViewById(R.id.button_order).performClick();
        // The screen is destroyed before the answer; the success toast must still appear once the
        // answer is delivered.
        c.pause().stop().destroy();
        waitFor(() -> app().getString(R.string.submiet_order_success).equals(ShadowToast.getTextOfLatestToast()));

        MyApplication.getInstance().onLocationChanged(null);
        Robolectric.buildActivity(EasyActivity.class).setup().get().findViewById(R.id.button_order).performClick();
        // With no fix, sending must end with its dialog dismissed rather than a crash.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    private static MainActivity main() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static <T extends Activity> T open(Activity from, int viewId, Class<T> screen) {
        from.findViewById(viewId).performClick();
        // Unlike the HistoryTest helper, this does not check which screen the intent names.
        return Robolectric.buildActivity(screen, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    private static void logIn() throws Exception {
        String code = backend("action", "captcha", "mobile", "13800000000").get("captcha").getAsString();
        LoginApis.getLoginUser("13800000000", code, new HttpApiBase.ApiBaseCallback());
        waitFor(LoginApis::isLogin);
    }

    private static JsonArray orders() throws Exception {
        // Customer 100001's history with the backend's default paging; tests read it before and
        // after sending an order.
        return backend("action", "orderhistory", "cust_code", "100001").getAsJsonArray("datas");
    }
}
