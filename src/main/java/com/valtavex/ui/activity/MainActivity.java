/*
 * Main screen with a left sliding menu and a header that switches between a map fragment and a
 * list fragment. The header radio buttons drive showFragment, which uses a FragmentPagerAdapter by
 * hand, keyed by view ids, to attach the chosen fragment and detach the previous one. Menu entries
 * and the two order buttons start other activities. The login area opens login or profile editing
 * depending on LoginApis.isLogin(), and it is refreshed on every resume. Back must be pressed
 * twice within three seconds to leave.
 */
package com.valtavex.ui.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.valtavex.R;
import com.valtavex.module.User;
import com.valtavex.network.api.LoginApis;
import com.valtavex.ui.fragment.AboutFragment;
import com.valtavex.ui.fragment.BaseFragment;
import com.valtavex.ui.fragment.DriverFragment;
import com.valtavex.ui.fragment.MyMapFragment;
import com.valtavex.ui.slidingmenu.lib.SlidingMenu;
import com.valtavex.ui.slidingmenu.lib.app.SlidingFragmentActivity;
import com.valtavex.ui.widget.CommonHeader;
import com.valtavex.ui.widget.SegmentedGroup;
import com.valtavex.util.ToastUtils;
import com.umeng.fb.FeedbackAgent;
import com.umeng.update.UmengUpdateAgent;

