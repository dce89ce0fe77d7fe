/*
 * Hosts an in-app web page. onCreate either turns a share id into a URL through ShareUrlRequest,
 * or reads the URL and its options straight from the launching Intent. initViews then wires an
 * ETWebView whose WebViewClient sends every navigation through handleUrl. handleUrl picks out
 * custom schemes (share, credit exchange, share import), .apk downloads and app schemes, and loads
 * everything else. Progress display is driven by messages 1 and 2 to messageHandler plus a
 * ValueAnimator, and message 1000 reports a first page that landed on an unexpected host. When a
 * novel id ("nid") is given, the page adds a collect toggle on the share button, an animated
 * bottom "read all" bar and a collect prompt on exit.
 */
package cn.ralvitor.ecalendar;

import de.greenrobot.event.EventBus;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.event.ChannelItem;
import cn.ralvitor.ecalendar.event.PositionHolder;
import cn.ralvitor.ecalendar.bean.net.NovelCollectStatusBean;
import cn.ralvitor.ecalendar.common.CalendarPreferences;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.AppPaths;
import cn.ralvitor.ecalendar.common.CalendarSettings;
import cn.ralvitor.ecalendar.common.CryptoUtil;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.ListDialog;
import cn.ralvitor.ecalendar.common.MLog;
import cn.ralvitor.ecalendar.common.NoticeDialog;
import cn.ralvitor.ecalendar.common.PeacockEventLogger;
import cn.ralvitor.ecalendar.common.ShareImporter;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.common.customviews.ETWebView;
import cn.ralvitor.ecalendar.common.libs.EcalendarLib;
import cn.ralvitor.ecalendar.common.net.ApiCallbacks;
import cn.ralvitor.ecalendar.manager.HandlerUtils;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.sign.SignManager;
import cn.ralvitor.ecalendar.sync.RegistAndLoginActivity;
import cn.ralvitor.ecalendar.sync.SyncSettings;
import cn.ralvitor.ecalendar.sync.account.LoginStateChecker;
import cn.ralvitor.ecalendar.tools.copper.stub.CopperBalanceChangedEvent;
import cn.ralvitor.ecalendar.tools.notice.request.ShareUrlRequest;
import cn.ralvitor.ecalendar.tools.read.CollectNovelDialog;
import cn.ralvitor.ecalendar.tools.read.api.NovelCollectRequest;
import cn.ralvitor.ecalendar.tools.share.ShareDialog;

import com.nineoldandroids.animation.ValueAnimator;

import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import jallalor.mobi.market.download.DownloadMarketService;

@SuppressLint("NewApi") 
public class WebViewActivity extends EFragmentActivity implements View.OnClickListener, HandlerUtils.MessageListener {
	/**
	 * Title shown in titleView; each page title from onReceivedTitle replaces it, and handleUrl
	 * uses it as the download title for .apk links.
	 */
	private String pageTitle = "";
	private RelativeLayout rootLayout;
	private ETIconButtonTextView backButton, shareButton, closeButton;
	private TextView titleView;
	private ETWebView webView;
	/**
	 * Requested URL after appendParams has added its query; onPageFinished compares its host with
	 * the finished page's host.
	 */
	private String pageUrl = "";
	/**
	 * Last URL loaded by handleUrl's fallback branch; it is the link handed to injectShareScript
	 * when the share button or share scheme is used.
	 */
	private String currentUrl = "";
	private ProgressBar progressBar;
	/**
	 * Target of the "read all" view; on a novel page an empty value keeps that view hidden.
	 */
	private String moreUrl;
	private ShareUrlRequest noticeManager;
	private CalendarSettings helper;
	private String sid = "";
	/**
	 * Failing URL of the previous load error; the next error on the same URL shows noDataLayout
	 * instead of retrying, and tapping noDataLayout reloads it.
	 */
	private String lastErrorUrl = "";
	/**
	 * Save progress for saveContent: 0 idle, 1 request running, 2 saved; handlerMessage case 10001
	 * moves it to 2 on success or back to 0 on failure.
	 */
	private int saveState = 0;
	private boolean hideShareButton = false, fromLoadingView = false;

	/**
	 * Statistics arguments; displayMode and isAnchor keep these defaults unless the Intent carries
	 * "md" or "is_anchor".
	 */
	private int adItemId, displayMode = 1, isAnchor = 0;
	private String position = "", args = "", channelMode = "";
	private String widgetIdAndTime = "";
	private boolean fromWeatherWidget = false;
	/**
	 * webViewPaused is set only after onPause has paused the web view, so onResume resumes it only
	 * after such a pause.
	 */
	private boolean webViewPaused = false, activityPaused = false;

	/**
	 * Expected host text from the Intent; when empty, the redirect report in onPageFinished and
	 * case 1000 never fires.
	 */
	private String domain = "";
	/**
	 * Set once a redirect has been reported, so at most one such event is logged per activity.
	 */
	private boolean redirectReported = false;
	
	private final int requestCodeLogin = 4116;
	private final int requestCodeSign = 4117;
	private LinearLayout noDataLayout;
	
