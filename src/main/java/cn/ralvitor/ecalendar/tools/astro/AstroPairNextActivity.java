/*
 * Shows the result of pairing two people's star signs. A caller fills an Intent through
 * putPairExtras; on creation the page reads those extras, fills the two profile columns from local
 * resource arrays, then fetches scores from a web service on a background thread. The worker
 * parses the response into the shared pairResult and posts message 1 or 2 to a weakly held
 * Handler. On the main thread that Handler either runs showResult or only hides the loading view.
 * showResult turns four scores into rings, a percentage and optional text sections, and the share
 * buttons open a dialog and schedule a screenshot through the same Handler.
 */
package cn.ralvitor.ecalendar.tools.astro;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.bean.MatchBean;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.LoadingView;
import cn.ralvitor.ecalendar.common.PeacockEventLogger;
import cn.ralvitor.ecalendar.common.ScreenshotUtil;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.manager.HttpRequestManager;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.tools.share.ShareDialog;
import cn.ralvitor.eloader.image.ETImageView;

import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.Hashtable;
import java.util.Random;

import org.json.JSONObject;

/**
 * 星座配对结果页面
 * 
 */
public class AstroPairNextActivity extends EFragmentActivity implements View.OnClickListener {
    /**
     * Created on the first share tap and reused for later taps.
     */
    private ShareDialog shareDialog;
    private String[] shareTitles;
    private String[] shareContents;

    /**
     * Both people's values come only from the Intent extras read in readIntentExtras, and any of
     * them may be null.
     */
    private String aHoroscope;
    private String aSex;
    private String aName;
    private String aAvatar;
    private String bHoroscope;
    private String bSex;
    private String bName;
    private String bAvatar;
    /**
     * astroKeys, astroNames, astroDates and headIcons are all read with the same index, so their
     * entries must stay in the same sign order.
     */
    private String[] astroKeys;
    private String[] astroNames;
    private String[] astroDates;
    /**
     * Start at 0 and keep that value when a horoscope is null or matches no key, so the first
     * sign's name, dates and icon are shown.
     */
    private int leftIndex;
    private int rightIndex;
    private int[] headIcons = new int[] { R.drawable.ic_astro_default_head_baiyang,
	    R.drawable.ic_astro_default_head_jinniu, R.drawable.ic_astro_default_head_shuangzi,
	    R.drawable.ic_astro_default_head_juxie, R.drawable.ic_astro_default_head_shizi,
	    R.drawable.ic_astro_default_head_chunv, R.drawable.ic_astro_default_head_tianping,
	    R.drawable.ic_astro_default_head_tianxie, R.drawable.ic_astro_default_head_sheshou,
	    R.drawable.ic_astro_default_head_mojie, R.drawable.ic_astro_default_head_shuiping,
	    R.drawable.ic_astro_default_head_shuangyu };

    /**
     * Filled by the worker thread in requestPairData and read on the main thread only after
     * message 1 arrives; its url is also the share link.
     */
    private MatchBean pairResult;

    private RelativeLayout rootLayout;

    private ScrollView scrollView;
    private ETIconButtonTextView backButton;
    private ETIconButtonTextView shareTitleButton;
    private Button shareButton;
    private View line1;
    private View line2;

    private ImageView leftBg, rightBg;
    private ETNetworkImageView leftAvatar, rightAvatar;
    private TextView leftName, rightName;
    private TextView leftAstroName, rightAstroName;
    private TextView leftTime, rightTime;
    private ImageView pairImage;
    private TextView yuanfenText;
    private AstroProgressView loveProgress, auoProgress, wedProgress, kinshipProgress;
    private TextView loveText, auoText, wedText, kinshipText;

    private LinearLayout starLayout;
    private LinearLayout loveYuanfenLayout;
    private LinearLayout zhenyanLayout;
    private TextView starText;
    private TextView loveYuanfenText;
    private TextView zhenyanText;
    private LoadingView loadingView;

    /**
     * Carries results from the worker thread back to the main thread, and also runs the delayed
     * screenshot.
     */
    private MessageHandler handler;

