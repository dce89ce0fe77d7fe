/*
 * Lets the user pick an address and returns it to the caller through setResult: the current
 * located street, the text they typed, a "no address" choice, or one item from a paged place
 * search near the located point. onCreate checks location permission and registers
 * locationCallback with CityLocator. The callback stores the city, street and coordinates, then
 * posts message 2 (search with no keyword) or 3 (failure) to handler. Typing, the keyboard search
 * action and scrolling start searchAddress, whose worker thread posts pages back to handler.
 * handler replaces or appends to the shared searchResult that AddressAdapter shows, and searchSeq
 * makes it drop replies from replaced searches.
 */
package cn.ralvitor.ecalendar.tools.notebook;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.PermissionChecker;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.bean.City;
import cn.ralvitor.ecalendar.bean.PlaceItem2;
import cn.ralvitor.ecalendar.bean.PlaceSearchResult;
import cn.ralvitor.ecalendar.common.ApiUrls;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.CityLocator;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.LoadingView;
import cn.ralvitor.ecalendar.common.LoadingViewBottom;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.manager.HttpRequestManager;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.weather.PoiSearchQuery;

import java.util.Hashtable;
import java.util.List;

public class AddressSelectActivity extends EFragmentActivity implements OnClickListener{

	private Context context;

	private LinearLayout myAddressLayout;
	/**
	 * lat, lon, currentUserAddress and cityKey stay empty until onLocationUpdated fills them. They
	 * go into every result intent, and lat and lon are also sent as search parameters.
	 */
	private String lat = "";
	private String lon = "";
	private String currentUserAddress = "";
	private String cityKey = "";
	private EditText addressEdit;
	private ListView listView;
	private Button deleteButton;
	private ETIconButtonTextView backButton;
	/**
	 * Shared list that the adapter reads directly; its items are changed only on the UI thread by
	 * handler messages 1000 and msgAddResults.
	 */
	private PlaceSearchResult searchResult = new PlaceSearchResult();
	/**
	 * From the "life_flag" extra. 0 shows the my-address row and the typed-input row, and any
	 * other value shows the no-address row instead.
	 */
	private int lifeFlag = 0;
	/**
	 * Next page to request: reset to 1 for a new search, and raised by the worker thread after a
	 * non-empty page while it is below pageCount.
	 */
	private int pageIndex = 1;
	/** Counts the searches started, so a reply to one that a newer search replaced is dropped. */
	private volatile int searchSeq;
	private AddressAdapter adapter;
	private TextView userAddressText;
	private LoadingView loadingView;
	private LoadingViewBottom bottomLoadingView;
	private LinearLayout curInputLayout;
	private TextView userInputText;
	private LinearLayout noAddressLayout;
	/**
	 * firstVisibleItem + visibleItemCount from onScroll, which counts the header row. With one
	 * header and 20 items it reaches 20 once list position 19 (the 19th item) is on screen, so the
	 * next page loads just before the last item.
	 */
	private int lastVisibleIndex = 0;
	/**
	 * Blocks a second page load from starting. The scroll listener sets it, and a reply, a failure
	 * or having no network clears it.
	 */
	private boolean loadingMore = false;
	private int addressFlag = 0;
	private LinearLayout noPermissionLayout; // 没有定位权限时显示
	private boolean hasPermission = true;
	private LinearLayout setPermissionLayout; // 跳转到应用权限设置

