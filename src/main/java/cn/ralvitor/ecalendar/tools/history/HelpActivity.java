/*
 * Shows the help pages of a remote site inside an in-app web view and offers two ways to leave
 * feedback. onCreate finds the views, themes the title bar, and loads the help page with the
 * installed version code attached. Clicks from the back button, the feedback button and the
 * feedback text all go through onClick, which logs an event and starts the matching screen. The
 * hardware back key and the title back button share goBackOrClose, so both step back through web
 * history before closing.
 */
package cn.ralvitor.ecalendar.tools.history;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.AppPaths;
import cn.ralvitor.ecalendar.common.CalendarPreferences;
import cn.ralvitor.ecalendar.common.PeacockEventLogger;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.common.customviews.ETWebView;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.settings.FeedBackListActivity;
import cn.ralvitor.ecalendar.tools.life.LifePublishActivity;

public class HelpActivity extends EFragmentActivity implements View.OnClickListener {
	private ETIconButtonTextView backButton;
	private Button feedbackButton;
	private ETWebView webView;
	private CalendarPreferences settingsManager;
	private TextView publishPostIability;
	private LinearLayout linearLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);

		linearLayout = findViewById(R.id.root_layout);
		setTheme(linearLayout);
		backButton = findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);
		feedbackButton = findViewById(R.id.btn_feedback_new);
		feedbackButton.setOnClickListener(this);
		webView = findViewById(R.id.webView1);

		// Setting any WebViewClient makes links load inside this view instead of being handed to
		// an external browser; each override only defers to the default behaviour.
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return super.shouldOverrideUrlLoading(view, url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}
		});

		// If the package lookup fails, the exception is printed and no page is loaded, so the view
		// stays empty.
		try {
			PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			webView.loadUrl("http://www.help-site.example/s_html/question.html?ver=" + packageInfo.versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		publishPostIability = findViewById(R.id.tv_tofeedback);
		publishPostIability.setBackgroundColor(AppPaths.COLOR_ACCENT);
		publishPostIability.setOnClickListener(this);


		UiUtils.applyTitleTheme(backButton, this);
		UiUtils.applyTitleTheme((TextView) findViewById(R.id.tv_title), this);
		UiUtils.applyTitleTheme(feedbackButton, this);
		settingsManager = CalendarPreferences.getInstance(this);

	}

	@Override
	public void onClick(View v) {
		if (v == backButton) {
			goBackOrClose();
		}
		if (v == feedbackButton) {
			PeacockEventLogger.logEvent("click", -3051, 15, 0, "", "");
			Intent newFeedbackActivityIntent = new Intent(this, FeedBackListActivity.class);
			startActivity(newFeedbackActivityIntent);
		}
		if (v == publishPostIability) {
			PeacockEventLogger.logEvent("click", -3052, 15, 0, "", "");
			Intent publishFeedbackActivityIntent = new Intent(this, LifePublishActivity.class);
			publishFeedbackActivityIntent.putExtra("flag", 1);
			startActivity(publishFeedbackActivityIntent);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			result = true;
			goBackOrClose();
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	/**
	 * Steps back one page at a time. After following two links, two back presses return to the
	 * first help page and a third closes the screen.
	 */
	private void goBackOrClose() {
		if (webView.canGoBack()) {
			// 网页回退
			webView.goBack();
		} else {
			// 关闭activity
			close();
		}
	}

	@Override
	protected void onResume() {
		// Runs on every resume, so returning from a feedback screen logs another page view.
		super.onResume();
		PeacockEventLogger.logEvent("page_view", -305, 15, 0, "", "");
	}
}
