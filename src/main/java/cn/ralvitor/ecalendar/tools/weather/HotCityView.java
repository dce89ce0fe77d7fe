/*
 * Shows two grids of hot cities, national and international, and reports a tap on one to a
 * registered listener. On construction it inflates the layout, wires the grids, posts any cached
 * server response, then refetches on a background thread when the cache is empty or older than
 * five minutes. Both paths parse the same JSON into a HotCityData and send it to the handler,
 * which replaces the contents of the two shared city lists and calls refreshViews on the handler's
 * thread. refreshViews rebuilds each adapter from those lists and shows a section only when it has
 * cities. CityAdapter highlights cities whose id is in the selected list passed to the
 * constructor.
 */
package cn.ralvitor.ecalendar.tools.weather;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.bean.City;
import cn.ralvitor.ecalendar.common.AppPaths;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.CalendarPreferences;
import cn.ralvitor.ecalendar.common.CalendarSettings;
import cn.ralvitor.ecalendar.manager.HttpRequestManager;
import cn.ralvitor.ecalendar.manager.UiUtils;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 国内、国外热点城市
 *
 */
/**
 * A view showing hot cities which user might choose.
 */
public class HotCityView {
    private Context context;
    private View rootView;
    private CalendarPreferences prefs;
    private CalendarSettings settings;

    private LinearLayout nationalLayout;
    private SizedGridView nationalGrid;
    private CityAdapter nationalAdapter;
    /**
     * Backing list for the national grid. Click positions index straight into it, so its order
     * must match the adapter's items, which setCities copies one to one in the same order.
     */
    private ArrayList<City> nationalCities = new ArrayList<City>();
    
    private LinearLayout internationalLayout;
    private SizedGridView internationalGrid;
    private CityAdapter internationalAdapter;
    private ArrayList<City> internationalCities = new ArrayList<City>();
    
    /**
     * Ids of cities to highlight. It may be null, in which case no city is highlighted.
     */
    private ArrayList<String> selectedCities = null;
    private OnCityClickListener cityClickListener;
    
