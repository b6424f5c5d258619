package com.valtavex.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valtavex.R;

/**
 * The title bar every screen draws: a left and a right button (hidden until a screen shows them),
 * a title and the map/list switch (hidden until the main screen shows it).
 */
public class CommonHeader extends RelativeLayout {

    private Button mLeftButton;
    private Button mRightButton;
    private TextView mTitleTextView;
    private SegmentedGroup mSegmentedGroup;

    public CommonHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundResource(R.color.header_background);
        LayoutInflater.from(context).inflate(R.layout.common_header, this, true);
        mLeftButton = (Button) findViewById(R.id.header_left_btn);
        mRightButton = (Button) findViewById(R.id.header_right_btn);
        mTitleTextView = (TextView) findViewById(R.id.header_title);
        mSegmentedGroup = (SegmentedGroup) findViewById(R.id.header_segmented_group);
    }

    public Button getLeftButton() {
        return mLeftButton;
    }

    public Button getRightButton() {
        return mRightButton;
    }

    public TextView getTitleTextView() {
        return mTitleTextView;
    }

    public SegmentedGroup getSegmentedGroup() {
        return mSegmentedGroup;
    }
}
