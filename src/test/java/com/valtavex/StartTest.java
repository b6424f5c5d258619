/*
 * Robolectric tests that build MainActivity through its full lifecycle with setup() and check
 * three things: its state on start, the sliding menu and its entries, and leaving the app with the
 * back key. Each test builds a fresh activity. The click helper and the pressBack helper drive the
 * activity the way a user would. Results are read back from the Robolectric shadows (started
 * intents, dialogs, toasts, log lines) and from the MyApplication singleton.
 */
package com.valtavex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.amap.api.maps.MapView;
import com.valtavex.ui.activity.EditUserInfoActivity;
import com.valtavex.ui.activity.LoginActivity;
import com.valtavex.ui.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Job 1: the start; job 12: the menu; job 13: back on the main screen. */
public class StartTest extends AppTestBase {

    @Test
    public void mainScreenOpensOnTheMapTabAndProductsArrive() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertNotNull(MyApplication.getInstance().getLocation());
        assertTrue(main.mHeader.getSegmentedGroup().getVisibility() == View.VISIBLE);
        assertTrue(((android.widget.RadioButton) main.findViewById(R.id.header_radio_map)).isChecked());
        assertTrue(main.findViewById(R.id.map) instanceof MapView);
        // Products arrive after setup() returns, so the test waits until the list is set before it
        // checks the size.
        waitFor(() -> MyApplication.getInstance().getProducts() != null);
        assertEquals(3, MyApplication.getInstance().getProducts().size());
        // Startup of both agents is checked only through log output: each tag must have at least
        // one entry once setup is done.
        assertFalse(ShadowLog.getLogsForTag("FeedbackAgent").isEmpty());
        assertFalse(ShadowLog.getLogsForTag("UmengUpdateAgent").isEmpty());
    }

    /**
     * Clicks the view with this id and takes the next intent the activity started off the shadow's
     * queue. If nothing was started the result is null, and the caller's getComponent() then
     * throws.
     */
    private static Intent click(MainActivity main, int id) {
        main.findViewById(id).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void menuOpensClosesAndLeadsOn() throws Exception {
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = screen.get();
        // The left header button toggles the menu, so two clicks must leave it closed again.
        main.mHeader.getLeftButton().performClick();
        assertTrue(main.getSlidingMenu().isMenuShowing());
        main.mHeader.getLeftButton().performClick();
        assertFalse(main.getSlidingMenu().isMenuShowing());

        // Before login the orders entry is hidden and the login entry leads to LoginActivity.
        // After login the same entry leads to EditUserInfoActivity instead.
        assertEquals(View.GONE, main.findViewById(R.id.linear_menu_orders).getVisibility());
        assertEquals(LoginActivity.class.getName(), click(main, R.id.login_content).getComponent().getClassName());
        HistoryTest.logIn();
        // The test relies on this pause and resume for the menu to show the logged-in state.
        screen.pause().resume();
        assertEquals(View.VISIBLE, main.findViewById(R.id.linear_menu_orders).getVisibility());
        assertEquals(EditUserInfoActivity.class.getName(),
                click(main, R.id.login_content).getComponent().getClassName());

        Intent sms = click(main, R.id.linear_menu_share_text);
        assertEquals(Intent.ACTION_VIEW, sms.getAction());
        assertEquals("vnd.android-dir/mms-sms", sms.getType());
        assertTrue(sms.getStringExtra("sms_body").contains("http://"));

        main.findViewById(R.id.linear_menu_share_code).performClick();
        // The share-code entry opens an alert dialog whose custom view is an ImageView. Its
        // drawable must come from R.drawable.share_code.
        ImageView code = (ImageView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        assertEquals(R.drawable.share_code, shadowOf(code.getDrawable()).getCreatedFromResId());

        main.findViewById(R.id.linear_menu_feedback).performClick();
        assertTrue(ShadowLog.getLogsForTag("FeedbackAgent").stream()
                .anyMatch(log -> log.msg.startsWith("startFeedbackActivity")));
    }

    /**
     * Sends a full press, down then up, through dispatchKeyEvent, as a real key press arrives.
     */
    private static void pressBack(MainActivity main) {
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void backTwiceWithinThreeSecondsLeaves() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        pressBack(main);
        // Both presses come without the clock being moved, so the second one falls inside the
        // window. The first press only shows the hint toast.
        assertEquals(main.getString(R.string.back_key_message), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        pressBack(main);
        assertTrue(main.isFinishing());
        // A count of one shows that the second press finished the activity without showing the
        // toast again.
        assertEquals(1, ShadowToast.shownToastCount());
    }
}