	private NovelCollectRequest novelCollector;
	/**
	 * -1 marks a plain web page; any value above -1 turns on the novel features (collect button,
	 * bottom bar, scroll listeners, statistics).
	 */
	private int novelId = -1;
	/**
	 * True while the "read all" view is visible; it gates the scroll listeners and chooses which
	 * statistics event id is logged.
	 */
	private boolean readAllShown = true;
	/**
	 * Routes delayed and immediate messages to handlerMessage on the UI thread.
	 */
	private HandlerUtils.WeakHandler messageHandler = new HandlerUtils.WeakHandler(this);
	private TextView readAllView;
	private LinearLayout bottomArea;
	/**
	 * True while the page is scrolled within 50dp of its end; touch gestures then leave the bottom
	 * bar alone.
	 */
	private boolean atBottom = false;
	private Animation showAnimation, hideAnimation;
	/**
	 * collecting stays true while an add or remove request runs, so toggleCollect ignores taps
	 * until the callback returns.
	 */
	private boolean collected = false, collecting = false;
	private JSONObject statsParams;
	/**
	 * Coordinates of the previous touch event, rewritten after every event, so each move is
	 * measured against the last event rather than the first touch.
	 */
	private int touchDownX, lastTouchY;
	/**
	 * Collect state as last reported by the server; onBeforeClose compares it with collected to
	 * detect an un-collect during this visit.
	 */
	private boolean initialCollected = collected;
	
	private ValueAnimator progressAnimator;
	/**
	 * Maps the animator fraction 0..1 onto progress 0..90 and only ever moves the bar forward,
	 * e.g. fraction 0.5 gives 45, which is ignored if onPageFinished already set 50.
	 */
	private ValueAnimator.AnimatorUpdateListener animatorListener = new ValueAnimator.AnimatorUpdateListener() {
		
		@Override
		public void onAnimationUpdate(ValueAnimator animation) {
			int anim = (int) ((float) (Float) animation.getAnimatedValue() * 90);
			if (anim > progressBar.getProgress()) {
				progressBar.setProgress(anim);
			}
		}
	};

