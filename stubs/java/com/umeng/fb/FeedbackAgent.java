// Stand-in for Umeng's feedback SDK (not served here): logs what it was asked and reports no
// new replies.
package com.umeng.fb;

import android.content.Context;
import android.util.Log;

public class FeedbackAgent {

    private static final String TAG = "FeedbackAgent";

    public FeedbackAgent(Context context) {
    }

    public void sync() {
        Log.i(TAG, "sync: no feedback service, no new replies");
    }

    public void startFeedbackActivity() {
        Log.i(TAG, "startFeedbackActivity: no feedback service");
    }
}
