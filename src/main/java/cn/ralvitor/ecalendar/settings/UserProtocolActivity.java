/*
 * Shows the user agreement page in a web view, with a back button and a tap-to-retry panel. Link
 * taps inside the page go first to UiUtils.handleUrl and, if it declines them, open in
 * WebViewActivity, so the agreement view itself never navigates away. A load error shows the
 * no-data panel, and tapping the panel hides it and loads the page again.
 */
package cn.ralvitor.ecalendar.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.WebViewActivity;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.common.customviews.ETWebView;
import cn.ralvitor.ecalendar.manager.UiUtils;

public class UserProtocolActivity extends EFragmentActivity implements
		OnClickListener {
	private LinearLayout rootLayout;
	private ETIconButtonTextView backButton;
	private ETWebView webView;
	private LinearLayout noDataLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_protocol);

		initViews();
	}

	private void initViews() {
		rootLayout = (LinearLayout) findViewById(R.id.ll_root);
		setTheme(rootLayout);

		backButton = (ETIconButtonTextView) findViewById(R.id.button_back);
		backButton.setOnClickListener(this);

		webView = (ETWebView) findViewById(R.id.etwebview_user);
		noDataLayout = (LinearLayout) findViewById(R.id.ll_nodata);
		noDataLayout.setOnClickListener(this);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true in every case stops this WebView from loading the tapped URL
				// itself.
				if (!UiUtils.handleUrl(UserProtocolActivity.this, url)) {
					Intent intent = new Intent(UserProtocolActivity.this,
							WebViewActivity.class);
					intent.putExtra("webUrl", url);
					startActivity(intent);
				}
				return true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				// The panel stays visible until the user taps it; onClick then hides it before
				// reloading.
				noDataLayout.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// After each page load, passes the content attribute of the page's first element
				// named description to a JavaScript bridge object on window.
				view.loadUrl("javascript:window.etouch_client.dealString"
						+ "(document.getElementsByName('description')[0]"
						+ ".getAttribute('content'));");
				super.onPageFinished(view, url);
			}

		});
		webView.loadUrl("http://static.calendar.example/apps/official/agreement.html");
		UiUtils.applyTitleTheme(backButton, this);
		UiUtils.applyTitleTheme((TextView) findViewById(R.id.tv_title), this);
	}

	@Override
	public void onClick(View v) {
		if (v == backButton) {
			finish();
		} else if (v == noDataLayout) {
			noDataLayout.setVisibility(View.GONE);
			// Reloads the same address used at startup.
			webView.loadUrl("http://static.calendar.example/apps/official/agreement.html");
		}
	}
}
