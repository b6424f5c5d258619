/*
 * Reads ANDROID_ID through the application's content resolver, so it needs MyApplication.onCreate
 * to have run first.
 */
package com.valtavex.util;

import android.provider.Settings;

import com.valtavex.MyApplication;

public class IdDevice {

    /**
     * The device's id: its Settings.Secure ANDROID_ID.
     */
    public static String getDeviceID() {
        return Settings.Secure.getString(MyApplication.getInstance().getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }
}