	/**
	 * The handler also uses literal codes: 2 means location is ready, 3 means locating failed, 4
	 * means an empty page or an error, and 1000 means a first page.
	 */
	private final int msgAddResults = 5;
	private final int msgShowLoading = 6;
	private final int msgHideLoading = 7;
	private final int msgSearch = 8;
	private final int msgLoadMore = 9;
	/**
	 * Created while the activity is constructed on the main thread, so every message, including
	 * those posted by the search thread, is handled on the UI thread.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Only hides both loaders, so the list keeps whatever it showed before.
			case 4:
				loadingView.hide();
				bottomLoadingView.setDialogVisibility(8);
				break;
			// Location is ready, so this lists places near lat and lon with an empty keyword.
			case 2:
				UiUtils.hideKeyboard(addressEdit);
				if (lifeFlag == 0)
					userAddressText.setText(currentUserAddress);
				searchAddress("");
				break;
			case 1000:
				loadingView.hide();
				bottomLoadingView.setDialogVisibility(8);
				// Clearing and refilling the same list keeps the object the adapter already holds,
				// so notifyDataSetChanged is enough.
				searchResult.items.clear();
				List<PlaceItem2> items = (List<PlaceItem2>) msg.obj;
				searchResult.items.addAll(items);
				if (adapter == null) {
					adapter = new AddressAdapter();
					adapter.setData(searchResult);
					listView.setAdapter(adapter);
				} else {
					adapter.setData(searchResult);
					adapter.notifyDataSetChanged();
				}
				listView.smoothScrollToPosition(0);
				break;
			case msgAddResults:
				List<PlaceItem2> _items = (List<PlaceItem2>) msg.obj;
				searchResult.items.addAll(_items);
				adapter.notifyDataSetChanged();
				break;
			case msgShowLoading:
				loadingView.showContent();
				break;
			case msgHideLoading:
				bottomLoadingView.setDialogVisibility(8);
				break;
			// Posted 1500 ms after the last text change. It restarts at page 1 and searches for
			// the trimmed text.
			case msgSearch:
				pageIndex = 1;
				handler.sendEmptyMessage(msgHideLoading);
				handler.sendEmptyMessage(msgShowLoading);
				searchAddress(addressEdit.getText().toString().trim());
				break;
			case msgLoadMore:
				bottomLoadingView.setDialogVisibility(0);
				break;
			// Locating failed. The error view's retry registers the location callback again.
			case 3:
				if (lifeFlag == 0) {
					userAddressText.setText(getString(R.string.weather_locfindFailed));
				}
				loadingView.setErrorText(getResources().getString(R.string.findLocretry));
				loadingView.showError();
				bottomLoadingView.setDialogVisibility(8);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address_select);
		context = this;
		// Both extras default to 0 when the caller omits them.
		lifeFlag = getIntent().getIntExtra("life_flag", 0);
		addressFlag = getIntent().getIntExtra("address_flag", 0);
		initViews();
		// This returns whether both location permissions are granted. Location is
		// requested only when they are; otherwise the no-permission panel shows and onResume
		// checks again.
		if(hasLocationPermission()){
			hasPermission = true;
			noPermissionLayout.setVisibility(View.GONE);
			loadingView.showContent();
			CityLocator.getInstance(context).registerCallback(this.getClass().getName(), locationCallback);
		}else{
			noPermissionLayout.setVisibility(View.VISIBLE);
			hasPermission = false;
		}
	}


	/**
	 * This binds every view and listener. It must run before the permission
	 * branch in onCreate, which uses noPermissionLayout and loadingView.
	 */
	private void initViews() {
		View parent = findViewById(R.id.rl_root);
		setTheme((RelativeLayout) parent);
		// Inflated without a parent and added as the list header, so the my-address and no-address
		// rows sit at list position 0.
		View head = LayoutInflater.from(context).inflate( R.layout.address_select_head, null);

		loadingView = (LoadingView) findViewById(R.id.loadingView);
		loadingView.setClicklistener(new LoadingView.LoadingRetryListener() {

			@Override
			public void onRetry() {
				loadingView.showContent();
				CityLocator.getInstance(context).registerCallback(this.getClass().getName(), locationCallback);
			}
		});

		backButton = (ETIconButtonTextView) findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);

		addressEdit = (EditText) findViewById(R.id.edit_address);
		addressEdit.setOnEditorActionListener(editorActionListener);
		addressEdit.addTextChangedListener(textWatcher);
		userAddressText = (TextView) head.findViewById(R.id.text_address_user);

