/*
 * Shows one circle's detail page: a pull-to-refresh post list whose header shows banners, top data
 * and topics, plus title, share, city-picker and new-post controls. Intent extras choose the
 * circle and city, and CycleDetailLoader fetches pages through loadData. Its listener callbacks
 * store the returned LifeCycleDetailBean in detailBean and refresh the title, the header and the
 * TopicAdapter. Scrolling to the end while hasNext is 1 requests page nowPage + 1 with the saved
 * timestamp, and onProgress appends those posts. EventBus events either flag a reload for the next
 * onResume or rebind posts through the weak handler.
 */
package cn.ralvitor.ecalendar.tools.life.cycle;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.bean.net.LifeCycleDetailBean;
import cn.ralvitor.ecalendar.event.TextHolder;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.AppPaths;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.ETBaseListView;
import cn.ralvitor.ecalendar.common.LoadingView;
import cn.ralvitor.ecalendar.common.LoadingViewBottom;
import cn.ralvitor.ecalendar.common.PeacockEventLogger;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.common.customviews.PullToRefreshRelativeLayout;
import cn.ralvitor.ecalendar.common.net.ApiCallbacks;
import cn.ralvitor.ecalendar.manager.HandlerUtils;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.sync.RegistAndLoginActivity;
import cn.ralvitor.ecalendar.sync.SyncSettings;
import cn.ralvitor.ecalendar.sync.model.SyncRequestId;
import cn.ralvitor.ecalendar.tools.life.ETADLayout;
import cn.ralvitor.ecalendar.tools.life.ExposureUtils;
import cn.ralvitor.ecalendar.tools.life.LifeDetailsActivity;
import cn.ralvitor.ecalendar.tools.life.LifePublishActivity;
import cn.ralvitor.ecalendar.tools.life.bean.PostBean;
import cn.ralvitor.ecalendar.tools.life.focus.FocusEvent;
import cn.ralvitor.ecalendar.tools.life.network.CycleDetailLoader;
import cn.ralvitor.ecalendar.tools.life.topic.TopicAdapter;
import cn.ralvitor.ecalendar.tools.share.ShareDialog;
import cn.ralvitor.ecalendar.tools.weather.ChooseCityActivity;
import cn.ralvitor.ecalendar.view.CycleView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/****
 * 生活圈子的详情页面
 */
