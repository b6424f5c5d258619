/*
 * Hosts the online-order screen: sets up the header with a back button and places an EasyFragment,
 * created with argument 0, into the R.id.easy container.
 */
package com.valtavex.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.valtavex.R;
import com.valtavex.ui.fragment.EasyFragment;
import com.valtavex.ui.widget.CommonHeader;

/**
 * 在线下单页面，内容由EasyFragment显示
 *
 */
public class EasyActivity extends BaseActivity implements View.OnClickListener {

    private CommonHeader mHeader;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_easy);
        mHeader = (CommonHeader)findViewById(R.id.view_title_bar);
        setTitle();

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Uses replace rather than add, so a recreated activity swaps in a fresh fragment instead
        // of stacking another one.
        fragmentTransaction.replace(R.id.easy, EasyFragment.instantiation(0));
        fragmentTransaction.commit();
    }

    private void setTitle() {
        mHeader.getLeftButton().setOnClickListener(this);
        mHeader.getLeftButton().setVisibility(View.VISIBLE);
        mHeader.getTitleTextView().setText(R.string.main_order_online);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // The header's back button closes the screen; other clicks are ignored.
        case R.id.header_left_btn:
            finish();
            break;
        default:
            break;
        }

    }
}
