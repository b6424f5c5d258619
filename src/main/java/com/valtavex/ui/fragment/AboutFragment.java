package com.valtavex.ui.fragment;

import android.os.Bundle;

/**
 * Feedback page of the main screen's adapter; the menu's feedback item opens the feedback screen
 * instead, so this fragment has no view of its own.
 */
public class AboutFragment extends BaseFragment {

    public static BaseFragment instantiation(int position) {
        BaseFragment contentFragment = new AboutFragment();

        Bundle args = new Bundle();
        args.putInt("position", position);
        contentFragment.setArguments(args);
        return contentFragment;
    }
}
