/*
 * Builds the circle list page of the life tab. It inflates a list with a loading view, header
 * spacers and a footer, shows the last cached circle list at once, then asks CycleListLoader for a
 * fresh one. The loader, the cache copy and the adapter all share the single cycleResponse bean,
 * whose data list is refilled in place. A successful load is written back to the history cache
 * under cacheKey, refreshes the default and selected publishing circles kept in preferences, and
 * schedules an exposure report through the weak handler. The city read by loadCityInfo prefixes
 * city-circle titles, and refresh re-reads it.
 */
package cn.ralvitor.ecalendar.tools.life.cycle;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.bean.net.CycleListResponseBean;
import cn.ralvitor.ecalendar.common.LoadingView;
import cn.ralvitor.ecalendar.common.LoadingViewBottom;
import cn.ralvitor.ecalendar.common.MLog;
import cn.ralvitor.ecalendar.common.AppPaths;
import cn.ralvitor.ecalendar.common.CalendarSettings;
import cn.ralvitor.ecalendar.common.CalendarPreferences;
import cn.ralvitor.ecalendar.common.PeacockEventLogger;
import cn.ralvitor.ecalendar.common.customviews.ETListView;
import cn.ralvitor.ecalendar.common.net.ApiCallbacks;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.manager.HistoryCacheManager;
import cn.ralvitor.ecalendar.manager.HandlerUtils;
import cn.ralvitor.ecalendar.tools.life.ETADLayout;
import cn.ralvitor.ecalendar.tools.life.bean.pure.CycleItemBean;
import cn.ralvitor.ecalendar.tools.life.ExposureUtils;
import cn.ralvitor.ecalendar.tools.life.LifeFragment;
import cn.ralvitor.ecalendar.tools.life.network.CycleListLoader;

import com.google.gson.Gson;

import org.json.JSONObject;

public class LifeCycleView implements HandlerUtils.MessageListener {
	/**
	 * Key shared with LifePublishSelectCycleActivity, which reads the same cached list and saves
	 * its own successful loads under it.
	 */
	public static String cacheKey = "life_cycle";
	private View rootView;
	private FragmentActivity activity;
	private Context context;
	private LoadingView loadingView;
	private ETListView listView;
	private CycleListAdapter listAdapter;
	private LoadingViewBottom footerView;
	private CycleListLoader dataLoader;
	/**
	 * One instance for the view's whole life: the loader is built around it and the adapter reads
	 * its data list directly, so it is filled in place and never reassigned.
	 */
	private CycleListResponseBean cycleResponse = new CycleListResponseBean();
	private HandlerUtils.WeakHandler handler = new HandlerUtils.WeakHandler(this);
	/**
	 * Used both as the page id given to analytics and ad layouts and as the handler message code;
	 * as a constant variable it can stand as a case label in handlerMessage.
	 */
	private final int pageId = 7; // 圈子页

	private LifeFragment.OnPageRefreshListener listener;

	/**
	 * initView must run first because loadCache and the loader callbacks touch loadingView,
	 * listView and footerView; loadCityInfo runs before loadCache so rows drawn from the cache
	 * already carry the city prefix.
	 */
	public LifeCycleView(FragmentActivity activity, LifeFragment.OnPageRefreshListener l) {
		listener = l;
		this.activity = activity;
		context = activity.getApplicationContext();
		initView();
		initDataLoader();
		loadCityInfo();
		loadCache(true);
	}

