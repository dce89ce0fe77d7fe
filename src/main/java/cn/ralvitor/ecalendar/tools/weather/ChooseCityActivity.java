/*
 * Lets the user pick a city from a hot-city grid, from a typed search, or from the located city,
 * and passes the choice on. The picked city's name, key and province go either into a new
 * WeatherMainActivity, when the caller asked for a restart, or into the result intent before the
 * screen closes. Searches run on the application's cached thread pool through CityLocator. Search
 * and location callbacks post message codes to the handler, which applies them to the views.
 * fromType from the intent sets the title, whether already-added cities are refused, and what
 * HotCityView receives, and cityKeys and locationCityKey must be filled before initViews() runs.
 */
package cn.ralvitor.ecalendar.tools.weather;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.bean.City;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.CalendarSettings;
import cn.ralvitor.ecalendar.common.CityLocator;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.NoticeDialog;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.manager.CityWeatherManager;
import cn.ralvitor.ecalendar.manager.UiUtils;

import java.util.ArrayList;

/**
 * Serves as the click listener for the search button and the located-city row; other views get
 * their own anonymous listeners.
 */
public class ChooseCityActivity extends EFragmentActivity implements View.OnClickListener {
    private ListView searchListView;

    private ImageView searchButton;
    private CityListAdapter cityAdapter;
    private EditText searchInput;
    private LinearLayout hotCityLayout, gpsLayout, searchLayout;
    private TextView gpsCityText;
    /**
     * Backs the search list: a list position is an index into this list, while the adapter keeps
     * only labels built from it, so every change here must be followed by updateLabels.
     */
    private ArrayList<City> searchResults = new ArrayList<>();
    private CalendarSettings settings;
    private LayoutInflater inflater;
    private CheckBox autoLocationCheckBox;
    /**
     * Keys of cities that are already added, not counting the located city. It comes from the
     * intent, or is rebuilt by loadCityKeys() when the caller passes none.
     */
    private ArrayList<String> cityKeys = null;
    /**
     * Set by locationCallback when a city is located; while it is null, tapping the located-city
     * row does nothing.
     */
    private City gpsCity = null;
    /**
     * Key of the stored city flagged selected; only isCityAdded with isDingwei true compares
     * against it.
     */
    private String locationCityKey;
    private final int MODE_ADD = 0;
    private final int MODE_GPS = 1;
    private final int MODE_CHOOSE = 2;
    private final int MODE_OTHER = 3;
    private ETIconButtonTextView backButton;
    private LinearLayout rootLayout;
    private ProgressBar searchProgressBar;
    private HotCityView hotCities;
    /**
     * When true, a choice starts WeatherMainActivity with the city extras instead of returning a
     * result.
     */
    private boolean needRestart = false;
    /**
     * 0 means adding a city: duplicates are refused, HotCityView gets cityKeys and the add-city
     * title is shown. Values 1 and 2 show the choose-city title, 1 also hides international hot
     * cities, and the search passes true for 0 or 2.
     */
    private int fromType = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.choose_city_activity);
        // Keeps the keyboard closed on entry so the hot cities and located city are visible first.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        settings = CalendarSettings.getInstance(this);
        inflater = LayoutInflater.from(this);
        needRestart = getIntent().getBooleanExtra("isNeedRestartActivity", false);
        Intent intent = getIntent();
        fromType = getIntent().getIntExtra("fromType", 0);

        cityKeys = intent.getStringArrayListExtra("cityKeyList");
        locationCityKey = intent.getStringExtra("locationCityKey");
        // With no key list from the caller, the keys are rebuilt from the stored cities. This has
        // to finish before initViews() builds HotCityView from cityKeys.
        if (cityKeys == null) {
            loadCityKeys();
        }

        initViews();
        try {
            // Registered under this class's name so CityLocator can deliver to locationCallback; a
            // failure is only printed, and the located-city row then keeps its initial text.
            CityLocator.getInstance(ApplicationManager.appContext).registerCallback(getClass().getName(), locationCallback);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds both key fields from the stored cities. For example, stored cities A (selected), B
     * and C give locationCityKey = A and cityKeys = [B, C]; if several are flagged selected, the
     * last one read wins.
     */
    private void loadCityKeys() {
        CityWeatherManager cityWeatherManager = CityWeatherManager.getInstance(getApplicationContext());
        cityWeatherManager.loadCities();
        ArrayList<City> framItemArray = cityWeatherManager.getCityItems();
        cityKeys = new ArrayList<>();
        for (City item : framItemArray) {
            if (item.selected) {
                locationCityKey = item.cityId;
            } else {
                cityKeys.add(item.cityId);
            }

        }
    }

    /**
     * With isDingwei true the key must be non-null, since equals is called on it; otherwise the
     * answer is false when cityKeys is null.
     */
    private boolean isCityAdded(String cityKey, boolean isDingwei) {
        if (isDingwei) {
            return cityKey.equals(locationCityKey);
        } else {
            return cityKeys != null && cityKeys.contains(cityKey);
        }
    }

    public void initViews() {
        rootLayout = (LinearLayout) findViewById(R.id.linearLayout1);
        setTheme(rootLayout);
        searchProgressBar = (ProgressBar) findViewById(R.id.pb_searching);
        searchButton = (ImageView) findViewById(R.id.iv_sb_search);
        backButton = (ETIconButtonTextView) findViewById(R.id.btn_back);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ChooseCityActivity.this.close();
            }
        });
        hotCityLayout = (LinearLayout) findViewById(R.id.ll_hotCity);
        gpsLayout = (LinearLayout) findViewById(R.id.ll_gps);
        gpsLayout.setOnClickListener(this);
        searchLayout = (LinearLayout) findViewById(R.id.ll_search);
        searchLayout.setVisibility(View.GONE);
        searchListView = (ListView) findViewById(R.id.lv_search);
        autoLocationCheckBox = (CheckBox) findViewById(R.id.checkBox_settings_autoLocation);
        // The box shows the setting read by isVibrateEnabled and has no state of its own.
        autoLocationCheckBox.setChecked(settings.isVibrateEnabled());
        autoLocationCheckBox.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Flips the stored setting and then copies it back to the box, so the box always
                // matches storage. The notice is shown only when the setting turns on, but the
                // broadcast goes out for both directions.
                settings.setVibrateEnabled(!settings.isVibrateEnabled());
                autoLocationCheckBox.setChecked(settings.isVibrateEnabled());
                if (autoLocationCheckBox.isChecked()) {
                    NoticeDialog notice = new NoticeDialog(ChooseCityActivity.this);
                    notice.setTitle(R.string.notice);
                    notice.setMessageText(getResources().getString(R.string.settings_widgetIsUseAutoLocation_notice));
                    notice.setPositiveButtonRes(R.string.btn_ok, null);
                    notice.show();
                }
                ChooseCityActivity.this.sendBroadcast(new Intent("cn.ralvitor.ecalendar.play_CN.ETOUCH.ECALENDAR.OPEN_OR_CLOSE_AUTO_LOCATION"));
            }
        });
        gpsCityText = (TextView) findViewById(R.id.textView_gpsCity);
        searchInput = (EditText) findViewById(R.id.edt_selectCity_input);
        // An empty or all-space field hides the results at once; any other text only schedules a
        // search.
        searchInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if ("".equals(s.toString().trim())) {
                    searchLayout.setVisibility(View.GONE);
                } else {
                    // debounce: search only after typing pauses
                    handler.removeCallbacks(searchRunnable);
                    // Removing the pending run first restarts the 800 ms wait on each change. For
                    // example, three keystrokes 300 ms apart cause one search, 800 ms after the
                    // last key.
                    handler.postDelayed(searchRunnable, 800);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }

        });
        // The Done action searches at once and hides the keyboard, without waiting for the delay.
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    performSearch(true);
                    return true;
                }
                return false;
            }
        });


        searchInput.setOnKeyListener(new View.OnKeyListener() {
                                         @Override
                                         public boolean onKey(View v, int keyCode, KeyEvent event) {
                                             // Only the key-up event is handled, so a single Enter
                                             // press runs one search rather than one for each of
                                             // down and up.
                                             if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
                                                 performSearch(true);
                                                 return true;
                                             }
                                             return false;
                                         }
                                     }
        );
        // position indexes searchResults directly, which relies on the adapter's labels being
        // built from the same list in the same order.
        searchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Duplicates are refused only in add mode (fromType 0); other modes may pick a
                // city already in cityKeys.
                if (isCityAdded(searchResults.get(position).cityId, false) && fromType == 0) {
                    Toast.makeText(getApplicationContext(), getString(R.string.oneCityCantBeAddTwice), Toast.LENGTH_SHORT).show();
                } else {
                    City item = searchResults.get(position);
                    // Both paths close this screen; only the restart path starts the weather
                    // screen itself and adds the isNeedRestartActivity flag.
                    if (needRestart) {
                        Intent widgetchooseintent = new Intent(ChooseCityActivity.this, WeatherMainActivity.class);
                        widgetchooseintent.putExtra("cityname", item.name);
                        widgetchooseintent.putExtra("citykey", item.cityId);
                        widgetchooseintent.putExtra("province", item.province);
                        widgetchooseintent.putExtra("isNeedRestartActivity", true);
                        ChooseCityActivity.this.startActivity(widgetchooseintent);
                    } else {
                        Intent intent = new Intent();
                        intent.putExtra("cityname", item.name);
                        intent.putExtra("citykey", item.cityId);
                        intent.putExtra("province", item.province);
                        ChooseCityActivity.this.setResult(RESULT_OK, intent);
                    }
                    ChooseCityActivity.this.close();
                }
            }
        });
        searchButton.setOnClickListener(this);
        // Outside add mode HotCityView gets null instead of the added keys.
        hotCities = new HotCityView(this, fromType == 0 ? cityKeys : null);
        hotCityLayout.addView(hotCities.getView4());
        // Follows the same refuse-or-deliver steps as a search result click, using the values the
        // hot city view hands over.
        hotCities.setOnCityClickListener(new HotCityView.OnCityClickListener() {

            @Override
            public void onCityClick(String cityName, String keyCity, String province) {
                UiUtils.log(cityName + ":" + keyCity);
                if (isCityAdded(keyCity, false) && fromType == 0) {
                    Toast.makeText(getApplicationContext(), getString(R.string.oneCityCantBeAddTwice), Toast.LENGTH_SHORT).show();
                } else {
                    if (needRestart) {
                        Intent widgetchooseintent = new Intent(ChooseCityActivity.this, WeatherMainActivity.class);
                        widgetchooseintent.putExtra("cityname", cityName);
                        widgetchooseintent.putExtra("citykey", keyCity);
                        widgetchooseintent.putExtra("province", province);
                        widgetchooseintent.putExtra("isNeedRestartActivity", true);
                        ChooseCityActivity.this.startActivity(widgetchooseintent);
                    } else {
                        Intent intent = new Intent();
                        intent.putExtra("cityname", cityName);
                        intent.putExtra("citykey", keyCity);
                        intent.putExtra("province", province);
                        ChooseCityActivity.this.setResult(RESULT_OK, intent);
                    }
                    ChooseCityActivity.this.close();
                }
            }
        });
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        if (fromType == 0) {
            tv_title.setText(getString(R.string.weather_add_city));
        } else if (fromType == 1) {
            tv_title.setText(getString(R.string.choose_city));
            hotCities.hideInternational();
        } else if (fromType == 2) {
            tv_title.setText(getString(R.string.choose_city));
        }
        UiUtils.applyTitleTheme(backButton, this);
        UiUtils.applyTitleTheme(tv_title, this);
    }

    /**
     * Shows search results as single text lines built ahead of time, one per city, in
     * searchResults order.
     */
    class CityListAdapter extends BaseAdapter {
        private ArrayList<String> labels = new ArrayList<String>();
        StringBuilder builder = new StringBuilder();
        private CityViewHolder viewHolder;

        public CityListAdapter(ArrayList<City> results) {
            updateLabels(results);
        }

        /**
         * Each label joins the non-empty parts with dots. For example, name "A", an empty province
         * and country "B" give "A.B"; an empty name with province "P" gives ".P".
         */
        public void updateLabels(ArrayList<City> results) {
            labels.clear();
            for (City item : results) {
                if (!TextUtils.isEmpty(item.name)) {
                    builder.append(item.name);
                }
                if (!TextUtils.isEmpty(item.province)) {
                    builder.append("." + item.province);
                }
                if (!TextUtils.isEmpty(item.country)) {
                    builder.append("." + item.country);
                }
                labels.add(builder.toString());
                // The one builder is shared across items, so it is emptied after each label to
                // keep labels from running together.
                builder.setLength(0);
            }
        }

        @Override
        public int getCount() {
            return labels.size();
        }

        @Override
        public Object getItem(int index) {
            // Returns the position, not a City; click handling reads the city from searchResults
            // instead.
            return index;
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup arg2) {
            // Rows are inflated once and reused; the holder stored in the tag avoids a
            // findViewById on each bind.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.select_city_activity_item, null);
                viewHolder = new CityViewHolder();
                viewHolder.nameView = (TextView) convertView.findViewById(R.id.textView1);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (CityViewHolder) convertView.getTag();
            }
            viewHolder.nameView.setText(labels.get(position));
            return convertView;
        }

        class CityViewHolder {
            TextView nameView;
        }
    }

    /**
     * Run by the typing delay; it leaves the keyboard open because the user is still typing.
     */
    private Runnable searchRunnable = new Runnable() {

        @Override
        public void run() {
            UiUtils.log("search-----------------------------------");
            performSearch(false);
        }
    };

    /**
     * An empty keyword hides the results and spinner without any query. Otherwise the spinner
     * stays visible until the handler receives message 2 or 3.
     */
    private void performSearch(boolean willHideKeyboard) {
        final String keyword = searchInput.getText().toString().trim();
        if (TextUtils.isEmpty(keyword)) {
            searchLayout.setVisibility(View.GONE);
            searchProgressBar.setVisibility(View.GONE);
        } else {
            searchProgressBar.setVisibility(View.VISIBLE);
            // Makes sure the pool exists before it is used.
            appManager.initCachedExecutor();
            appManager.cachedThreadPool.execute(new Runnable() {

                @Override
                public void run() {
                    // Pool threads are reused, and Looper.prepare throws on a thread that already
                    // has a looper, so it is called only when none exists.
                    if (Looper.myLooper() == null) {
                        Looper.prepare();
                    }

                    // The result arrives through searchCallback, possibly on this pool thread, so
                    // views are not touched here.
                    CityLocator.getInstance(ChooseCityActivity.this).queryCityInfo(CityLocator.typeSearch, keyword, "", "", searchCallback,
                            "", fromType == 0 || fromType == 2);
                }
            });
        }
        if (willHideKeyboard) {
            UiUtils.hideKeyboard(searchInput);
        }
    }

    /**
     * Runs off the main thread and so only passes results on to the handler.
     */
    private CityLocator.CityCallback searchCallback = new CityLocator.CityCallback() {
        @Override
        public void onFailed() {
            // sendResultMessage turns the type into message 3 for "search", which clears the list
            // and shows the not-found toast.
            sendResultMessage(CityLocator.typeSearch);
        }

        @Override
        public void onCitiesLoaded(ArrayList<City> citys) {
            android.os.Message msg = handler.obtainMessage();
            msg.what = 2;
            // Each search hands over its own list in the message, and the handler clears it, so
            // every delivery has to hand over a fresh list.
            msg.obj = citys;
            handler.sendMessage(msg);
        }
    };
    // 0: location found, 1: location failed, 2: search results, 3: nothing found
    android.os.Handler handler = new android.os.Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 0:
                    if (gpsCityText != null) {
                        // Reads gpsCity, which onCitySelected assigns before it sends this
                        // message.
                        gpsCityText.setText(gpsCity.name + "." + gpsCity.province +"." + gpsCity.country);
                    }
                    break;
                case 1:
                    if (gpsCityText != null) {
                        gpsCityText.setText(ApplicationManager.appContext.getString(R.string.weather_locfindFailed));
                    }
                    break;
                case 2:
                    // 响应搜索城市
                    searchProgressBar.setVisibility(View.GONE);
                    searchLayout.setVisibility(View.VISIBLE);
                    // Cleared before the copy so old results never mix with new ones.
                    searchResults.clear();
                    // The results are copied into searchResults and the delivered list is
                    // emptied.
                    ArrayList<City> delivered = (ArrayList<City>) msg.obj;
                    searchResults.addAll(delivered);
                    delivered.clear();
                    // The adapter is created on the first delivery and only refreshed after that,
                    // so the list view keeps the same adapter.
                    if (cityAdapter == null) {
                        cityAdapter = new CityListAdapter(searchResults);
                        searchListView.setAdapter(cityAdapter);
                    } else {
                        cityAdapter.updateLabels(searchResults);
                        cityAdapter.notifyDataSetChanged();
                    }
                    break;
                case 3:
                    // A failed search empties the list the same way as an empty result, then hides
                    // it and tells the user.
                    searchProgressBar.setVisibility(View.GONE);
                    searchResults.clear();
                    if (cityAdapter == null) {
                        cityAdapter = new CityListAdapter(searchResults);
                        searchListView.setAdapter(cityAdapter);
                    } else {
                        cityAdapter.updateLabels(searchResults);
                        cityAdapter.notifyDataSetChanged();
                    }
                    searchLayout.setVisibility(View.GONE);
                    UiUtils.showToast(ChooseCityActivity.this.getApplicationContext(), ChooseCityActivity.this.getApplicationContext().getString(R.string.cant_find_search_ctiy));

                    break;
            }
            // Passes every message on to the base Handler after the switch.
            super.handleMessage(msg);
        }
    };
    /**
     * Only a selected city or a failure changes the located-city row; the raw location update is
     * ignored.
     */
    private CityLocator.LocationCallback locationCallback = new CityLocator.LocationCallback() {

        @Override
        public void onLocationUpdated(String city, String cityLevelId, String district, String cityId, String lat, String lon, String address) {
        }

        @Override
        public void onCitySelected(City city) {
            android.os.Message msg = handler.obtainMessage();
            msg.what = 0;
            // Assigned before the message is sent so the handler finds the new city when it runs.
            gpsCity = city;
            handler.sendMessage(msg);
        }

        @Override
        public void onFailed() {
            handler.sendEmptyMessage(1);
        }
    };

    @Override
    public void onClick(View v) {
        if (v == searchButton) {
            performSearch(true);
        } else if (v == gpsLayout) {
            // A tap before any city has been located is ignored.
            if (gpsCity != null) {

                // The located city is checked against locationCityKey, not cityKeys, so it counts
                // as added only when it matches the stored selected city.
                if (isCityAdded(gpsCity.cityId, true) && fromType == 0) {
                    Toast.makeText(getApplicationContext(), getString(R.string.oneCityCantBeAddTwice), Toast.LENGTH_SHORT).show();
                } else {
                    if (needRestart) {
                        Intent intent = new Intent(ChooseCityActivity.this, WeatherMainActivity.class);
                        intent.putExtra("isNeedRestartActivity", true);
                        intent.putExtra("cityname", gpsCity.name);
                        intent.putExtra("citykey", gpsCity.cityId);
                        intent.putExtra("province", gpsCity.province);
                        // isFromGPS marks the choice as the located city, which the search and hot
                        // city paths never set.
                        intent.putExtra("isFromGPS", true);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent();
                        intent.putExtra("cityname", gpsCity.name);
                        intent.putExtra("citykey", gpsCity.cityId);
                        intent.putExtra("province", gpsCity.province);
                        intent.putExtra("isFromGPS", true);
                        ChooseCityActivity.this.setResult(RESULT_OK, intent);
                    }
                    // Picking the located city turns off the setting read by isVibrateEnabled, the
                    // same one the check box toggles.
                    settings.setVibrateEnabled(false);
                    ChooseCityActivity.this.close();
                }

            }
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // With results showing, Back clears the field and hides the results, and the key is
            // consumed so the screen stays open.
            if (searchLayout.getVisibility() == View.VISIBLE) {
                searchInput.setText("");
                searchLayout.setVisibility(View.GONE);
                return true;
            } else {
                if (!settings.getSecondTag().equals("") || !settings.getFirstTag().equals("")) {

                } else {
                    // Result code 0 is RESULT_CANCELED, so the caller receives no city.
                    this.setResult(0);
                    this.close();
                }
            }
        }
        // Keys that are not consumed above also go to the base class.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public int getAsGestureViewScale() {
        return 5;
    }

    @Override
    public boolean isGotoSlideGuide() {
        return false;
    }

    @Override
    protected void onBeforeClose() {
        super.onBeforeClose();
        // Hides the keyboard from the search field's window before the screen closes, so it does
        // not stay on the next screen.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(searchInput.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Turns a callback type into a handler message: "search" gives 3 and "gps" gives 1.
     */
    private void sendResultMessage(String type) {
        android.os.Message msg = handler.obtainMessage();
        if (type.equals("search")) {
            msg.what = 3;
        } else if (type.equals("gps")) {
            msg.what = 1;
        }
        handler.sendMessage(msg);
    }
}