	/**
	 * Message codes that the handler treats the same way. loadCache sends typeNational for cached
	 * data and fetchHotCities sends typeInternational for network data.
	 */
	private final int typeNational=0;
	private final int typeInternational=1;
	/**
	 * Created while the constructor runs, so it binds to the constructing thread's Looper. The
	 * network thread posts here so that lists and views change only on that thread.
	 */
	Handler handler = new Handler(){
        public void handleMessage(Message msg) {
            switch(msg.what){
            case typeNational:
            case typeInternational:
                HotCityData hotCityData = (HotCityData)msg.obj;
                // Both lists are cleared before copying, so each message replaces the whole data
                // set. A null payload empties both sections.
                nationalCities.clear();
                internationalCities.clear();
                if(null != hotCityData){
                    nationalCities.addAll(hotCityData.nationalCities);
                    internationalCities.addAll(hotCityData.internationalCities);
                }
                refreshViews();                
                break;
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Set by hideInternational and checked in refreshViews, so a later data message or resize
     * cannot show the international section again.
     */
    private boolean internationalHidden = false;
    
    public HotCityView(Context context, ArrayList<String> selectedCities){
        this.context = context;
        this.selectedCities = selectedCities;
        rootView = LayoutInflater.from(context).inflate(R.layout.hot_city_view, null);
        settings = CalendarSettings.getInstance(context);
        prefs = CalendarPreferences.getInstance(context);
        bindViews();
        // loadData must run after bindViews because the handler's refreshViews uses the grids and
        // layouts bound there.
        loadData();
    }

    public View getView4(){
        return rootView;
    }
    
    private void bindViews(){
        nationalLayout = (LinearLayout)rootView.findViewById(R.id.ll_national);
        nationalGrid = (SizedGridView)rootView.findViewById(R.id.hot_national);
        nationalGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // Nothing happens without a listener. National cities pass their province as the
                // third listener argument, while international ones pass their country.
                if(null != cityClickListener && position < nationalCities.size()){
                    City city = nationalCities.get(position);
                    cityClickListener.onCityClick(city.name, city.cityId, city.province);
                }
            }
        });
        // Any size change of a grid re-renders both sections from the current lists.
        nationalGrid.setOnSizeChangedListener(new SizedGridView.OnSizeChangedListener() {
            @Override
            public void onSizeChanged(int w, int h, int oldw, int oldh) {
                refreshViews();
                
            }
        });
        
        internationalLayout = (LinearLayout)rootView.findViewById(R.id.ll_international);
        internationalGrid = (SizedGridView)rootView.findViewById(R.id.hot_international);
        internationalGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                if(null != cityClickListener && position < internationalCities.size()){
                    cityClickListener.onCityClick(internationalCities.get(position).name,
                            internationalCities.get(position).cityId, internationalCities.get(position).country);
                }
            }
        });
        internationalGrid.setOnSizeChangedListener(new SizedGridView.OnSizeChangedListener() {
            @Override
            public void onSizeChanged(int w, int h, int oldw, int oldh) {
                refreshViews();
            }
        });
    }
    
    private void loadData(){
        loadCache();
        fetchHotCities();
    }
    
    private void loadCache(){
        // The last successfully parsed raw server response is kept as a string under this setting
        // and parsed exactly like a fresh response.
        String cache = settings.getLastCity();
        if(!TextUtils.isEmpty(cache)){
            HotCityData hotCityData = parseCities(cache);
            if(null != hotCityData){
                handler.obtainMessage(typeNational, hotCityData).sendToTarget();
            }
        }        
    }
    
    private void fetchHotCities(){
        // Milliseconds since the last successful fetch. 5 * 60 * 1000 = 300000, so with a cache
        // present a fetch 4 minutes after the last one is skipped; with an empty cache a fetch is
        // always made.
        long time = System.currentTimeMillis() - prefs.getHotcityRequestTime();
        String cache = settings.getLastCity();
        if(time > 5 * 60 * 1000 || TextUtils.isEmpty(cache)){
        	UiUtils.log("立刻请求");
            // The HTTP call blocks, so it runs on a new thread and hands its result to the handler
            // instead of touching views.
            new Thread(){
                @Override
                public void run() {
                    super.run();
                    HttpRequestManager http = HttpRequestManager.getInstance();
                    Hashtable<String, String> hashtable = new Hashtable<String, String>();
                    hashtable.put("type", "hotV2");
                    hashtable.put("keyword","");
                    hashtable.put("lat", "");
                    hashtable.put("lon", "");
                    HttpRequestManager.addCommonParams(ApplicationManager.appContext, hashtable);
                    String cache = http.getWithParamMap("http://api.hotcity.example/api/city", hashtable);
                    HotCityData hotCityData = parseCities(cache);
                    // Cache and timestamp are updated only when the response parses, so a failed
                    // request keeps the old cache and the next construction tries again.
                    if(null != hotCityData){
                        settings.setLastCity(cache);
                        prefs.setHotcityRequestTime(System.currentTimeMillis());
                        handler.obtainMessage(typeInternational, hotCityData).sendToTarget();
                    }
                }                
            }.start();
        }
    }
    
    /**
     * Returns null when the status is not 1000 or the top-level JSON cannot be parsed. Otherwise
     * it returns a HotCityData whose lists may be empty when data, hot_national or
     * hot_international is absent.
     */
    private HotCityData parseCities(String json){
        HotCityData hotCityData = null;
        String nationalJson = null;
        try {
            JSONObject jsonObject = new JSONObject(json);
            int result = jsonObject.optInt("status");
            if(result == 1000){                
                hotCityData = new HotCityData();
                nationalJson = jsonObject.optString("data");
                if(!TextUtils.isEmpty(nationalJson)){
                    // data is read as an object holding the two arrays. If it is not an object,
                    // the JSONException below falls back to reading data itself as one array of
                    // national cities.
                    JSONObject object = new JSONObject(nationalJson);
                    
                    String nationalHotJson = object.optString("hot_national");
                    if(!TextUtils.isEmpty(nationalHotJson)){
                        JSONArray array = new JSONArray(nationalHotJson);
                        for(int i = 0; i < array.length(); ++i){
                            City city = new City();
                            city.parseJson(array.getJSONObject(i));
                            hotCityData.nationalCities.add(city);
                        }
                    }
                    
                    String internationalHotJson = object.optString("hot_international");
                    if(!TextUtils.isEmpty(internationalHotJson)){
                        JSONArray array = new JSONArray(internationalHotJson);
                        for(int i = 0; i < array.length(); ++i){
                            City city = new City();
                            city.parseJson(array.getJSONObject(i));
                            hotCityData.internationalCities.add(city);
                        }
                    }
                }
            }else{
            	UiUtils.log("server down");
                hotCityData = null;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // nationalJson is set only after the outer object parsed, so input that is not JSON at
            // all still yields null. If the fallback also throws, the cities it added so far are
            // returned.
            try {
                if(!TextUtils.isEmpty(nationalJson)){
                    hotCityData = new HotCityData();
                    JSONArray array = new JSONArray(nationalJson);
                    for(int i = 0; i < array.length(); ++i){
                        City city = new City();
                        city.parseJson(array.getJSONObject(i));
                        hotCityData.nationalCities.add(city);
                    }
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
        
        return hotCityData;
    }
    
    private void refreshViews(){
    	// Adapters are created on the first call and refilled afterwards, because setCities copies
    	// names and flags rather than keeping the list.
    	if(nationalAdapter == null){
    		nationalAdapter = new CityAdapter(nationalCities);
    		nationalGrid.setAdapter(nationalAdapter);
    	}else{
    		nationalAdapter.setCities(nationalCities);
    		nationalAdapter.notifyDataSetChanged();
    	}
    	if(nationalCities.size() > 0){
    		nationalLayout.setVisibility(View.VISIBLE);
    	}else{
    		nationalLayout.setVisibility(View.GONE);
    	}
    	
        if(internationalAdapter == null){
        	internationalAdapter = new CityAdapter(internationalCities);
    		internationalGrid.setAdapter(internationalAdapter);
    	}else{
    		internationalAdapter.setCities(internationalCities);
    		internationalAdapter.notifyDataSetChanged();
        }
        if(internationalCities.size() > 0 && !internationalHidden){
            internationalLayout.setVisibility(View.VISIBLE);
        }else{
            internationalLayout.setVisibility(View.GONE);
        }
    }    
    
    /**
     * One parse result, so the handler can replace both lists from a single message.
     */
    private class HotCityData{
        private ArrayList<City> nationalCities = new ArrayList<City>();
        private ArrayList<City> internationalCities = new ArrayList<City>();
    }
    
    class CityAdapter extends BaseAdapter{
    	class CityItem{
    		String name = "";
    		boolean selected = false;
    	}
    	class CityViewHolder{
    		LinearLayout container;
    		TextView cityName;
    	}
    	/**
    	 * Shared by all getView calls and reassigned on each, so it only refers to the holder of
    	 * the row being bound.
    	 */
    	private CityViewHolder viewHolder ;
    	private ArrayList<CityItem> cities = new ArrayList<CityItem>();
    	public CityAdapter(ArrayList<City> cities){
    		setCities(cities);
    	}
    	
    	/**
    	 * Rebuilds the items from scratch. Selection is decided here, so a change in
    	 * selectedCities shows only after the next call.
    	 */
    	public void setCities(ArrayList<City> cities){
    		this.cities.clear();
    		for(int i = 0; i < cities.size(); ++i){
    			CityItem item = new CityItem();
    			item.name = cities.get(i).name;
    			if(selectedCities != null){
    				item.selected = selectedCities.contains(cities.get(i).cityId) ;
        		}
    			this.cities.add(item);
    		}
    	}

        @Override
        public int getCount() {
        	return cities.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not a city. The click handlers read the city lists
            // directly.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int pos, View convertView, ViewGroup parent) {
        	View view = convertView;
        	// A row is inflated only when no recycled view is given, and its holder is stored in
        	// the tag for reuse.
        	if(view == null){
                view = View.inflate(context, R.layout.select_city_activity_hotitem, null);
                viewHolder = new CityViewHolder();
                viewHolder.cityName = (TextView) view.findViewById(R.id.textView1);
                viewHolder.container = (LinearLayout)view.findViewById(R.id.ll_city);
                view.setTag(viewHolder);
            }else{
                viewHolder = (CityViewHolder) view.getTag();
            }
        	// Selected cities get the primary color for both background colors and for the text;
        	// others get gray. Both use a 15dp size in the background call.
        	if(cities.get(pos).selected){
        		UiUtils.setRoundBackground(viewHolder.container, 1, AppPaths.COLOR_PRIMARY, AppPaths.COLOR_PRIMARY, -1, -1, UiUtils.dipToPx(context, 15.0F));
        		viewHolder.cityName.setTextColor(AppPaths.COLOR_PRIMARY);
        	}else{
        		UiUtils.setRoundBackground(viewHolder.container, 1, context.getResources().getColor(R.color.color_cccccc), context.getResources().getColor(R.color.color_cccccc), -1, -1, UiUtils.dipToPx(context, 15.0F));
        		viewHolder.cityName.setTextColor(context.getResources().getColor(R.color.gray5));
        	}
			
            viewHolder.cityName.setText(cities.get(pos).name);
            return view;
        }
    	
    }
    
    public void setOnCityClickListener(OnCityClickListener listener){
        this.cityClickListener = listener;
    }
    
    public interface OnCityClickListener{
        /**
         * The third argument carries the province for national cities and the country for
         * international ones.
         */
        void onCityClick(String name, String cityId, String sz);
    }
    
    /**
     * Hides the section now and, through the flag, on every later refresh.
     */
    public void hideInternational(){
        internationalHidden = true;
        internationalLayout.setVisibility(View.GONE);
    }
}