	/**
	 * When needReqNet is true, fills the list from the cached JSON in cursor column 2 first; a
	 * parse failure or an empty cached list leaves the current rows untouched. A network load is
	 * started in every case.
	 */
	private void loadCache(boolean needReqNet) {
		if (needReqNet) {
			Cursor cursor = HistoryCacheManager.getInstance(activity)
					.queryHistory(cacheKey);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					String data = cursor.getString(2);
					CycleListResponseBean cycleResponse = null;
					try {
						cycleResponse = new Gson().fromJson(data,
								CycleListResponseBean.class);
					} catch (Exception e) {
						MLog.e(e);
					}
					if (cycleResponse != null && cycleResponse.data != null
							&& cycleResponse.data.size() > 0) {
						// Copies into the existing bean instead of assigning the parsed one, so
						// the loader and adapter keep pointing at the same object.
						this.cycleResponse.data.clear();
						this.cycleResponse.data.addAll(cycleResponse.data);
						this.cycleResponse.status = cycleResponse.status;
						updateAdapter();
					}
				}
				cursor.close();
			}
		}
		dataLoader.loadCycles(false);
	}

	private void initDataLoader() {
		dataLoader = new CycleListLoader(activity, cycleResponse);
		// onSuccess ignores its argument and reads cycleResponse, the bean handed to the loader's
		// constructor.
		dataLoader.setListener(new ApiCallbacks.LoadListener() {

			@Override
			public void onStart(Object obj) {
			}

			@Override
			public void onSuccess(Object obj) {
				loadingView.hide();
				updateAdapter();
				listener.onPageRefresh(2);
				CalendarPreferences prefs = CalendarPreferences
						.getInstance(context);
				if (cycleResponse != null) {
					HistoryCacheManager
							.getInstance(activity)
							.saveHistory(cacheKey,
									new Gson().toJson(cycleResponse),
									System.currentTimeMillis());
					// Walks the list from the end to refresh the preference copies of the default
					// and selected circles. With no saved selection it stops at the last item
					// flagged is_default; with one, it stops when the selected id is met and a
					// default has already been seen. Example with three items, default at index 2
					// and the selection at index 0: i=2 stores the default, i=1 does nothing, i=0
					// rewrites the selection with the fresh server item and breaks.
					int len = cycleResponse.data.size();
					if (len > 0) {
						String selectCycleStr = prefs
								.getPublishPostCycle("select");
						CycleItemBean selectBean = null;
						if (!TextUtils.isEmpty(selectCycleStr)) {
							selectBean = new Gson().fromJson(selectCycleStr,
									CycleItemBean.class);
						}
						boolean needSelect = selectBean == null;
						boolean hasDefault = false;
						for (int i = len - 1; i >= 0; i--) {
							CycleItemBean item = cycleResponse.data.get(i);
							boolean shouldReturn = false;
							if (item.is_default == 1) {
								prefs.setPublishPostCycle("default",
										new Gson().toJson(item));
								if (needSelect) {
									shouldReturn = true;
								}
								hasDefault = true;
							}

							if (selectBean != null
									&& TextUtils.equals(selectBean.id, item.id)) {
								prefs.setPublishPostCycle("select",
										new Gson().toJson(item));
								if (hasDefault) {
									shouldReturn = true;
								}
							}
							if (shouldReturn) {
								break;
							}
						}
					}
				}
				// Drops any pending exposure report before scheduling a new one 100 ms later, so
				// closely spaced loads and refreshes yield a single report.
				if (handler.hasMessages(pageId)) {
					handler.removeMessages(pageId);
				}
				handler.sendEmptyMessageDelayed(pageId, 100);
			}

			@Override
			public void onError(Object obj) {
				// Rows already shown, for instance from the cache, stay visible with only a toast;
				// the error page appears only when the list is empty.
				if (listAdapter != null && listAdapter.getCount() > 0) {
					loadingView.hide();
				} else {
					loadingView.showError();
				}
				UiUtils.showToast(context, R.string.net_error);
				listener.onPageRefresh(2);
			}

			@Override
			public void onCancel(Object obj) {
				if (listAdapter != null && listAdapter.getCount() > 0) {
					loadingView.hide();
				} else {
					loadingView.showEmpty();
				}
				updateAdapter();
			}

			@Override
			public void onFinish(Object obj) {
				UiUtils.showToast(context, R.string.net_error);
				listener.onPageRefresh(2);
			}
		});
	}

	/**
	 * initView already creates the adapter, so after construction this normally just notifies it;
	 * the footer's loading indicator is hidden whenever rows change.
	 */
	private void updateAdapter() {
		if (listAdapter == null) {
			listAdapter = new CycleListAdapter();
			listView.setAdapter(listAdapter);
		} else {
			listAdapter.notifyDataSetChanged();
		}
		footerView.setDialogVisibility(View.GONE);
	}

	public View getView2() {
		return rootView;
	}

	private void initView() {

		rootView = LayoutInflater.from(activity).inflate(
				R.layout.view_life_cycle, null);
		loadingView = (LoadingView) rootView.findViewById(R.id.loading);
		loadingView.showContent();
		loadingView.setClicklistener(new LoadingView.LoadingRetryListener() {

			@Override
			public void onRetry() {
				loadingView.showContent();
				dataLoader.loadCycles(false);
			}
		});
		listView = (ETListView) rootView.findViewById(R.id.lv_cycle);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Exposure is reported only when scrolling settles, not on every scroll frame.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					adjustListHeight();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});

		// A 1 px header and an 8 dp gray strip sit above the first circle as list headers, so they
		// scroll with the rows.
		TextView tvEmptyHeader = new TextView(activity);
		tvEmptyHeader.setHeight(1);
		listView.addHeaderView(tvEmptyHeader);
		TextView tvColorLine = new TextView(activity);
		tvColorLine.setBackgroundColor(context.getResources().getColor(R.color.color_f7f7f7));
		tvColorLine.setHeight(UiUtils.dipToPx(context, 8.0F));
		tvColorLine.setWidth(AppPaths.screenWidth);
		listView.addHeaderView(tvColorLine);

		footerView = new LoadingViewBottom(activity);
		footerView.setDialogVisibility(View.INVISIBLE);
		listView.addFooterView(footerView);
		listAdapter = new CycleListAdapter();
		listView.setAdapter(listAdapter);
	}

	/**
	 * Changes no height: it reports ad exposure for list rows lying between the status bar plus 86
	 * dp and the bottom of the screen, and swallows any exception so a failed report does not
	 * escape into scrolling or message handling.
	 */
	public void adjustListHeight() {
		try {
			int start = UiUtils.getStatusBarHeight(context) + UiUtils.dipToPx(context, 86.0F);
			int end = AppPaths.screenHeight;
			ExposureUtils.reportExposure(listView, start, end);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Re-reads the city and rebinds only if the name changed, so city-circle titles follow a new
	 * city; then logs a page view and schedules an exposure report 500 ms later, replacing any
	 * pending one.
	 */
	public void refresh() {
		String tmp = cityName;
		loadCityInfo();
		if (!tmp.equals(cityName)) {
			updateAdapter();
		}
		PeacockEventLogger.logEvent("page_view", -3, pageId, 0, "", "");

		if (handler.hasMessages(pageId)) {
			handler.removeMessages(pageId);
		}
		handler.sendEmptyMessageDelayed(pageId, 500);
	}

	public void onPause() {

	}

	public void onStop() {

	}

	public void onDestroy() {

	}

	public void reloadData() {
		dataLoader.loadCycles(false);
	}

	public AbsListView getListView() {
		return listView;
	}

	/**
	 * Binds cycleResponse.data directly; getItem returns the position rather than the bean.
	 */
	public class CycleListAdapter extends BaseAdapter {
		/**
		 * Scratch holder shared by all getView calls; it is only meaningful during one call.
		 */
		ItemViewHolder itemHolder;

		public class ItemViewHolder {
			private ETNetworkImageView avatarView;
			private TextView descView;
			private TextView countView;
			private TextView titleView;
			private ImageView newIcon;
			private ImageView hotIcon;
			private ETADLayout adLayout;
		}

		@Override
		public int getCount() {
			return cycleResponse.data.size();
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
				convertView = LayoutInflater.from(activity).inflate(
						R.layout.view_life_cycle_item, null);
				itemHolder = new ItemViewHolder();
				itemHolder.avatarView = (ETNetworkImageView) convertView
						.findViewById(R.id.iv_avatar);
				itemHolder.descView = (TextView) convertView
						.findViewById(R.id.tv_desc);
				itemHolder.titleView = (TextView) convertView
						.findViewById(R.id.tv_title);
				itemHolder.countView = (TextView) convertView
						.findViewById(R.id.tv_count);
				itemHolder.hotIcon = (ImageView) convertView
						.findViewById(R.id.iv_hot);
				itemHolder.newIcon = (ImageView) convertView
						.findViewById(R.id.iv_new);
				itemHolder.adLayout = (ETADLayout) convertView.findViewById(R.id.et_ad);
				convertView.setTag(itemHolder);
			} else {
				itemHolder = (ItemViewHolder) convertView.getTag();
			}
			CycleItemBean item = cycleResponse.data.get(position);
			if (item.image != null) {
				itemHolder.avatarView.loadImage(item.image.url,
						R.drawable.blank);
			}

			itemHolder.descView.setText(item.desc);
			// A count of zero hides the view, so a recycled row never keeps another circle's
			// count.
			if (item.post_count > 0) {
				itemHolder.countView.setText(UiUtils.formatCount(item.post_count)
						+ activity.getString(R.string.hot_post));
				itemHolder.countView.setVisibility(View.VISIBLE);
			} else {
				itemHolder.countView.setVisibility(View.GONE);
			}
			// City circles get the current city prepended with a middle dot, e.g. cityName Beijing
			// and name Food give Beijing·Food; with no city the plain name shows.
			if (item.is_city_circle == 1) {
				if (TextUtils.isEmpty(cityName)) {
					itemHolder.titleView.setText(item.name);
				} else {
					itemHolder.titleView.setText(cityName + "·" + item.name);
				}
			} else {
				itemHolder.titleView.setText(item.name);
			}

			itemHolder.hotIcon
					.setVisibility(item.is_hot == 1 ? View.VISIBLE : View.GONE);
			itemHolder.newIcon
					.setVisibility(item.is_new == 1 ? View.VISIBLE : View.GONE);
			
			// Any failure here, such as a non-numeric item.id making parseInt throw, skips both ad
			// calls for this row while the click listener below is still set. The position string
			// is -3. followed by the 1-based row, so row 0 gives -3.1.
			try {
				itemHolder.adLayout.setAdParams(Integer.parseInt(item.id), pageId, 0);
				JSONObject jsonPara = new JSONObject();
				jsonPara.put("circle_id", item.id);
				itemHolder.adLayout.setAdPosition(new Gson().toJson(item.content_model), "-3." + (position + 1), jsonPara.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
			// A new listener on each bind ties the click to the item this recycled row now shows.
			itemHolder.adLayout.setOnClickListener(new ItemClickListener(item, position, itemHolder));
			return convertView;
		}

		class ItemClickListener implements View.OnClickListener {
			CycleItemBean item;
			int position;
			ItemViewHolder holder;

			public ItemClickListener(CycleItemBean item, int position,
					ItemViewHolder holder) {
				this.item = item;
				this.position = position;
				this.holder = holder;
			}

			@Override
			public void onClick(View v) {
				if (holder == null) {
					return;
				}
				if (item == null) {
					return;
				}
				// Opens circle details with empty city extras, then records the click on the ad
				// layout.
				if (v == holder.adLayout) {
					Intent it = new Intent(activity,
							LifeCycleDetailsActivity.class);
					it.putExtra("circle_id", item.id);
					it.putExtra("is_city_circle", item.is_city_circle);
					it.putExtra("circle_name", item.name);
					it.putExtra("entrance", 0);
					it.putExtra("cityKey", "");
					it.putExtra("cityName", "");
					activity.startActivity(it);
					holder.adLayout.trackClick();
				}
			}
		}
	}

	@Override
	public void handlerMessage(Message msg) {
		switch (msg.what) {
		case pageId:
			adjustListHeight();
			break;

		default:
			break;
		}
	}

	private String cityName;
	private String cityKey;

	/**
	 * Takes the city from the life-cycle preferences first; if no key is stored it falls back to
	 * the location JSON fields cityKey1 and city1, then to the settings' second and first tags. A
	 * fallback is written back only when it yields a non-empty key, so later calls find it in
	 * preferences.
	 */
	private void loadCityInfo() {
		CalendarPreferences prefs = CalendarPreferences.getInstance(context);
		CalendarSettings setting = CalendarSettings.getInstance(context);
		cityKey = prefs.getLifeCycleCity("cityKey");
		cityName = prefs.getLifeCycleCity("name");
		if (TextUtils.isEmpty(cityKey)) {
			JSONObject jo = setting.getLocationJson();
			if (jo != null) {
				cityKey = jo.optString("cityKey1", "");
				cityName = jo.optString("city1", "");
			}
			if (TextUtils.isEmpty(cityKey)) {
				cityKey = setting.getSecondTag();
				cityName = setting.getFirstTag();
			}
			if (!TextUtils.isEmpty(cityKey)) {
				prefs.setLifeCycleCity("cityKey", cityKey);
				prefs.setLifeCycleCity("name", cityName);
			}
		}
	}

}
