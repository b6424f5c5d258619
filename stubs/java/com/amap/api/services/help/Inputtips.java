// Stand-in for AMap's search SDK (needs AMap's search server, which this host cannot reach):
// input tips computed from the stand-in place table, answered with code 0 on the main thread.
package com.amap.api.services.help;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;
import com.amap.api.stub.Places;

import java.util.ArrayList;
import java.util.List;

public class Inputtips {

    public interface InputtipsListener {
        void onGetInputtips(List<Tip> tipList, int rCode);
    }

    private final InputtipsListener mListener;

    public Inputtips(Context context, InputtipsListener listener) {
        mListener = listener;
    }

    /** Names of the city's places that contain the keyword. */
    public void requestInputtips(String keyword, String city) throws AMapException {
        final List<Tip> tips = new ArrayList<Tip>();
        for (Places.Place p : Places.find(keyword, city)) {
            tips.add(new Tip(p.name));
        }
        new Handler(Looper.getMainLooper()).post(() -> mListener.onGetInputtips(tips, 0));
    }
}
