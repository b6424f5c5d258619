/*
 * Shows a title bar and a call button. The button places a phone call to the number in the
 * order_tel_number string, and the header's left button closes the screen.
 */
package com.valtavex.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.valtavex.R;
import com.valtavex.ui.widget.CommonHeader;

public class TelActivity extends BaseActivity implements View.OnClickListener {
    private CommonHeader mHeader;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_tel);

        mHeader = (CommonHeader) findViewById(R.id.view_title_bar);

        setTitle();

        findViewById(R.id.btn_tel).setOnClickListener(this);
    }

    private void setTitle() {
        mHeader.getLeftButton().setOnClickListener(this);
        mHeader.getLeftButton().setVisibility(View.VISIBLE);
        mHeader.getTitleTextView().setText(R.string.main_order_tel);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_tel:
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel://" + getString(R.string.order_tel_number)));
                startActivity(intent);
                break;

            case R.id.header_left_btn:
                finish();
                break;
            default:
                break;

        }
    }
}