public class MainActivity extends SlidingFragmentActivity implements
		CompoundButton.OnCheckedChangeListener, View.OnClickListener,
		SlidingMenu.OnCloseListener, SlidingMenu.OnOpenListener {

	public CommonHeader mHeader;
	private SegmentedGroup mSegmentedGroup;
	private SlidingMenu mSlidingMenu;
	private FrameLayout mContainer;
	private RadioButton mHeaderMap, mHeaderList;
	public CompoundButton currentButtonView;
	/**
	 * The fragment currently attached to mContainer; showFragment detaches it when another one is
	 * chosen.
	 */
	private Fragment mCurrentFragment;

	/**
	 * View ids serve as positions. The adapter's default item id therefore gives one fragment tag
	 * per id, and instantiateItem reuses an existing fragment by that tag, calling getItem only
	 * the first time.
	 */
	private FragmentPagerAdapter mFragmentPagerAdapter = new FragmentPagerAdapter(
			getSupportFragmentManager()) {

		@Override
		public Fragment getItem(int position) {
			BaseFragment fragment = null;
			
			// The map id and any unknown id both give a map fragment built with 0; the list and
			// feedback ids pass the id itself as the argument.
			switch (position) {
			case R.id.header_radio_map:
				fragment = MyMapFragment.instantiation(0);
				break;
			case R.id.header_radio_list:
				fragment = DriverFragment.instantiation(position);
				break;
			case R.id.linear_menu_feedback:
				fragment = AboutFragment.instantiation(position);
				break;
			case R.id.linear_menu_quotation:
				break;
			default:
				fragment = MyMapFragment.instantiation(0);
				break;
			}

			return fragment;
		}

		@Override
		public int getCount() {
			return 5;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			String title = null;
			// Both header tabs share one title; the title only shows for ids outside the header,
			// through the default branch of showFragment.
			switch (position) {
			case R.id.header_radio_map:
				title = getString(R.string.tab_nearby_driver);
				break;
			case R.id.header_radio_list:
				title = getString(R.string.tab_nearby_driver);
				break;
			case R.id.linear_menu_orders:
				title = getString(R.string.menu_orders);
				break;
			case R.id.linear_menu_quotation:
				break;
			case R.id.linear_menu_feedback:
				title = getString(R.string.menu_feedback);
				break;
			default:
				title = getString(R.string.tab_nearby_driver);
				break;
			}
			return title;
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		mHeader = (CommonHeader) findViewById(R.id.view_title_bar);
		mHeader.getRightButton().setVisibility(View.GONE);

		mHeader.getLeftButton().setBackgroundResource(
				R.drawable.selector_slidemenu);
		mHeader.getLeftButton().setVisibility(View.VISIBLE);
		mHeader.getLeftButton().setText("");
		mHeader.getLeftButton().setOnClickListener(this);

		mSegmentedGroup = mHeader.getSegmentedGroup();

		mHeaderMap = (RadioButton) mSegmentedGroup
				.findViewById(R.id.header_radio_map);
		mHeaderList = (RadioButton) mSegmentedGroup
				.findViewById(R.id.header_radio_list);

		// The map button is checked before the listeners are attached, so no callback fires, and
		// the first fragment comes from the explicit showFragment call below.
		mHeaderMap.setChecked(true);

		mContainer = (FrameLayout) findViewById(R.id.container);

		mHeaderMap.setOnCheckedChangeListener(this);
		mHeaderList.setOnCheckedChangeListener(this);

		showFragment(mHeaderMap);

		findViewById(R.id.main_order_tel).setOnClickListener(this);
		findViewById(R.id.main_order_online).setOnClickListener(this);

		// The behind layout is set after the menu is configured and before initLeftMenu looks up
		// its entries.
		initSlidingMenu();
		setBehindContentView(R.layout.slidemenu);
		initLeftMenu();
		
		// Syncs feedback replies and checks for an app update at start.
		FeedbackAgent agent = new FeedbackAgent(this);
        agent.sync();
        
        UmengUpdateAgent.update(this); 
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so the menu reflects a login or profile change made in another
		// activity.
		setLoginContent();
	}

	private void initLeftMenu() {
		findViewById(R.id.linear_menu_feedback).setOnClickListener(this);
		findViewById(R.id.linear_menu_orders).setOnClickListener(this);
		findViewById(R.id.linear_menu_quotation).setOnClickListener(this);
		findViewById(R.id.linear_menu_share_code).setOnClickListener(this);
		findViewById(R.id.linear_menu_share_text).setOnClickListener(this);

		findViewById(R.id.login_content).setOnClickListener(this);
		setLoginContent();

	}

	private void setLoginContent() {
		// Logged out, the menu hides the phone number and the orders entry and shows the
		// not-logged-in prompt; logged in, it shows the stored user's mobile.
		if (!LoginApis.isLogin()) {

			findViewById(R.id.custom_tel).setVisibility(View.GONE);
			findViewById(R.id.not_login).setVisibility(View.VISIBLE);
			findViewById(R.id.linear_menu_orders).setVisibility(View.GONE);
		} else {
			findViewById(R.id.custom_tel).setVisibility(View.VISIBLE);
			findViewById(R.id.not_login).setVisibility(View.GONE);
			findViewById(R.id.linear_menu_orders).setVisibility(View.VISIBLE);
			User user = LoginApis.getCurrentUser();
			TextView customTel = (TextView) findViewById(R.id.custom_tel);
			customTel.setText(user.mobile);
		}

	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The button that becomes unchecked also gets a callback, which is ignored; only the newly
		// checked one switches fragments.
		if (isChecked) {
			showFragment(buttonView);
		}
	}

	public void showFragment(View view) {
		// instantiateItem adds or re-attaches the fragment for this view id in a pending
		// transaction.
		Fragment fra = (Fragment) mFragmentPagerAdapter.instantiateItem(
				mContainer, view.getId());
		// Detaches the fragment shown before in the same transaction, so the container holds only
		// the chosen one.
		if (mCurrentFragment != null && mCurrentFragment != fra) {
			mFragmentPagerAdapter.destroyItem(mContainer, 0, mCurrentFragment);
		}
		mCurrentFragment = fra;
		// setPrimaryItem marks it as the visible item, and finishUpdate commits the pending
		// transaction; without finishUpdate nothing changes on screen.
		mFragmentPagerAdapter.setPrimaryItem(mContainer, 0, fra);
		mFragmentPagerAdapter.finishUpdate(mContainer);

		// The two header tabs show the segmented control; any other id hides it and shows that
		// id's page title instead.
		switch (view.getId()) {
		case R.id.header_radio_map:
		case R.id.header_radio_list:
			mSegmentedGroup.setVisibility(View.VISIBLE);
			mHeader.getTitleTextView().setVisibility(View.GONE);
			break;
		default:
			mSegmentedGroup.setVisibility(View.GONE);
			mHeader.getTitleTextView().setVisibility(View.VISIBLE);
			mHeader.getTitleTextView().setText(
					mFragmentPagerAdapter.getPageTitle(view.getId()));
			break;
		}
	}

	private void initSlidingMenu() {
		mSlidingMenu = getSlidingMenu();
		// The menu comes from the left. Margin touch mode lets drags open it only near the edge,
		// and a behind scroll scale of 0 keeps the menu still while the content slides over it.
		mSlidingMenu.setMode(SlidingMenu.LEFT);
		mSlidingMenu.setShadowWidthRes(R.dimen.shadow_width);
		mSlidingMenu.setShadowDrawable(R.drawable.shadow_right);
		mSlidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		mSlidingMenu.setFadeDegree(0.35f);
		mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		mSlidingMenu.setAboveOffset(50);
		mSlidingMenu.setBehindScrollScale(0);
		mSlidingMenu.setOnCloseListener(this);
		mSlidingMenu.setOnOpenListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_order_tel:
			Intent intent = new Intent(this, TelActivity.class);
			startActivity(intent);
			break;
		case R.id.main_order_online:

			Intent online = new Intent(this, EasyActivity.class);
			startActivity(online);
			break;
		case R.id.header_left_btn:
			if (mSlidingMenu.isMenuShowing()) {
				mSlidingMenu.showContent();
			} else {
				mSlidingMenu.showMenu();
			}
			break;
		case R.id.login_content:

			// Logged out opens login, logged in opens profile editing; onResume updates the menu
			// after either returns.
			if (!LoginApis.isLogin()) {
				Intent i = new Intent(this, LoginActivity.class);
				startActivity(i);
			} else {

				Intent i = new Intent(this, EditUserInfoActivity.class);
				startActivity(i);
			}

			break;
		case R.id.linear_menu_orders:
			Intent order = new Intent(this, OrderListActivity.class);
			startActivity(order);
			break;
		case R.id.linear_menu_quotation:
			Intent quote = new Intent(this, PriceActivity.class);
			startActivity(quote);
			break;
		case R.id.linear_menu_feedback:
			FeedbackAgent agent = new FeedbackAgent(this);
			agent.startFeedbackActivity();
			break;
		case R.id.linear_menu_share_text:
			// Opens the SMS composer with the share message in the sms_body extra.
			Uri smsToUri = Uri.parse("smsto:");
			Intent sendIntent = new Intent(Intent.ACTION_VIEW, smsToUri);
			sendIntent.putExtra(
					"sms_body",
					"这个代驾应用非常不错，你可以去下载试试看，http://app.download.example");
			sendIntent.setType("vnd.android-dir/mms-sms");
			startActivityForResult(sendIntent, 1002);
			break;
		case R.id.linear_menu_share_code:
			// Shows the share QR drawable in a dialog with one confirm button.
			ImageView img = new ImageView(this);
			img.setImageResource(R.drawable.share_code);
			new AlertDialog.Builder(this).setTitle("二维码分享")
					.setView(img).setPositiveButton("确定", null).show();
			break;
		}
	}

	@Override
	public void onOpen() {

	}

	@Override
	public void onClose() {

	}

	private long mLastKeyPressed;
	private int mBackPressedTime = 0;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			// Back has to be pressed twice within 3 seconds to leave
			if (System.currentTimeMillis() - mLastKeyPressed > 3000) {
				mBackPressedTime = 0;
			}
			mLastKeyPressed = System.currentTimeMillis();
			// The first press sees 0, and 0 % 2 is 0, so a toast shows, the key is consumed and
			// the count becomes 1. A second press within 3 s sees 1, resets the count and falls
			// through to the default back handling. A gap over 3 s resets the count, so that press
			// counts as a first one again.
			if (mBackPressedTime++ % 2 != 1) {
				ToastUtils.show(R.string.back_key_message);
				return true;
			} else {
				mBackPressedTime = 0;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

}
