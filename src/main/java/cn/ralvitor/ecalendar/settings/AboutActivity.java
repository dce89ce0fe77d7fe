/*
 * Shows the About screen: app name with version, plus rows that open an email composer, the store
 * rating page, a web page, the user agreement and a network check screen. onClick dispatches on
 * which view was tapped. A burst of quick taps on the logo opens a dialog with package, channel,
 * version, OS, model and sync account details, and it also reveals the network-check row. Each
 * resume logs a page-view event.
 */
package cn.ralvitor.ecalendar.settings;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.WebViewActivity;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.NoticeDialog;
import cn.ralvitor.ecalendar.common.PeacockEventLogger;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.common.device.AppInfo;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.sync.SyncSettings;

public class AboutActivity extends EFragmentActivity implements View.OnClickListener{
	
	private ETIconButtonTextView backButton;
	private LinearLayout rootLayout,hezuoLayout,pingfenLayout,weiboLayout,checkLayout,qqSendLayout;
	private TextView versionText,userProtocolText;
	private ImageView logoImage;
	/**
	 * lastClickTime marks the first tap of the current burst, not the previous tap, so the
	 * one-second window is measured from where the burst started.
	 */
	long lastClickTime = 0;
	int clickCount = 0;
	final long clickIntervalMs = 1000;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_us);
		rootLayout = (LinearLayout) findViewById(R.id.ll_root);
		setTheme(rootLayout);
		hezuoLayout = (LinearLayout) findViewById(R.id.ll_about_hezuo);
		hezuoLayout.setOnClickListener(this);
		pingfenLayout = (LinearLayout) findViewById(R.id.ll_about_pingfen);
		pingfenLayout.setOnClickListener(this);
		weiboLayout = (LinearLayout) findViewById(R.id.ll_about_weibo);
		weiboLayout.setOnClickListener(this);
		userProtocolText = (TextView) findViewById(R.id.text_user_xieyi);
		userProtocolText.setOnClickListener(this);
		checkLayout = (LinearLayout) findViewById(R.id.ll_check);
		checkLayout.setOnClickListener(this);
		
		versionText = (TextView) findViewById(R.id.tv_version);
		
		AppInfo mAppInfo = new AppInfo(getApplicationContext());
		versionText.setText(getString(R.string.app_name3) + mAppInfo.getVersionName());
		logoImage = (ImageView) findViewById(R.id.imageView2);
		logoImage.setOnClickListener(this);
		backButton = (ETIconButtonTextView) findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);
		qqSendLayout = (LinearLayout) findViewById(R.id.ll_qq_send);
		UiUtils.applyTitleTheme(backButton, this);
		UiUtils.applyTitleTheme((TextView) findViewById(R.id.tv_title), this);
	
	}

	@Override
	public void onClick(View v) {
		if(v==logoImage){
			
			// five quick taps on the logo show the debug info and the network check entry
			long clickTime = System.currentTimeMillis();
			// Taps that arrive 1000 ms or less after the burst start only raise clickCount. For
			// example, taps at 0, 300, 600, 800 and 950 ms bring the count to 4 on the fifth tap.
			// A tap at 1100 ms starts a new burst.
			if(clickTime - lastClickTime > clickIntervalMs){
				lastClickTime = clickTime;
				clickCount = 0;
			} else{
				clickCount++;
			}
			// Exact equality means the dialog opens once per burst, and further quick taps past
			// the fifth do nothing.
			if(clickCount == 4){
				NoticeDialog noticeDialog = new NoticeDialog(AboutActivity.this);
				noticeDialog.setCanceledOnTouchOutside(false);
				noticeDialog.setShowTitle(true);
				noticeDialog.setShowNegativeButton(false);
				noticeDialog.setPositiveButton("确定", new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
					}
				});
				noticeDialog.setTitleText("信息");
				AppInfo mAppInfo = new AppInfo(getApplicationContext());
				// The message lists package name, channel, version name and code, OS version,
				// phone model and the signed-in sync account.
				String debugMsg = "pkg：" + getPackageName() + "\nchannel：" + AppInfo.getChannel(getApplicationContext()) + "\nversionName:" + mAppInfo.getVersionName() + "\nversionCode:" + mAppInfo.getVersionCode() + "\nOS_version:" + mAppInfo.getOsVersion() 
						+ "\nPhoneModel:" + AppInfo.getModel() + "\nUID:" + SyncSettings.getInstance(this).getAccount();
				noticeDialog.setMessageText(debugMsg);
				noticeDialog.show();
				// Once shown, the check row leads to NetCheckActivity through the branch further
				// down.
				checkLayout.setVisibility(View.VISIBLE);
			}
		}else if(v==backButton){
			finish();
		} else if (v == hezuoLayout) {
			sendContactMail();
		}else if(v == pingfenLayout){
			try {
				// If no app handles the market: URI, startActivity throws, and the catch shows a
				// "no market" toast instead.
				Uri uri=Uri.parse("market://details?id="+getPackageName());
				Intent intent=new Intent(Intent.ACTION_VIEW, uri);
				// NEW_TASK opens the store page in its own task rather than on top of this screen.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			} catch (Exception e) {
				UiUtils.showToast(ApplicationManager.appContext, getString(R.string.sorry_has_no_market));
			}
		}else if(v == weiboLayout){
			 Intent intent = new Intent(AboutActivity.this,WebViewActivity.class);
			 // WebViewActivity reads the address to load from the "webUrl" extra, which is filled
			 // from a string resource.
			 intent.putExtra("webUrl", getString(R.string.aboutUs_weibo));
			 startActivity(intent);
		}else if(v == qqSendLayout) {
		}else if(v==userProtocolText){
			Intent intent = new Intent(AboutActivity.this,UserProtocolActivity.class);
			startActivity(intent);
		}else if(v == checkLayout){
			Intent intent = new Intent(this,NetCheckActivity.class);
			startActivity(intent);
		}
	}
	
	private void sendContactMail() {
		try{
			// ACTION_SENDTO with a mailto: URI targets only email apps. When none is installed,
			// the exception path shows a toast.
			Uri uri = Uri.parse("mailto:contact@mail.example");
			Intent intent = new Intent(Intent.ACTION_SENDTO,uri);
			intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "");
			intent.putExtra(android.content.Intent.EXTRA_TEXT, "");
			startActivity(intent);
		}catch(Exception e){
			UiUtils.showToast((Context) this, R.string.settingsActivity_0);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		PeacockEventLogger.logEvent("page_view", -409, 15, 0, "", "");
	}
	
}