		deleteButton = (Button) findViewById(R.id.button_delete_position);
		deleteButton.setOnClickListener(this);

		myAddressLayout = (LinearLayout) head.findViewById(R.id.ll_my_address);
		myAddressLayout.setOnClickListener(this);

		noAddressLayout = (LinearLayout) head.findViewById(R.id.ll_no_address);
		noAddressLayout.setOnClickListener(this);
		TextView addressIcon = (TextView)head.findViewById(R.id.tv_address_icon);
		if(addressFlag == 0 || addressFlag == 2){
			addressIcon.setText(getString(R.string.city_no_address));
		}else{
			addressIcon.setText(getString(R.string.show_address));
		}

		curInputLayout = (LinearLayout) findViewById(R.id.ll_cur_input);		
		curInputLayout.setOnClickListener(this);
		curInputLayout.setVisibility(View.GONE);
		userInputText = (TextView) findViewById(R.id.tv_user_input);

		bottomLoadingView = new LoadingViewBottom(this);
		// 8 is View.GONE; the footer loader is shown only by msgLoadMore (0 is View.VISIBLE).
		bottomLoadingView.setDialogVisibility(8);
		listView = (ListView) findViewById(R.id.listView_search_adress);
		listView.addHeaderView(head);
		listView.addFooterView(bottomLoadingView);
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				UiUtils.hideKeyboard(addressEdit);
				// Subtracts the header count, so position 1 maps to item 0. The header and footer
				// positions fall outside the range and are ignored.
				int _Index = arg2 - listView.getHeaderViewsCount();
				if (_Index >= 0 && _Index < searchResult.items.size()) {
					PlaceItem2 item = searchResult.items.get(_Index);
					Intent resultIntent = new Intent();
					{
						resultIntent = new Intent();
						resultIntent.putExtra("address_flag", 2);
						resultIntent.putExtra("name", item.name);
						resultIntent.putExtra("address", item.address);
						resultIntent.putExtra("cityKey", cityKey);
						// A coordinate of 0 counts as missing, so the located lat or lon is
						// returned in its place.
						resultIntent.putExtra("lat", item.latitude == 0 ? lat : "" + item.latitude);
						resultIntent.putExtra("lon", item.longitude == 0 ? lon : "" + item.longitude);
					}
					setResult(Activity.RESULT_OK, resultIntent);
					close();
				}
			}
		});
		listView.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Loads the next page only when scrolling stops near the end, when no load is
				// already running, and when the server reported more pages than have been fetched.
				if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && lastVisibleIndex >= searchResult.items.size() && !loadingMore && pageIndex < searchResult.pageCount) {
					loadingMore = true;
					searchAddress(addressEdit.getText().toString().trim());
				}
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				lastVisibleIndex = firstVisibleItem + visibleItemCount;
			}
		});
		// The adapter exists from here on, so handler case 1000 normally takes its else branch.
		adapter = new AddressAdapter();
		adapter.setData(searchResult);
		listView.setAdapter(adapter);

		if (lifeFlag == 0) {
			myAddressLayout.setVisibility(View.VISIBLE);
			noAddressLayout.setVisibility(View.GONE);
		} else {
			myAddressLayout.setVisibility(View.GONE);
			noAddressLayout.setVisibility(View.VISIBLE);
		}
		
		noPermissionLayout = (LinearLayout) findViewById(R.id.ll_no_permission);
		setPermissionLayout = (LinearLayout) findViewById(R.id.ll_set_permission);
		setPermissionLayout.setOnClickListener(this);

		UiUtils.applyTitleTheme(backButton, this);
		UiUtils.applyTitleTheme((TextView)findViewById(R.id.tv_title),this);
	}



	/**
	 * Returns true only when both fine and coarse location are granted. If the check throws,
	 * permission stays true.
	 */
	public boolean hasLocationPermission() {
		boolean permission = true;
		try {
			if (PermissionChecker.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PermissionChecker.PERMISSION_GRANTED
					&& PermissionChecker.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PermissionChecker.PERMISSION_GRANTED) {
				return permission;
			}
			permission = false;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return permission;
	}


	CityLocator.LocationCallback locationCallback = new CityLocator.LocationCallback() {

		@Override
		public void onCitySelected(City n) { }

		@Override
		public void onFailed() {
			handler.sendEmptyMessage(3);
		}

		@Override
		public void onLocationUpdated(String address, String country, String provence, String city, String lat, String lon, String street) {
			AddressSelectActivity.this.cityKey = city;
			AddressSelectActivity.this.currentUserAddress = street;
			AddressSelectActivity.this.lat = lat;
			AddressSelectActivity.this.lon = lon;
			if (!TextUtils.isEmpty(cityKey)) {
				handler.sendEmptyMessage(2);
			} else {
				handler.sendEmptyMessage(3);
			}
		}

	};


	@Override
	public void onClick(View v) {
		UiUtils.hideKeyboard(addressEdit);
		if (v == backButton) {
			close();
		} else if (v == myAddressLayout) {
			// With no located street yet, tapping the row asks for a location again instead of
			// returning a result.
			if (!TextUtils.isEmpty(currentUserAddress)) {
				Intent resultIntent = new Intent();
				{
					resultIntent = new Intent();
					resultIntent.putExtra("address_flag", 2);
					resultIntent.putExtra("name",currentUserAddress);
					resultIntent.putExtra("address", "");
					resultIntent.putExtra("cityKey", cityKey);
					resultIntent.putExtra("lat", lat);
					resultIntent.putExtra("lon", lon);
				}
				setResult(Activity.RESULT_OK, resultIntent);
				close();
			} else {
				CityLocator.getInstance(context).registerCallback(this.getClass().getName(), locationCallback);
			}

		} else if (v == deleteButton) {
			addressEdit.setText("");
		} else if (v == noAddressLayout) {
			Intent resultIntent =  new Intent();
			// Flags 0 and 2 become 1, and any other value becomes 0. The same test in
			// initViews picks this row's label.
			if (addressFlag == 0 || addressFlag == 2) {
				resultIntent.putExtra("address_flag", 1);
			} else {				
				resultIntent.putExtra("address_flag", 0);
			}
			resultIntent.putExtra("cityKey", cityKey);
			resultIntent.putExtra("lat", lat);
			resultIntent.putExtra("lon", lon);
			setResult(Activity.RESULT_OK, resultIntent);
			close();
		} else if (v == curInputLayout) {
			// Returns the typed text as the name, with no address and with the located city and
			// coordinates.
			Intent resultIntent = new Intent();
			{
				resultIntent.putExtra("name", addressEdit.getText().toString().trim());
				resultIntent.putExtra("address_flag", 2);
				resultIntent.putExtra("cityKey", cityKey);
				resultIntent.putExtra("lat", lat);
				resultIntent.putExtra("lon", lon);
			}
			setResult(Activity.RESULT_OK, resultIntent);
			close();
		}else if(v == setPermissionLayout){
			Intent intent = new Intent();
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// The two tests cover every SDK level. Level 9 and above opens this package's
			// app-details screen, and older levels open the legacy settings class.
			if (Build.VERSION.SDK_INT >= 9){
				intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
				intent.setData(Uri.fromParts("package", getPackageName(), null));
			}else if (Build.VERSION.SDK_INT <= 8){
				intent.setAction(Intent.ACTION_VIEW);
				intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
				intent.putExtra("com.android.settings.ApplicationPkgName", getPackageName());
			}
			startActivity(intent);
		}
	}

	/**
	 * Counts only searchResult items; the list adds the header and footer rows itself. getItem
	 * returns the position, not the place.
	 */
	class AddressAdapter extends BaseAdapter {

		AddressItemHolder holder;

		private PlaceSearchResult data;

		public void setData(PlaceSearchResult data) {
			this.data = data;
		}

		@Override
		public int getCount() {
			return data.items.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.select_place_activity_item, null);
				holder = new AddressItemHolder();
				holder.titleText = (TextView) convertView.findViewById(R.id.textView1);
				holder.dateText = (TextView) convertView.findViewById(R.id.textView_date);
				convertView.setTag(holder);
			} else {
				holder = (AddressItemHolder) convertView.getTag();
			}
			// Guards against a position beyond the current items while the list is being
			// refreshed.
			if (position < data.items.size()) {
				PlaceItem2 item = data.items.get(position);
				holder.titleText.setText(item.name);
				if (!TextUtils.isEmpty(item.address)) {
					holder.dateText.setVisibility(View.VISIBLE);
					holder.dateText.setText(item.address);
				} else {
					holder.dateText.setVisibility(View.GONE);
				}
			}
			return convertView;
		}
	}

	class AddressItemHolder {
		TextView titleText;
		TextView dateText;
	}

	/**
	 * Searches at once from page 1. A msgSearch still pending from the text watcher is not
	 * removed; if it fires before this reply arrives, its higher searchSeq causes this reply to be
	 * dropped.
	 */
	OnEditorActionListener editorActionListener = new OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			boolean result = true;
			switch (actionId) {
			case EditorInfo.IME_ACTION_SEARCH:
				UiUtils.hideKeyboard(addressEdit);
				pageIndex = 1;
				handler.sendEmptyMessage(msgShowLoading);
				handler.sendEmptyMessage(msgHideLoading);
				searchAddress(addressEdit.getText().toString().trim());
				break;
			default:
				result = false;
			}
			return result;
		}
	};

	TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void afterTextChanged(Editable arg0) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Debounce: each change cancels the pending search and schedules a new one, so typing
			// "abc" quickly runs one search for "abc" 1.5 s after the last key.
			handler.removeMessages(msgSearch);
			// The typed-input row expands or collapses only when lifeFlag is 0, matching the rows
			// initViews shows.
			if (TextUtils.isEmpty(s) && curInputLayout.getVisibility() == View.VISIBLE && lifeFlag == 0) {
				collapseView(curInputLayout);
			}
			else if (!TextUtils.isEmpty(s)) {
				userInputText.setText(getString(R.string.use_place) + "“" + s + "”");
				if(curInputLayout.getVisibility() == View.GONE && lifeFlag == 0)
					expandView(curInputLayout);
			}
			if (s.length() <= 0) {
				deleteButton.setVisibility(View.GONE);
			} else {
				deleteButton.setVisibility(View.VISIBLE);
			}
			handler.sendEmptyMessageDelayed(msgSearch, 1500);
		}
	};

	/**
	 * Built once around the first target passed and reused afterwards; only curInputLayout is ever
	 * passed.
	 */
	private Animation showAnimation,hideAnimation;
	private void expandView(final View target) {
		final int maxValue = UiUtils.dipToPx(context, 42f);
		if(showAnimation == null){
			showAnimation = new Animation() {
				@Override
				protected void applyTransformation(float interpolatedTime, Transformation t) {
					// At time 0 the height is set to 0 and the view made visible so it grows from
					// nothing. With 42 dp at a density of 2 (84 px), time 0.5 gives a height of 42
					// px.
					if (interpolatedTime == 0) {
						target.getLayoutParams().height = 0;
						target.setVisibility(View.VISIBLE);
						target.requestLayout();
					} else {
						int height = (int) (maxValue* interpolatedTime);
						target.getLayoutParams().height = height;
						target.requestLayout();
					}
				}
				@Override
				public boolean willChangeBounds() {
					return true;
				}       
			};
			showAnimation.setDuration(400);

		}
		target.startAnimation(showAnimation);
	}

	private void collapseView(final View target) {
		final int maxValue = UiUtils.dipToPx(context, 42f);
		if(hideAnimation == null){
			hideAnimation = new Animation() {
				@Override
				protected void applyTransformation(float interpolatedTime, Transformation t) {
					// Height shrinks as maxValue × (1 − t), and the view is set to GONE at the
					// final frame.
					if (interpolatedTime == 1) {
						target.setVisibility(View.GONE);
					} else {
						int height = (int) (maxValue - maxValue * interpolatedTime);
						target.getLayoutParams().height = height;
						target.requestLayout();
					}
				}

				@Override
				public boolean willChangeBounds() {
					return true;
				}       
			};
			hideAnimation.setDuration(400);   
		}
		target.startAnimation(hideAnimation);
	}
	
	/**
	 * With no network, a toast shows and nothing runs; loadingMore is cleared so a later scroll
	 * asks for the page again, and the loading views set by the caller stay as they are.
	 */
	private void searchAddress(final String key) {
		if (!HttpRequestManager.isNetworkConnected(this)) {
			UiUtils.showToast(this, R.string.checknet);
			loadingMore = false;
			return;
		}
		// Page and sequence are taken on the UI thread before the worker starts. Raising searchSeq
		// makes any reply still in flight from an earlier search fail the check below.
		final int page = pageIndex, seq = ++searchSeq;

		new Thread() {
			@Override
			public void run() {
				try {

					Hashtable<String, String> params = new Hashtable<String, String>();

					final String ver = "" + context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
					String id = calendarSettings.getImei() + calendarSettings.getMacAddress() + calendarSettings.getImsi();
					// The device id sent is the MD5 of the IMEI, MAC address and IMSI joined
					// together.
					final String imei = UiUtils.md5(id.getBytes());

					params.put("app_key", "YOUR_APP_KEY");
					params.put("app_ts", "" + System.currentTimeMillis());
					params.put("devid", imei);
					params.put("local_svc_version", ver);
					params.put("page", String.valueOf(page));
					params.put("keywords", key);
					params.put("lat", lat);
					params.put("lon", lon);

					// Common parameters are added before signing, so the signature covers them.
					// app_sign is added only after buildSign, so it is not part of the signed set.
					HttpRequestManager.addCommonParams(ApplicationManager.appContext, params);

					String sign = UiUtils.buildSign(params);

					params.put("app_sign", sign);

					PoiSearchQuery posSearch = new PoiSearchQuery(getApplicationContext());

					PlaceSearchResult result = posSearch.search(null, ApiUrls.poiAroundUrl, params);
					// A stale reply returns here, before it touches pageCount, loadingMore or the
					// list.
					if (seq != searchSeq) {
						return;
					}

					searchResult.pageCount = result.pageCount;
					loadingMore = false;
					if (result.items.size() > 0) {
						// The page asked for is taken when the search starts. Page 1 replaces the
						// list and later pages append, and pageIndex then points at the next page
						// to fetch.
						if (page == 1) {
							handler.obtainMessage(1000, result.items).sendToTarget();
						} else {
							handler.obtainMessage(msgAddResults, result.items).sendToTarget();
						}
						// msgLoadMore shows the footer loader while more pages remain, and
						// msgHideLoading hides it after the last page.
						if (pageIndex < searchResult.pageCount) {
							pageIndex++;
							handler.sendEmptyMessage(msgLoadMore);
						} else {
							handler.sendEmptyMessage(msgHideLoading);
						}
					} else {
						// An empty page leaves the previous results on screen.
						handler.sendEmptyMessage(4);
					}
				} catch (Exception e) {
					e.printStackTrace();
					// A failed page can be asked for again, unless a newer search has replaced it.
					if (seq == searchSeq) {
						loadingMore = false;
					}
					handler.sendEmptyMessage(4);
				}
			}
		}.start();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}



	@Override
	protected void onResume() {
		super.onResume();
		// Rechecks permission on return, for example from the settings screen opened by
		// setPermissionLayout, and starts locating once both permissions are granted.
		if(!hasPermission){
			if(hasLocationPermission()){
				hasPermission = true;
				noPermissionLayout.setVisibility(View.GONE);
				loadingView.showContent();
				CityLocator.getInstance(context).registerCallback(this.getClass().getName(), locationCallback);
			}
		}

	}

}
