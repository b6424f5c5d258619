package com.valtavex.ui.slidingmenu.lib.app;

import android.os.Bundle;
import android.view.View;

import com.valtavex.ui.activity.BaseActivity;
import com.valtavex.ui.slidingmenu.lib.SlidingMenu;

/**
 * A screen whose window holds a SlidingMenu: setContentView fills its above container and
 * setBehindContentView its menu, so findViewById finds the views of both.
 */
public class SlidingFragmentActivity extends BaseActivity {

    private SlidingMenu mSlidingMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSlidingMenu = new SlidingMenu(this);
        super.setContentView(mSlidingMenu);
    }

    @Override
    public void setContentView(int layoutResID) {
        setContentView(getLayoutInflater().inflate(layoutResID, mSlidingMenu, false));
    }

    @Override
    public void setContentView(View view) {
        mSlidingMenu.setContent(view);
    }

    public void setBehindContentView(int layoutResID) {
        mSlidingMenu.setMenu(getLayoutInflater().inflate(layoutResID, mSlidingMenu, false));
    }

    public SlidingMenu getSlidingMenu() {
        return mSlidingMenu;
    }
}
