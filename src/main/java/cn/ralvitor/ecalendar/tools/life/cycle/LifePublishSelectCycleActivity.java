/*
 * Shows circles in a grid so the user can pick one for a new post. On create it builds the views
 * and the loader, then shows the list LifeCycleView cached under the shared key; a network load
 * follows only when there is no usable cache or the cache is six hours old or more. A fresh load
 * is cached again and refreshes the default and selected circles in preferences, as the life page
 * does. The launch extra type decides what a tap does: 0 opens the publish screen, 1 returns the
 * chosen circle as the result; both save the choice as the selected circle and close.
 */
package cn.ralvitor.ecalendar.tools.life.cycle;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.bean.net.CycleListResponseBean;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.LoadingView;
import cn.ralvitor.ecalendar.common.CalendarPreferences;
import cn.ralvitor.ecalendar.common.PeacockEventLogger;
import cn.ralvitor.ecalendar.common.net.ApiCallbacks;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.manager.HistoryCacheManager;
import cn.ralvitor.ecalendar.manager.HandlerUtils;
import cn.ralvitor.ecalendar.tools.life.LifePublishActivity;
import cn.ralvitor.ecalendar.tools.life.bean.pure.CycleItemBean;
import cn.ralvitor.ecalendar.tools.life.network.CycleListLoader;

import com.google.gson.Gson;

import java.util.ArrayList;

public class LifePublishSelectCycleActivity extends EFragmentActivity implements View.OnClickListener, HandlerUtils.MessageListener {
	private CalendarPreferences prefs;
	private Activity activity;
	private GridView gridView;
	private LinearLayout closeLayout;
	private LinearLayout skipLayout;
	private CycleListResponseBean cycleResponse;
	private CycleAdapter adapter;
	private CycleListLoader dataLoader;
	private LoadingView loadingView;
	private HandlerUtils.WeakHandler handler = new HandlerUtils.WeakHandler(this);
	/**
	 * Launch mode from the intent extra type, 0 when absent; 1 also hides the skip button and
	 * skips logging its view event.
	 */
	private int type = 0;
	
