/*
 * The application instance is used as the context, so a toast works from any screen but only after
 * MyApplication.onCreate.
 */
package com.valtavex.util;

import android.widget.Toast;

import com.valtavex.MyApplication;

/**
 * Short toasts on the application context.
 */
public class ToastUtils {

    public static void show(String text) {
        Toast.makeText(MyApplication.getInstance(), text, Toast.LENGTH_SHORT).show();
    }

    public static void show(int resId) {
        Toast.makeText(MyApplication.getInstance(), resId, Toast.LENGTH_SHORT).show();
    }
}
