package cn.ralvitor.ecalendar.common;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import cn.ralvitor.ecalendar.bean.City;
import cn.ralvitor.ecalendar.bean.DayInfo;
import cn.ralvitor.ecalendar.bean.WeatherBean;
import cn.ralvitor.ecalendar.manager.HolidayManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The application: holds the app-wide context, the stack of open screens, the current wallpaper,
 * the last weather, the notebook lock and loads the calendar's day lists off the main thread.
 */
public class ApplicationManager extends Application {
    public static Context appContext;
    private static ApplicationManager instance;
    public static Handler mainHandler;

    /** Set by the hidden debug switch of the search bar. */
    public static boolean isDebugMode = false;
    /** Which sign-in screen waits for a third-party sign-in result (2 login, 3 re-login, 5 WeChat binding). */
    public static int pendingCount = 0;
    public static int oauthType = 0;
    public static int accountBindMode = 0;

    private static final HashMap<String, String> reminderTags = new HashMap<String, String>();

    /** True while locked content still asks for the password; cleared once the user unlocked. */
    public boolean needsRefresh = true;
    public ExecutorService cachedThreadPool;

    private final ArrayList<Activity> activities = new ArrayList<Activity>();
    private final ArrayList<MonthChangeListener> monthListeners = new ArrayList<MonthChangeListener>();
    private LockPatternUtils lockPatternUtils;
    private Handler callbackHandler;
    private Bitmap wallpaper;
    private int wallpaperType = 0;
    private int viewType = 1;
    private Bitmap customBackground;
    private WeatherBean weatherData;
    private String preloadedKey;
    private ArrayList<DayInfo> preloadedMonth;

    public interface ListLoadListener {
        /** fromCache: the list was prepared before it was asked for. */
        void onListLoaded(ArrayList<DayInfo> list, boolean fromCache);
    }

    public interface DayDataListener {
        void onDayLoaded(DayInfo dayInfo, boolean isUpdate);
    }

    public interface MonthChangeListener {
        void onMonthChanged(boolean fromToday, int year, int month);
    }

