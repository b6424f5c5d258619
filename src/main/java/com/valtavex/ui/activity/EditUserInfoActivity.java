/*
 * Lets the logged-in user edit name, phone, gender and address, and saves the changes to the
 * server. onCreate inflates the layout and wires the header and the gender picker. It then shows
 * the cached user from LoginApis at once and asks the server for fresh values, which refill the
 * fields when they arrive. Save compares each field with mUser and sends a request only if
 * something differs; on success it stores the new user locally and closes. Back runs a similar
 * comparison and asks before dropping unsaved edits.
 */
package com.valtavex.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.valtavex.MyApplication;
import com.valtavex.R;
import com.valtavex.dto.BaseDto;
import com.valtavex.dto.LoginUser;
import com.valtavex.module.User;
import com.valtavex.network.api.LoginApis;
import com.valtavex.network.api.UserInfoApis;
import com.valtavex.network.http.HttpApiBase;
import com.valtavex.ui.widget.CommonHeader;
import com.valtavex.util.InputMethodUtils;
import com.valtavex.util.ToastUtils;

public class EditUserInfoActivity extends BaseActivity implements
		View.OnClickListener {

	private CommonHeader mCommonHeader;

	private EditText mName, mAddress, mTel;
	private TextView mGender;
	/**
	 * The user the fields are compared against; it is replaced only after the server accepts a
	 * save.
	 */
	private User mUser;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentLayout();
		findViews();
		setListeners();
		processLogic();
	}

	private void addContentLayout() {
		setContentView(R.layout.user_profile_edit_user_info);
	}

	private void findViews() {
		mCommonHeader = (CommonHeader) findViewById(R.id.view_title_bar);
		mName = (EditText) findViewById(R.id.text_user_info_name);
		mAddress = (EditText) findViewById(R.id.text_user_info_address);
		mGender = (TextView) findViewById(R.id.text_user_info_gender);
		mTel = (EditText) findViewById(R.id.text_user_info_tel);
	}

	private void setListeners() {
		mCommonHeader.getLeftButton().setOnClickListener(this);
		mCommonHeader.getRightButton().setOnClickListener(this);
		mCommonHeader.getRightButton().setVisibility(View.VISIBLE);
		mCommonHeader.getRightButton().setText(R.string.save);
		mGender.setOnClickListener(this);
	}

	private void processLogic() {
		mCommonHeader.getTitleTextView().setText("编辑资料");
		mCommonHeader.getRightButton().setText(R.string.save);
		// fillData dereferences mUser, so a logged-in user is needed here; MainActivity opens this
		// screen only when LoginApis.isLogin() is true.
		if (mUser == null) {
			mUser = LoginApis.getCurrentUser();
		}
		fillData();
		requestData();
	}

	private void requestData() {

		UserInfoApis.getUserInfo(new HttpApiBase.ApiBaseCallback() {

			@Override
			public void onRequestSuccess(BaseDto respObject) {
				super.onRequestSuccess(respObject);
				// The response is cast to LoginUser, so getUserInfo is expected to deliver that
				// type. Only these five fields are copied into mUser, and fillData then replaces
				// whatever is in the fields, including edits typed before the reply came.
				if (respObject.isSucceeded()) {

					LoginUser loginUser = (LoginUser) respObject;
					if (loginUser.user != null) {
						mUser.tel = loginUser.user.tel;
						mUser.address = loginUser.user.address;
						mUser.gender = loginUser.user.gender;
						mUser.name = loginUser.user.name;
						mUser.balance = loginUser.user.balance;
						fillData();
					}
				}
			}

		});

	}

	private void fillData() {

		mName.setText(mUser.name);
		// The phone field falls back to the login mobile when no contact tel is stored.
		mTel.setText(TextUtils.isEmpty(mUser.tel) ? mUser.mobile : mUser.tel);
		mGender.setText(mUser.gender);
		if (mUser.address == null || TextUtils.isEmpty(mUser.address)) {
			// Without a saved address, prefill from the current location
			AMapLocation amap = MyApplication.getInstance().getLocation();
			if (amap != null) {
				// Province and city are joined with no separator. A null city adds nothing, and a
				// null province leaves the field empty even if a city is known.
				String str = "";
				if (amap.getProvince() != null) {
					str = amap.getProvince()
							+ (amap.getCity() == null ? "" : amap.getCity());
				}
				mAddress.setText(str);
			}

		} else {
			mAddress.setText(mUser.address);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_left_btn:
			finish();
			break;
		case R.id.header_right_btn:
			saveUserInfo();
			break;
		case R.id.text_user_info_gender:
			onGenderClick();
			break;
		}
	}

	private void onGenderClick() {
		// The dialog always preselects the first entry, whatever gender is shown. Picking one
		// writes it into the field and closes the dialog; mUser is not touched until save.
		final String[] data = { "男", "女" };
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("设置性别");

		builder.setSingleChoiceItems(data, 0, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				mGender.setText(data[which]);
				dialog.dismiss();

			}
		});

		builder.show();
	}

	private void checkChanged() {
		// Counts fields that differ from mUser; one difference is enough to ask before leaving. A
		// prefilled value can count too: with no stored tel the field shows the mobile, which
		// differs from mUser.tel.
		int num = 0;
		String name = mName.getText().toString().trim();
		if (!name.equals(mUser.name)) {
			num++;
		}
		String tel = mTel.getText().toString().trim();
		if (!tel.equals(mUser.tel)) {
			num++;
		}

		// gender is the value read by the last saveUserInfo call. Before any save it is null,
		// TextUtils.isEmpty is true, and gender does not count here.
		if (!TextUtils.isEmpty(gender)
				&& (TextUtils.isEmpty(mUser.gender) || !gender
						.equals(mUser.gender))) {
			num++;
		}

		String address = mAddress.getText().toString().trim();
		// Any text, even empty, counts as a change while mUser.address is null, so an address
		// prefilled from the location also asks for confirmation.
		if (address != null
				&& (mUser.address == null || !address.equals(mUser.address))) {
			num++;
		}

		if (num < 1) {
			finish();
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this)
					.setMessage("您有未保存的修改，确定返回么？");
			DialogInterface.OnClickListener listener;
			// Both buttons share this listener, but only the positive one closes the screen;
			// cancel just dismisses the dialog.
			listener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {

					if (which == DialogInterface.BUTTON_POSITIVE) {
						finish();
					}
				}
			};
			builder.setPositiveButton(getString(android.R.string.ok), listener);
			builder.setNegativeButton(getString(android.R.string.cancel),
					listener);
			builder.show();
		}
	}

	/**
	 * Gender read at the last save attempt; checkChanged reads it too.
	 */
	private String gender;

	private void saveUserInfo() {
		int num = 0;
		// Works on a copy so mUser keeps the old values until the server confirms; unchanged
		// fields are sent with their current values.
		final User user = new User();
		user.id = mUser.id;
		user.mobile = mUser.mobile;
		user.tel = mUser.tel;
		user.name = mUser.name;
		user.gender = mUser.gender;
		user.address = mUser.address;
		user.token = mUser.token;

		String name = mName.getText().toString().trim();
		if (!name.equals(mUser.name)) {
			num++;
			user.name = name;
		}
		// The check uses the untrimmed length and comes after the name is taken, so an over-long
		// name stops the whole save; 21 characters shows a toast and nothing is sent.
		if (mName.length() > 20) {
			ToastUtils.show("名字太长了");
			return;
		}

		gender = mGender.getText().toString();

		if (!TextUtils.isEmpty(gender)
				&& (TextUtils.isEmpty(mUser.gender) || !gender
						.equals(mUser.gender))) {
			num++;
			user.gender = gender;
		}

		// Unlike the other fields the address is not trimmed, and an empty address never replaces
		// the stored one.
		String address = mAddress.getText().toString();

		if (!TextUtils.isEmpty(address)
				&& (TextUtils.isEmpty(mUser.address) || !address
						.equals(mUser.address))) {
			num++;
			user.address = address;
		}

		String tel = mTel.getText().toString().trim();
		if (!tel.equals(mUser.tel)) {
			num++;
			user.tel = tel;
		}
		// With no difference the screen just closes after a notice.
		if (num < 1) {
			ToastUtils.show("资料无变更");
			finish();
		} else {

			// The keyboard is hidden and a progress dialog shown before the request. onFinish
			// dismisses the dialog whatever the outcome, while an unsucceeded response leaves the
			// screen open.
			InputMethodUtils.hideSoftInputMethod(this, getWindow().getDecorView()
					.getWindowToken());
			showProgressLoading("正在保存用户信息");
			UserInfoApis.updateUserInfo(user, new HttpApiBase.ApiBaseCallback() {

				@Override
				public void onRequestSuccess(BaseDto respObject) {
					if (respObject.isSucceeded()) {
						ToastUtils.show("修改成功");
						// The accepted copy is stored as the current user and becomes mUser before
						// the screen closes.
						LoginApis.saveUser(user);
						mUser = user;
						finish();
					}
				}

				@Override
				public void onFinish() {
					dismissProgressLoading();
				}

			});
		}

	}

	@Override
	public void onBackPressed() {
		// super is not called; checkChanged decides whether to finish.
		checkChanged();
	}

}