public class LifeCycleDetailsActivity extends EFragmentActivity implements View.OnClickListener, HandlerUtils.MessageListener {
	private Activity mActivity;
	private ImageView backTopView;
	private FrameLayout addPostLayout;
	private TextView titleView;
	private ETIconButtonTextView localView;
	private ETIconButtonTextView shareView;
	private LoadingViewBottom footerView;
	private ETBaseListView listView;
	private LoadingView loadingView;
	private PullToRefreshRelativeLayout refreshLayout;
	private ShareDialog shareDialog;
	private LifeCycleHeadView headerView;// 生活圈子详情ListView的HeadView
	private TopicAdapter topicAdapter;
	private CycleDetailLoader lifeRequest;
	private String cityKey = "";// 城市唯一标识，标示城市圈时需要
	private String cityName = "";// 城市名称，城市圈使用
	/**
	 * Starts as an empty bean so that click and scroll handlers can read postList before the first
	 * response arrives. The onError and onRetry callbacks replace it with whatever object the
	 * loader passes, which may be null.
	 */
	private LifeCycleDetailBean detailBean = new LifeCycleDetailBean();
	/**
	 * Set in onScroll. lastVisibleItem is the first index plus the visible count, so it is one
	 * past the last visible row, and header rows are included in both values.
	 */
	private int firstVisibleItem;
	private int lastVisibleItem;
	private String circleId = ""; // 圈子的id
	private String circleName = "";// 圈子名称
	private int isCityCircle = 0;// 是否是城市圈子标示，1设置标题（城市+标题），0直接设置
	private int entrance = 0;// 入口类型：1表示从城市圈进入
	private boolean dataLoaded = false; // 首次加载到数据之后，延迟一段时间再处理列表可见区域
	/**
	 * Messages posted here are delivered to handlerMessage, and delayed exposure reports also run
	 * through it.
	 */
	private HandlerUtils.WeakHandler handler = new HandlerUtils.WeakHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_life_cycle_detail);
		mActivity = this;
		// A missing string extra makes these fields null instead of keeping their empty defaults.
		circleId = getIntent().getStringExtra("circle_id");
		isCityCircle = getIntent().getIntExtra("is_city_circle", 0);
		circleName = getIntent().getStringExtra("circle_name");
		entrance = getIntent().getIntExtra("entrance", 0);
		cityKey = getIntent().getStringExtra("cityKey");
		cityName = getIntent().getStringExtra("cityName");
		// Subscribes the onEvent methods below. The matching unregister call is in onDestroy.
		de.greenrobot.event.EventBus.getDefault().register(this);

		// Must run before initViews, because initViews ends with loadData, which needs lifeRequest
		// to exist.
		initRequest();
		initViews();
	}

	private void initViews() {
		setTheme((RelativeLayout) findViewById(R.id.rl_root));
		ETIconButtonTextView backView = findViewById(R.id.tv_back);
		backView.setOnClickListener(this);
		titleView = findViewById(R.id.tv_title);
		localView = findViewById(R.id.tv_local);
		localView.setOnClickListener(this);
		shareView = findViewById(R.id.tv_share);
		shareView.setOnClickListener(this);
		refreshLayout = findViewById(R.id.rl_pull_refresh);
		refreshLayout.setOnRefreshListener(new PullToRefreshRelativeLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Pull-to-refresh reloads page one with timestamp 0 and the refresh flag set.
				loadData(firstPage, 0, true);
			}

			@Override
			public void onRelease() {
			}
		});
		listView = findViewById(R.id.lv_post);
		refreshLayout.setListView(listView);
		// This 1-pixel header is added ahead of the head view, and both count toward
		// getHeaderViewsCount.
		TextView textView = new TextView(this);
		textView.setHeight(1);
		listView.addHeaderView(textView);

		headerView = new LifeCycleHeadView(this);
		headerView.bindScrollListener(listView);
		listView.addHeaderView(headerView.getHeadView());
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

				// Converts the list position to a post index. With two headers, position 2 maps to
				// post 0. A tap on the footer gives an index equal to size, which the range check
				// rejects.
				int itemPositon = i - listView.getHeaderViewsCount();
				if (itemPositon >= 0 && itemPositon < detailBean.postList.size()) {
					Object object = detailBean.postList.get(itemPositon);
					if (object instanceof PostBean) {
						PostBean bean = (PostBean) object;
						// Forbidden posts ignore taps. Allowed taps record a click on the row's ad
						// layout and open the post detail, passing its raw JSON.
						if (!bean.forbidden) {
							((ETADLayout) view.findViewById(R.id.linear)).trackClick();
							Intent intent = new Intent(mActivity, LifeDetailsActivity.class);
							intent.putExtra("tid", bean.postId + "");
							intent.putExtra("isFromLifeCircle", true);
							intent.putExtra("objstring", bean.rawJson.toString());
							intent.putExtra("isForbiden", bean.forbidden);
							startActivity(intent);
						}
					}

				}
			}
		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView absListView, int i) {
				if (i == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					// Because lastVisibleItem includes the two header rows, with 20 posts this
					// fires once the sum reaches 20, while post 17 is the lowest visible row.
					if (detailBean != null && lastVisibleItem >= detailBean.postList.size()) {
						// 可以执行翻页操作
						if (detailBean.hasNext == 1) {
							loadData(detailBean.nowPage + 1, detailBean.timestamp, false);
						}
					}
					reportExposure();
					// The back-to-top button appears only once more than five rows, headers
					// included, are scrolled past.
					if (firstVisibleItem > 5) {
						backTopView.setVisibility(View.VISIBLE);
					} else {
						backTopView.setVisibility(View.GONE);
					}
				}
			}

			@Override
			public void onScroll(AbsListView absListView, int i, int i1, int i2) {
				firstVisibleItem = i;
				lastVisibleItem = i + i1;
			}
		});
		// The footer's loading indicator is shown only while the loaded data reports hasNext == 1.
		footerView = new LoadingViewBottom(this);
		listView.addFooterView(footerView);
		loadingView = findViewById(R.id.loadingView);
		loadingView.setClicklistener(new LoadingView.LoadingRetryListener() {
			@Override
			public void onRetry() {
				// Retrying from the error view clears the error state and requests page one
				// without the refresh flag.
				loadingView.showContent();
				loadData(firstPage, 0, false);
			}
		});

		backTopView = findViewById(R.id.imageView_backTop);
		backTopView.setOnClickListener(this);
		addPostLayout = findViewById(R.id.fl_add_post);
		addPostLayout.setOnClickListener(this);
		CycleView cv = findViewById(R.id.cv);
		cv.setColor(AppPaths.COLOR_ACCENT);
		TextView addText = findViewById(R.id.text_add_post);

		UiUtils.applyTitleTheme(addText, this);
		UiUtils.applyTitleTheme(backView, this);
		UiUtils.applyTitleTheme(localView, this);
		UiUtils.applyTitleTheme(shareView, this);
		UiUtils.applyTitleTheme(titleView, this);
		// initCity must precede updateTitle and loadData, because both read cityName and cityKey.
		initCity();
		updateTitle();
		loadData(firstPage, 0, false);

	}

	/**
	 * Only city circles resolve a city. Entrance 1 saves the passed city under keys "cityKey" and
	 * "name". Otherwise the city comes from the saved key, then the location JSON fields
	 * cityKey1/city1, then the cached location city. Any key found is saved back. If none is found
	 * a toast appears, and loading still continues with an empty key.
	 */
	private void initCity() {
		if (isCityCircle == 1) { // 城市圈子，初始化下数据
			if (entrance == 1) {
				// 来自城市圈，保存传入的地址
				skinHelper.setStringValue("cityKey", cityKey);
				skinHelper.setStringValue("name", cityName);
			} else {
				// 来自生活圈，读取最后一次选中的地址
				cityKey = skinHelper.getStringByKey("cityKey");
				cityName = skinHelper.getStringByKey("name");
				if (TextUtils.isEmpty(cityKey)) {
					JSONObject selectCityJson = calendarSettings.getLocationJson();// 读取默认选中城市
					if (null != selectCityJson) {
						cityKey = selectCityJson.optString("cityKey1", "");
						cityName = selectCityJson.optString("city1", "");
					}
					if (TextUtils.isEmpty(cityKey)) {
						// 默认选中城市为空，就从缓存位置获取城市id
						cityKey = calendarSettings.getLocationCityKey();
						cityName = calendarSettings.getCityName();
					}
					if (!TextUtils.isEmpty(cityKey)) {
						skinHelper.setStringValue("cityKey", cityKey);
						skinHelper.setStringValue("name", cityName);
					} else {// 没有地址信息，提示无法获取城市
						UiUtils.showToast(mActivity, getString(R.string.loc_failure_noCity_circle));
					}
				}
			}
		}
	}

	private void updateTitle() {
		if (isCityCircle == 1) { // 通过城市圈进入，或者其他途径直接进入了城市圈
			// Example: with cityName "X" and an empty circleName, the title is "X·" followed by
			// the post_city_circle string. A null cityName leaves only the dot in front.
			String title = (cityName == null ? "" : cityName) + "\u00b7" + (!TextUtils.isEmpty(circleName) ? circleName : getResources().getString(R.string.post_city_circle));
			titleView.setText(title);
			localView.setVisibility(View.VISIBLE);
			// For city circles the whole title row also opens the city picker, like tv_local.
			findViewById(R.id.ll_title).setOnClickListener(this);
		} else {
			localView.setVisibility(View.GONE);
			titleView.setText(circleName);
		}
	}

	/**
	 * 初始化网络请求
	 */
	private void initRequest() {
		// The loader's callbacks drive every state change on the page: first-page data, appended
		// pages, and the empty and error views.
		lifeRequest = new CycleDetailLoader();
		lifeRequest.setListener(new ApiCallbacks.RequestListener() {
			@Override
			public void onBegin() {
			}

			@Override
			public void onSuccess(Object object) {
			}

			@Override
			public void onTimeout(Object object) {
			}

			// Full page data arrives here. Server values for circle_id, name and is_city_circle
			// replace the values from the intent before the title, header and posts are rebound.
			@Override
			public void onError(Object object) {
				if (refreshLayout.isRefreshing()) {
					refreshLayout.collapse();
				}
				loadingView.hide();
				detailBean = (LifeCycleDetailBean) object;
				if (detailBean != null) {
					listView.setVisibility(View.VISIBLE);
					circleId = detailBean.circle_id;
					circleName = detailBean.name;
					isCityCircle = detailBean.is_city_circle;
					updateTitle();
					headerView.bindData(detailBean.banners, detailBean.topDatas, detailBean.topicList, circleId);
					setPostList(detailBean.postList);
					footerView.setDialogVisibility(detailBean.hasNext == 1 ? View.VISIBLE : View.GONE);
					// 首次加载到数据后延迟处理列表可见区域
					if (!dataLoaded) {
						dataLoaded = true;
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								reportExposure();
							}
						}, 500);
					}

					// The share button is visible only when the response carries a non-empty
					// share_link.
					if (!TextUtils.isEmpty(detailBean.share_link)) {
						shareView.setVisibility(View.VISIBLE);
					} else {
						shareView.setVisibility(View.GONE);
					}
				}
			}

			@Override
			public void onCancel(Object object) {
				UiUtils.showToast(mActivity, getString(R.string.net_error));
				loadingView.showError();
				if (refreshLayout.isRefreshing()) {
					refreshLayout.collapse();
				}
			}

			@Override
			public void onProgress(Object object) {
				LifeCycleDetailBean bean = (LifeCycleDetailBean) object;
				detailBean.nowPage = bean.nowPage;
				detailBean.hasNext = bean.hasNext;
				detailBean.timestamp = bean.timestamp;
				detailBean.postList.addAll(bean.postList);
				setPostList(detailBean.postList);
				footerView.setDialogVisibility(detailBean.hasNext == 1 ? View.VISIBLE : View.GONE);
			}

			@Override
			public void onComplete(Object object) {
				UiUtils.showToast(mActivity, getString(R.string.net_error));
			}

			@Override
			public void onFinish(Object object) {
				if (refreshLayout.isRefreshing()) {
					refreshLayout.collapse();
				}
			}

			@Override
			public void onRetry(Object object) {
				detailBean = (LifeCycleDetailBean) object;
				if (detailBean != null) {
					circleId = detailBean.circle_id;
					circleName = detailBean.name;
					isCityCircle = detailBean.is_city_circle;
					updateTitle();
					setPostList(detailBean.postList);
				}
				footerView.setDialogVisibility(View.GONE);
				loadingView.showEmpty();
				if (refreshLayout.isRefreshing()) {
					refreshLayout.collapse();
				}
			}
		});
	}

	/**
	 * Every request sends the current circleId, cityKey and entrance, so a changed city takes
	 * effect on the next call.
	 */
	private void loadData(int currentPage, long timeStamp, boolean isRefresh) {
		lifeRequest.loadDetail(this, circleId, currentPage, timeStamp, cityKey, isRefresh, entrance);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.imageView_backTop:// 置顶按钮
			// setSelectionFromTop is used on API 21 and above, and setSelection on older versions.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
				listView.setSelectionFromTop(0, 0);
			} else {
				listView.setSelection(0);
			}
			backTopView.setVisibility(View.GONE);
			break;
		case R.id.tv_share:
			// The share dialog is created on first use and then reused. Sharing does nothing while
			// detailBean is null.
			if (shareDialog == null) {
				shareDialog = new ShareDialog(this);
				shareDialog.setShareEventParams("share", -311, 7);
			}
			if (detailBean != null) {
				shareDialog.shareText(detailBean.name, detailBean.desc, detailBean.image, detailBean.share_link);
				shareDialog.show();
			}
			break;
		case R.id.tv_back: // 返回键
			close();
			break;
		case R.id.tv_local:
		case R.id.ll_title:
			Intent cityIntent = new Intent(this, ChooseCityActivity.class);
			cityIntent.putExtra("fromType", 1);
			// The chosen city comes back in onActivityResult, matched by cityRequestCode.
			startActivityForResult(cityIntent, cityRequestCode);
			break;
		case R.id.fl_add_post:// 发帖按钮
			//先判断下是否登录
			if (TextUtils.isEmpty(SyncSettings.getInstance(mActivity).getAccount())) {
				RegistAndLoginActivity.start2(mActivity, getString(R.string.please_login));
			} else {
				PeacockEventLogger.logEvent("click", -103, 7, 0, "", "");
				Intent intent2 = new Intent(this, LifePublishActivity.class);
				intent2.putExtra("flag", 0);
				intent2.putExtra("circle_id", circleId);
				intent2.putExtra("circle_name", circleName);
				intent2.putExtra("is_city_circle", isCityCircle);
				startActivity(intent2);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * The first call builds the adapter with a {"circle_id": …} JSON string, so the adapter keeps
	 * the circleId current at that moment. Later calls only swap the data.
	 */
	private void setPostList(ArrayList<Object> list) {
		if (null == topicAdapter) {
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("circle_id", circleId);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			topicAdapter = new TopicAdapter(this, ApplicationManager.appContext, list, jsonObject.toString(), 3);
			topicAdapter.setCircleMode(true);
			listView.setAdapter(topicAdapter);
			listView.setVisibility(View.VISIBLE);
		} else {
			topicAdapter.setData(list);
		}
	}

	/**
	 * These fields are declared here but are used by the methods above. Java allows this, and the
	 * final values are fixed at construction.
	 */
	private final int firstPage = 1; // 第一页
	private boolean needRefresh = false; // 是否需要刷新
	private final int cityRequestCode = 1000;// 选择城市请求码

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && requestCode == cityRequestCode) {
			// data is read without a null check whenever the result is OK for the city request.
			String key = data.getStringExtra("citykey");
			// Picking the same city does nothing. A different city updates the title, reloads page
			// one and saves the choice.
			if (!TextUtils.equals(key, cityKey)) {
				cityKey = data.getStringExtra("citykey");
				cityName = data.getStringExtra("cityname");
				loadingView.showContent();
				updateTitle();
				loadData(firstPage, 0, false);
				skinHelper.setStringValue("cityKey", cityKey);
				skinHelper.setStringValue("name", cityName);
			}

		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		de.greenrobot.event.EventBus.getDefault().unregister(this);
		// A return event is logged only when the page was opened with isFromHome. md defaults to 1
		// and c_id defaults to -1.
		if (getIntent().getBooleanExtra("isFromHome", false)) {
			int md = getIntent().getIntExtra("md", 1);
			int c_id = getIntent().getIntExtra("c_id", -1);
			String pos = getIntent().getStringExtra("pos");
			String args = getIntent().getStringExtra("args");
			PeacockEventLogger.logEvent("return", c_id, md, 0, TextUtils.isEmpty(pos) ? "" : pos, TextUtils.isEmpty(args) ? "" : args);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The post button's view event is logged only while the button is visible.
		if (addPostLayout.getVisibility() == View.VISIBLE) {
			PeacockEventLogger.logEvent("view", -103, 7, 0, "", "");
		}
		JSONObject jo = new JSONObject();
		try {
			jo.put("circle_id", circleId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The flag set by onEvent is consumed here, so each event causes at most one reload.
		if (needRefresh) {
			needRefresh = false;
			loadData(firstPage, 0, false);
		}
		PeacockEventLogger.logEvent("page_view", -31, 7, 0, "", jo + "");
		// 非首次 onResume 时，延迟处理列表可见区域
		if (firstResume) {
			firstResume = false;
		} else {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					reportExposure();
				}
			}, 500);
		}

	}

	private boolean firstResume = true; // 是否第一次进入Resume

	public void onEvent(TextHolder textHolder) {
		// A text event equal to this circle's id flags a reload for the next onResume.
		if (textHolder != null && TextUtils.equals(textHolder.text, circleId)) {
			needRefresh = true;
		}
	}

	/** 收到该事件后，下次 onResume 时再次请求圈子信息 */
	public void onEvent(SyncRequestId id) {
		if (id != null) {
			needRefresh = true;
		}
	}

	/** 关注状态监听 */
	public void onEvent(FocusEvent focusEvent) {
		// Posts whose userKey equals the event tag take the new follow status. Message 1 then
		// rebinds the list once, no matter how many posts matched.
		if (focusEvent != null && !TextUtils.isEmpty(focusEvent.tag) && detailBean != null && detailBean.postList.size() > 0) {
			int size = detailBean.postList.size();
			boolean flag = false;
			for (int i = 0; i < size; i++) {
				Object object = detailBean.postList.get(i);
				if (object instanceof PostBean && ((PostBean) object).userKey.equals(focusEvent.tag)) {
					((PostBean) object).setUserStatus(focusEvent.kind);
					flag = true;
				}
			}
			if (flag) {
				handler.sendEmptyMessage(1);
			}
		}
	}

	/**
	 * 以标题栏下方到屏幕底部为可见区域，交给 ExposureUtils 处理列表
	 */
	public void reportExposure() {
		try {
			// The visible area runs from the bottom of the status bar plus the 46 dp title bar
			// down to the screen height. Any exception is printed and ignored.
			int top = UiUtils.getStatusBarHeight(mActivity) + UiUtils.dipToPx(mActivity, 46.0f);
			int bottom = AppPaths.screenHeight;
			ExposureUtils.reportExposure(listView, top, bottom);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void handlerMessage(Message msg) {
		switch (msg.what) {
		// Message 1 comes from the FocusEvent handler and redraws the posts with their updated
		// follow status.
		case 1:
			setPostList(detailBean.postList);
			break;
		default:
			break;
		}
	}
}