    /**
     * Writes the eight values under the same keys that readIntentExtras reads back.
     */
    public static void putPairExtras(Intent intent, String aHoroscope, String aSex, String aName, String aAvatar,
	    String bHoroscope, String bSex, String bName, String bAvatar) {
	intent.putExtra("aHoroscope", aHoroscope);
	intent.putExtra("aSex", aSex);
	intent.putExtra("aName", aName);
	intent.putExtra("aAvatar", aAvatar);
	intent.putExtra("bHoroscope", bHoroscope);
	intent.putExtra("bSex", bSex);
	intent.putExtra("bName", bName);
	intent.putExtra("bAvatar", bAvatar);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.layout_astro_pair_next);
	// initViews must run before requestPairData, because it reads the extras and creates
	// pairResult and the handler that the worker thread uses.
	initViews();
	requestPairData();
    }

    private void initViews() {
	shareTitles = getResources().getStringArray(R.array.astro_pair_title);
	shareContents = getResources().getStringArray(R.array.astro_pair_content);
	pairResult = new MatchBean();
	// The extras must be read here, before updateViews runs at the end of this method.
	readIntentExtras();
	handler = new MessageHandler(this);
	astroKeys = getResources().getStringArray(R.array.astro_key);
	astroNames = getResources().getStringArray(R.array.astro_name);
	astroDates = getResources().getStringArray(R.array.astro_date);
	rootLayout = (RelativeLayout) findViewById(R.id.root_layout);
	setThemeAttr(rootLayout);
	scrollView = (ScrollView) findViewById(R.id.scrollView);
	backButton = (ETIconButtonTextView) findViewById(R.id.button_back);
	shareButton = (Button) findViewById(R.id.btn_share);
	shareTitleButton = (ETIconButtonTextView) findViewById(R.id.btn_share_title);
	pairImage = (ImageView) findViewById(R.id.img_pair);
	line1 = findViewById(R.id.line_1);
	line2 = findViewById(R.id.line_2);
	// setLayerType exists only from API level 11, so older devices skip the software layer.
	if (Build.VERSION.SDK_INT >= 11) {
	    line1.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	    line2.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	}
	leftBg = (ImageView) findViewById(R.id.img_left_bg);
	rightBg = (ImageView) findViewById(R.id.img_right_bg);
	leftAvatar = (ETNetworkImageView) findViewById(R.id.img_astro_left);
	rightAvatar = (ETNetworkImageView) findViewById(R.id.img_astro_right);
	leftAvatar.setDisplayMode(ETImageView.DisplayMode.CIRCLE);
	rightAvatar.setDisplayMode(ETImageView.DisplayMode.CIRCLE);
	leftName = (TextView) findViewById(R.id.tv_left_name);
	rightName = (TextView) findViewById(R.id.tv_right_name);
	leftAstroName = (TextView) findViewById(R.id.tv_astro_name_left);
	rightAstroName = (TextView) findViewById(R.id.tv_astro_name_right);
	leftTime = (TextView) findViewById(R.id.tv_astro_time_left);
	rightTime = (TextView) findViewById(R.id.tv_astro_time_right);
	yuanfenText = (TextView) findViewById(R.id.tv_yuanfen);
	loveProgress = (AstroProgressView) findViewById(R.id.progress_love);
	auoProgress = (AstroProgressView) findViewById(R.id.progress_auo);
	wedProgress = (AstroProgressView) findViewById(R.id.progress_wed);
	kinshipProgress = (AstroProgressView) findViewById(R.id.progress_kinship);
	starLayout = (LinearLayout) findViewById(R.id.ll_astro_star);
	loveYuanfenLayout = (LinearLayout) findViewById(R.id.ll_astro_love_yuanfen);
	zhenyanLayout = (LinearLayout) findViewById(R.id.ll_astro_zhenyan);
	starText = (TextView) findViewById(R.id.tv_astro_star);
	loveYuanfenText = (TextView) findViewById(R.id.tv_love_yuanfen);
	zhenyanText = (TextView) findViewById(R.id.tv_astro_zhenyan);
	loveText = (TextView) findViewById(R.id.tv_love);
	auoText = (TextView) findViewById(R.id.tv_auo);
	wedText = (TextView) findViewById(R.id.tv_wed);
	kinshipText = (TextView) findViewById(R.id.tv_kinship);
	loadingView = (LoadingView) findViewById(R.id.ll_progress);
	// Runs only after every view field is assigned, since it writes into them.
	updateViews();
	backButton.setOnClickListener(this);
	shareButton.setOnClickListener(this);
	shareTitleButton.setOnClickListener(this);
    }

    private void updateViews() {
	try {
	    if (aHoroscope != null) {
		// Matches keys case-insensitively; for example, "Aries" and "aries" give the same index,
		// and the loop stops at the first match.
		for (int index = 0; index < astroKeys.length; index++) {
		    if (astroKeys[index].toLowerCase().equals(aHoroscope.toLowerCase())) {
			leftIndex = index;
			break;
		    }
		}
		leftAstroName.setText(astroNames[leftIndex]);
		leftTime.setText(astroDates[leftIndex]);
	    }
	    // Runs even when aHoroscope is null, so the icon then falls back to the entry at index 0.
	    leftBg.setImageResource(headIcons[leftIndex]);
	    if (aAvatar != null) {
		leftAvatar.loadImage(aAvatar, R.drawable.blank);
	    }
	    if (aName != null) {
		leftName.setText(aName);
	    }
	    if (bHoroscope != null) {
		for (int index = 0; index < astroKeys.length; index++) {
		    if (astroKeys[index].toLowerCase().equals(bHoroscope.toLowerCase())) {
			rightIndex = index;
			break;
		    }
		}
		rightAstroName.setText(astroNames[rightIndex]);
		rightTime.setText(astroDates[rightIndex]);
	    }
	    rightBg.setImageResource(headIcons[rightIndex]);
	    if (bAvatar != null) {
		rightAvatar.loadImage(bAvatar, R.drawable.blank);
	    }
	    if (bName != null) {
		rightName.setText(bName);
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }

    private void requestPairData() {
	// Without a network nothing is requested and the loading view is never shown.
	if (UiUtils.isNetworkAvailable(this)) {
	    loadingView.setVisibility(View.VISIBLE);
	    // Views are not touched on this thread; every outcome is reported to the main thread as a
	    // handler message.
	    new Thread() {
		public void run() {
		    try {
			Hashtable<String, String> ht = new Hashtable<String, String>();
			JSONObject json = new JSONObject();
			json.put("aHoroscope", aHoroscope);
			json.put("aSex", aSex);
			// Names are URL-encoded as UTF-8 before they go into the JSON; an exception here
			// reaches the catch below and sends message 2.
			json.put("aName", URLEncoder.encode(aName, "UTF-8"));
			// Avatars are sent only when they are non-empty, so the server never receives an empty
			// avatar field.
			if (!TextUtils.isEmpty(aAvatar)) {
			    json.put("aAvatar", aAvatar);
			}
			json.put("bHoroscope", bHoroscope);
			json.put("bSex", bSex);
			json.put("bName", URLEncoder.encode(bName, "UTF-8"));
			if (!TextUtils.isEmpty(bAvatar)) {
			    json.put("bAvatar", bAvatar);
			}
			String horoscope = json.toString();
			// The whole JSON text travels as one "horoscope" parameter.
			ht.put("horoscope", horoscope);
			String url = "http://api.calendar.example/Ecalender/api/horoscopePei";
			String result = HttpRequestManager.getInstance().getWithParamMap(url, ht);
			// An empty response sends message 2, which hides the loading view.
			if (!TextUtils.isEmpty(result)) {
			    JSONObject jsonObject = new JSONObject(result);
			    // Only status 1000 parses "data" into pairResult; any other status just hides the
			    // loading view.
			    if (jsonObject.optInt("status") == 1000) {
				JSONObject dataObject = jsonObject.optJSONObject("data");
				pairResult.parseJson(dataObject);
				handler.sendEmptyMessage(1);
			    } else {
				handler.sendEmptyMessage(2);
			    }
			} else {
			    handler.sendEmptyMessage(2);
			}
		    } catch (Exception e) {
			e.printStackTrace();
			handler.sendEmptyMessage(2);
		    }
		};
	    }.start();
	}
    }

    @Override
    protected void onResume() {
	super.onResume();
	// Logs a page-view event on every resume, not only on the first one.
	PeacockEventLogger.logEvent("page_view", -5, 5, 0, "", "");
    }

    private void showResult() {
	// The loading view is hidden first, so it goes away even if the parsing below throws.
	loadingView.setVisibility(View.GONE);
	try {
	    if (pairResult.exponent != null) {
		loveText.setText(pairResult.exponent.love);
		auoText.setText(pairResult.exponent.auspicious);
		wedText.setText(pairResult.exponent.wedding);
		kinshipText.setText(pairResult.exponent.kinship);
		// The average of the four scores; for example, 6, 7, 8 and 5 average 6.5, which shows as
		// 65.0%.
		double yuanfen = (Float.parseFloat(pairResult.exponent.love) + Float.parseFloat(pairResult.exponent.auspicious)
			+ Float.parseFloat(pairResult.exponent.wedding) + Float.parseFloat(pairResult.exponent.kinship)) / 4.0;
		// Compares the average with 5 after scaling it to a percentage; 6.5 becomes 65, so the
		// matching image is shown.
		if (yuanfen * 10 >= 50) {
		    pairImage.setImageResource(R.drawable.ic_astro_pair_ok);
		} else {
		    pairImage.setImageResource(R.drawable.ic_astro_pair_no);
		}
		// The ".0" pattern keeps one decimal place and forces no integer digit, so 65 prints as
		// "65.0" and 0.5 prints as ".5".
		DecimalFormat decimalFormat = new DecimalFormat(".0");
		yuanfenText.setText(decimalFormat.format(yuanfen * 10) + "%");
		// Each ring receives its own colour and the raw score; AstroProgressView turns a score of
		// 10 into a full circle.
		loveProgress.setProgress(getResources().getColor(R.color.color_F6987A),
			Float.parseFloat(pairResult.exponent.love));
		auoProgress.setProgress(getResources().getColor(R.color.color_B4DCEA),
			Float.parseFloat(pairResult.exponent.auspicious));
		wedProgress.setProgress(getResources().getColor(R.color.color_FEB66B),
			Float.parseFloat(pairResult.exponent.wedding));
		kinshipProgress.setProgress(getResources().getColor(R.color.color_AA8CBC),
			Float.parseFloat(pairResult.exponent.kinship));
	    }
	    // Each text section is shown only when its text is non-empty and hidden otherwise.
	    if (!TextUtils.isEmpty(pairResult.fashion)) {
		starLayout.setVisibility(View.VISIBLE);
		starText.setText(pairResult.fashion);
	    } else {
		starLayout.setVisibility(View.GONE);
	    }
	    if (!TextUtils.isEmpty(pairResult.pairLove)) {
		loveYuanfenLayout.setVisibility(View.VISIBLE);
		loveYuanfenText.setText(pairResult.pairLove);
	    } else {
		loveYuanfenLayout.setVisibility(View.GONE);
	    }
	    if (!TextUtils.isEmpty(pairResult.pairMessage)) {
		zhenyanLayout.setVisibility(View.VISIBLE);
		zhenyanText.setText(pairResult.pairMessage);
	    } else {
		zhenyanLayout.setVisibility(View.GONE);
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }

    @Override
    public void onClick(View v) {
	// Buttons are matched by identity against the stored view fields.
	if (v == backButton) {
	    close();
	} else if (v == shareButton || v == shareTitleButton) {
	    try {
		if (v == shareButton) {
		    // The two share buttons log different event ids.
		    PeacockEventLogger.logEvent("share", -5002, 5, 0, "", "");
		} else {
		    PeacockEventLogger.logEvent("share", -5001, 5, 0, "", "");
		}
		Random random = new Random();
		// A random index selects one of the share content strings.
		int titleIndex = random.nextInt(shareTitles.length);
		if (shareDialog == null) {
		    shareDialog = new ShareDialog(this);
		}
		// The screenshot runs on the main thread 100 ms later, and onDestroy cancels it if the
		// page closes first.
		this.handler.postDelayed(new Runnable() {

		    @Override
		    public void run() {
			ScreenshotUtil.captureActivity(AstroPairNextActivity.this);
		    }
		}, 100);

		// The formatted title needs both names; otherwise an empty title is shared.
		String title = "";
		if (!TextUtils.isEmpty(aName) && !TextUtils.isEmpty(bName)) {
		    title = String.format(getString(R.string.astro_pair_share_title), aName, bName);
		}
		// The link is pairResult.url, which is filled only after a successful response and
		// otherwise holds whatever a new MatchBean holds.
		shareDialog.shareWithType(title, shareContents[titleIndex], R.drawable.ic_astro_pair_share_img,
			pairResult.url);
		shareDialog.setShareDescription(title);
		shareDialog.show();
	    } catch (Exception e) {
		e.printStackTrace();
	    }
	}
    }

    private void readIntentExtras() {
	aHoroscope = getIntent().getStringExtra("aHoroscope");
	aSex = getIntent().getStringExtra("aSex");
	aName = getIntent().getStringExtra("aName");
	aAvatar = getIntent().getStringExtra("aAvatar");
	bHoroscope = getIntent().getStringExtra("bHoroscope");
	bSex = getIntent().getStringExtra("bSex");
	bName = getIntent().getStringExtra("bName");
	bAvatar = getIntent().getStringExtra("bAvatar");
    }

    @Override
    protected void onDestroy() {
	super.onDestroy();
	// Drops pending result messages and the screenshot runnable, so nothing touches the views
	// after destroy.
	handler.removeCallbacksAndMessages(null);
    }

    /**
     * A static class holding only a weak reference, so queued messages don't keep a finished
     * activity in memory.
     */
    private static class MessageHandler extends Handler {
	private WeakReference<AstroPairNextActivity> activityRef;

	public MessageHandler(AstroPairNextActivity activity) {
	    this.activityRef = new WeakReference<AstroPairNextActivity>(activity);
	}

	@Override
	public void handleMessage(Message msg) {
	    super.handleMessage(msg);
	    switch (msg.what) {
	    case 1: {
		// Skips the work when the activity has already been collected.
		if (activityRef.get() != null) {
		    activityRef.get().showResult();
		}
		break;
	    }
	    case 2: {
		if (activityRef.get() != null) {
		    activityRef.get().loadingView.setVisibility(View.GONE);
		}
		break;
	    }
	    }
	}
    }
}
