/*
 * Signs the user in with a phone number and an SMS verification code. An 11-character number
 * enables the code button. A successful code request disables that button and starts a one-second
 * Handler countdown that re-enables it. A code of four or more characters enables login; a
 * successful login finishes with RESULT_OK, while the header back button finishes with
 * RESULT_CANCELED. times, time and myHandler are shared by the request callback, the text watchers
 * and the countdown runnable.
 */
package com.valtavex.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.valtavex.R;
import com.valtavex.dto.BaseDto;
import com.valtavex.network.api.LoginApis;
import com.valtavex.network.http.HttpApiBase;
import com.valtavex.ui.widget.CommonHeader;
import com.valtavex.util.ToastUtils;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
	private String mMobile;

	private EditText mMobileEditor;
	private EditText mVerifyCodeEditor;
	private Button mLoginBtn;
	private Button mVerifyCodeBtn;
	private CommonHeader mHeader;

	/**
	 * Number of successful code requests made in this screen instance.
	 */
	private int times;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		mHeader = (CommonHeader) findViewById(R.id.view_title_bar);
		mMobileEditor = (EditText) findViewById(R.id.edt_phone);
		mVerifyCodeEditor = (EditText) findViewById(R.id.verifycode_editor);
		mLoginBtn = (Button) findViewById(R.id.btn_login);
		mVerifyCodeBtn = (Button) findViewById(R.id.btn_get_verifycode);

		mVerifyCodeBtn.setOnClickListener(this);
		
		mMobileEditor.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Exactly 11 characters re-enables the button and stops a running countdown; any
				// other length disables it. For example, deleting and retyping the last digit
				// during a countdown resets time to 60 and allows a new request at once.
				if (s.length() == 11) {
					mVerifyCodeBtn.setEnabled(true);
					mVerifyCodeBtn.setText(R.string.login_get_verifycode);
					time = 60;
					myHandler.removeCallbacks(enableBtn);
				} else {
					mVerifyCodeBtn.setEnabled(false);
				}

			}
		});

		mVerifyCodeEditor.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// The login button stays disabled until at least four characters are typed.
				if (s.length() >= 4) {
					mLoginBtn.setEnabled(true);
				} else {
					mLoginBtn.setEnabled(false);
				}

			}
		});
		mLoginBtn.setOnClickListener(this);
		mVerifyCodeBtn.setOnClickListener(this);
		setTitle();
	}

	private void setTitle() {
		mHeader.getLeftButton().setOnClickListener(this);
		mHeader.getLeftButton().setVisibility(View.VISIBLE);
		mHeader.getTitleTextView().setText(R.string.login_btn);
	}

	private void requestVerifyCode() {
		// After more than three successful requests a notice is shown, but the request below still
		// goes on.
		if (times > 3) {
			ToastUtils.show(R.string.get_verify_timeout);
		}
		mMobile = mMobileEditor.getText().toString().trim();
		// Same length rule as the watcher: anything other than 11 characters sends nothing.
		if (TextUtils.isEmpty(mMobile) || mMobile.length() != 11) {
			return;
		}
		LoginApis.getVerifyCode(mMobile, new HttpApiBase.ApiBaseCallback() {

			@Override
			public void onRequestSuccess(BaseDto respObject) {
				super.onRequestSuccess(respObject);
				// The countdown starts only on a successful response, and its first tick comes one
				// second later.
				times++;
				mVerifyCodeBtn.setEnabled(false);
				myHandler.postDelayed(enableBtn, 1000);
			}

		});

	}

	// Counts down once per second, then re-enables the verify code button
	private Runnable enableBtn = new Runnable() {

		@Override
		public void run() {
			// time is shown and then decremented, so the label reads 60 down to 1, one per second.
			// The run that finds 0 re-enables the button about 61 seconds after the request and
			// resets time to 60.
			if (LoginActivity.this.time > 0) {
				mVerifyCodeBtn.setText(getString(
						R.string.login_get_reverifycode, time--));
				myHandler.postDelayed(this, 1000);
			} else {
				mVerifyCodeBtn.setEnabled(true);
				mVerifyCodeBtn.setText(R.string.login_get_verifycode);
				time = 60;
				myHandler.removeCallbacks(this);
			}

		}
	};

	/**
	 * Seconds left in the countdown; it is reset to 60 when the countdown ends or the number is
	 * retyped.
	 */
	int time = 60;
	/**
	 * Created during construction on the main thread, so the runnable's view updates run there.
	 */
	private Handler myHandler = new Handler();

	private void login() {
		String mVerifyCode = mVerifyCodeEditor.getText().toString().trim();
		// An empty code sends nothing.
		if (TextUtils.isEmpty(mVerifyCode)) {
			return;
		}
		// Logs in the number the editor shows, which is also there after the screen is recreated.
		mMobile = mMobileEditor.getText().toString().trim();
		LoginApis.getLoginUser(mMobile, mVerifyCode, new HttpApiBase.ApiBaseCallback() {

			@Override
			public void onRequestSuccess(BaseDto respObject) {
				super.onRequestSuccess(respObject);
				// The response is not inspected here; reaching onRequestSuccess is enough to
				// finish with RESULT_OK.
				loginfinish();
			}

		});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the countdown, so no tick reaches this screen once it is gone.
		myHandler.removeCallbacks(enableBtn);
	}

	private void loginfinish() {
		setResult(RESULT_OK);
		this.finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_left_btn:
			setResult(RESULT_CANCELED);
			finish();
			break;
		case R.id.btn_login:
			login();
			break;
		case R.id.btn_get_verifycode:
			requestVerifyCode();
			break;
		}
	}
}
