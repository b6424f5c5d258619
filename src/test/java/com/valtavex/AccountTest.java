/*
 * Robolectric tests for logging in and editing the profile, run against the backend queried
 * through backend(...). Server work is asynchronous, so the tests poll with waitFor. The
 * verification-code countdown is advanced one second at a time with seconds. The captcha and
 * seedData helpers read the backend directly, so the code to type and the data after a save can be
 * checked without relying on the screens.
 */
package com.valtavex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.valtavex.module.User;
import com.valtavex.network.api.LoginApis;
import com.valtavex.ui.activity.EditUserInfoActivity;
import com.valtavex.ui.activity.LoginActivity;
import com.valtavex.ui.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/** Jobs 8 and 9: log in, edit the profile; then the rules they rest on. */
public class AccountTest extends AppTestBase {
    /**
     * The backend ties this mobile to customer code 100001, as logInFromTheMenu asserts after
     * logging in.
     */
    private static final String SEED = "13800000000";

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void type(Activity a, int id, String s) {
        ((TextView) a.findViewById(id)).setText(s);
    }

    private static String captcha(String mobile) throws Exception {
        // Asks the backend for the code it issued to this mobile, so a test can type the right
        // one.
        return backend("action", "captcha", "mobile", mobile).get("captcha").getAsString();
    }

    private static JsonObject seedData() throws Exception {
        // Reads customer 100001's stored record, so a test checks what a save wrote on the server
        // rather than what the screen shows.
        return backend("action", "customerdata", "cust_code", "100001").getAsJsonObject("data");
    }

    /** Lets the countdown tick s times: one second at a time, as each tick posts the next. */
    private static void seconds(int s) {
        for (int i = 0; i < s; i++) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
    }

    @Test
    public void logInFromTheMenu() throws Exception {
        ActivityController<MainActivity> mc = Robolectric.buildActivity(MainActivity.class).setup();
        // While logged out, the menu's login entry starts LoginActivity. Its intent is taken from
        // the shadow's next started activity.
        mc.get().findViewById(R.id.login_content).performClick();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                shadowOf(mc.get()).getNextStartedActivity()).setup().get();
        Button get = login.findViewById(R.id.btn_get_verifycode);
        View go = login.findViewById(R.id.btn_login);

        // Ten digits keep the get-code button disabled; eleven enable it.
        type(login, R.id.edt_phone, "1380000000");
        assertFalse(get.isEnabled());
        type(login, R.id.edt_phone, SEED);
        assertTrue(get.isEnabled());
        get.performClick();
        waitFor(() -> !get.isEnabled());
        // One second after the click, the label shows 60. The countdown test traces the rest: 59
        // after two seconds, 1 after sixty, and re-enabled with the plain label after sixty-one.
        seconds(1);
        assertEquals(login.getString(R.string.login_get_reverifycode, 60), get.getText().toString());

        // Three characters keep login disabled. Four are accepted, but a wrong code only shows a
        // toast and leaves the user logged out with the screen open.
        type(login, R.id.verifycode_editor, "000");
        assertFalse(go.isEnabled());
        type(login, R.id.verifycode_editor, "0000");
        go.performClick();
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(LoginApis.isLogin());
        assertFalse(login.isFinishing());

