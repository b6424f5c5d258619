package com.valtavex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.amap.api.maps.MapView;
import com.valtavex.ui.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

/** Job 1: the start. */
public class StartTest extends AppTestBase {

    @Test
    public void mainScreenOpensOnTheMapTabAndProductsArrive() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertNotNull(MyApplication.getInstance().getLocation());
        assertTrue(main.mHeader.getSegmentedGroup().getVisibility() == View.VISIBLE);
        assertTrue(((android.widget.RadioButton) main.findViewById(R.id.header_radio_map)).isChecked());
        assertTrue(main.findViewById(R.id.map) instanceof MapView);
        waitFor(() -> MyApplication.getInstance().getProducts() != null);
        assertEquals(3, MyApplication.getInstance().getProducts().size());
        assertFalse(ShadowLog.getLogsForTag("FeedbackAgent").isEmpty());
        assertFalse(ShadowLog.getLogsForTag("UmengUpdateAgent").isEmpty());
    }
}
