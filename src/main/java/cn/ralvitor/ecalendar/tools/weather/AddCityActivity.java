/*
 * Manages the user's list of weather cities: it loads them from CityWeatherManager, shows them in
 * a drag-sortable list and lets the user pick, reorder, delete, add or refresh them. Picking a row
 * calls selectCity and returns the city's name and id to the caller. Adding goes through
 * ChooseCityActivity under request code 4001, writes a cache row to CalendarDatabase, puts the
 * city into both the manager's city list and its weather list, and fetches that city's weather.
 * Weather loads go through ImageBatchLoader and weatherCallback, which fills display fields on
 * each City and clears the refreshing and refreshIndex state. A new order is saved and announced
 * on EventBus only when edit mode ends, and resultPending decides what closing reports.
 */
package cn.ralvitor.ecalendar.tools.weather;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import de.greenrobot.event.EventBus;
import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.CalendarFragment;
import cn.ralvitor.ecalendar.bean.City;
import cn.ralvitor.ecalendar.bean.DailyWeather;
import cn.ralvitor.ecalendar.bean.WeatherBean;
import cn.ralvitor.ecalendar.common.AppPaths;
import cn.ralvitor.ecalendar.common.CalendarSettings;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.WeatherIconHelper;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.common.customviews.PullToRefreshRelativeLayout;
import cn.ralvitor.ecalendar.event.CityOrderChangedEvent;
import cn.ralvitor.ecalendar.manager.CalendarDatabase;
import cn.ralvitor.ecalendar.manager.CityWeatherManager;
import cn.ralvitor.ecalendar.manager.HandlerUtils;
import cn.ralvitor.ecalendar.manager.ImageBatchLoader;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.view.dragsort.DragSortController;
import cn.ralvitor.ecalendar.view.dragsort.DragSortListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

