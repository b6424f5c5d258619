package com.valtavex.ui.widget;

import android.view.View;
import android.widget.AbsListView;

/**
 * Tells from successive scroll events whether a list moved toward its end (up) or back (down),
 * by the change of the first visible row and its top since the last event.
 */
public class ListViewOnScrollHelper {

    public interface OnScrollUpDownListener {
        void onScrollUp(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);

        void onScrollDown(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
    }

    private final OnScrollUpDownListener mListener;
    private int mLastFirstVisibleItem;
    private int mLastTop;

    public ListViewOnScrollHelper(OnScrollUpDownListener listener) {
        mListener = listener;
    }

    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        View firstChild = view.getChildAt(0);
        int top = firstChild != null ? firstChild.getTop() : 0;
        if (firstVisibleItem > mLastFirstVisibleItem
                || (firstVisibleItem == mLastFirstVisibleItem && top < mLastTop)) {
            mListener.onScrollUp(view, firstVisibleItem, visibleItemCount, totalItemCount);
        } else if (firstVisibleItem < mLastFirstVisibleItem
                || (firstVisibleItem == mLastFirstVisibleItem && top > mLastTop)) {
            mListener.onScrollDown(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
        mLastFirstVisibleItem = firstVisibleItem;
        mLastTop = top;
    }
}