        type(login, R.id.verifycode_editor, captcha(SEED));
        go.performClick();
        waitFor(login::isFinishing);
        assertEquals(SEED, LoginApis.getCurrentUser().mobile);
        assertEquals("100001", LoginApis.getCurrentUser().id);
        // The menu is checked after a pause and resume of MainActivity, which is when it shows the
        // logged-in mobile in custom_tel.
        mc.pause().resume();
        assertEquals(View.VISIBLE, mc.get().findViewById(R.id.custom_tel).getVisibility());
        assertEquals(SEED, text(mc.get(), R.id.custom_tel));
    }

    @Test
    public void aCodeGotWithoutAskingHereLogsInTheNumberTyped() throws Exception {
        // No get-code click happens on this screen, yet a code issued for the typed number still
        // logs it in.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.edt_phone, SEED);
        type(login, R.id.verifycode_editor, captcha(SEED));
        login.findViewById(R.id.btn_login).performClick();
        waitFor(login::isFinishing);
        assertEquals(SEED, LoginApis.getCurrentUser().mobile);
    }

    private static void logIn() throws Exception {
        // Logs in through LoginApis without any screen, passing no callback, then polls until the
        // login state changes.
        LoginApis.getLoginUser(SEED, captcha(SEED), null);
        waitFor(LoginApis::isLogin);
    }

    private static EditUserInfoActivity openProfile(String name) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // For a logged-in user the same menu entry opens the profile screen. The wait ends once
        // the name loaded for the user is shown.
        main.findViewById(R.id.login_content).performClick();
        EditUserInfoActivity p = Robolectric.buildActivity(EditUserInfoActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        waitFor(() -> name.equals(text(p, R.id.text_user_info_name)));
        return p;
    }

    private static void pickGender(Activity a, int which) {
        a.findViewById(R.id.text_user_info_gender).performClick();
        // Opens the gender dialog and picks the item at the given index. The asserts after the
        // save show which stored value index 1 maps to.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
    }

    @Test
    public void editProfileFromTheMenu() throws Exception {
        logIn();
        EditUserInfoActivity p = openProfile("张三");
        assertEquals("010-65550000", text(p, R.id.text_user_info_tel));
        assertEquals("男", text(p, R.id.text_user_info_gender));
        assertEquals("北京市东城区东长安街1号", text(p, R.id.text_user_info_address));

        // This name is 21 characters. It is refused with a toast that is already there right after
        // the click, without waiting.
        type(p, R.id.text_user_info_name, "一二三四五六七八九十一二三四五六七八九十一");
        p.findViewById(R.id.header_right_btn).performClick();
        assertEquals("名字太长了", ShadowToast.getTextOfLatestToast());

        type(p, R.id.text_user_info_name, "李四");
        // Back with an unsaved change shows a dialog and keeps the screen open.
        p.onBackPressed();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertFalse(p.isFinishing());

        pickGender(p, 1);
        type(p, R.id.text_user_info_address, "北京市朝阳区");
        p.findViewById(R.id.header_right_btn).performClick();
        waitFor(p::isFinishing);
        JsonObject data = seedData();
        assertEquals("李四", data.get("custname").getAsString());
        assertEquals("女", data.get("sex").getAsString());
        assertEquals("北京市朝阳区", data.get("address").getAsString());
        User stored = LoginApis.getCurrentUser();
        assertEquals("李四", stored.name);
        assertEquals("女", stored.gender);

        // With nothing changed, save shows a toast and finishes at once.
        EditUserInfoActivity again = openProfile("李四");
        again.findViewById(R.id.header_right_btn).performClick();
        assertEquals("资料无变更", ShadowToast.getTextOfLatestToast());
        assertTrue(again.isFinishing());
    }

    @Test
    public void verifyCodeCountdownRunsOutAndRestartsWhenTheNumberIsRetyped() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Button get = login.findViewById(R.id.btn_get_verifycode);
        type(login, R.id.edt_phone, "13900000001");
        get.performClick();
        waitFor(() -> !get.isEnabled());
        seconds(2);
        assertEquals(login.getString(R.string.login_get_reverifycode, 59), get.getText().toString());
        seconds(58);
        assertEquals(login.getString(R.string.login_get_reverifycode, 1), get.getText().toString());
        assertFalse(get.isEnabled());
        seconds(1);
        assertTrue(get.isEnabled());
        assertEquals(login.getString(R.string.login_get_verifycode), get.getText().toString());

        get.performClick();
        waitFor(() -> !get.isEnabled());
        seconds(5);
        // Shortening and then restoring the number stops the countdown. The label stays reset
        // through five more seconds, and the next click starts again from 60.
        type(login, R.id.edt_phone, "1390000000");
        type(login, R.id.edt_phone, "13900000001");
        assertTrue(get.isEnabled());
        assertEquals(login.getString(R.string.login_get_verifycode), get.getText().toString());
        seconds(5);
        assertEquals(login.getString(R.string.login_get_verifycode), get.getText().toString());
        get.performClick();
        waitFor(() -> !get.isEnabled());
        seconds(1);
        assertEquals(login.getString(R.string.login_get_reverifycode, 60), get.getText().toString());
    }

    @Test
    public void aGenderChangeAloneIsSavedAndABlankAddressKeepsTheStoredOne() throws Exception {
        logIn();
        EditUserInfoActivity p = Robolectric.buildActivity(EditUserInfoActivity.class).setup().get();
        waitFor(() -> "张三".equals(text(p, R.id.text_user_info_name)));
        pickGender(p, 1);
        // Gender is saved alone, and an emptied address leaves the stored address on both the
        // server and the stored user.
        type(p, R.id.text_user_info_address, "");
        p.findViewById(R.id.header_right_btn).performClick();
        waitFor(p::isFinishing);
        assertEquals("女", seedData().get("sex").getAsString());
        assertEquals("北京市东城区东长安街1号", seedData().get("address").getAsString());
        assertEquals("北京市东城区东长安街1号", LoginApis.getCurrentUser().address);
    }

    @Test
    public void onlyAUserWithAMobileIsLoggedIn() {
        assertFalse(LoginApis.isLogin());
        User user = new User();
        // A User whose mobile is unset does not count as logged in; setting the mobile and saving
        // again does.
        LoginApis.saveUser(user);
        assertFalse(LoginApis.isLogin());
        user.mobile = SEED;
        LoginApis.saveUser(user);
        assertTrue(LoginApis.isLogin());
    }
}