public class AddCityActivity extends EFragmentActivity
        implements View.OnClickListener, HandlerUtils.MessageListener {
    private Activity activity;
    private CalendarDatabase cityDatabase;
    private CityWeatherManager cityManager;
    private ImageBatchLoader weatherLoader;

    private LinearLayout rootLayout;
    private ETIconButtonTextView backButton, addButton, editButton;
    private DragSortListView cityList;
    private DragSortController dragController;
    private PullToRefreshRelativeLayout refreshLayout;
    private CityManageAdapter adapter;

    /**
     * While true, row clicks are ignored, pull-to-refresh is disabled and the adapter is in mode
     * 1.
     */
    private boolean editMode = false;
    /**
     * Set by every drop and read when edit mode is left, to decide whether to save the order and
     * post CityOrderChangedEvent.
     */
    private boolean cityOrderChanged = false;
    /**
     * Stops a second refresh from starting. It is cleared by a load error or finish, by the back
     * key, by closing, or by tapping the row that is loading.
     */
    private boolean refreshing = false;
    /**
     * Position in cities of the single city being loaded; -1 when no single-city load is running.
     */
    private int refreshIndex = -1;
    public int selectedIndex = -1;
    /**
     * Set when a newly added city's load starts; the first load error then clears it and sends
     * sendPositionBroadcast(-1, 1).
     */
    private boolean pendingUpdate = false;
    /**
     * Set after a city is added or deleted; on close it either reopens WeatherMainActivity or sets
     * an OK result.
     */
    private boolean resultPending = false;

    private ArrayList<City> cities;
    private int currentHour;
    private boolean isFromLocalTab = false; // 在本地天气使用天气管理
    private boolean isFromWidgetChangeCity = false;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        // Both launch flags are read before the views are built, because the row-click and add
        // paths use them later.
        isFromLocalTab = getIntent().getBooleanExtra("isFromLocalTab", false);
        isFromWidgetChangeCity = getIntent().getBooleanExtra("isFromWidgetChangeCity", false);
        setContentView(R.layout.activity_add_city);
        activity = this;

        initViews();
    }

    /**
     * Order matters: cities and hasLocationCity must be loaded before initCityList, which posts
     * the adapter-building message and sets the pinned item count from them.
     */
    private void initViews() {
        rootLayout = (LinearLayout) findViewById(R.id.linear);
        setThemeAttr(rootLayout);

        initBackground();

        currentHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);

        cityManager = CityWeatherManager.getInstance(getApplicationContext());
        cityManager.loadCities();
        cities = cityManager.getCityItems();

        weatherLoader = ImageBatchLoader.getInstance(getApplicationContext());

        initCityList();

        backButton = (ETIconButtonTextView) findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);

        addButton = (ETIconButtonTextView) findViewById(R.id.btn_add);
        addButton.setOnClickListener(this);

        editButton = (ETIconButtonTextView) findViewById(R.id.btn_city_edit);
        editButton.setOnClickListener(this);

        refreshLayout = (PullToRefreshRelativeLayout) findViewById(R.id.pull_to_refresh_layout);
        refreshLayout.setTextColorType(1);
        refreshLayout.setOnRefreshListener(new PullToRefreshRelativeLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The pull view collapses at once. Without a network only a toast is shown;
                // otherwise edit mode is left first (saving any reorder) and all cities are
                // reloaded.
                refreshLayout.collapse();
                if (!UiUtils.isNetworkAvailable(activity)) {
                    UiUtils.showToast(activity, R.string.syn_nonetwork);
                } else if (!refreshing) {
                    if (editMode) {
                        toggleEditMode();
                    }

                    refreshing = true;
                    // Clears an earlier cancel, because onLoadSuccess discards results while the
                    // loader reports cancelled.
                    weatherLoader.setCancelled(false);
                    requestWeather(true, "", "");
                }
            }

            @Override
            public void onRelease() {

            }
        });
    }

    /**
     * Picks the root background by getBackgoundImage. Value 0 uses the app background bitmap. Any
     * other value first tries a custom bitmap from the file path that CalendarSettings.getCityName
     * returns, if that file exists. Without that file, value 2 uses the app bitmap and any other
     * value a solid colour. AppPaths.state chooses between setBackground and
     * setBackgroundDrawable.
     */
    private void initBackground() {
        int skinType = getBackgoundImage();
        if (skinType == 0) {
            if (AppPaths.state >= 16) {
                rootLayout.setBackground(new BitmapDrawable(appManager.getBackgroundBitmap()));
            } else {
                rootLayout.setBackgroundDrawable(new BitmapDrawable(appManager.getBackgroundBitmap()));
            }
        } else {
            String skinPath = CalendarSettings.getInstance(getApplicationContext()).getCityName();

            if (!TextUtils.isEmpty(skinPath) && new File(skinPath).exists()) {
                Bitmap bitmap = appManager.getCustomBackground();
                // The file is decoded only when appManager holds no cached bitmap; the result,
                // even null, is stored back for later visits.
                if (bitmap == null) {
                    Drawable drawable = Drawable.createFromPath(skinPath);
                    if (drawable != null) {
                        bitmap = ((BitmapDrawable) drawable).getBitmap();
                    }
                    appManager.setCustomBackground(bitmap);
                }

                if (AppPaths.state >= 16) {
                    rootLayout.setBackground(new BitmapDrawable(bitmap));
                } else {
                    rootLayout.setBackgroundDrawable(new BitmapDrawable(bitmap));
                }
            } else if (skinType == 2) {
                if (AppPaths.state >= 16) {
                    rootLayout.setBackground(new BitmapDrawable(appManager.getBackgroundBitmap()));
                } else {
                    rootLayout.setBackgroundDrawable(new BitmapDrawable(appManager.getBackgroundBitmap()));
                }
            } else {
                rootLayout.setBackgroundColor(appManager.getBackgroundColor());
            }
        }
    }

    /**
     * Wires row taps (select and return), long-press (toggle edit mode) and drag sorting, and
     * defers building the adapter to handlerMessage.
     */
    private void initCityList() {
        cityList = (DragSortListView) findViewById(R.id.lv_city);
        cityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions beyond the city list are ignored, as are all taps in edit mode.
                if (!editMode && cities.size() > position) {
                    // Tapping the city that is being loaded cancels that load; loads for other
                    // rows are left running.
                    if (refreshing) {
                        if (position == refreshIndex) {
                            weatherLoader.setCancelled(true);
                            refreshing = false;
                        }
                    }

                    // The selection is stored first; the result extras carry the same city's name
                    // and id, with a blank province.
                    cityManager.selectCity(position, isFromLocalTab);

                    Intent backResult = new Intent();
                    backResult.putExtra("cityname", cities.get(position).name);
                    backResult.putExtra("citykey", cities.get(position).cityId);
                    backResult.putExtra("province", "");
                    skinHelper.setChooseCityId(cities.get(position).parentId);
                    setResult(RESULT_OK, backResult);
                    close();
                }
            }
        });
        cityList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                toggleEditMode();
                return true;
            }
        });
        // Message 0 is handled later by handlerMessage, which creates the adapter and its delete
        // listener.
        messageHandler.sendEmptyMessage(0);

        // Dragging only sorts rows, starting from the iv_drag handle; swiping to remove is turned
        // off.
        dragController = new DragSortController(cityList);
        dragController.setRemoveEnabled(false);
        dragController.setDragInitMode(0);
        dragController.setDragHandleId(R.id.iv_drag);
        dragController.setSortEnabled(true);
        dragController.setFloatBackgroundColor(getResources().getColor(R.color.white_40));
        // When a location city exists it sits at index 0, and one fixed item keeps it from being
        // dragged or displaced.
        if (cityManager.hasLocationCity) {
            dragController.setFixedItemCount(1);
        } else {
            dragController.setFixedItemCount(0);
        }
        cityList.setFloatViewManager(dragController);
        cityList.setOnTouchListener(dragController);
        cityList.setDragEnabled(true);
        cityList.setDropListener(new DragSortListView.DropListener() {
            @Override
            public void drag(int from, int to) {
            }

            @Override
            public void drop(int from, int to) {
                // The manager performs the move and cities is re-read from it; the order is
                // persisted only when edit mode is left.
                cityOrderChanged = true;
                cityManager.moveCity(from, to);
                cities = cityManager.getCityItems();
                adapter.notifyDataSetChanged();
            }

            public void remove(int index) {

            }
        });

        cityList.setDivider(null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                weatherLoader.setCancelled(true);
                close();
                break;
            case R.id.btn_add:
                // Adding is allowed only while fewer than 9 cities exist. The selected (location)
                // city's id is passed apart from the others. For example, [A selected, B, C] gives
                // locationCityKey A and cityKeyList [B, C].
                if (cities.size() < 9) {
                    ArrayList<String> cityKeyList = new ArrayList<String>();
                    String locationCityKey = "";
                    for (City city : cities) {
                        if (city.selected) {
                            locationCityKey = city.cityId;
                        } else {
                            cityKeyList.add(city.cityId);
                        }
                    }

                    Intent intent = new Intent(this, ChooseCityActivity.class);
                    intent.putStringArrayListExtra("cityKeyList", cityKeyList);
                    intent.putExtra("locationCityKey", locationCityKey);
                    // Request code 4001 is the one onActivityResult acts on.
                    startActivityForResult(intent, 4001);
                } else {
                    UiUtils.showToast(activity, getString(R.string.city_too_much));
                }
                break;
            case R.id.btn_city_edit:
                toggleEditMode();
                break;
        }
    }

    /**
     * Any running load is cancelled with a toast. If the list changed, the activity either opens
     * WeatherMainActivity in a new task (when started for a widget city change) or sets RESULT_OK
     * with an empty intent.
     */
    @Override
    protected void onBeforeClose() {
        if (refreshing) {
            refreshing = false;
            refreshIndex = -1;
            UiUtils.showToast(getApplicationContext(), R.string.cancal_refresh);
            weatherLoader.setCancelled(true);
        }

        if (resultPending) {
            if (isFromWidgetChangeCity) {
                Intent intent = new Intent(activity, WeatherMainActivity.class);
                intent.putExtra("isFromWidgetChangeCity", true);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
            } else {
                setResult(RESULT_OK, new Intent());
            }
        }

        super.onBeforeClose();
    }

    /**
     * Back is handled in order: leave edit mode if the adapter is in mode 1, else cancel a running
     * refresh, else close. Back is always consumed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean rtn;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (adapter != null && adapter.getMode() == 1) {
                toggleEditMode();
            } else if (refreshing) {
                refreshing = false;
                refreshIndex = -1;
                UiUtils.showToast(getApplicationContext(), R.string.cancal_refresh);
                weatherLoader.setCancelled(true);
            } else {
                close();
            }
            rtn = true;
        } else {
            rtn = super.onKeyDown(keyCode, event);
        }
        return rtn;
    }

    /**
     * Keeps pull-to-refresh, the edit button type, list dragging and the adapter mode in step with
     * editMode.
     */
    private void toggleEditMode() {
        // Saving and posting CityOrderChangedEvent happen only when leaving edit mode after a drop actually
        // changed the order.
        if (editMode && cityOrderChanged) {
            cityManager.saveCities();
            cities = cityManager.getCityItems();
            EventBus.getDefault().post(new CityOrderChangedEvent());
        }

        editMode = !editMode;
        refreshLayout.setIsCanPullToRefresh(!editMode);
        editButton.setButtonType(editMode ? 16 : 15);
        if (adapter != null) {
            if (editMode) {
                cityList.setDragEnabled(true);
                adapter.setMode(1);
            } else {
                cityList.setDragEnabled(false);
                adapter.setMode(0);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result for request 4001 is handled; data is read without a null check.
        if (resultCode == RESULT_OK && requestCode == 4001) {
            String cityName = data.getStringExtra("cityname");
            String cityKey = data.getStringExtra("citykey");
            String province = data.getStringExtra("province");
            boolean isFromGPS = data.getBooleanExtra("isFromGPS", false);

            City city = new City();
            city.name = cityName;
            city.cityId = cityKey;
            city.province = province;

            cityDatabase = CalendarDatabase.getInstance(getApplicationContext());

            Cursor c;
            // A GPS city is stored as the location weather row and looked up with flag "1". Any
            // other city is stored at position cities.size(), for example 3 when three cities
            // exist, which is the index it gets at the end of the list, and is looked up with flag
            // "0".
            if (isFromGPS) {
                cityDatabase.saveLocationWeather(cityKey, cityName, "", 0L);
                c = cityDatabase.queryWeatherByIdKeyAndLocation(cityKey, "1");
            } else {
                cityDatabase.saveWeatherCache(cityKey, cityName, "", 0L, cities.size());
                c = cityDatabase.queryWeatherByIdKeyAndLocation(cityKey, "0");
            }

            // The first column of the first matching row becomes the city's parentId and the
            // chosen city id; with no row, parentId keeps its default.
            if (c != null && c.moveToNext()) {
                city.parentId = c.getInt(0);
                skinHelper.setChooseCityId(city.parentId);
            }

            if (c != null) {
                c.close();
            }

            if (isFromLocalTab) {
                CalendarFragment.isGuideShown = true;
                sendBroadcast(new Intent("cn.ralvitor.ecalendar.play_CN.ETOUCH.ECALENDAR.WEATHER_HAS_UPDATE"));
            }

            calendarSettings.setTags(cityName, cityKey);

            resultPending = true;
            if (isFromGPS) {
                // A GPS city replaces any selected city at the same index in both cities and the
                // manager's weather list, which relies on the two lists sharing order. For
                // example, [Loc, A, B] becomes [A, B] and then [New, A, B].
                int index = -1;
                for (int i = 0; i < cities.size(); i++) {
                    if (cities.get(i).selected) {
                        index = i;
                        break;
                    }
                }
                UiUtils.log("jdoe xxx " + index);
                if (index != -1 && index < cities.size()) {
                    cities.remove(index);
                    cityManager.getCityWeathers().remove(index);
                }

                city.selected = true;
                cityManager.hasLocationCity = true;
                dragController.setFixedItemCount(1);
                cities.add(0, city);
            } else {
                city.selected = false;
                cities.add(city);
            }
            // A placeholder bean (name in city, key in title) goes in at the same position as the
            // City so indexes in both lists match; refreshIndex then points at it. Only the GPS
            // path saves the cities here.
            WeatherBean bean = new WeatherBean();
            bean.city = cityName;
            bean.title = cityKey;
            if (isFromGPS) {
                cityManager.getCityWeathers().add(0, bean);
                refreshIndex = 0;
                cityManager.saveCities();
            } else {
                cityManager.getCityWeathers().add(bean);
                refreshIndex = cities.size() - 1;
            }

            pendingUpdate = true;
            refreshing = true;
            // With all false, only the city at refreshIndex is loaded.
            requestWeather(false, cityKey, cityName);

            // The adapter may not exist yet if message 0 has not been handled; either way it gets
            // the new list and the new city's parentId.
            if (adapter == null) {
                adapter = new CityManageAdapter(activity);
                adapter.setCities(cities, city.parentId);
                cityList.setAdapter(adapter);
            } else {
                adapter.setCities(cities, city.parentId);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Callback for ImageBatchLoader; each index is a position in cities.
     */
    ImageBatchLoader.LoadCallback weatherCallback = new ImageBatchLoader.LoadCallback() {
        @Override
        public void onLoadStart(String cityKey, int index) {

        }

        @Override
        public void onLoadSuccess(String cityKey, int index, WeatherBean bean) {
            // Out-of-range indexes are ignored. A null bean or a cancelled loader leaves the City
            // unchanged but still refreshes the list.
            if (index >= 0 && index < cities.size()) {
                City city = cities.get(index);
                if (bean != null && !weatherLoader.isCancelled()) {
                    // Fields are written only when findTodayWeatherIndex gives a position inside
                    // bean.weathers.
                    int pos = bean.findTodayWeatherIndex();

                    if (pos < bean.weathers.size()) {
                        DailyWeather dw = bean.weathers.get(pos);

                        // 通过以下逻辑判断图标到底是哪个
                        boolean isDayTime = UiUtils.isDaytime(dw);
                        city.visible = isDayTime;
                        city.timezone = dw.high;
                        city.letter = dw.low;
                        // A non-empty observeType takes the icon and type from the observed
                        // values; otherwise the day or night forecast fields are chosen by
                        // isDayTime. The icon comes from getWeatherIconRes, used as an index into
                        // fifteenDayWeatherIcons.
                        if (!TextUtils.isEmpty(bean.observeType)) {
                            city.longitude = bean.observeType;
                            city.rank =
                                    WeatherIconHelper.fifteenDayWeatherIcons[WeatherIconHelper.getWeatherIconRes(bean.observeIcon,
                                            bean.observeType, isDayTime)];
                        } else {
                            city.longitude = isDayTime ? dw.dayType : dw.nightType;
                            city.rank =
                                    WeatherIconHelper.fifteenDayWeatherIcons[WeatherIconHelper.getWeatherIconRes(isDayTime
                                            ? dw.dayIcon : dw.nightIcon, city.longitude, isDayTime)];
                        }

                        // The AQI comes from bean.environment.aqi when present and non-empty, else
                        // from the daily entry.
                        if (bean.environment != null) {
                            if (!TextUtils.isEmpty(bean.environment.aqi)) {
                                city.extra = bean.environment.aqi;
                            } else {
                                // 走备用方案
                                city.extra = dw.aqi;
                            }
                        } else {
                            // 走备用方案
                            city.extra = dw.aqi;
                        }
                    }
                }

                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onLoadError(String cityKey, int index) {
            refreshing = false;
            refreshIndex = -1;

            if (pendingUpdate) {
                pendingUpdate = false;
                cityManager.sendPositionBroadcast(-1, 1);
            }
        }

        @Override
        public void onLoadFinished(String cityKey, int index) {
            refreshing = false;
            refreshIndex = -1;
            selectedIndex = -1;
            weatherLoader.setCancelled(false);
        }
    };

    /**
     * A single-city load uses refreshIndex, so callers must set it first; a full load passes the
     * whole cities list.
     */
    public void requestWeather(boolean all, String cityKey, String cityName) {
        if (all) {
            weatherLoader.loadImages(cities, weatherCallback);
        } else {
            weatherLoader.loadImage(cityKey, cityName, refreshIndex, weatherCallback);
        }
    }

    /**
     * Delivers messages to handlerMessage.
     */
    HandlerUtils.WeakHandler messageHandler = new HandlerUtils.WeakHandler(this);

    @Override
    public void handlerMessage(Message msg) {
        switch (msg.what) {
            case 0:
                if (adapter == null) {
                    adapter = new CityManageAdapter(activity);
                    int parentId = skinHelper.getChooseCityId();
                    adapter.setCities(cities, parentId);
                    adapter.setOnDeleteListener(new CityManageAdapter.OnItemDeleteListener() {
                        @Override
                        public void onItemDelete(int position) {
                            // The last remaining city cannot be deleted.
                            if (cities.size() == 1) {
                                UiUtils.showToast(AddCityActivity.this, R.string.oneCityCantBeDel);
                            } else {
                                try {
                                    cityDatabase = CalendarDatabase.getInstance(getApplicationContext());
                                    if (position < cities.size()) {
                                        // Deleting the location city clears hasLocationCity,
                                        // unpins the top row, removes the location weather row and
                                        // records the deletion through setDelGPSCity. Any other
                                        // city's cache row is deleted by its id.
                                        if (cities.get(position).selected) {
                                            cityManager.hasLocationCity = false;
                                            dragController.setFixedItemCount(0);

                                            cityDatabase.deleteLocationWeather();
                                            skinHelper.setDelGPSCity(true);
                                        } else {
                                            cityDatabase.deleteWeatherByIdKey(cities.get(position).cityId);
                                        }

                                        cityManager.removeCity(position);
                                        cities = cityManager.getCityItems();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                resultPending = true;
                                cityManager.saveCities();
                            }
                        }
                    });
                    cityList.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }
                break;
        }
    }
}
