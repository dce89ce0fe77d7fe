/*
 * Shows weather for the user's saved cities in a three-page horizontal pager, one city per page,
 * with speech, sharing and a fading background image. loadCityList reads the cities from the
 * calendar database, and cityIndex_now selects the one shown; refreshCurrentView fills the middle
 * page, and a delayed handler message then fills both neighbours. A swipe moves cityIndex_now by
 * one and refills only the page on the side moved toward, then updateFlowState blocks swiping past
 * either end of the list. The default city is kept in two preference tags plus a chosen-city row
 * id. It is written back in onPause and read again in onResume, after activity results and on
 * CityOrderChangedEvent.
 */
package cn.ralvitor.ecalendar.tools.weather;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.MainActivity;
import cn.ralvitor.ecalendar.bean.ActionList;
import cn.ralvitor.ecalendar.bean.AdDex24Bean;
import cn.ralvitor.ecalendar.bean.City;
import cn.ralvitor.ecalendar.bean.DailyWeather;
import cn.ralvitor.ecalendar.bean.WeatherBean;
import cn.ralvitor.ecalendar.event.CityOrderChangedEvent;
import cn.ralvitor.ecalendar.CalendarFragment;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.MyFlowViewHorizontal;
import cn.ralvitor.ecalendar.common.DisplayConstants;
import cn.ralvitor.ecalendar.common.CalendarSettings;
import cn.ralvitor.ecalendar.common.PeacockEventLogger;
import cn.ralvitor.ecalendar.common.WeatherIconHelper;
import cn.ralvitor.ecalendar.common.NoticeDialog;
import cn.ralvitor.ecalendar.common.StatisticsHelper;
import cn.ralvitor.ecalendar.common.ScreenshotUtil;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.manager.CalendarDatabase;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.manager.ImageCacheManager;
import cn.ralvitor.ecalendar.manager.ActivityReleaser;
import cn.ralvitor.ecalendar.manager.HandlerUtils;
import cn.ralvitor.ecalendar.manager.SkinManager;
import cn.ralvitor.ecalendar.tools.share.ShareDialog;
import cn.ralvitor.ecalendar.settings.WeatherNotificationSettingActivity;
import cn.ralvitor.eloader.image.ETNetImageView;
import cn.psea.sdk.PeacockManager;
import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself on EventBus in onCreate and unregisters in onDestroy. Delayed work goes through
 * a weak handler whose messages arrive in handlerMessage.
 */
public class WeatherMainActivity extends EFragmentActivity implements View.OnClickListener, HandlerUtils.MessageListener {
    public static String cityNumChangedAction = "ACTION_WEATHERACT_CITYNUMCHANGED";
    private ETIconButtonTextView moreButton;
    private ETIconButtonTextView homeButton;
    private RelativeLayout cityLayout;
    private MyFlowViewHorizontal flowView;
    private TextView dateText;
    private TextView cityText;
    private IndicatorView indicator;
    /**
     * Holds the saved weather cities; each row's column 0 is its id, column 1 the city key and
     * column 2 the name, as loadCityList reads them.
     */
    private CalendarDatabase cityDbManager;
    private RelativeLayout rootLayout;
    private RelativeLayout mainLayout;
    /**
     * bgImage is the layer that fades in; bgBlurImage sits behind it and is switched to the same
     * source once each fade ends, so the next fade starts over the previous picture.
     */
    private ETNetworkImageView bgBlurImage, bgImage;
    private RelativeLayout shareLayout;
    /**
     * -1 until applyBackground runs; 0 means the theme bitmap is used, and onVisibleChanged
     * ignores network backgrounds while it is 0.
     */
    private int backgroundType = -1;
    /**
     * URL of the background last reported by a visible page; it stays empty when that page has no
     * network image. The share button also reuses it.
     */
    private String bgImageUrl = "";
    private WeatherShareView shareHelper;
    /**
     * Cities in database order; cityIndex_now indexes into it, and every read first checks the
     * index against its size.
     */
    private ArrayList<City> cityList = new ArrayList<City>();
    private CalendarSettings userPrefs;
    /**
     * Last name passed to onCityLoaded; the city label is rewritten only when a different name
     * arrives.
     */
    private String cityNow = "";
    /**
     * Name and key of the default city, mirrored from the first and second preference tags;
     * saveCurrentCity and onActivityResult write them back.
     */
    private String cityNameCopy = "";
    private String cityNoCopy = "";
    private int cityIndex_now = 0;
    /**
     * Default city key when the activity started without a restart request; saveCurrentCity
     * compares it to detect a change and send the refresh broadcast.
     */
    private String cityNo_old = "";
    private ImageCacheManager imageCacheManager;
    /**
     * Set from the "notification" extra; it decides whether the notification-settings dialog is
     * offered in initViews.
     */
    boolean isComeNotify = false;
    private ShareDialog shareDialog;
    private boolean isFromHome = false;
    /**
     * Set from the widget's change-city extra; when true, saveCurrentCity broadcasts an update
     * even if the city key is unchanged.
     */
    private boolean isFormWS = false;
    /**
     * Cleared when the activity finishes without a city, so onPause and onDestroy skip the
     * stay-time statistics.
     */
    private boolean has_city = true;
    private TextToSpeech tts;
    private Context appContext;

    /**
     * First item of each ad list, keyed by position name; loadAds fills it before initFlowView
     * hands the same map instance to all three pages.
     */
    private HashMap<String, AdDex24Bean> adBeanMap = new HashMap<String, AdDex24Bean>();

    /**
     * Passed only with the first setCity call in refreshCurrentView and then cleared, so later
     * page loads get false.
     */
    private boolean isFromMsg = false;
    /**
     * Becomes true only when the TTS engine starts and one of the four Chinese locales is
     * available; the pages receive it through setSpeech.
     */
    private boolean speechEnabled = false;

