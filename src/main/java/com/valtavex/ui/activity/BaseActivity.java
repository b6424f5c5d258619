package com.valtavex.ui.activity;

import android.app.ProgressDialog;
import android.support.v4.app.FragmentActivity;

/**
 * Base of every screen: one progress dialog, reused by each showProgressLoading call.
 */
public class BaseActivity extends FragmentActivity {

    private ProgressDialog mProgressDialog;

    /**
     * Shows the progress dialog with the message, or a default one when it is null; a dialog
     * already showing just takes the new message.
     */
    public void showProgressLoading(String message) {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
        }
        mProgressDialog.setMessage(message == null ? "正在加载..." : message);
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
    }

    /** Hides the progress dialog; does nothing when it is not showing. */
    public void dismissProgressLoading() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }
}