	public LifePublishSelectCycleActivity() {
		super();
		// Created here so requestCycles can hand the loader a non-null bean.
		cycleResponse = new CycleListResponseBean();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publish_select_cycle);
		activity = this;
		prefs = CalendarPreferences.getInstance(activity);
		type = getIntent().getIntExtra("type", 0);
		initViews();
		// This must run before loadCycles, because loadCycles may call
		// dataLoader.loadCycles and dataLoader is only assigned inside requestCycles.
		requestCycles();
		loadCycles();
	}
	
	
	@Override
	protected boolean useTransparentStatusBar() {
		return true;
	}

	private void initViews() {
		RelativeLayout rlRoot = (RelativeLayout) findViewById(R.id.rl_root);
		setThemeAttr(rlRoot);
		closeLayout = (LinearLayout) findViewById(R.id.ll_close);
		closeLayout.setOnClickListener(this);
		UiUtils.setViewBackground(closeLayout, 2, activity.getResources().getColor(R.color.color_d7d7d7), activity.getResources().getColor(R.color.color_d7d7d7), activity.getResources().getColor(R.color.trans), activity.getResources().getColor(R.color.color_f7f7f7), UiUtils.dipToPx(activity, 4.0F));
		skipLayout = (LinearLayout) findViewById(R.id.ll_skip);
		skipLayout.setOnClickListener(this);
		if(type == 1){
			skipLayout.setVisibility(View.GONE);
		}
		UiUtils.setViewBackground(skipLayout, 2, activity.getResources().getColor(R.color.color_e04d31_30), activity.getResources().getColor(R.color.color_e04d31_30), activity.getResources().getColor(R.color.trans), activity.getResources().getColor(R.color.color_f7f7f7), UiUtils.dipToPx(activity, 4.0F));
		gridView = (GridView)findViewById(R.id.gridView);
		loadingView = (LoadingView)findViewById(R.id.loading);
		loadingView.showContent();
		loadingView.setClicklistener(new LoadingView.LoadingRetryListener() {
			
			@Override
			public void onRetry() {
				loadingView.showContent();
				dataLoader.loadCycles(false);
			}
		});
	}
	
	/**
	 * Reads the cached JSON from column 2 and its save time from column 3. A parsed cache is
	 * posted to the handler as message 1000 and shown there. Example: saved 2 hours ago, the age
	 * is below 21,600,000 ms and no request is made; saved 7 hours ago, the cache is shown and a
	 * request follows. A missing row, empty JSON or a parse failure leaves needReq true.
	 */
	private void loadCycles() {
		boolean needReq = true;
		try {
			String json = "";
			long time = 0;
			Cursor cursor = HistoryCacheManager.getInstance(activity).queryHistory(LifeCycleView.cacheKey);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					json = cursor.getString(2);
					time = cursor.getLong(3);
				}
				cursor.close();
			}
			if (!TextUtils.isEmpty(json)) {
				CycleListResponseBean data = new Gson().fromJson(json, CycleListResponseBean.class);
				if (data != null) {
					// the cached list counts as fresh for six hours
					boolean isReloadCache = System.currentTimeMillis() - time < 360 * 60 * 1000L ? false : true;
					handler.obtainMessage(1000, data).sendToTarget();
					needReq = isReloadCache;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if (needReq) {
			dataLoader.loadCycles(false);
		}
	}

	private void requestCycles() {
		// onSuccess ignores its argument and reads cycleResponse, the bean given to this
		// constructor.
		dataLoader = new CycleListLoader(activity, cycleResponse);
		dataLoader.setListener(new ApiCallbacks.LoadListener() {

			@Override
			public void onStart(Object obj) {

			}

			@Override
			public void onSuccess(Object obj) {
				loadingView.hide();
				if(cycleResponse != null){
					showCycles(cycleResponse);
					// Saved under the key LifeCycleView also reads, so either screen can start
					// from the other's last result.
					HistoryCacheManager.getInstance(activity)
					.saveHistory(LifeCycleView.cacheKey,
							new Gson().toJson(cycleResponse), System.currentTimeMillis());
					// Same walk as on the life page: from the last item backward, store each
					// default seen and rewrite the saved selection with fresh data; stop at the
					// last default when nothing is selected, or at the selection once a default at
					// an equal or later index was found.
					int len = cycleResponse.data.size();
					if(len > 0) {
						String selectCycleStr = prefs.getPublishPostCycle("select");
						CycleItemBean selectBean = null;
						if (!TextUtils.isEmpty(selectCycleStr)) {
							selectBean = new Gson().fromJson(selectCycleStr, CycleItemBean.class);
						}
						boolean needSelect = selectBean == null;
						boolean hasDefault = false;
						for(int i = len - 1; i >= 0 ; i --){
							CycleItemBean item = cycleResponse.data.get(i); 
							boolean shouldReturn = false;
							if (item.is_default == 1) {
								prefs.setPublishPostCycle("default", new Gson().toJson(item));
								if (needSelect) {
									shouldReturn = true;
								}
								hasDefault = true;
							}

							if (selectBean != null && TextUtils.equals(selectBean.id, item.id)) {
								prefs.setPublishPostCycle("select", new Gson().toJson(item));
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
			}

			@Override
			public void onError(Object obj) {
				// Unlike the life page, the error page is shown even when cached circles are
				// already in the grid.
				loadingView.showError();
				UiUtils.showToast(activity, R.string.net_error);

			}

			@Override
			public void onCancel(Object obj) {
				// Still rebinds whatever cycleResponse holds, behind the empty state.
				loadingView.showEmpty();
				showCycles(cycleResponse);
			}

			@Override
			public void onFinish(Object obj) {
				// onFinish reports a failed retry (loadCycles(true)), where onError reports a failed
				// first load.
				UiUtils.showToast(activity, R.string.net_error);
			}
		});
	}
	
	/**
	 * A null response is ignored. setItems keeps a reference to response.data, not a copy, so
	 * later changes to that list show after notifyDataSetChanged.
	 */
	private void showCycles(CycleListResponseBean response) {
		if(response != null){
			if(adapter == null){
				adapter = new CycleAdapter();
				adapter.setItems(response.data);
				gridView.setAdapter(adapter);
			}else{
				adapter.setItems(response.data);
				adapter.notifyDataSetChanged();
				
			}
		}
		
	}
	
	/**
	 * Reports zero items for a null list; getItemId is 0 for every row, so ids are not stable.
	 */
	private class CycleAdapter extends BaseAdapter{
		ArrayList<CycleItemBean> items = new ArrayList<CycleItemBean>();
		
		public void setItems(ArrayList<CycleItemBean> items) {
			this.items = items;
		}

		@Override
		public int getCount() {
			return items != null? items.size():0;
		}

		@Override
		public Object getItem(int position) {
			return items != null? items.get(position):null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A position past the end returns null instead of throwing.
			if (position >= getCount()) {
				return null;
			}
			// A recycled view without a holder tag is inflated anew rather than cast.
			if (convertView == null || convertView.getTag() == null) {
				convertView = LayoutInflater.from(activity).inflate(
						R.layout.view_publish_cycle_item, null);
				holder = new ViewHolder();
				holder.titleView = (TextView)convertView.findViewById(R.id.text_title);
				holder.container = (LinearLayout)convertView.findViewById(R.id.ll_root);
				holder.imageView = (ETNetworkImageView)convertView.findViewById(R.id.image_cycle);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			CycleItemBean itemBean = items.get(position);
			holder.titleView.setText(itemBean.name);
			// A circle without an image loads an empty URL.
			holder.imageView.loadImage(itemBean.image != null? itemBean.image.url: "", -1);
			holder.container.setOnClickListener(new CycleClickListener(itemBean, position, holder));
			return convertView;
		}
		
		class ViewHolder {
			private TextView titleView;
			private ETNetworkImageView imageView; 
			private LinearLayout container;
		}
		
		class CycleClickListener implements View.OnClickListener{
			CycleItemBean item;
			int position;
			ViewHolder holder;
			
			public CycleClickListener(CycleItemBean item ,int position,ViewHolder holder){
				this.item = item;
				this.position = position;
				this.holder = holder;
			}

			@Override
			public void onClick(View v) {
				if(holder == null){
					return;
				}
				if(item == null){
					return;
				}
				// For type 0 the publish screen starts with the circle's id, name and city flag;
				// for type 1 the same extras become the result. Any other type only saves the
				// selection and closes.
				if(v == holder.container){
					if(type == 0){
						Intent it = new Intent(activity, LifePublishActivity.class);
						it.putExtra("circle_id", item.id);
						it.putExtra("circle_name", item.name);
						it.putExtra("is_city_circle", item.is_city_circle);
						activity.startActivity(it);
					}else if(type == 1){
						Intent it = new Intent();
						it.putExtra("circle_id", item.id);
						it.putExtra("circle_name", item.name);
						it.putExtra("is_city_circle", item.is_city_circle);
						setResult(RESULT_OK, it);
					}
					CalendarPreferences prefs = CalendarPreferences.getInstance(activity);
					// Saved as the selected circle so later loads, here and on the life page,
					// refresh it from server data.
					prefs.setPublishPostCycle("select", new Gson().toJson(item));
					close();
					overridePendingTransition(R.anim.dialog_enter_anim, R.anim.dialog_exit_anim);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		if(v == closeLayout){
			close();
			PeacockEventLogger.logEvent("click", -10312, 7, 0, "", "");
	        overridePendingTransition(R.anim.dialog_enter_anim, R.anim.dialog_exit_anim);
		}else if(v == skipLayout){
			if (type == 0) {
				Intent it = new Intent(activity, LifePublishActivity.class);
				it.putExtra("isSkip", 1);
				activity.startActivity(it);
			}
			close();
			overridePendingTransition(R.anim.dialog_enter_anim, R.anim.dialog_exit_anim);
			PeacockEventLogger.logEvent("click", -10311, 7, 0, "", "");
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean isUseGestureView() {
		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The skip view event is logged only when the skip button is visible, that is, type other
		// than 1.
		PeacockEventLogger.logEvent("page_view", -1031, 7, 0, "", "");
		if(type != 1)
		PeacockEventLogger.logEvent("view", -10311, 7, 0, "", "");
		PeacockEventLogger.logEvent("view", -10312, 7, 0, "", "");
	}

	@Override
	public void handlerMessage(Message msg) {
		switch (msg.what) {
		case 1000:
			loadingView.hide();
			showCycles((CycleListResponseBean) msg.obj);
			break;

		default:
			break;
		}
	}

	@Override
	protected void onBeforeClose() {
		super.onBeforeClose();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes with the same dialog animation as the close button and consumes the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			close();
			overridePendingTransition(R.anim.dialog_enter_anim, R.anim.dialog_exit_anim);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
