/*
 * Shows a compass that turns with the device's orientation sensor, with a needle image layered
 * over a CompassView built from the "zhushen" string array extra, which is then queried for each
 * deity's direction. onResume registers the sensor listener and onPause removes it; in between,
 * onSensorChanged smooths the readings and passes rotation and level offsets to CompassView.
 * Tapping one of five CompassGodView buttons runs selectGod, which updates the direction and
 * description text, highlights the button and starts loadAd on a thread pool. The ad comes back
 * through the weak handler to handlerMessage and showAd. Ads are cached per deity key in adCache,
 * which pool threads and the UI thread share under its own lock. The share button builds text from
 * the lunar date and the 财神 direction, then captures the compass area shortly after opening the
 * dialog.
 */
package cn.ralvitor.ecalendar.tools.almanac;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.common.AppPaths;
import cn.ralvitor.ecalendar.common.ApiUrls;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.PeacockEventLogger;
import cn.ralvitor.ecalendar.common.ScreenshotUtil;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.manager.HandlerUtils;
import cn.ralvitor.ecalendar.manager.HttpRequestManager;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.tools.CompassGodView;
import cn.ralvitor.ecalendar.tools.life.ETADLayout;
import cn.ralvitor.ecalendar.tools.life.bean.FeedItem;
import cn.ralvitor.ecalendar.tools.share.ShareDialog;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class CompassActivity extends EFragmentActivity
        implements SensorEventListener, View.OnClickListener, HandlerUtils.MessageListener {

    private SensorManager mSensorManager;

    private ETIconButtonTextView mBackBtn;

    private CompassView mCompassView;
    private RelativeLayout mCompassContainer;

    private ETIconButtonTextView mShareBtn;

    private AccelerateInterpolator mInterpolator;

    private final float baseScale = 1;

    /**
     * Smoothed heading in degrees, kept within 0 to 360 by normalizeAngle. It is compared against
     * the negated sensor azimuth, so the compass face turns opposite to the device.
     */
    private float lastAzimuth = 0;
    /**
     * Smoothed pitch and roll, used only to decide whether the level indicator needs a redraw.
     */
    private float lastPitch;
    private float lastRoll;

    /**
     * Filled in onCreate in the same order as selectGod's positions: 0 财神, 1 喜神, 2 福神, 3 阳贵, 4 阴贵.
     * highLightGod loops over all five by index.
     */
    private CompassGodView[] mGodViews = new CompassGodView[5];
    private TextView mGodDirctTV, mDescTV;

    /**
     * Compared with arg1 of each ad reply, so only the latest selection's ad is shown.
     */
    private int mSelectIndex; // 选择了哪一个神位: 0:财神；1:喜神；2:福神；3:阳贵人；4:阴贵人

    /**
     * Key shared by getDirection, selectDirection, the ad cache and the ad_key request parameter.
     * Positions 3 and 4 use the short forms 阳贵 and 阴贵.
     */
    private String mSelectGod = "财神";

    private String[] godTexts;

    private ETADLayout mAdLayout;

    private TextView mADTV;

    /**
     * Maps a deity key to its ad. A stored null means the server returned no item, and containsKey
     * still counts it as a hit, so no new request is made. Every access locks on the map because
     * loadAd runs on pool threads.
     */
    private HashMap<String, FeedItem> adCache = new HashMap<>();

    private Executor singleTon;

    /**
     * Delivers ad results from pool threads to handlerMessage, and also posts the initial
     * selection.
     */
    private HandlerUtils.WeakHandler mHandler = new HandlerUtils.WeakHandler(this);

    /**
     * Message what code for ad replies. It must be a compile-time constant to serve as the case
     * label in handlerMessage.
     */
    private final int mWhat = 100;

    private ShareDialog mShareDialog;

    /**
     * Stays empty unless all three date extras are present, in which case shared text begins
     * directly with 财神方位.
     */
    private String mLunarDateStr = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_compass);
        setTheme((LinearLayout) findViewById(R.id.compass_root));

        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);

        mBackBtn = (ETIconButtonTextView) findViewById(R.id.btn_back);
        mBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mCompassContainer = (RelativeLayout) findViewById(R.id.compass);

        // Square compass sized to the screen width minus 10 px; for example, a 1080 px wide screen
        // gives a 1070 x 1070 view.
        int mWidth = getResources().getDisplayMetrics().widthPixels - 10;
        int mHeight = mWidth;
        mCompassView = new CompassView(this, mWidth, mHeight);
        mCompassView.setData(getIntent().getStringArrayExtra("zhushen"));
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mWidth, mHeight);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        mCompassContainer.addView(mCompassView, params);

        ImageView indicatorIV = new ImageView(this);
        indicatorIV.setImageResource(R.drawable.img_needle);
        indicatorIV.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // The needle is 4/5 of the compass size and is added after it, so it draws on top of the
        // rotating face; for example, 1070 gives 856 px.
        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(mWidth * 4 / 5, mHeight * 4 / 5);
        params2.addRule(RelativeLayout.CENTER_IN_PARENT);
        mCompassContainer.addView(indicatorIV, params2);

        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);

        mInterpolator = new AccelerateInterpolator();

        loadLunarDate();

        mShareBtn = (ETIconButtonTextView) findViewById(R.id.iv_share);
        mShareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mShareDialog == null) {
                    mShareDialog = new ShareDialog(CompassActivity.this);
                }
                // The share text always uses the 财神 direction, whichever deity is selected.
                mShareDialog.enableAllChannels();
                String direction = mCompassView.getDirection("财神");
                mShareDialog.shareText("", mLunarDateStr + "财神方位" + direction, AppPaths.TEMP_DIR + "shot.jpg", "");
                mShareDialog.setLifeCircleMode(true);
                mShareDialog.show();

                // The container is captured 100 ms after the dialog is shown.
                Handler mHandler = new Handler();
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ScreenshotUtil.captureViewGroupToFile(mCompassContainer, false);
                    }
                }, 100);
            }
        });

        mGodViews[0] = (CompassGodView) findViewById(R.id.iv_cai);
        mGodViews[1] = (CompassGodView) findViewById(R.id.iv_xi);
        mGodViews[2] = (CompassGodView) findViewById(R.id.iv_fu);
        mGodViews[3] = (CompassGodView) findViewById(R.id.iv_yang);
        mGodViews[4] = (CompassGodView) findViewById(R.id.iv_yin);
        mGodViews[0].setOnClickListener(this);
        mGodViews[1].setOnClickListener(this);
        mGodViews[2].setOnClickListener(this);
        mGodViews[3].setOnClickListener(this);
        mGodViews[4].setOnClickListener(this);

        mGodDirctTV = (TextView) findViewById(R.id.tv_god_dirct);
        mDescTV = (TextView) findViewById(R.id.tv_desc);

        mAdLayout = (ETADLayout) findViewById(R.id.et_ad);
        mADTV = (TextView) findViewById(R.id.tv_ad);

        UiUtils.applyGradientText(mADTV, 3, getResources().getColor(R.color.color_bb3718), getResources().getColor(R.color.color_df5432));

        mAdLayout.setOnClickListener(this);

        // Indexed by selectGod position, so the array resource needs at least five entries.
        godTexts = getResources().getStringArray(R.array.compass_god_text);

        // Pool used by loadAd; each selection submits a new task.
        singleTon = Executors.newCachedThreadPool();

        // Selects 财神 by default after 100 ms, which fills in the direction and description and
        // starts the first ad load.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                onClick(mGodViews[0]);
            }
        }, 100);

        UiUtils.applyTitleTheme(mBackBtn, this);
        UiUtils.applyTitleTheme(mShareBtn, this);
        UiUtils.applyTitleTheme((TextView) findViewById(R.id.tv_title), this);
    }

    private void loadLunarDate() {
        // Missing extras default to 0, and any zero skips the lunar text.
        int year = getIntent().getIntExtra("year", 0);
        int month = getIntent().getIntExtra("month", 0);
        int date = getIntent().getIntExtra("date", 0);
        if (year != 0 && month != 0 && date != 0) {
            mLunarDateStr = UiUtils.getLunarDateText(this, year, month, date, Boolean.valueOf(true));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The listener is registered here and removed in onPause, so the compass only receives
        // readings while the activity is in front. TYPE_ORIENTATION gives azimuth, pitch and roll
        // in degrees in values[0], values[1] and values[2].
        mSensorManager.registerListener(CompassActivity.this, mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION),
                SensorManager.SENSOR_DELAY_GAME);

        PeacockEventLogger.logEvent("page_view", -11203, 4, 0, "", "");

        // Re-reports ad exposure each time the screen returns, when an ad is cached for the
        // selected deity.
        trackAdExposure();

    }

    @Override
    protected void onPause() {
        super.onPause();
        mSensorManager.unregisterListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the compass view's bitmaps when the activity is destroyed.
        mCompassView.recycleBitmaps();
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Negated and rounded to whole degrees. The two checks below unwrap it to lie within 180
        // of lastAzimuth, so the step takes the short way round.
        float azimuth = -Math.round(event.values[0]);

        if (lastAzimuth != azimuth) {
            if ((azimuth - lastAzimuth) > 180) {
                azimuth = azimuth - 360;
            } else if ((azimuth - lastAzimuth) < -180) {
                azimuth = azimuth + 360;
            }
            float delta = azimuth - lastAzimuth;// 后一个减前一个
            // Changes of 1 degree or less are ignored. Between 1 and 100 the heading moves a
            // fraction of the gap: the default AccelerateInterpolator returns its input squared,
            // so alpha 0.3 gives 0.09. Example: lastAzimuth 0 and a reading of 20 give azimuth
            // -20, delta -20, and a new value of normalizeAngle(-1.8) = 358.2. The same reading
            // next time unwraps -20 to 340, giving delta -18.2 and a new value of 356.562, easing
            // toward 340.
            if (Math.abs(delta) > 1) {// 如果变化还比较小，就不要更新View
                if (Math.abs(delta) < 100) {
                    float alpha;
                    float ratio = (delta > 0) ? 1 : -1;
                    if (Math.abs(ratio) > 1) {
                        alpha = 0.4f;
                    } else {
                        alpha = 0.3f;
                    }
                    lastAzimuth = normalizeAngle(
                            lastAzimuth + mInterpolator.getInterpolation(alpha) * ((azimuth - lastAzimuth)));
                }else {
                    // A gap of 100 degrees or more jumps straight to the reading, expressed as 360
                    // minus the raw azimuth.
                    lastAzimuth = 360 - event.values[0];
                }

                // Rotation is only pushed to the view when the heading moved.
                mCompassView.setCompassRotation(lastAzimuth);
            }
        }

        boolean needRedrawLevelSign = false;
        float pitch = event.values[1];
        float roll = event.values[2];

        // Same unwrap and easing as the heading, but without the 100 degree jump.
        if (lastPitch != pitch) {
            float targetPitch = pitch;
            if ((pitch - lastPitch) > 180) {
                targetPitch = pitch - 360;
            } else if ((pitch - lastPitch) < -180) {
                targetPitch = pitch + 360;
            }
            float delta = targetPitch - lastPitch;
            if (Math.abs(delta) > 1) {
                float alpha;
                float ratio = (delta > 0) ? 1 : -1;
                if (Math.abs(ratio) > 1) {
                    alpha = 0.4f;
                } else {
                    alpha = 0.3f;
                }

                lastPitch = normalizeAngle(
                        lastPitch + mInterpolator.getInterpolation(alpha) * ((targetPitch - lastPitch)));
                needRedrawLevelSign = true;
            }
        }

        if (lastRoll != roll) {

            float targetRoll = roll;
            if ((roll - lastRoll) > 180) {
                targetRoll = roll - 360;
            } else if ((roll - lastRoll) < -180) {
                targetRoll = roll + 360;
            }
            float delta = targetRoll - lastRoll;
            if (Math.abs(delta) > 1) {

                float alpha;
                float ratio = (delta > 0) ? 1 : -1;
                if (Math.abs(ratio) > 1) {
                    alpha = 0.4f;
                } else {
                    alpha = 0.3f;
                }
                lastRoll = normalizeAngle(lastRoll + mInterpolator.getInterpolation(alpha) * ((targetRoll - lastRoll)));
                needRedrawLevelSign = true;
            }
        }

        // The smoothed pitch and roll only decide whether to redraw; CompassView receives the raw
        // readings.
        if (needRedrawLevelSign) {
            mCompassView.updateLevelOffset(pitch, roll);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * Adding 720 keeps the dividend positive for angles above -720, since Java's % takes the sign
     * of the dividend; for example, -1.8 becomes 718.2 % 360 = 358.2.
     */
    private float normalizeAngle(final float angle) {
        return (720 + angle) % 360;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_cai:
                selectGod(0);
                break;
            case R.id.iv_xi:
                selectGod(1);
                break;
            case R.id.iv_fu:
                selectGod(2);
                break;
            case R.id.iv_yang:
                selectGod(3);
                break;
            case R.id.iv_yin:
                selectGod(4);
                break;
            case R.id.et_ad:
                // Opens the ad cached for the selected deity. The entry may be null before a reply
                // arrives or when the server had none.
                mAdLayout.openLifeItem(getCachedAd(mSelectGod));
                break;
            default:
                break;
        }
    }

    /**
     * Positions outside 0 to 4 return without changing anything.
     */
    private void selectGod(int position) {
        String godName;
        StringBuilder sb = new StringBuilder();
        if (position == 0) {// 财神
            godName = "财神";
            sb.append(getString(R.string.caishen));
            sb.append("方位:");
            sb.append(mCompassView.getDirection(godName));
            mSelectGod = "财神";
        } else if (position == 1) {// 喜神
            godName = "喜神";
            sb.append(getString(R.string.xishen));
            sb.append("方位:");
            sb.append(mCompassView.getDirection(godName));
            mSelectGod = "喜神";
        } else if (position == 2) {// 福神
            godName = "福神";
            sb.append(getString(R.string.fushen));
            sb.append("方位:");
            sb.append(mCompassView.getDirection(godName));
            mSelectGod = "福神";
        } else if (position == 3) {// 阳贵人
            godName = "阳贵";
            sb.append(getString(R.string.yanggui));
            sb.append("方位:");
            sb.append(mCompassView.getDirection(godName));
            mSelectGod = "阳贵";
        } else if (position == 4) {// 阴贵人
            godName = "阴贵";
            sb.append(getString(R.string.yingui));
            sb.append("方位:");
            sb.append(mCompassView.getDirection(godName));
            mSelectGod = "阴贵";
        } else {
            return;
        }
        // Set before loadAd, so the reply tagged with this position passes the check in
        // handlerMessage.
        mSelectIndex = position;
        mGodDirctTV.setText(sb.toString());

        // godTexts is indexed by the same position.
        mDescTV.setText(godTexts[position]);

        mCompassView.selectDirection(mSelectGod);

        highLightGod(position);

        loadAd(mSelectIndex, mSelectGod);
    }

    private void highLightGod(int position) {
        // The selected button gets the dark ring, filled circle and white text, and the other four
        // get the light scheme. All five are invalidated.
        for (int i = 0; i < 5; ++i) {
            if (position == i) {
                mGodViews[i].setRingColor(getResources().getColor(R.color.color_bb3718));
                mGodViews[i].setCircleContentColor(getResources().getColor(R.color.color_df5432));
                mGodViews[i].setTextColor(getResources().getColor(R.color.white));
            } else {
                mGodViews[i].setRingColor(getResources().getColor(R.color.color_ec9e48));
                mGodViews[i].setCircleContentColor(getResources().getColor(R.color.color_fef6ed));
                mGodViews[i].setTextColor(getResources().getColor(R.color.color_aa5f0d));
            }
            mGodViews[i].postInvalidate();
        }
    }

    /**
     * Both cache helpers lock on adCache so they do not race with loadAd's pool threads.
     */
    private FeedItem getCachedAd(String key) {
        synchronized (adCache) {
            return adCache.get(key);
        }
    }

    private void putCachedAd(String key, FeedItem item) {
        synchronized (adCache) {
            adCache.put(key, item);
        }
    }

    /**
     * Runs on the cached thread pool. The result is posted back through mHandler with arg1 =
     * position. A cache hit replies at once, and a network result is cached before it is sent.
     */
    private void loadAd(final int position, final String poiName) {
        singleTon.execute(new Runnable() {
            @Override
            public void run() {
                // arg1 carries the requesting position, so handlerMessage can drop replies for an
                // older selection.
                Message msg = mHandler.obtainMessage();
                msg.what = mWhat;
                msg.arg1 = position;
                // A hit includes a stored null, so a deity known to have no ad is not requested
                // again.
                synchronized (adCache) {
                    if (adCache.containsKey(poiName)) {
                        FeedItem feedItem = adCache.get(poiName);
                        msg.obj = feedItem;
                        msg.sendToTarget();
                        return;
                    }
                }
                Hashtable<String, String> paramsQ = new Hashtable<>();
                paramsQ.put("ad_key", poiName);
                HttpRequestManager.addCommonParams(CompassActivity.this, paramsQ);
                // The signature is computed after the common parameters are added, so it covers
                // them; app_sign itself is added last.
                paramsQ.put("app_sign", UiUtils.buildSign(paramsQ));
                HttpRequestManager httpManager = HttpRequestManager.getInstance();
                String result = httpManager.getWithParamMap(ApiUrls.adsSearchUrl, paramsQ);
                JSONObject json                = null;
                try {
                    // If the result is empty, the status isn't 1000 or parsing throws, no message
                    // is sent and nothing is cached. The ad area then keeps its state, and a later
                    // selection of the same deity retries.
                    if (!TextUtils.isEmpty(result)) {
                        json = new JSONObject(result);

                        int status = json.optInt("status");
                        if (status == 1000) {
                            JSONObject datajson = json.optJSONObject("data");
                            JSONArray itemsArray = datajson.optJSONArray("items");

                            // Only the first item is used. An empty list caches null and sends
                            // null, which hides the ad.
                            JSONObject adjson = itemsArray.optJSONObject(0);
                            if (adjson != null) {
                                FeedItem feedItem = new FeedItem();
                                feedItem.parseJson(adjson);
                                msg.obj = feedItem;
                                putCachedAd(poiName, feedItem);
                                msg.sendToTarget();
                            } else {
                                msg.obj = null;
                                putCachedAd(poiName, null);
                                msg.sendToTarget();
                            }
                        }
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    @Override
    public void handlerMessage(Message msg) {
        switch (msg.what) {
            case mWhat:
                FeedItem feedItem = null;
                try {
                    if (msg.obj != null) {
                        feedItem = (FeedItem) msg.obj;
                    }
                } catch (Exception e) {
                }
                // Example: tapping 财神 then 喜神 quickly makes mSelectIndex 1, so a late reply with
                // arg1 0 is ignored. Its item still sits in the cache for later.
                if (mSelectIndex == msg.arg1) {
                    showAd(feedItem);
                }
                break;
            default:
                break;
        }
    }

    private void showAd(FeedItem feedItem) {
        if (feedItem == null) {
            // INVISIBLE keeps the ad's layout space, so the page does not shift.
            mAdLayout.setVisibility(View.INVISIBLE);
        } else {
            mAdLayout.setVisibility(View.VISIBLE);
            mADTV.setText(feedItem.title);

            // Exposure is checked right after the ad's parameters are set.
            mAdLayout.setAdParams(feedItem.itemId, 4, feedItem.isAnchor);

            trackAdExposure();
        }
    }

    private void trackAdExposure() {
        FeedItem feedItem = getCachedAd(mSelectGod);
        if (feedItem != null) {
            // The visible band runs from the status bar height plus 46 dp down to
            // AppPaths.screenHeight, and mAdLayout checks itself against it.
            int topAdOffset = 0;
            int bottAdOffset = 0;
            topAdOffset += UiUtils.getStatusBarHeight(CompassActivity.this);
            topAdOffset += UiUtils.dipToPx(CompassActivity.this, 46);
            bottAdOffset = AppPaths.screenHeight;
            mAdLayout.checkAndTrackView(topAdOffset, bottAdOffset);
        }
    }

}
