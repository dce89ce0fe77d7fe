/*
 * Starts password recovery from a phone number or an email address. When the submit button is
 * tapped, onClick sorts the input into a type and requestPasswordRecovery runs a GET on a
 * background thread. The worker reports back through numbered messages to the handler on the main
 * thread. The handler then shows the loading view, opens the phone code screen, opens the decoded
 * link, or shows an error toast. The worker writes requestType's outcome into resultDesc and
 * secretUrl before it sends the message that makes the handler read them.
 */
package cn.ralvitor.ecalendar.sync;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.WebViewActivity;
import cn.ralvitor.ecalendar.common.ApiUrls;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.AppPaths;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.LoadingView;
import cn.ralvitor.ecalendar.common.PeacockEventLogger;
import cn.ralvitor.ecalendar.common.StatisticsHelper;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.manager.HttpRequestManager;
import cn.ralvitor.ecalendar.manager.UiUtils;

import java.util.Hashtable;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class GetBackPswWithEmailActivity extends EFragmentActivity implements OnClickListener {

	private EditText phoneEmailInput;
	private Button submitButton;
	private LoadingView loadingView;
	/**
	 * Holds the server's desc value from the latest response. The handler compares it to pick the
	 * toast when the status is 1005.
	 */
	private String resultDesc = "";
	private String secretUrl = "";
	/**
	 * Set by onClick to 0 for empty input, 1 for a phone number and 2 for anything else. The
	 * worker reads it to choose the success branch.
	 */
	private int requestType = 0;
	/**
	 * Set in onCreate and used as the context for toasts and intents inside the handler.
	 */
	public static Activity currentActivity;

	private TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		// Enables the button only while the field holds at least one character; 0.3 alpha dims it
		// while disabled.
		@Override
		public void afterTextChanged(Editable editable) {
			if (editable != null && !TextUtils.isEmpty(editable.toString())) {
				submitButton.setClickable(true);
				if (AppPaths.state >= 11)
					submitButton.setAlpha(1);
			} else {
				submitButton.setClickable(false);
				if (AppPaths.state >= 11)
					submitButton.setAlpha((float) 0.3);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.getback_psw_email);
		currentActivity = this;
		initViews();

		// Prefills the field only when the extra passes the phone or email check, so the button
		// starts enabled only in that case.
		String userName = getIntent().getStringExtra("uesrName");
		if (!TextUtils.isEmpty(userName) && (UiUtils.isPhoneNumber(userName) || isEmailValid(userName))) {
			phoneEmailInput.setText(userName);
			phoneEmailInput.setSelection(userName.length());
			submitButton.setClickable(true);
			if (Build.VERSION.SDK_INT >= 11)
				submitButton.setAlpha((float) 1);
		} else {
			submitButton.setClickable(false);
			if (Build.VERSION.SDK_INT >= 11)
				submitButton.setAlpha((float) 0.3);
		}
	}

	/**
	 * Applies the theme to the root layout and sets up the views.
	 */
	private void initViews() {
		final ViewGroup root = (ViewGroup) findViewById(R.id.linearLayout_root);
		setTheme(root);

		phoneEmailInput = (EditText) findViewById(R.id.editText_phone_email);
		phoneEmailInput.addTextChangedListener(textWatcher);
		UiUtils.focusEditText(phoneEmailInput);

		submitButton = (Button) findViewById(R.id.button1);

		ETIconButtonTextView backBtn = (ETIconButtonTextView) findViewById(R.id.btn_back);
		backBtn.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		loadingView = (LoadingView) findViewById(R.id.ll_progress);
		// Giving the overlay a click listener, even a null one, makes it clickable, so taps on it
		// are consumed rather than passed to the form behind it.
		loadingView.setOnClickListener(null);
		final TextView mTitle = (TextView) findViewById(R.id.TextView01);
		UiUtils.applyTitleTheme(backBtn, this);
		UiUtils.applyTitleTheme(mTitle, this);
	}

	private boolean isEmailValid(String email) {
		String regex = "^[a-zA-Z0-9][a-zA-Z0-9._-]+@([a-zA-Z0-9-_]+\\.)+(com|gov|net|com\\.cn|edu\\.cn)$";
		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(email);
		return matcher.matches();
	}

	/**
	 * Shifts every character down by 0x11, so 'r' (0x72) becomes 'a' (0x61), then Base64-decodes
	 * the result into a string.
	 */
	public static String decodeSecret(String key) {
		char[] cs = key.toCharArray();
		for (int i = 0, len = cs.length; i < len; i++)
			cs[i] -= 0x11;
		return new String(Base64.decode(new String(cs), Base64.DEFAULT));
	}

	private void requestPasswordRecovery(final String userName, final String email, final String phone) {
		new Thread() {
			@Override
			public void run() {
				// Sent first so the loading view appears before the network call blocks this
				// thread.
				handler.sendEmptyMessage(100);
				JSONObject json;
				try {
					Hashtable<String, String> hashtable = new Hashtable<>();
					hashtable.put("user_name", userName);
					hashtable.put("email", email);
					hashtable.put("phone", phone);
					// The common parameters go into the same table, so they travel in the same
					// query as the three fields.
					HttpRequestManager.addCommonParams(ApplicationManager.appContext, (Map) hashtable);
					String result = HttpRequestManager.getInstance().requestGet(ApiUrls.resetPwdRequestUrl, hashtable);
					if (!TextUtils.isEmpty(result)) {
						json = new JSONObject(result);
						if (json.has("desc")) {
							resultDesc = json.optString("desc");
						}
						int status = json.optInt("status");
						// Success needs both desc "OK" and status 1000. A type-1 request just
						// signals 1000, while a type-2 request needs a usable link first.
						if (resultDesc.equals("OK") && status == 1000) {
							if (requestType == 1) {
								handler.sendEmptyMessage(1000);
							} else if (requestType == 2) {
								json = json.optJSONObject("data");
								if (json != null) {
									String str2 = json.optString("sec");
									if (!TextUtils.isEmpty(str2)) {
										// secretUrl is assigned before 1001 is sent, so the
										// handler sees the decoded value.
										secretUrl = decodeSecret(str2);
										if (!TextUtils.isEmpty(secretUrl))
											handler.sendEmptyMessage(1001);
									}
								}
							}

						} else if (status == 1005) {
							// For status 1005, type 0 tells the handler to refine the message
							// using resultDesc.
							handler.obtainMessage(1002, 0).sendToTarget();
						} else {
							handler.obtainMessage(1002, 2).sendToTarget();
						}
					} else {
						// An empty body counts as a connection failure (type 1).
						handler.obtainMessage(1002, 1).sendToTarget();
					}
				} catch (JSONException e) {
					// A body that is not valid JSON gets the generic error (type 2).
					handler.obtainMessage(1002, 2).sendToTarget();
				}
			}
		}.start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			close();
			break;
		case R.id.button1:
			String userName = phoneEmailInput.getText().toString().trim();
			if (TextUtils.isEmpty(userName)) {
				requestType = 0;
				phoneEmailInput.setError(Html.fromHtml("<font color=\"#000000\">"
						+ getResources().getString(R.string.canNotNull) + "</font>"));
				phoneEmailInput.requestFocus();
			} else if (UiUtils.isPhoneNumber(userName)) {
				requestType = 1;
				requestPasswordRecovery("", "", userName);
			} else {
				requestType = 2;
				requestPasswordRecovery(userName, userName, "");
			}
			break;
		default:
			break;
		}

	}

	@Override
	protected void onBeforeClose() {
		super.onBeforeClose();
		if (phoneEmailInput != null) {
			UiUtils.hideKeyboard(phoneEmailInput);
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Drops late messages once the activity is closing, since the worker thread may finish
			// after the user leaves.
			if (isFinishing())
				return;
			switch (msg.what) {
			case 100:
				loadingView.setText(getResources().getString(R.string.pleaseWait));
				loadingView.setVisibility(View.VISIBLE);
				break;
			case 1000:
				loadingView.setVisibility(View.GONE);
				UiUtils.showToast(currentActivity, getString(R.string.identify_has_send));
				Intent phoneIntent = new Intent(currentActivity, GetBackPswWithPhoneActivity.class);
				// Passes the trimmed input as the phone number for the next screen.
				phoneIntent.putExtra("phone", phoneEmailInput.getText().toString().trim());
				startActivity(phoneIntent);
				break;
			case 1001:
				loadingView.setVisibility(View.GONE);
				// handleUrl is given the first chance at the link, and WebViewActivity opens it
				// only when handleUrl returns false. The screen closes in both cases.
				if (!UiUtils.handleUrl(currentActivity, secretUrl)) {
					Intent intent = new Intent(currentActivity, WebViewActivity.class);
					intent.putExtra("webTitle", getResources().getString(R.string.findpwd));
					intent.putExtra("webUrl", secretUrl);
					startActivity(intent);
				}
				close();
				break;
			case 1002:
				loadingView.setVisibility(View.GONE);
				// The int passed to obtainMessage was autoboxed, so obj unboxes to 0, 1 or 2.
				int type = (Integer) msg.obj;
				if (type == 0) {
					if (resultDesc.equals("none-bind")) {
						UiUtils.showToast(currentActivity, getResources().getString(R.string.error1));
					} else if (resultDesc.equals("un-match")) {
						UiUtils.showToast(currentActivity, getResources().getString(R.string.error2));
					} else if (resultDesc.equals("no-user")) {
						UiUtils.showToast(currentActivity, getResources().getString(R.string.error3));
					} else {
						UiUtils.showToast(currentActivity, getResources().getString(R.string.error4));
					}
				} else if (type == 1) {
					UiUtils.showToast(currentActivity, getResources().getString(R.string.connectServerFailed));
				} else {
					UiUtils.showToast(currentActivity, getResources().getString(R.string.error4));
				}
				// Logged once for every failure type, after the toast.
				StatisticsHelper.trackAccount(currentActivity, "forget", "applyFail");
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		PeacockEventLogger.logEvent("page_view", -24, 15, 0, "", "");
	}

	@Override
	protected void onDestroy() {
		// Clears the static reference only if it still points here, so a newer instance that was
		// created first keeps its own.
		if (currentActivity == this) {
			currentActivity = null;
		}
		super.onDestroy();
	}
}