    /** Hands every message it gets on to the handler the splash screen set, if any. */
    private final Handler messageHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (callbackHandler != null) {
                Message copy = Message.obtain();
                copy.copyFrom(msg);
                callbackHandler.sendMessage(copy);
            }
        }
    };

    /** Keeps a located city as the weather city and asks the splash screen to load its weather. */
    public final CityLocator.LocationCallback currentActivity = new CityLocator.LocationCallback() {
        @Override
        public void onLocationUpdated(String city, String cityLevelId, String district, String cityId,
                String lat, String lon, String address) {
            if (!TextUtils.isEmpty(city) && !TextUtils.isEmpty(cityId)) {
                CalendarSettings.getInstance(appContext).setTags(city, cityId);
                messageHandler.sendEmptyMessage(4);
            }
        }

        @Override
        public void onFailed() {
        }

        @Override
        public void onCitySelected(City city) {
        }
    };

    public static ApplicationManager getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        appContext = getApplicationContext();
        mainHandler = new Handler(Looper.getMainLooper());
        AppPaths.state = Build.VERSION.SDK_INT;
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        AppPaths.screenWidth = metrics.widthPixels;
        AppPaths.screenHeight = metrics.heightPixels;
        lockPatternUtils = new LockPatternUtils(this);
        // 黄历数据库: a fresh install unpacks it from the assets, where HuangliDatabase opens it.
        if (!ZipUtils.hasDatabase()) {
            try {
                ZipUtils.unzip(getAssets().open("etouch_ecalendar.zip"), AppPaths.ROOT_DIR);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // A fresh install takes its festivals and days off from the bundled assets/holidays.json.
        HolidayManager.loadHolidaysFromAssets(this);
        // The server's holiday file (once a day; forced until a fetch has stored one) replaces it,
        // before or after the bundled import, never while it writes the same preferences.
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (HolidayManager.class) {
                    HolidayManager.updateHolidaysIfNeeded(appContext,
                            CalendarPreferences.getInstance(appContext).isNeedQiangzhiRefreshHolidaysInfo());
                }
            }
        }).start();
    }

    /** 0 simplified Chinese, 1 traditional Chinese, 2 Japanese (lunar days shown as the six-day cycle). */
    public static int getLanguageType() {
        Locale locale = Locale.getDefault();
        if ("ja".equals(locale.getLanguage())) {
            return 2;
        }
        if ("zh".equals(locale.getLanguage())
                && ("TW".equals(locale.getCountry()) || "HK".equals(locale.getCountry()))) {
            return 1;
        }
        return 0;
    }

    public static void addReminderTag(int year, int month, int date, String tag) {
        if (!TextUtils.isEmpty(tag)) {
            synchronized (reminderTags) {
                reminderTags.put(year + "-" + month + "-" + date, tag);
            }
        }
    }

    public LockPatternUtils getLockedManager() {
        return lockPatternUtils;
    }

    // ---- open screens ----

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /** Whether the main screen is among the open screens. */
    public boolean isMainActivityAlive() {
        for (Activity activity : activities) {
            if (activity instanceof cn.ralvitor.ecalendar.MainActivity) return true;
        }
        return false;
    }

    /** Index of the newest open screen: 0 when the calling screen is the only one open. */
    public int getTopActivityIndex() {
        return activities.size() - 1;
    }

    public boolean isTopActivity(Activity activity) {
        return !activities.isEmpty() && activities.get(activities.size() - 1) == activity;
    }

    /** The newest open screen other than the given one that is not finishing, or null when none. */
    public Activity getPreviousActivity(Activity except) {
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity activity = activities.get(i);
            if (activity != except && !activity.isFinishing()) return activity;
        }
        return null;
    }

    /** Closes every open screen, which leaves the app. */
    public void resetState() {
        for (Activity activity : new ArrayList<Activity>(activities)) {
            activity.finish();
        }
    }

    // ---- handlers and threads ----

    public Handler getMessageHandler() {
        return messageHandler;
    }

    public void setCallbackHandler(Handler handler) {
        callbackHandler = handler;
    }

    public void initCachedExecutor() {
        if (cachedThreadPool == null || cachedThreadPool.isShutdown()) {
            cachedThreadPool = Executors.newCachedThreadPool();
        }
    }

    // ---- wallpaper ----

    /** The bitmap behind the screens, or null when they show the colour of getBackgroundColor. */
    public void setWallpaper(Bitmap bitmap, int color) {
        wallpaper = bitmap;
        wallpaperType = color;
    }

    public Bitmap getBackgroundBitmap() {
        return wallpaper;
    }

    /** The background colour, 0 while none was chosen. */
    public int getBackgroundColor() {
        return wallpaperType;
    }

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int type) {
        viewType = type;
    }

    /** The weather screens' background picture, decoded once from its file. */
    public Bitmap getCustomBackground() {
        return customBackground;
    }

    public void setCustomBackground(Bitmap bitmap) {
        customBackground = bitmap;
    }

    // ---- weather ----

    public WeatherBean getWeatherData() {
        return weatherData;
    }

    /** Keeps the newer weather; replace keeps the given one even when older. */
    public void setWeatherData(WeatherBean data, boolean replace) {
        if (replace || weatherData == null || (data != null && data.updateTime >= weatherData.updateTime)) {
            weatherData = data;
        }
    }

    // ---- calendar data ----

    public void addMonthListener(MonthChangeListener listener) {
        if (!monthListeners.contains(listener)) {
            monthListeners.add(listener);
        }
    }

    public void removeMonthListener(MonthChangeListener listener) {
        monthListeners.remove(listener);
    }

    /** Tells the calendar screens that the shown date changed, when notify is set. */
    public void notifyDateChanged(int year, int month, int day, boolean fromToday, boolean notify) {
        if (!notify) {
            return;
        }
        for (MonthChangeListener listener : new ArrayList<MonthChangeListener>(monthListeners)) {
            listener.onMonthChanged(fromToday, year, month);
        }
    }

    /** Builds the month grid ahead, so that the first loadMonthAsync of it answers at once. */
    public void preloadMonth(final int year, final int month) {
        initCachedExecutor();
        cachedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                ArrayList<DayInfo> list = buildMonthGrid(year, month, true, false);
                synchronized (ApplicationManager.this) {
                    preloadedKey = year + "-" + month;
                    preloadedMonth = list;
                }
            }
        });
    }

    /** The month as whole weeks (days of the neighbour months fill the first and last rows). */
    public void loadMonthAsync(final int year, final int month, final ListLoadListener listener,
            final Handler handler, final boolean withEvents) {
        ArrayList<DayInfo> cached = null;
        synchronized (this) {
            if (withEvents && (year + "-" + month).equals(preloadedKey)) {
                cached = preloadedMonth;
                preloadedKey = null;
                preloadedMonth = null;
            }
        }
        if (cached != null) {
            deliver(handler, listener, cached, true);
            return;
        }
        initCachedExecutor();
        cachedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                deliver(handler, listener, buildMonthGrid(year, month, withEvents, false), false);
            }
        });
    }

    /** The seven days of the week holding the date, starting on the weekday the settings give. */
    public void loadWeekAsync(final int year, final int month, final int day, final ListLoadListener listener,
            final Handler handler, final boolean withEvents, final boolean withNotes) {
        initCachedExecutor();
        cachedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                deliver(handler, listener, buildWeek(year, month, day, withEvents, withNotes), false);
            }
        });
    }

    /** As loadWeekAsync, for services: the listener is called on handler's thread (the main one when null). */
    public void loadWeekInBackground(Context context, final int year, final int month, final int day,
            final ListLoadListener listener, final Handler handler) {
        initCachedExecutor();
        cachedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                deliver(handler, listener, buildWeek(year, month, day, true, true), false);
            }
        });
    }

    /** One day with its events; isUpdate is handed back to the listener. */
    public void loadDayAsync(final int year, final int month, final int day, final boolean isUpdate,
            final DayDataListener listener, Handler handler) {
        initCachedExecutor();
        final Handler target = handler != null ? handler : mainHandler;
        cachedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                DayInfo found = null;
                for (DayInfo info : new EventDataLoader().buildMonthDaysDetailed(appContext, year, month, true, true)) {
                    if (info.day == day) {
                        found = info;
                        break;
                    }
                }
                final DayInfo result = found;
                if (result == null) {
                    return;
                }
                target.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onDayLoaded(result, isUpdate);
                    }
                });
            }
        });
    }

    private void deliver(Handler handler, final ListLoadListener listener, final ArrayList<DayInfo> list,
            final boolean fromCache) {
        (handler != null ? handler : mainHandler).post(new Runnable() {
            @Override
            public void run() {
                listener.onListLoaded(list, fromCache);
            }
        });
    }

    /** Calendar.SUNDAY, or Calendar.MONDAY when the week starts on Monday. */
    private static int firstDayOfWeek() {
        return CalendarSettings.getInstance(appContext).getTimeMode() == 0 ? Calendar.SUNDAY : Calendar.MONDAY;
    }

    ArrayList<DayInfo> buildMonthGrid(int year, int month, boolean withEvents, boolean withNotes) {
        EventDataLoader loader = new EventDataLoader();
        ArrayList<DayInfo> grid = new ArrayList<DayInfo>(
                loader.buildMonthDaysDetailed(appContext, year, month, withEvents, withNotes));
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, 1);
        int lead = (c.get(Calendar.DAY_OF_WEEK) - firstDayOfWeek() + 7) % 7;
        if (lead > 0) {
            c.add(Calendar.MONTH, -1);
            ArrayList<DayInfo> prev = loader.buildMonthDaysDetailed(appContext, c.get(Calendar.YEAR),
                    c.get(Calendar.MONTH) + 1, withEvents, withNotes);
            grid.addAll(0, prev.subList(prev.size() - lead, prev.size()));
        }
        int trail = (7 - grid.size() % 7) % 7;
        if (trail > 0) {
            c.clear();
            c.set(year, month - 1, 1);
            c.add(Calendar.MONTH, 1);
            ArrayList<DayInfo> next = loader.buildMonthDaysDetailed(appContext, c.get(Calendar.YEAR),
                    c.get(Calendar.MONTH) + 1, withEvents, withNotes);
            grid.addAll(next.subList(0, trail));
        }
        return grid;
    }

    ArrayList<DayInfo> buildWeek(int year, int month, int day, boolean withEvents, boolean withNotes) {
        EventDataLoader loader = new EventDataLoader();
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, day);
        c.add(Calendar.DATE, -((c.get(Calendar.DAY_OF_WEEK) - firstDayOfWeek() + 7) % 7));
        ArrayList<DayInfo> week = new ArrayList<DayInfo>(7);
        ArrayList<DayInfo> monthDays = null;
        int loadedMonth = -1;
        for (int i = 0; i < 7; i++) {
            if (c.get(Calendar.MONTH) != loadedMonth) {
                loadedMonth = c.get(Calendar.MONTH);
                monthDays = loader.buildMonthDaysDetailed(appContext, c.get(Calendar.YEAR), loadedMonth + 1,
                        withEvents, withNotes);
            }
            week.add(monthDays.get(c.get(Calendar.DAY_OF_MONTH) - 1));
            c.add(Calendar.DATE, 1);
        }
        return week;
    }
}
