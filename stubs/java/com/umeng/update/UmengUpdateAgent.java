// Stand-in for Umeng's update SDK (not served here): logs the check and reports no update.
package com.umeng.update;

import android.content.Context;
import android.util.Log;

public class UmengUpdateAgent {

    private UmengUpdateAgent() {
    }

    public static void update(Context context) {
        Log.i("UmengUpdateAgent", "update: no update service, no new version");
    }
}