	/**
	 * Lets the page's file input pick an image. The camera choice first inserts an empty
	 * MediaStore row so the camera writes into it; the row's Uri is kept in cameraUri for
	 * onActivityResult. The other choice opens the gallery picker.
	 */
	public void showImageSourceDialog() {
		final ListDialog dialog = new ListDialog(this, new String[] { "相机拍摄", "从相册中选择" }, new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				if (i == 0) {
					ContentValues values = new ContentValues(2);
					values.put(MediaStore.Images.Media.DATA, AppPaths.ICON_DIR + new Date().getTime() + ".jpg");
					values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
					cameraUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
					startActivityForResult(intent, requestCodeCamera);

				} else {
					Intent intent = new Intent(Intent.ACTION_PICK,
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					startActivityForResult(intent, requestCodePick);
				}
			}
		});
		// Dismissing while the activity is running also cancels, so the pending callback is
		// answered with null; a dismiss while paused leaves the callbacks set for
		// onActivityResult.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialogInterface) {
				if (!activityPaused) dialog.cancel();
			}
		});
		// Any key event on the dialog cancels it and is consumed.
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
				dialog.cancel();
				return true;
			}
		});
		// Answers whichever file callback is pending with null, so the page learns nothing was
		// picked and is not left waiting.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialogInterface) {
				if (uploadCallback != null) {
					uploadCallback.onReceiveValue(null);
					uploadCallback = null;
				}
				if (fileCallback != null) {
					fileCallback.onReceiveValue(null);
					fileCallback = null;
				}
			}
		});
		dialog.show();
	}


	@Override
	public void onPause() {
		super.onPause();
		activityPaused = true;
		if (shareDialog != null)
			shareDialog.dismissProgress();
		
		try {
			if (webView != null) {
				
				Method m = webView.getClass().getMethod("onPause");
				m.invoke(webView, (Object[]) null);
				webViewPaused = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	@Override
	protected void onResume() {
		super.onResume();
		activityPaused = false;
		try {
			if (webView != null && webViewPaused) {
				Method m = webView.getClass().getMethod("onResume");
				m.invoke(webView, (Object[]) null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (novelId > -1) {
			if (readAllShown) {
				PeacockEventLogger.logEvent("view", -21, 26, 0, "", statsParams.toString());
			} else {
				PeacockEventLogger.logEvent("view", -31, 26, 0, "", statsParams.toString());
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		this.getWindow().setFormat(PixelFormat.TRANSLUCENT);
		setContentView(R.layout.webview_activity);
		
		helper = CalendarSettings.getInstance(this);

		rootLayout = (RelativeLayout) findViewById(R.id.frameLayout1);

		setTheme(rootLayout);
		initNoticeManager();

		if (getIntent().hasExtra("sid") && !getIntent().hasExtra("webUrl")) {
			sid = getIntent().getStringExtra("sid");
			noticeManager.loadShareUrl(sid);
		} else {
			loadPageFromIntent();
		}
	}

	private void hideReadAll() {
		readAllView.setVisibility(View.GONE);
		readAllShown = false;
	}

	private void showReadAll() {
		readAllShown = true;
		readAllView.setVisibility(View.VISIBLE);
	}

	/**
	 * Must run before onCreate uses noticeManager; it also creates novelCollector, which the
	 * collect methods need.
	 */
	private void initNoticeManager() {
		noticeManager = new ShareUrlRequest(this);
		noticeManager.setCallback(new ShareUrlRequest.ShareUrlCallback() {

			@Override
			public void onSuccess(String url) {
				getIntent().putExtra("webUrl", url);
				loadPageFromIntent();
			}

			@Override
			public void onFailure() {
				UiUtils.showToast(WebViewActivity.this, R.string.net_error);
			}
		});
		novelCollector = new NovelCollectRequest();
	}

	/**
	 * Reads every option from the Intent, turning absent strings into "" where later code compares
	 * them. If neither "webUrl" nor the Intent data gives a URL, nothing past that check runs, so
	 * the views are never wired.
	 */
	private void loadPageFromIntent() {
		hideShareButton = getIntent().getBooleanExtra("isNeedHideShareBtn", false);
		pageTitle = getIntent().getStringExtra("webTitle");

		if (TextUtils.isEmpty(pageTitle)) {
			pageTitle = "";
		}

		pageUrl = getIntent().getStringExtra("webUrl");
		fromLoadingView = getIntent().getBooleanExtra("fromLoadingView", false);

		// -1 when absent; onDestroy logs the return event only for values above 0.
		adItemId = getIntent().getIntExtra("ad_item_id", -1);

		displayMode = getIntent().getIntExtra("md", displayMode);
		isAnchor = getIntent().getIntExtra("is_anchor", isAnchor);
		widgetIdAndTime = getIntent().getStringExtra("widgetIdAndTime");
		position = getIntent().getStringExtra("pos");
		if (TextUtils.isEmpty(position)) position = "";
		args = getIntent().getStringExtra("args");
		if (TextUtils.isEmpty(args)) args = "";
		channelMode = getIntent().getStringExtra("c_m");
		if (TextUtils.isEmpty(channelMode)) channelMode = "";
		domain = getIntent().getStringExtra("domain");

		// A widget launch stores its id and time in preferences and broadcasts so the widget
		// refreshes.
		if (!TextUtils.isEmpty(widgetIdAndTime)) {
			CalendarPreferences.getInstance(this).setWidgetValue(widgetIdAndTime);
			Intent intent = new Intent("cn.ralvitor.ecalendar.play_CC_ETOUC_CALENDAR_WIDGET_AD_UPDATE");
			sendBroadcast(intent);
		}

		fromWeatherWidget = getIntent().getBooleanExtra("from_weather_widget", false);

		if (fromWeatherWidget) {
			//统计数据
			PeacockEventLogger.logEvent("click", adItemId, displayMode, isAnchor, position, "");
		}

		// 0 means "not requested by the Intent"; appendParams may still turn either on from the
		// URL's own query.
		int requireUserId = getIntent().getIntExtra("requireUserid", 0);
		int requireLoc = getIntent().getIntExtra("requireLoc", 0);

		if (pageUrl == null) {
			Uri uri = getIntent().getData();
			if (uri != null) {
				pageUrl = uri.toString();
			}
		}

		if (!TextUtils.isEmpty(pageUrl)) {
			moreUrl = getIntent().getStringExtra("more_url");
			novelId = getIntent().getIntExtra("nid", -1);
			// Must run before initViews, because initViews loads pageUrl as it stands.
			pageUrl = appendParams(pageUrl, requireUserId, requireLoc);
			initViews();
			messageHandler.sendEmptyMessage(1);

			// Simulated progress: over 3 seconds the listener pushes the bar toward 90 until real
			// page events take over.
			progressAnimator = ValueAnimator.ofFloat(0f, 1f);
			progressAnimator.setDuration(3000L);
			progressAnimator.addUpdateListener(animatorListener);
			progressAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
			progressAnimator.start();
			scheduleGestureDisable();
			
			// A novel page without moreUrl hides "read all"; every other page shows it.
			// toggleBottomBar returns at once when novelId is -1, so for plain pages only
			// readAllShown changes.
			if (novelId > -1) {
				if (TextUtils.isEmpty(moreUrl)) {
					hideReadAll();
				} else {
					showReadAll();
					toggleBottomBar(true);
				}
			} else {
				showReadAll();
				toggleBottomBar(true);
			}
			
			// Novel pages hide the title, turn off the gesture view, watch touches and scrolling,
			// and prepare the post_id statistics payload.
			if (novelId > -1) {
				loadCollectStatus();
				titleView.setVisibility(View.INVISIBLE);
				setIsGestureViewEnable(false);
				setupScrollListeners();
				try {
					statsParams = new JSONObject();
					statsParams.put("post_id", novelId);
				} catch (Exception e) {}
			}
			
		}
	}


	private void initViews() {
		// Share button visibility is decided in order, each rule overriding the one before: the
		// hide flag, then "noShare=1" in the URL, then novel pages, which always show it as the
		// collect button type 3.
		backButton = (ETIconButtonTextView) findViewById(R.id.button1);
		backButton.setOnClickListener(this);
		shareButton = (ETIconButtonTextView) findViewById(R.id.btn_share);
		shareButton.setOnClickListener(this);
		shareButton.setVisibility(hideShareButton ? View.INVISIBLE : View.VISIBLE);
		if (pageUrl.contains("noShare=1")) {
			shareButton.setVisibility(View.INVISIBLE);
		}
		if (novelId > -1) {
			shareButton.setVisibility(View.VISIBLE);
			shareButton.setButtonType(3);
		}
		closeButton = (ETIconButtonTextView) findViewById(R.id.button2);
		closeButton.setOnClickListener(this);
		closeButton.setVisibility(View.GONE);
		progressBar = (ProgressBar) findViewById(R.id.progressBar1);
		titleView = (TextView) findViewById(R.id.textView1);
		titleView.setText(pageTitle);
		noDataLayout = (LinearLayout) findViewById(R.id.ll_nodata);
		noDataLayout.setOnClickListener(this);
		bottomArea = (LinearLayout) findViewById(R.id.ll_bottom_area);
		readAllView = (TextView) findViewById(R.id.tv_read_all);
		readAllView.setOnClickListener(this);
		UiUtils.setBorderBackground(readAllView, 0, getResources().getColor(R.color.trans), getResources().getColor(R.color.trans), getResources().getColor(R.color.color_e14d31), getResources().getColor(R.color.color_d44429), UiUtils.dipToPx(this, 20));
		webView = (ETWebView) findViewById(R.id.webView1);
		webView.setIsNeedReceive(true);
		webView.initWebView(this, true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (!UiUtils.handleUrl(WebViewActivity.this, url)) {
					handleUrl(webView, url);
					toggleBottomBar(false);
				}
				return true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				messageHandler.sendEmptyMessage(2);
				if (lastErrorUrl.equals(failingUrl)) {
					noDataLayout.setVisibility(View.VISIBLE);
				} else {
					noDataLayout.setVisibility(View.GONE);
					handleUrl(webView, failingUrl);
				}
				lastErrorUrl = failingUrl;

			}
			
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				if (!webView.isRedirecting)
					messageHandler.removeMessages(1000);
				progressBar.setProgress(0);
				messageHandler.sendEmptyMessage(1);
				if (progressAnimator != null) {
					progressAnimator.cancel();
					progressAnimator.start();
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Jumps to at least 50 before message 2 hides the bar and resets it to 0.
				if (progressBar.getProgress() < 50) {
					progressBar.setProgress(50);
				}
				messageHandler.sendEmptyMessage(2);
				progressAnimator.cancel();
				// The first page ended up on another host than requested: report it as a possible hijack after a delay
				if (!webView.canGoBack() && !TextUtils.isEmpty(domain) && url.startsWith("http") && !isSameHost(pageUrl, url) && !redirectReported) {
					messageHandler.removeMessages(1000);
					Message msg = messageHandler.obtainMessage();
					msg.what = 1000;
					msg.obj = url;
					// The 1500 ms delay lets a following page start cancel the report.
					messageHandler.sendMessageDelayed(msg, 1500);
				}
				
			}
		});

		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				pageTitle = title;
				titleView.setText(pageTitle);
				if (webView.canGoBack()) {
					closeButton.setVisibility(View.VISIBLE);
				} else {
					closeButton.setVisibility(View.GONE);
				}
			}

			@Override
			public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
				UiUtils.log("test onShowFileChooser 5.0");
				fileCallback = filePathCallback;
				showImageSourceDialog();
				return true;
			}
		});
		webView.setETWebViewListener(webViewListener);
		if (pageUrl != null) {
			handleUrl(webView, pageUrl);
		}
		UiUtils.applyTitleTheme(backButton, this);
		UiUtils.applyTitleTheme(shareButton, this);
		UiUtils.applyTitleTheme(closeButton, this);
		UiUtils.applyTitleTheme(titleView, this);
	}

	private ETWebView.ETWebViewListener webViewListener = new ETWebView.ETWebViewListener() {
		@Override
		public void onProgressChanged(int progress) {
		}

		@Override
		public void onGetShareContent(String title, String desc, String imgUrl, String channel) {
			// The page's link is used as the share URL when not empty, otherwise the URL stored by
			// injectShareScript; the stored shareTitle is passed as the share type that picks a
			// channel.
			showShareDialog(title, desc, imgUrl, shareTitle, TextUtils.isEmpty(channel) ? shareUrl : channel, shareInvite);
		}
	};

	/**
	 * URL without its query string; the download listener compares it with the started download's
	 * URL.
	 */
	private String baseUrl = "";
	private final int requestCodeCamera = 4118, requestCodePick = 4119;
	private Uri cameraUri = null;
	private ValueCallback<Uri> uploadCallback;
	private ValueCallback<Uri[]> fileCallback;

	/**
	 * Checks run in a fixed order, and only the first match acts. baseUrl is set before any check,
	 * so the .apk test ignores the query: a link ending ".apk?v=2" still counts as a download.
	 */
	public void handleUrl(ETWebView view, String url) {
		int indexOf = url.indexOf("?");
		if (indexOf != -1) {
			baseUrl = url.substring(0, indexOf);
		} else {
			baseUrl = url;
		}
		if (url.contains("zhwnl://tools/share")) {
			// The share type is everything after the first '=', e.g. a link ending in "=wx" gives
			// "wx"; with no '=' it is "" and the share dialog opens.
			String shareType = url.contains("=") ?
					TextUtils.substring(url, TextUtils.indexOf(url, "=") + 1, url.length()) : "";
			injectShareScript(shareType, currentUrl, false);
		} else if (url.contains("zhwnl://credit/exchange")) {
			Uri uri = Uri.parse(url);
			// Status "0" posts a copper balance change and a success toast, "1" a failure toast;
			// any other value, or none, does nothing.
			String status = uri.getQueryParameter("status");
			if (!TextUtils.isEmpty(status)) {
				if (status.equals("0")) {
					EventBus.getDefault().post(new CopperBalanceChangedEvent());
					UiUtils.showToast(this, R.string.credit_exchange_success);
				} else if (status.equals("1")) {
					UiUtils.showToast(this, R.string.credit_exchange_failed);
				}
			}
		} else if (baseUrl.toLowerCase().endsWith(".apk")) {
			// Closes this page when its own download starts and there is no back history, so a
			// page opened only for a download goes away.
			DownloadMarketService.setTaskListener(new DownloadMarketService.TaskListener() {

				@Override
				public void onTaskFailed(String downloadUrl, String path, String title) {
				}

				@Override
				public void onTaskSuccess(String downloadUrl, String path, String title) {
				}

				@Override
				public void onTaskStart(String downloadUrl) {
					if (TextUtils.equals(downloadUrl, baseUrl) && webView != null && !webView.canGoBack()) {
						close();
					}
				}
			});

			DownloadMarketService.enqueueRemoteDownload(this, 0L, "", pageTitle, url);
			UiUtils.showToast(this, R.string.startdownload);
		} else if (baseUrl.contains("etouch_share")) {
			// The decoded text after the share scheme prefix is the share code passed to
			// saveContent; decoding errors are only printed.
			try {
				baseUrl = URLDecoder.decode(baseUrl, "utf-8");
				int start = baseUrl.indexOf("etouch_share://");
				start += "etouch_share://".length();
				saveContent(baseUrl.substring(start));
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (url.startsWith(UiUtils.APP_SCHEME) && UiUtils.openAppScheme(this, url, adItemId)) {
			// Once the app scheme has been opened, a page with no back history closes itself.
			if (!webView.canGoBack()) {
				close();
			}
		} else {
			// Share pages get the installed-app flag unless they already carry it; showShareDialog
			// strips it again before sharing.
			if (url.contains("http://www.zhwnl.cn/share") && !url.contains("native_installed=1")) {
				url = appendNativeFlag(url);
			}
			currentUrl = url;
			view.loadUrl(url);
		}
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if (requestCode == requestCodeLogin) {
			if (resultCode == RESULT_OK) {
				setResult(RESULT_OK);
			}
		} else if (requestCode == requestCodeSign) {
			if (SignManager.enabled) {
				setResult(RESULT_OK);
			}
		} else if (requestCode == requestCodeCamera || requestCode == requestCodePick) {
			if (resultCode == RESULT_OK) {
				Uri uri;
				if (requestCode == requestCodeCamera) {
					uri = cameraUri;
				} else {
					uri = intent.getData();
				}
				if (uri != null) {
					if (fileCallback != null) {
						Uri[] uris = new Uri[1];
						uris[0] = uri;
						fileCallback.onReceiveValue(uris);
						fileCallback = null;
					} else {
						uploadCallback.onReceiveValue(uri);
						uploadCallback = null;
					}
				}
			} else {
				if (uploadCallback != null) {
					uploadCallback.onReceiveValue(null);
					uploadCallback = null;
				}
				if (fileCallback != null) {
					fileCallback.onReceiveValue(null);
					fileCallback = null;
				}
			}
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ll_nodata:
			noDataLayout.setVisibility(View.GONE);
			handleUrl(webView, lastErrorUrl);
			break;

		case R.id.btn_share:
			// Novel pages use this button to collect: logged-out users are sent to login, others
			// toggle the collect state, and a click event is logged either way.
			if (novelId > -1) {
				if (!LoginStateChecker.isLoggedIn(this)) {
					UiUtils.showToast(WebViewActivity.this, getString(R.string.please_login));
					startActivity(new Intent(this, RegistAndLoginActivity.class));
				} else {
					toggleCollect();
				}
				if (readAllShown) {
					PeacockEventLogger.logEvent("click", -21, 26, 0, "", statsParams.toString());
				} else {
					PeacockEventLogger.logEvent("click", -31, 26, 0, "", statsParams.toString());
				}
			} else {
				injectShareScript("", currentUrl, false);
			}
			break;
		case R.id.button1:
			// After going back, index 0 means the first page is showing again, so "read all"
			// returns if there is a moreUrl.
			if (webView.canGoBack()) {
				webView.goBack();
				WebBackForwardList forwardList = webView.copyBackForwardList();
				if (!readAllShown && forwardList.getCurrentIndex() == 0 && !TextUtils.isEmpty(moreUrl)) {
					showReadAll();
				}
			} else {
				exitPage();
			}
			break;
		case R.id.button2:
			exitPage();
			break;
		case R.id.tv_read_all:
			if (!TextUtils.isEmpty(moreUrl)) {
				webView.loadUrl(moreUrl);
				hideReadAll();
				toggleBottomBar(false);
			}
			// Logs with statsParams, which is only built on novel pages.
			PeacockEventLogger.logEvent("click", -22, 26, 0, "", statsParams.toString());
			break;

		default:
			break;
		}
	}

	private String shareTitle = "", shareUrl = "";
	private boolean shareInvite = false;
	/**
	 * Stores the share type, link and invite flag that onGetShareContent reads later, then runs a
	 * script. For title, description and image, the script prefers elements with the etouchShare
	 * ids, then meta tags, with the document title as the last fallback for the title. It passes
	 * the four values to window.etouch_client.doGetShareContent.
	 */
	private void injectShareScript(String title, String url, boolean canInvite) {
		shareTitle = title;
		shareUrl = url;
		shareInvite = canInvite;
		webView.loadUrl("javascript:function getEtouchShareContent(){" +
		     "\n         var title='',desc='',img='',link='';" +
		     "\n         var titleDiv=document.getElementById('etouchShareTextTitle');" +
		     "\n         if(titleDiv){" +
		     "\n             title=titleDiv.innerHTML;" +
		     "\n         }else{" +
		     "\n             var meta=document.getElementsByName('share-title')[0];" +
		     "\n             if(meta){" +
		     "\n                 title=meta.getAttribute('content');" +
		     "\n             }else{" +
		     "\n                 title=document.title;" +
		     "\n             }" +
		     "\n         }" +
		     "\n         var descDiv=document.getElementById('etouchShareTextDesc');" +
		     "\n         if(descDiv){" +
		     "\n             desc=descDiv.innerHTML;" +
		     "\n         }else{" +
		     "\n             var meta=document.getElementsByName('description')[0];" +
		     "\n             if(meta){" +
		     "\n                 desc=meta.getAttribute('content');" +
		     "\n             }" +
		     "\n         }" +
		     "\n         var imgDiv=document.getElementById('etouchShareTextImg');" +
		     "\n         if(imgDiv){" +
		     "\n             img=imgDiv.innerHTML;" +
		     "\n         }else{" +
		     "\n             var meta=document.getElementsByName('share-img')[0];" +
		     "\n             if(meta){" +
		     "\n                 img=meta.getAttribute('content');" +
		     "\n             }" +
		     "\n         }" +
		     "\n         var linkDiv=document.getElementById('etouchShareLink');" +
		     "\n         if(linkDiv){" +
		     "\n             link=linkDiv.innerHTML;" +
		     "\n         }" +
		     "         window.etouch_client.doGetShareContent(title,desc,img,link);" +
		     "\n     };getEtouchShareContent();");
	}

	private ShareDialog shareDialog, inviteShareDialog;

	/**
	 * shareDialog is always created, even for invites, so onPause can call dismissProgress on it.
	 * The title falls back to an app or invite string, while the description falls back only for
	 * invites. The invite dialog is created once and reused.
	 */
	private void showShareDialog(String title, String desc, String img, String type, String url, boolean isInvite) {
		shareDialog = new ShareDialog(this);
		title = TextUtils.isEmpty(title) ? getString(isInvite ?
				R.string.invite_share_title : R.string.app_name3) : title;
		desc = TextUtils.isEmpty(desc) && isInvite ?
				getString(R.string.invite_share_content) : desc;
		if (isInvite) {
			if (inviteShareDialog == null) {
				inviteShareDialog = new ShareDialog(this);
			}
			inviteShareDialog.shareWithType(title, desc,
					R.drawable.jiang, url);
			inviteShareDialog.setShareStateListener(new ShareDialog.ShareStateListener() {
				@Override
				public void onShareStart() {
					UiUtils.showToast(ApplicationManager
							.appContext, "分享成功！");
				}
				@Override
				public void onShareSuccess() {
				}
				@Override
				public void onShareFailed() {
				}
			});
			inviteShareDialog.show();
		} else {
			shareDialog.shareText(title, desc, img, url.replace("native_installed=1", ""));
			// Known types share straight to channels 1 to 6 without showing the dialog; any other
			// type, including "", opens the dialog.
			switch (type) {
			case "wx":
				ShareDialog.shareState.shareTo(1);
				break;
			case "pyq":
				ShareDialog.shareState.shareTo(2);
				break;
			case "weibo":
				ShareDialog.shareState.shareTo(3);
				break;
			case "qq":
				ShareDialog.shareState.shareTo(4);
				break;
			case "qzone":
				ShareDialog.shareState.shareTo(5);
				break;
			case "copy":
				ShareDialog.shareState.shareTo(6);
				break;
			default:
				shareDialog.show();
				break;
			}
		}
	}

	/**
	 * 给分享的URL添加参数，默认已经安装原生应用了
	 * @param url 原始URL
	 * @return 新的URL
	 */
	private String appendNativeFlag(String url) {
		// Example: "page?a=1" becomes "page?a=1&native_installed=1", and "page" becomes
		// "page?native_installed=1".
		if (url.contains("?")) {
			url+="&native_installed=1";
		} else {
			url+="?native_installed=1";
		}
		return url;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (webView != null && webView.canGoBack()) {
				webView.goBack();
				WebBackForwardList forwardList = webView.copyBackForwardList();
				if (!readAllShown && forwardList.getCurrentIndex() == 0 && !TextUtils.isEmpty(moreUrl)) {
					showReadAll();
				}
			} else {
				exitPage();
			}

			return true;
		}
		return super.onKeyDown(keyCode, event);
	}


	@Override
	public void handlerMessage(Message msg) {
		switch (msg.what) {
		case 1: {
			messageHandler.removeMessages(2);
			progressBar.setVisibility(View.VISIBLE);
			break;
		}
		
		case 1000: {
			String url = (String) msg.obj;
			if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(domain) && !url.contains(domain) && !redirectReported) {
				JSONObject jo = new JSONObject();
				try {
					jo.put("redirect_url", url);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				redirectReported = true;
				PeacockEventLogger.logEvent("hijacked", adItemId, displayMode, 1, position, jo.toString(), channelMode);
				MLog.e("redirect_url-->" + jo.toString());
			}
			break;
		}
		case 2:
			progressBar.setVisibility(View.INVISIBLE);
			progressBar.setProgress(0);
			break;
		case 4: {
			messageHandler.sendEmptyMessage(2);
			UiUtils.showToast(getApplicationContext(), getResources().getString(R.string.checknet));
			break;
		}
		case 10001: {
			NoticeDialog noticeDialog = new NoticeDialog(WebViewActivity.this);
			noticeDialog.setTitle(R.string.notice);
			boolean ok = msg.arg1 > 0;
			// Failure returns saveState to 0 so the user can try again; success sets 2 so later
			// attempts only get a toast.
			saveState = ok ? 2 : 0;
			noticeDialog.setMessageText(ok ? "保存成功" : "保存失败");
			noticeDialog.setNegativeButtonRes(R.string.btn_ok, null);
			noticeDialog.show();
			break;
		}
		default:
			break;
		}

	}

	/**
	 * Refuses while a save is running (1) or finished (2); otherwise it marks the save running and
	 * hands messageHandler to ShareImporter, where case 10001 handles the outcome.
	 */
	public void saveContent(String shareCode) {
		if (saveState == 1) {
			return;
		}
		if (saveState == 2) {
			UiUtils.showToast(WebViewActivity.this, "已经保存过了");
			return;
		}
		saveState = 1;
		new ShareImporter().queryShareAsync(this, shareCode, messageHandler);
	}

	private String appendParams(String url, int requireUserId, int requireLoc) {
		StringBuffer params = new StringBuffer();
		Uri uri = Uri.parse(url);
		// Intent values 1 and 2 win; otherwise the URL's own require_userid query decides, and a
		// non-numeric value is printed and ignored.
		if (requireUserId != 1 && requireUserId != 2) {
			try {
				String userId = uri.getQueryParameter("require_userid");
				if (!TextUtils.isEmpty(userId)) {
					requireUserId = Integer.valueOf(userId);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (requireUserId == 1 || requireUserId == 2) {
			try {
				SyncSettings settings = SyncSettings.getInstance(this);
				String account = settings.getAccount();
				String imei = helper.getImei();
				String sysVer = UiUtils.getOsVersion();
				String version = "";
				version += "99817750";
				String from = "ANDROID";
				// Builds a semicolon list: account, IMEI, OS version, an empty field, version and
				// "ANDROID". Mode 2 adds the Base64 of password "###" device id.
				params.append(account).append(";");
				params.append(imei).append(";");
				params.append(sysVer).append(";");
				params.append("").append(";");
				params.append(version).append(";");
				params.append(from);
				if (requireUserId == 2) {
					SyncSettings syncSettings = SyncSettings.getInstance(this);
					String token = syncSettings.getPassword() + "###" + syncSettings.getDeviceId();
					byte[] base64PwdBytes = token.getBytes();
					String base64Pwd = CryptoUtil.encode(base64PwdBytes);
					params.append(";").append(base64Pwd);
				}
				// The list is encrypted, timestamped and signed with an MD5 over the labelled
				// values; the buffer is then replaced by the ssyid, ssyts and ssysign query.
				String eParam = EcalendarLib.getInstance().doTheEncrypt(this, params.toString(), 1);
				long ssyTs = System.currentTimeMillis();
				String sign = "ssyid" + eParam + "ssyts" + ssyTs + "YOUR_SIGN_SECRET";
				String ssysign = UiUtils.md5(sign.getBytes());
				params.delete(0, params.toString().length());
				params.append("ssyid=" + eParam + "&ssyts=" + ssyTs + "&ssysign=" + ssysign);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (requireLoc != 1) {
			try {
				String needLoc = uri.getQueryParameter("require_loc");
				if (!TextUtils.isEmpty(needLoc)) {
					requireLoc = Integer.valueOf(needLoc);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (requireLoc == 1) {
			try {
				JSONObject locObj = calendarSettings.getLocationJson();
				// Location is "cityKey2,lat,lon", each part empty when missing, URL-encoded and
				// joined with '&' after any user parameters.
				String loc = locObj.optString("cityKey2", "") + "," + locObj.optString("lat", "") + "," + locObj.optString("lon", "");
				if (params.toString().length() > 0) {
					params.append("&");
				}
				params.append("ssyloc=" + URLEncoder.encode(loc, "utf-8"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Joins with '?' or '&' depending on whether the URL already has a query, e.g. "page" with
		// only location becomes "page?ssyloc=...". With no parameters the URL is returned
		// unchanged.
		if (params.toString().length() > 0) {
			if (url.contains("?")) {
				params.insert(0, "&");
			} else {
				params.insert(0, "?");
			}
			params.insert(0, url);
			url = params.toString();
		}

		return url;
	}


	@Override
	public int getAsGestureViewScale() {
		return 10;
	}




	@Override
	protected void onDestroy() {
		try {
			messageHandler.removeMessages(2);
			
			if (webView != null) {
				RelativeLayout parent = (RelativeLayout) webView.getParent();
				parent.removeView(webView);
				webView.stopLoading();
				webView.setWebChromeClient(null);
				webView.setWebViewClient(null);
				webView.destroy();
				webView = null;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		if (adItemId > 0) {
			PeacockEventLogger.logEvent("return", adItemId, displayMode, 0, position, args, channelMode);
		}
		super.onDestroy();
	}


	/**
	 * Compares only hosts; a URL that cannot be parsed makes the answer false, so it counts as a
	 * different host.
	 */
	private boolean isSameHost(String url1, String url2) {
		try {
			URL u1 = new URL(url1);
			URL u2 = new URL(url2);
			if (TextUtils.equals(u1.getHost(), u2.getHost())) {
				return true;
			}
		} catch (MalformedURLException e) {
			
		}
		return false;
	}
	
	/**
	 * Only novel pages get these listeners. Both act only while "read all" is shown: touches slide
	 * the bar, and scrolling near the end pins it open.
	 */
	private void setupScrollListeners() {
		if (novelId > -1) {
			webView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (!atBottom && readAllShown) {
						switch (event.getAction()) {
						case MotionEvent.ACTION_MOVE: {
							int x = (int) event.getX();
							int y = (int) event.getY();
							// Acts only on mostly vertical moves of at least the touch slop: a
							// finger moving down shows the bar, and moving up hides it. Returning
							// false lets the WebView still scroll.
							if (Math.abs(x - touchDownX) <= Math.abs(y - lastTouchY)
									&& Math.abs(y - lastTouchY) >= ViewConfiguration.get(WebViewActivity.this).getScaledTouchSlop()) {
								if (y > lastTouchY) {
									toggleBottomBar(true);
								} else {
									toggleBottomBar(false);
								}
							}
							break;
						}
						}
						
						touchDownX = (int) event.getX();
						lastTouchY = (int) event.getY();
					}
					return false;
				}
			});
			
			webView.setWVOnScrollChangedListener(new ETWebView.WVOnScrollChangedListener() {
				@Override
				public void onScrollChanged(int x, int y, int oldX, int oldY) {
					if (readAllShown) {
						// Remaining content below the viewport in pixels. Example: content 2000 at
						// scale 1.0, height 800, scroll 1170 leaves 30; within 50dp the page
						// counts as at the bottom and the bar shows.
						float contentHeight = webView.getContentHeight() * webView.getScale() - (webView.getHeight() + y);
						if (contentHeight <= UiUtils.dipToPx(WebViewActivity.this, 50)) {
							atBottom = true;
							toggleBottomBar(true);
						} else {
							atBottom = false;
						}
					}
				}

			});
		}
	}
	
	/**
	 * True while a bar animation runs; a toggle requested meanwhile is dropped, not queued.
	 */
	private boolean animating = false;
	
	private void toggleBottomBar(boolean toShow) {
		// Does nothing on plain pages or mid-animation. The bar slides 53dp plus 1 pixel using two
		// animations built once and reused; fillAfter holds the end position.
		if (novelId == -1 || animating) {
			return;
		}
		int transYFar = 1 + UiUtils.dipToPx(this, 53);
		if (toShow) {
			if (showAnimation == null) {
				showAnimation = new TranslateAnimation(0, 0, transYFar, 0);
				showAnimation.setDuration(300);
				showAnimation.setFillAfter(true);
				showAnimation.setAnimationListener(new Animation.AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation arg0) {
						animating = true;
						bottomArea.setVisibility(View.VISIBLE);
					}
					
					@Override
					public void onAnimationRepeat(Animation arg0) {
					}
					
					@Override
					public void onAnimationEnd(Animation arg0) {
						animating = false;
						if (novelId > -1 && readAllShown) {
							PeacockEventLogger.logEvent("view", -22, 26, 0, "", statsParams.toString());
						}
					}
				});
			}
			// Show starts only when the bar is not visible, and hide only when it is, so repeated
			// calls in the same direction do nothing.
			if (bottomArea.getVisibility() != View.VISIBLE) {
				bottomArea.startAnimation(showAnimation);
			}
		} else {
			if (hideAnimation == null) {
				hideAnimation = new TranslateAnimation(0, 0, 0, transYFar);
				hideAnimation.setDuration(300);
				hideAnimation.setFillAfter(true);
				hideAnimation.setAnimationListener(new Animation.AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation arg0) {
						animating = true;
					}
					
					@Override
					public void onAnimationRepeat(Animation arg0) {
					}
					
					@Override
					public void onAnimationEnd(Animation arg0) {
						bottomArea.setVisibility(View.GONE);
						animating = false;
					}
				});
			}
			if (bottomArea.getVisibility() == View.VISIBLE) {
				bottomArea.startAnimation(hideAnimation);
			}
		}
		
	}
	
	private void toggleCollect() {
		// Adds or removes the collect depending on collected; collected and the button change only
		// on success, and a failure only clears collecting and shows a toast.
		if (collecting == true) {
			return;
		}
		collecting = true;
		if (collected == false) {
			novelCollector.addCollect(this, novelId, new ApiCallbacks.BaseListener() {
				
				@Override
				public void onSuccess(Object obj) {
					collected = true;
					updateCollectButton();
					collecting = false;
				}
				
				@Override
				public void onFailure(Object obj) {
					collecting = false;
					UiUtils.showToast(WebViewActivity.this, "收藏失败,请重试");
				}
			});
		} else {
			novelCollector.removeCollect(this, novelId, new ApiCallbacks.BaseListener() {
				
				@Override
				public void onSuccess(Object obj) {
					collected = false;
					updateCollectButton();
					collecting = false;
				}
				
				@Override
				public void onFailure(Object obj) {
					collecting = false;
					UiUtils.showToast(WebViewActivity.this, "取消收藏失败,请重试");
				}
			});
		}
	}
	
	/**
	 * A failed status request leaves collected false, so exitPage will offer the collect dialog.
	 */
	private void loadCollectStatus() {
		if (novelId > -1) {
			novelCollector.loadCollectStatus(this, novelId, new ApiCallbacks.BaseListener() {
				
				@Override
				public void onSuccess(Object obj) {
					NovelCollectStatusBean bean = (NovelCollectStatusBean) obj;
					if (bean.data != null) {
						collected = bean.data.has_collect == 1;
						initialCollected = collected;
						updateCollectButton();
					}
				}
				
				@Override
				public void onFailure(Object obj) {
					
				}
			});
		}
	}
	
	/**
	 * Type 14 marks the novel as collected and type 3 as not collected; 3 is also what initViews
	 * sets first.
	 */
	private void updateCollectButton() {
		if (collected) {
			shareButton.setButtonType(14);
		} else {
			shareButton.setButtonType(3);
		}
	}
	
	@Override
	protected void onBeforeClose() {
		super.onBeforeClose();
		if (novelId > -1) {
			EventBus.getDefault().post(new ChannelItem());
			if (initialCollected == true && collected == false) {
				EventBus.getDefault().post(new PositionHolder(novelId));
			}
		}
	}
	
	/**
	 * An uncollected novel shows the collect dialog first, and its dismiss listener does the
	 * closing. Otherwise, when this is the only activity and the launch was not from a widget or
	 * push, the main screen opens before this page closes.
	 */
	private void exitPage() {
		if (novelId > -1 && collected == false) {
			showCollectDialog();
			return;
		}
		
		if (!isFromWidget && !isIntentFromPush && appManager.getTopActivityIndex() == 0) {
			Intent intent = fromLoadingView ? new Intent(WebViewActivity.this, MainActivity.class) : new Intent(WebViewActivity.this, ECalendar.class);
			startActivity(intent);
		}
		close();
	}
	
	/**
	 * With login, OK starts the collect request and dismisses. Without login, OK opens login and
	 * the dialog stays. Every dismiss, however caused, closes the page the same way exitPage does.
	 */
	private void showCollectDialog() {
		final CollectNovelDialog dialog = new CollectNovelDialog(this);
		dialog.setPostId(novelId);
		dialog.setOnOkClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				if (!LoginStateChecker.isLoggedIn(WebViewActivity.this)) {
					UiUtils.showToast(WebViewActivity.this, getString(R.string.please_login));
					startActivity(new Intent(WebViewActivity.this, RegistAndLoginActivity.class));
					
				} else {
					toggleCollect();
					dialog.dismiss();
				}
			}
		});
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (!isFromWidget && !isIntentFromPush && appManager.getTopActivityIndex() == 0) {
					Intent intent = fromLoadingView ? new Intent(WebViewActivity.this, MainActivity.class) : new Intent(WebViewActivity.this, ECalendar.class);
					startActivity(intent);
				}
				close();
			}
		});
		dialog.show();
	}
	

}