    /**
     * Milliseconds summed over each onResume-to-onPause span, only when opened from home with a
     * city; onDestroy reports the total.
     */
    private int stat_onCreate_to_onDestory = 0;
    private long stat_onResume_time = 0;

    /**
     * Handler message id; handlerMessage answers it by filling the pages before and after the
     * current one.
     */
    private final int moveLeft = 0;
    private HandlerUtils.WeakHandler handler = new HandlerUtils.WeakHandler(this);
    private Animation.AnimationListener animationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            if (!TextUtils.isEmpty(bgImageUrl)) {
                bgBlurImage.loadImage(bgImageUrl, R.drawable.blank);
            } else {
                bgBlurImage.loadImage("", R.drawable.blank);
                int backgroundIndex = getBackgoundImage();
                if (backgroundIndex == 0 || backgroundIndex == 2) {
                    bgBlurImage.setImageBitmap(appManager.getBackgroundBitmap());
                } else {
                    bgBlurImage.setImageResource(R.drawable.blank);
                    bgBlurImage.setBackgroundColor(appManager.getBackgroundColor());
                }
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    };
    WeatherView.WeatherListener refreshListener = new WeatherView.WeatherListener() {
        @Override
        public void onVisibleChanged(Boolean bool, final String str) {
            if (backgroundType != 0 && bool) {
                bgImageUrl = str;
                if (!TextUtils.isEmpty(bgImageUrl)) {
                    bgImage.setVisibility(View.VISIBLE);
                    // The fade starts only after the image has loaded, so bgImage never fades in
                    // blank; a failed load leaves the old picture and starts no fade.
                    bgImage.loadImage(bgImageUrl, R.drawable.blank, new ETNetImageView.OnImageLoadListener() {
                        @Override
                        public void onLoadFailed(ETNetImageView view, String url) {
                        }

                        @Override
                        public void onLoadSuccess(ETNetImageView view) {
                            if (imageCacheManager == null) {
                                imageCacheManager = ImageCacheManager.getInstance(getApplicationContext());
                            }
                            // A cached path that does not start with "http" is a local file. The
                            // bitmap becomes the custom background, and its path is stored through
                            // setCityName, where applyBackground reads it back with getCityName on
                            // the next start.
                            String path = imageCacheManager.getCachedPath(bgImageUrl, -1);
                            if(!path.startsWith("http")) {
                                appManager.setCustomBackground(bgImage.getImageBitmap());
                                CalendarSettings.getInstance(getApplicationContext()).setCityName(path);
                                UiUtils.saveBitmap(bgImage.getImageBitmap(), str);
                            }

                            // Fades bgImage from 10% to full opacity over 600 ms;
                            // animationListener then syncs bgBlurImage to the same source.
                            Animation anim = new AlphaAnimation(0.1f, 1.0f);
                            anim.setDuration(600);
                            anim.setAnimationListener(animationListener);
                            bgImage.startAnimation(anim);
                        }
                    });
                } else {
                    // With no URL the pending network load is cleared first, so a late response
                    // cannot replace the theme background set just below.
                    bgImage.loadImage("", R.drawable.blank);
                    int backgroundIndex = getBackgoundImage();
                    if (backgroundIndex == 0 || backgroundIndex == 2) {
                        bgImage.setImageBitmap(appManager.getBackgroundBitmap());
                    } else {
                        bgImage.setImageResource(R.drawable.blank);
                        bgImage.setBackgroundColor(appManager.getBackgroundColor());
                    }

                    bgImage.setVisibility(View.VISIBLE);

                    Animation anim = new AlphaAnimation(0.1f, 1.0f);
                    anim.setDuration(600);
                    anim.setAnimationListener(animationListener);
                    bgImage.startAnimation(anim);
                }
            }
        }

        @Override
        public void onCityLoaded(final String str) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!TextUtils.equals(cityNow, str)) {
                        cityNow = str;
                        cityText.setText(cityNow);
                    }
                }
            });
        }

        @Override
        public void onAlmanacClick() {
            if (appManager.getTopActivityIndex() == 0) {
                Intent intent = new Intent(WeatherMainActivity.this, MainActivity.class);
                startActivity(intent);
            }
            close();
        }

        @Override
        public void onSpeak(String txt) {
            if (tts != null) {
                if (tts.isSpeaking()) {
                    tts.stop();
                } else {
                    HashMap<String, String> myHashAlarm = new HashMap<String, String>();
                    myHashAlarm.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "stringId");
                    tts.speak(txt, TextToSpeech.QUEUE_FLUSH, myHashAlarm);
                }
            }
        }

        @Override
        public void onStop() {
            if (tts != null) {
                if (tts.isSpeaking()) {
                    tts.stop();
                }
            }
        }

        @Override
        public void onWeatherLoaded(final WeatherBean weatherBean) {
            if (shareHelper != null && weatherBean != null) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        shareHelper.bindWeather(weatherBean);
                    }
                }, 50);
            }
        }
    };
    private NoticeDialog confirmDialog;
    /**
     * isMoveToLeft means the user moved to the next city. For example, with cities A, B, C shown
     * at index 0, a left swipe makes the index 1 and fills the next page with C.
     */
    private MyFlowViewHorizontal.OnPageChangedListener flowListener = new MyFlowViewHorizontal.OnPageChangedListener() {
        @Override
        public void onPageChanged(boolean isMoveToLeft) {
            if (isMoveToLeft) {
                cityIndex_now++;
                refreshNextView();
            } else {
                cityIndex_now--;
                refreshPreView();
            }
            // Called before the range check, so swipe limits are recomputed even when the new
            // index falls outside the list.
            updateFlowState();
            int size = cityList.size();
            if (cityIndex_now >= 0 && cityIndex_now < size) {
                City city = cityList.get(cityIndex_now);
                cityText.setText(city.name);

                indicator.setIndex(cityIndex_now);

                /**
                 * 设置使用状态
                 */
                WeatherView view = (WeatherView) flowView.getNowSelectView();
                // Only the middle page is marked visible; the two side pages are hidden, and all
                // three get the current speech flag.
                view.setVisible(true);
                view.setSpeech(speechEnabled);
                view = (WeatherView) flowView.getPreView();
                view.setVisible(false);
                view.setSpeech(speechEnabled);
                view = (WeatherView) flowView.getNextView();
                view.setVisible(false);
                view.setSpeech(speechEnabled);

                // Speech from the previous page stops on every swipe.
                if (tts.isSpeaking()) {
                    tts.stop();
                }
            }
            // Swipe analytics payload: orient is 1 for a move to the next city and 2 for a move to
            // the previous one.
            JSONObject jObject = new JSONObject();
            try {
                jObject.put("path","cn.ralvitor.ecalendar.tools.weather.WeatherMainActivity");
                jObject.put("orient", isMoveToLeft ?  1 : 2);
                jObject.put("components", "");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            UiUtils.log("peacock---->args:" + jObject);
            PeacockManager.getInstance(WeatherMainActivity.this, DisplayConstants.EXIT_PAGE_DIR).onEvent(WeatherMainActivity.this, "scr-swipe", jObject);
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        if(shareDialog != null) {
            shareDialog.dismissProgress();
        }

        /** 停止播放声音 */
        WeatherView view = (WeatherView) flowView.getNowSelectView();
        view.onScrollFinished();

        if (tts.isSpeaking()) {
            tts.stop();
        }

        saveCurrentCity();

        // Adds the time since the last onResume to the running total; onDestroy reports that
        // total.
        if (isFromHome && has_city) {
            stat_onCreate_to_onDestory += SystemClock.elapsedRealtime() - stat_onResume_time;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weather);

        EventBus.getDefault().register(this);
        appContext = getApplicationContext();
        Intent intent = getIntent();
        if (intent != null) {
            isComeNotify = intent.getBooleanExtra("notification", false);
            isFromHome = intent.getBooleanExtra("isFromHome", false);
            isFormWS = intent.getBooleanExtra("isFromWidgetChangeCity", false);
            isFromMsg = intent.getBooleanExtra("isFromMsgCenterOrNotification", false);
            // On the first notification launch the message-centre flag is dropped, so the first
            // page loads as a normal open.
            if (isFromMsg && isComeNotify && skinHelper.isFirstStartWeatherFromNotification()) {
                isFromMsg = false;
            }

        }
        userPrefs = CalendarSettings.getInstance(WeatherMainActivity.this);
        cityNameCopy = userPrefs.getFirstTag();
        cityNoCopy = userPrefs.getSecondTag();
        cityDbManager = CalendarDatabase.getInstance(getApplicationContext());
        // A restart request carries a newly chosen city. It is saved as a GPS location row (flag
        // "1") or a normal row (flag "0"), and that row's id becomes the chosen city id that
        // loadCityList matches against.
        if (intent != null && intent.getBooleanExtra("isNeedRestartActivity", false)) {
            cityNameCopy = intent.getStringExtra("cityname");
            cityNoCopy = intent.getStringExtra("citykey");
            Cursor c = null;
            if (intent.getBooleanExtra("isFromGPS", false)) {
                cityDbManager.saveLocationWeather(cityNoCopy, cityNameCopy, "", 0);
                c = cityDbManager.queryWeatherByIdKeyAndLocation(cityNoCopy, "1");
            } else {
                cityDbManager.saveWeatherCache(cityNoCopy, cityNameCopy, "", 0, 0);
                c = cityDbManager.queryWeatherByIdKeyAndLocation(cityNoCopy, "0");
            }
            // The row id is read when present; the cursor is closed either way.
            if (c != null && c.moveToNext()) {
                skinHelper.setChooseCityId(c.getInt(0));
            }
            if (c != null) {
                c.close();
            }
            // Stores name and key as the default-city tags, which onResume later compares against
            // cityNameCopy.
            userPrefs.setTags(cityNameCopy, cityNoCopy);
        } else {
            // Without a restart request, the starting key is remembered so saveCurrentCity can
            // tell whether the default city changed.
            cityNo_old = cityNoCopy;
        }

        // An empty key means no default city yet; has_city = false keeps the stay-time statistics
        // from being recorded.
        if (TextUtils.isEmpty(cityNoCopy)) {
            has_city = false;
            Intent local_intent = new Intent(this, ChooseCityActivity.class);
            local_intent.putExtra("isNeedRestartActivity", true);
            startActivityForResult(local_intent, 4001);
            finish();
        } else {
            initViews();

            PeacockManager pManager = PeacockManager.getInstance(getApplicationContext(), DisplayConstants.EXIT_PAGE_DIR);
            SkinManager.getInstance(this).handleAdEvent(pManager, 3);

            scheduleGestureDisable();
            // Repeats the date and home-button choice from initViews 1.5 s after creation, using
            // the top-activity index at that moment.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (appManager.getTopActivityIndex() == 0) {
                        Calendar c = Calendar.getInstance();
                        int day = c.get(Calendar.DAY_OF_MONTH);
                        dateText.setVisibility(View.VISIBLE);
                        dateText.setText(UiUtils.getDayText(day));
                        homeButton.setButtonType(13);
                    } else {
                        dateText.setVisibility(View.GONE);
                        homeButton.setButtonType(2);
                    }
                }
            }, 1500);
            // The init callback tries Locale.CHINA, CHINESE, SIMPLIFIED_CHINESE and then
            // TRADITIONAL_CHINESE. isLanguageAvailable returns 0 or more when a locale is usable,
            // and the first usable one is set.
            tts = new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {
                @Override
                public void onInit(int status) {
                    try {
                        if (status == TextToSpeech.SUCCESS) {
                            int result = tts.isLanguageAvailable(Locale.CHINA);
                            if (result >= 0) {
                                tts.setLanguage(Locale.CHINA);
                                speechEnabled = true;
                            } else {
                                result = tts.isLanguageAvailable(Locale.CHINESE);
                                if (result >= 0) {
                                    tts.setLanguage(Locale.CHINESE);
                                    speechEnabled = true;
                                } else {
                                    result = tts.isLanguageAvailable(Locale.SIMPLIFIED_CHINESE);
                                    if (result >= 0) {
                                        tts.setLanguage(Locale.SIMPLIFIED_CHINESE);
                                        speechEnabled = true;
                                    } else {
                                        result = tts.isLanguageAvailable(Locale.TRADITIONAL_CHINESE);
                                        if (result >= 0) {
                                            tts.setLanguage(Locale.TRADITIONAL_CHINESE);
                                            speechEnabled = true;
                                        } else {
                                            speechEnabled = false;
                                        }
                                    }
                                }
                            }
                            if (speechEnabled) {
                                // Rate and pitch are lowered to 0.9 only when a language was set.
                                tts.setSpeechRate(0.9f);
                                tts.setPitch(0.9f);
                            }
                        } else {
                            speechEnabled = false;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        speechEnabled = false;
                    }
                    ((WeatherView) flowView.getNowSelectView()).setSpeech(speechEnabled);
                    ((WeatherView) flowView.getPreView()).setSpeech(speechEnabled);
                    ((WeatherView) flowView.getNextView()).setSpeech(speechEnabled);
                }
            });
            // Platforms from API 15 on get the progress listener; older ones get the completion
            // listener. Both reset the current page on the UI thread when an utterance ends.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                    @Override
                    public void onStart(String utteranceId) {
                    }

                    @Override
                    public void onError(String utteranceId) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ((WeatherView) flowView.getNowSelectView()).onScrollFinished();
                            }
                        });
                    }

                    @Override
                    public void onDone(String utteranceId) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ((WeatherView) flowView.getNowSelectView()).onScrollFinished();
                            }
                        });
                    }
                });
            } else {
                tts.setOnUtteranceCompletedListener(new TextToSpeech.OnUtteranceCompletedListener() {
                    @Override
                    public void onUtteranceCompleted(String utteranceId) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ((WeatherView) flowView.getNowSelectView()).onScrollFinished();
                            }
                        });
                    }
                });
            }
        }
    }

    private void applyBackground() {
        // Background types 0 and 2 use the theme bitmap and any other value uses the theme colour.
        // A stored local image from an earlier download overrides every type except 0.
        backgroundType = getBackgoundImage();
        if (backgroundType == 0) {
            Bitmap backgroundBitmap = appManager.getBackgroundBitmap();
            bgBlurImage.setImageBitmap(backgroundBitmap);
            bgImage.setImageBitmap(backgroundBitmap);
            // At least 16 uses View.setBackground; lower values use the older
            // setBackgroundDrawable.
            if (DisplayConstants.state >= 16) {
                rootLayout.setBackground(new BitmapDrawable(backgroundBitmap));
            } else {
                rootLayout.setBackgroundDrawable(new BitmapDrawable(backgroundBitmap));
            }
        } else {
            String imgPath = CalendarSettings.getInstance(getApplicationContext()).getCityName();
            // The stored path is used only if that file still exists; otherwise the theme bitmap
            // or colour applies.
            if (!TextUtils.isEmpty(imgPath) && new File(imgPath).exists()) {
                // The decoded bitmap is cached on the app manager, so later starts skip decoding.
                // A file that cannot be decoded stores null and leaves both image views empty.
                Bitmap bm = appManager.getCustomBackground();
                if(bm == null) {
                    Drawable imgBkg = Drawable.createFromPath(imgPath);
                    if (imgBkg != null) {
                        bm = ((BitmapDrawable) imgBkg).getBitmap();
                    }
                    appManager.setCustomBackground(bm);
                }
                bgBlurImage.setImageBitmap(bm);
                bgImage.setImageBitmap(bm);
            } else {
                if (backgroundType == 2) {
                    Bitmap backgroundBitmap = appManager.getBackgroundBitmap();
                    bgBlurImage.setImageBitmap(backgroundBitmap);
                    bgImage.setImageBitmap(backgroundBitmap);
                    if (DisplayConstants.state >= 16) {
                        rootLayout.setBackground(new BitmapDrawable(backgroundBitmap));
                    } else {
                        rootLayout.setBackgroundDrawable(new BitmapDrawable(backgroundBitmap));
                    }
                } else {
                    int backgroundColor = appManager.getBackgroundColor();
                    bgBlurImage.setImageResource(R.drawable.blank);
                    bgImage.setImageResource(R.drawable.blank);
                    rootLayout.setBackgroundColor(backgroundColor);
                }
            }
        }
    }

    /**
     * Must run before initFlowView and applyBackground use the views found here. It loads cities
     * and ads first so the pager can use cityIndex_now and the ad map when it builds its pages.
     */
    private void initViews() {
        rootLayout = (RelativeLayout) findViewById(R.id.rl_root);
        mainLayout = (RelativeLayout) findViewById(R.id.weather_main_layout);
        bgBlurImage = (ETNetworkImageView) findViewById(R.id.et_bg);
        bgImage = (ETNetworkImageView) findViewById(R.id.et_bg_image);
        setThemeAttr(mainLayout);

        indicator = (IndicatorView) findViewById(R.id.indicatorView);

        moreButton = (ETIconButtonTextView) findViewById(R.id.btn_more);
        moreButton.setOnClickListener(this);

        homeButton = (ETIconButtonTextView) findViewById(R.id.btn_home);
        homeButton.setOnClickListener(this);

        dateText = (TextView) findViewById(R.id.tv_date);
        // Index 0 shows today's day of month and home button type 13; any other index hides the
        // date and uses type 2. refreshPreView and refreshNextView read that visibility as their
        // show-date flag.
        if (appManager.getTopActivityIndex() == 0) {
            Calendar c = Calendar.getInstance();
            int day = c.get(Calendar.DAY_OF_MONTH);
            dateText.setVisibility(View.VISIBLE);
            dateText.setText(UiUtils.getDayText(day));
            homeButton.setButtonType(13);
        } else {
            dateText.setVisibility(View.GONE);
            homeButton.setButtonType(2);
        }
        cityLayout = (RelativeLayout) findViewById(R.id.layout_city);
        cityLayout.setOnClickListener(this);
        cityText = (TextView) findViewById(R.id.tv_city);
        loadCityList();
        int size = cityList.size();
        indicator.setCount(size);
        indicator.setIndex(cityIndex_now);
        // Shows the preference name at once; pages later replace it through onCityLoaded or a
        // swipe.
        cityText.setText(cityNameCopy);

        loadAds();

        initFlowView();

        //显示天气推送信息设置提示
        if (isComeNotify && skinHelper.isFirstStartWeatherFromNotification()) {
            skinHelper.setFirstStartWeatherFromNotification(false);
            showNotificationDialog();
        }

        applyBackground();

        shareLayout = (RelativeLayout) findViewById(R.id.rl_weather_share);
        shareHelper = new WeatherShareView(this);
        // The share view lives in its own layout here; onWeatherLoaded binds data to it, and the
        // share button blurs and captures it.
        shareLayout.addView(shareHelper.getRootView());
    }

    private void loadAds() {
        // Ad type 29 lists are requested by position name and type 30 is the shared list. Only the
        // first item of each non-empty list is kept, and empty or missing lists add no key.
        PeacockManager pManager = PeacockManager.getInstance(getApplicationContext(), DisplayConstants.EXIT_PAGE_DIR);

        ActionList iconUp = ActionList.parseList(pManager.getCommonADJSONData(this,
                29, "weather_icon_up"),skinHelper);
        ActionList iconDown = ActionList.parseList(pManager.getCommonADJSONData(this,
                29, "weather_icon_down"),skinHelper);
        ActionList banner = ActionList.parseList(pManager.getCommonADJSONData(this,
                29, "weather_banner"),skinHelper);

        ActionList commonList = ActionList.parseList(pManager.getCommonADJSONData(this,
                30,""), skinHelper);

        if(iconUp != null && iconUp.items.size() > 0){
            adBeanMap.put("weather_icon_up",iconUp.items.get(0));
        }
        if(iconDown != null && iconDown.items.size() > 0){
            adBeanMap.put("weather_icon_down",iconDown.items.get(0));
        }
        if(banner != null && banner.items.size() > 0){
            adBeanMap.put("weather_banner",banner.items.get(0));
        }
        if(commonList != null && commonList.items.size() > 0){
            adBeanMap.put("bottomAd",commonList.items.get(0));
        }
    }

    private void showNotificationDialog() {
        confirmDialog = new NoticeDialog(WeatherMainActivity.this);
        // Positive button opens the weather notification settings; the negative one only closes
        // the dialog.
        confirmDialog.setPositiveButton(ApplicationManager.appContext.getString(R.string.go2set), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(WeatherMainActivity.this, WeatherNotificationSettingActivity.class);
                startActivity(intent);
            }
        });
        confirmDialog.setNegativeButton(ApplicationManager.appContext.getString(R.string.iknow), null);
        confirmDialog.show();
    }

    /**
     * Builds three reusable pages; the pager shifts between them while cityIndex_now selects which
     * city each one shows. Paging animation is turned off.
     */
    private void initFlowView() {
        flowView = (MyFlowViewHorizontal) findViewById(R.id.myflowview);
        flowView.setMyFlowViewHorizontalListener(flowListener);
        flowView.setIsUseAnimationWhenScroll(false);

        WeatherView weatherView = new WeatherView(this);
        weatherView.setRefreshWeatherListener(refreshListener);
        weatherView.setAdBeanMap(adBeanMap);
        WeatherView secondView = new WeatherView(this);
        secondView.setRefreshWeatherListener(refreshListener);
        secondView.setAdBeanMap(adBeanMap);
        WeatherView thirdView = new WeatherView(this);
        thirdView.setRefreshWeatherListener(refreshListener);
        thirdView.setAdBeanMap(adBeanMap);
        flowView.addPages(weatherView, secondView, thirdView);

        refreshCurrentView();
    }

    private void refreshCurrentView() {
        // Loads the current city into the middle page, then posts moveLeft 400 ms later to fill
        // both neighbours. An earlier pending moveLeft is removed first, so quick reloads fill
        // them only once.
        WeatherView weatherView = (WeatherView) flowView.getNowSelectView();
        int size = cityList.size();
        if (cityIndex_now >= 0 && cityIndex_now < size) {
            City city = cityList.get(cityIndex_now);
            weatherView.setCity(city.name, city.cityId, isFromMsg, dateText.getVisibility() == View.VISIBLE);
            isFromMsg = false;
        }
        updateFlowState();
        // Page casts and visibility calls are caught together, so a failure here only logs and
        // leaves the neighbours unfilled.
        try {
            ((WeatherView) flowView.getNowSelectView()).setVisible(true);
            ((WeatherView) flowView.getPreView()).setVisible(false);
            ((WeatherView) flowView.getNextView()).setVisible(false);
            handler.removeMessages(moveLeft);
            handler.sendEmptyMessageDelayed(moveLeft, 400);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the previous page with the city before cityIndex_now; at index 0 there is none and the
     * page is left unchanged.
     */
    private void refreshPreView() {
        WeatherView weatherView = (WeatherView) flowView.getPreView();
        int size = cityList.size();
        if (cityIndex_now - 1 >= 0 && cityIndex_now - 1 < size) {
            City city = cityList.get(cityIndex_now - 1);
            boolean showDate = dateText.getVisibility() == View.VISIBLE ? true : false;
            weatherView.setCity(city.name, city.cityId, isFromMsg, showDate);
        }
    }

    /**
     * Fills the next page with the city after cityIndex_now; at the last index the page is left
     * unchanged.
     */
    private void refreshNextView() {
        WeatherView weatherView = (WeatherView) flowView.getNextView();
        int size = cityList.size();
        if (cityIndex_now + 1 >= 0 && cityIndex_now + 1 < size) {
            City city = cityList.get(cityIndex_now + 1);
            boolean showDate = dateText.getVisibility() == View.VISIBLE ? true : false;
            weatherView.setCity(city.name, city.cityId, isFromMsg, showDate);
        }
    }

    public void updateFlowState() {
        // The gesture view is on only at the first city and only when the top-activity index is
        // above 0.
        if (cityIndex_now <= 0 && appManager.getTopActivityIndex() > 0)
            setIsGestureViewEnable(true);
        else
            setIsGestureViewEnable(false);

        // Both flip directions are enabled, then turned off at the ends. With 3 cities, index 0
        // blocks right flips and index 2 blocks left flips; a single city blocks both.
        boolean bInitFlip = true;
        flowView.setFlipEnabled(bInitFlip, bInitFlip);
        if (cityIndex_now <= 0) {
            flowView.setIsCanRightFlip(false);
        }
        if (cityIndex_now >= cityList.size() - 1) {
            flowView.setIsCanLeftFlip(false);
        }
    }

    private void loadCityList() {
        // Rebuilds cityList from the database and sets cityIndex_now to the first row matching the
        // chosen city id, or the key in cityNoCopy when that id is -1. If nothing matches,
        // cityIndex_now keeps its previous value.
        int index_temp = 0;
        cityList.clear();
        try {
            Cursor c = cityDbManager.queryAllWeather();
            if (c != null && c.moveToFirst()) {
                boolean cityFind = false;
                int selectedCityId = skinHelper.getChooseCityId();
                do {
                    String key = c.getString(1);
                    if (!TextUtils.isEmpty(key)) {
                        City city = new City();
                        city.name = c.getString(2);
                        city.cityId = key;
                        city.parentId = c.getInt(0);
                        // The sort column is read only when the cursor has it; otherwise
                        // city.index keeps its default.
                        int index = c.getColumnIndex("sort");
                        if(index!=-1){
                            city.index = c.getInt(index);
                        }
                        if (!cityFind) {
                            if (selectedCityId != -1) {
                                if (city.parentId == selectedCityId) {
                                    cityFind = true;
                                    cityIndex_now = index_temp;
                                }
                            } else if (city.cityId.equals(cityNoCopy)) {
                                cityFind = true;
                                cityIndex_now = index_temp;
                            }
                        }
                        // index_temp counts only kept rows, so the chosen index still matches list
                        // positions after empty-key rows are skipped.
                        index_temp++;
                        cityList.add(city);
                    } else {
                        // A row without a city key is deleted from the database rather than
                        // listed.
                        cityDbManager.deleteWeatherById(c.getInt(0));
                    }
                } while (c.moveToNext());
                c.close();
            } else if (c != null) {
                c.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds the share summary: city, today's weather and range, then tomorrow's. For a today
     * index of 2 in 7 days, entries 2 and 3 are used; the third life index is added on a new line
     * when present.
     */
    private String buildShareSummary(WeatherBean w) {
        if (w == null)
            return "";
        StringBuffer sb = new StringBuffer();
        sb.append(w.city + " ");
        int total = w.weathers.size();
        int today = w.findTodayWeatherIndex();
        String ws = "";
        if (w != null && total > 0 && today >= 0 && today < total) {
            DailyWeather daily = w.weathers.get(today);
            sb.append(getString(R.string.today) + " ");
            // The daytime check picks the day or night type for today; the tomorrow line always
            // uses the day type.
            sb.append(UiUtils.isDaytime(daily) ? daily.dayType : daily.nightType).append(" ");
            sb.append(daily.low).append("~")
                    .append(daily.high)
                    .append("°C;");
            // The third life-index entry (index 2) is read only when at least three exist.
            if(w.lifeIndices.size() > 0 && w.lifeIndices.size() > 2)
              ws = w.lifeIndices.get(2).value;
        }
        today++;
        if (w != null && w.weathers.size() > 0 && today < w.weathers.size()) {
            DailyWeather daily = w.weathers.get(today);
            sb.append(getString(R.string.tomorrow) + " ");
            sb.append(daily.dayType).append(" ");
            sb.append(daily.low).append("~")
                    .append(daily.high)
                    .append("°C;");
        }
        String text = null;
        if(!ws.equals("")){
            sb.append("\n"+ws);
        }
        text = sb.toString().trim();
        return text;
    }

    /**
     * Builds the share description. w must be non-null; onClick passes only a checked
     * currentWeather. Only the tag is returned when today's index is out of range.
     */
    private String buildShareDetail(WeatherBean w) {
        StringBuffer sb = new StringBuffer();
        sb.append("#中华万年历#");
        int total = w.weathers.size();
        int today = w.findTodayWeatherIndex();
        if (today >= 0 && today < total) {
            sb.append(w.city).append(",");
            DailyWeather daily = w.weathers.get(today);
            boolean isDayShow = UiUtils.isDaytime(daily);
            // The observed type is preferred when present; otherwise the forecast type for day or
            // night is used.
            if(!TextUtils.isEmpty(w.observeType)){
                sb.append(w.observeType).append(",");
            } else {
                sb.append(isDayShow ? daily.dayType : daily.nightType).append(",");
            }

            sb.append(daily.low).append("~")
                    .append(daily.high)
                    .append(",");
            int aqiLevel = UiUtils.getAqiLevel(daily.aqi);
            // Levels 0 to 5 index the environment-level string array; higher levels add no
            // air-quality text.
            if (aqiLevel < 6) {
                sb.append(appContext.getResources().getStringArray(
                        R.array.weather_enviroment_level)[aqiLevel]).append(",");
            }
            sb.append(isDayShow ? daily.dayWindFx : daily.nightWindFx)
                    .append(isDayShow ? daily.dayWindFl : daily.nightWindFl)
                    .append("。");
        }
        return sb.toString();
    }

    /**
     * Saves today's weather icon as a share image and returns its path, choosing the day or night
     * icon code. Returns "" for null weather or a today index out of range; onClick then falls
     * back to the screenshot path.
     */
    private String getWeatherDesc(WeatherBean w) {
        if (w == null)
            return "";
        String contentLink = "";
        int items = w.weathers.size();
        int day = w.findTodayWeatherIndex();
        int today = day;
        if (today >= 0 && today < items) {
            DailyWeather daily = w.weathers.get(today);
            boolean isDayShow = UiUtils.isDaytime(daily);
            int iconId = WeatherIconHelper.getWeatherIconByCode(isDayShow ? daily.dayIcon : daily.nightIcon,
                    UiUtils.isDaytime(daily));
            contentLink = WeatherIconHelper.saveShareImage(this, WeatherIconHelper.weatherIcons[iconId]);
        }
        return contentLink;
    }

    @Override
    public void handlerMessage(Message msg) {
        // moveLeft is the only message handled; any other what value is ignored.
        switch (msg.what) {
            case moveLeft:
                refreshPreView();
                refreshNextView();
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Sharing goes ahead only when the share view holds the same city as the middle page.
        // Otherwise the tap does nothing, as when onWeatherLoaded has not yet bound it.
        if (v == moreButton) {
            WeatherBean w = shareHelper.getWeather();
            WeatherBean currentWeather = ((WeatherView) flowView.getNowSelectView()).getWeatherData();
            if(currentWeather == null || w == null || !TextUtils.equals(currentWeather.city, w.city)) {
                return;
            }

            // The share view's blurred background comes from the current foreground image and its
            // URL; with no bitmap loaded, the blur step is skipped.
            Bitmap bitmap = bgImage.getImageBitmap();
            if (bitmap != null) {
                shareHelper.makeBlurBackground(bitmap, bgImageUrl);
            }

            shareDialog = new ShareDialog(this);
            shareDialog.setShareEventParams("share", -1, 13);
            String title = String.format(getString(R.string.weather_share_title), currentWeather.city);
            String gImage = "";
            gImage = getWeatherDesc(currentWeather);
            if(!TextUtils.isEmpty(gImage)) {
                shareDialog.shareText(title, buildShareSummary(currentWeather), gImage, currentWeather.shareUrl);
            } else {
                shareDialog.shareText(title, buildShareSummary(currentWeather), DisplayConstants.TEMP_DIR
                        + "shot.jpg", currentWeather.shareUrl);
            }
            shareDialog.setShareLink(DisplayConstants.TEMP_DIR
                    + "shot.jpg");
            Hashtable<String, Integer> switches = new Hashtable<String, Integer>();
            // Turns on the moments and Weibo share targets in the dialog.
            switches.put("pyq",1);
            switches.put("weibo",1);
            shareDialog.updateSwitches(switches);
            shareDialog.setShareDescription(buildShareDetail(currentWeather));
            shareDialog.show();

            // The share view is captured 120 ms after the dialog opens, with the share bottom
            // drawable as the header image.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ScreenshotUtil.captureWithHeaderImage(shareHelper.getScrollView(), R.drawable.weather_share_bottom);
                }
            },120);
        } else if (v == homeButton) {
            if (appManager.getTopActivityIndex() == 0) {
                Intent intent = new Intent(this, MainActivity.class);
                startActivity(intent);
            }
            close();
        } else if (v == cityLayout) {
            // Request 4002 is handled in onActivityResult by rereading the default city from
            // preferences.
            startActivityForResult(new Intent(this, AddCityActivity.class), 4002);
            PeacockEventLogger.logEvent("change", -1, 13, 0,"","");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 4001 comes from ChooseCityActivity with the city in the extras: an empty key closes the
        // screen, otherwise the city is saved like a restart request and the list reloads. 4002
        // rereads the tags; results without data leave the name and key empty.
        if (resultCode == RESULT_OK) {
            Cursor c = null;
            String cityName = "";
            String cityKey = "";
            boolean isGPS = false;

            if (data != null) {
                isGPS = data.getBooleanExtra("isFromGPS", false);
                cityName = data.getStringExtra("cityname");
                cityKey = data.getStringExtra("citykey");
            }
            switch (requestCode) {
                case 4001:
                    if (TextUtils.isEmpty(cityKey)) {
                        has_city = false;
                        close();
                    } else {
                        has_city = true;
                        cityNameCopy = cityName;
                        cityNoCopy = cityKey;
                        if (isGPS) {
                            cityDbManager.saveLocationWeather(cityNoCopy, cityNameCopy, "", 0);
                            c = cityDbManager.queryWeatherByIdKeyAndLocation(cityNoCopy, "1");
                        } else {
                            cityDbManager.saveWeatherCache(cityNoCopy, cityNameCopy, "", 0, 0);
                            c = cityDbManager.queryWeatherByIdKeyAndLocation(cityNoCopy, "0");
                        }
                        if (c != null && c.moveToNext()) {
                            skinHelper.setChooseCityId(c.getInt(0));
                        }
                        if (c != null) {
                            c.close();
                        }
                        userPrefs.setTags(cityNameCopy, cityNoCopy);
                        cityText.setText(cityNameCopy);
                        loadCityList();
                        indicator.setCount(cityList.size());
                        indicator.setIndex(cityIndex_now);
                        refreshCurrentView();
                    }
                    break;
                case 4002:
                    cityNameCopy = userPrefs.getFirstTag();
                    cityNoCopy = userPrefs.getSecondTag();
                    cityText.setText(cityNameCopy);
                    loadCityList();
                    indicator.setCount(cityList.size());
                    indicator.setIndex(cityIndex_now);
                    refreshCurrentView();
                    break;
            }
        } else if (resultCode == RESULT_CANCELED) {
            // Only request code 2 is acted on when cancelled; other cancellations keep the screen
            // as it is.
            if (requestCode == 2) {
                has_city = false;
                finish();
            }
        }
    }

    // EFragmentActivity has no refreshViews to call on to; nothing else is refreshed here.
    protected void refreshViews() {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through close() instead of the default finish, and the event is consumed.
        if (keyCode == event.KEYCODE_BACK && event.getAction() == event.ACTION_DOWN) {
            close();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }

    }

    @Override
    public boolean isGotoSlideGuide() {
        return false;
    }

    private void saveCurrentCity() {
        // Called from onPause. An empty list or an out-of-range index throws from get and is
        // caught, so nothing is saved.
        try {
            City city = cityList.get(cityIndex_now);
            skinHelper.setChooseCityId(city.parentId);
            if (!city.name.equals(cityNoCopy)) {
                cityNameCopy = city.name;
                cityNoCopy = city.cityId;
                userPrefs.setTags(cityNameCopy, cityNoCopy);
            }

            // When opened from the widget or when the key differs from the starting one, the new
            // key is remembered and CalendarFragment.isGuideShown is set. A weather-update
            // broadcast is then posted.
            if (isFormWS || !cityNo_old.equals(cityNoCopy)) {
                cityNo_old = cityNoCopy;
                CalendarFragment.isGuideShown = true;
                //                如果默认城市变化，则向主界面发送刷新广播
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent("cn.ralvitor.ecalendar.play_CN.ETOUCH.ECALENDAR.WEATHER_HAS_UPDATE");
                        sendBroadcast(intent);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // 創建快捷方式
    private void createShortcut() {
        try {
            // Uses the launcher install-shortcut broadcast; its intent starts this activity
            // through ACTION_MAIN.
            Intent shortcutintent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
            // 不允许重复创建
            shortcutintent.putExtra("duplicate", false);
            // 需要现实的名称
            shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_NAME,
                    getResources().getString(R.string.app_name_weather));

            Intent intent3 = new Intent(Intent.ACTION_MAIN);
            PackageInfo packageInfo = getPackageManager().getPackageInfo(this.getPackageName(), 0);
            ComponentName cn = new ComponentName(packageInfo.packageName, WeatherMainActivity.class.getName());
            intent3.setComponent(cn);
            shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent3);

            shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                    Intent.ShortcutIconResource.fromContext(this, R.drawable.app_ic_weather));

            sendBroadcast(shortcutintent);
            UiUtils.showToast(getApplicationContext(), getString(R.string.create_short_success));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.weather_shorcut, menu);
        return true;
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        // Only item01 creates the shortcut; every selection is reported as handled.
        if (item.getItemId() == R.id.item01) {
            createShortcut();
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Only the name tag is compared; the key is reread from the second tag after a mismatch.
        String cityUserPrefs = userPrefs.getFirstTag();
        if (!cityNameCopy.equals(cityUserPrefs)) {
            cityNoCopy = userPrefs.getSecondTag();

            loadCityList();
            indicator.setIndex(cityIndex_now);
            int size = cityList.size();
            if (cityIndex_now >= 0 && cityIndex_now < size) {
                City city = cityList.get(cityIndex_now);

                CharSequence cityName = city.name;
                cityText.setText(cityName);
            }

            refreshCurrentView();
        }
        if (isFromHome) {
            stat_onResume_time = SystemClock.elapsedRealtime();
        }
        PeacockEventLogger.logEvent("page_view", -1, 13, 0, "","");
    }

    @Override
    protected void onDestroy() {
        ActivityReleaser.release(this);
        try {
            if (isFromHome && has_city) {
                StatisticsHelper.trackFeed(this, "weather", "click2Stay", stat_onCreate_to_onDestory);
                int layer = getIntent().getIntExtra("md", 1);
                int c_id = getIntent().getIntExtra("c_id", -1);
                String pos = getIntent().getStringExtra("pos");
                PeacockEventLogger.logEvent("return", c_id, layer,0,TextUtils.isEmpty(pos) ? "" : pos,"");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        EventBus.getDefault().unregister(this);
        if (tts != null) {
            tts.shutdown();
        }
        super.onDestroy();
    }

    /**
     * Any CityOrderChangedEvent reloads the city list and the shown page.
     */
    public void onEventMainThread(CityOrderChangedEvent message) {
        if (message != null) {
            // cityIndex_now is rechecked against the new list size before the label is set, since
            // loadCityList keeps the old index when no row matches.
            loadCityList();
            indicator.setIndex(cityIndex_now);
            int size = cityList.size();
            if (cityIndex_now >= 0 && cityIndex_now < size) {
                City city = cityList.get(cityIndex_now);

                CharSequence cityName = city.name;
                cityText.setText(cityName);
            }

            refreshCurrentView();
        }
    }

}
