package com.valtavex.ui.fragment;

import android.support.v4.app.Fragment;

/**
 * Base of the main screen's fragments.
 */
public class BaseFragment extends Fragment {
}
