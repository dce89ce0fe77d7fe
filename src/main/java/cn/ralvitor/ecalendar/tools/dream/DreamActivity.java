/*
 * Shows the dream-interpretation home screen, which works from a dream database file downloaded to
 * local storage. On create, a stored database version above zero plus an existing database file
 * leads straight to content: recent dreams, root categories and a circle ad load, and the download
 * info is fetched again only to offer an update. Without local data, a loading screen shows and
 * the download info is fetched before the package itself is downloaded. Three exclusive screens
 * (loading, content, failed) are swapped by showLoading, showContent and showLoadFailed, while
 * dataState picks their texts and steers every download callback. Categories are read on a worker
 * thread and drawn through the weak handler, and recent dreams and circle info arrive through
 * LoadListener callbacks.
 */
package cn.ralvitor.ecalendar.tools.dream;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.bean.ActionList;
import cn.ralvitor.ecalendar.bean.AdDex24Bean;
import cn.ralvitor.ecalendar.bean.DreamItem;
import cn.ralvitor.ecalendar.bean.net.DreamDownLoadInfoBean;
import cn.ralvitor.ecalendar.bean.net.RecentDreamItemBean;
import cn.ralvitor.ecalendar.bean.net.RecentDreamListBean;
import cn.ralvitor.ecalendar.common.AppPaths;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.NoticeDialog;
import cn.ralvitor.ecalendar.common.PeacockEventLogger;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.common.net.ApiCallbacks.LoadListener;
import cn.ralvitor.ecalendar.manager.DreamDatabase;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.manager.HandlerUtils;
import cn.ralvitor.ecalendar.manager.HttpRequestManager;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.tools.life.bean.pure.LifeCircleInfoBean;
import cn.ralvitor.ecalendar.tools.life.cycle.LifeCycleDetailsActivity;
import cn.ralvitor.ecalendar.tools.life.network.CircleInfoLoader;
import cn.ralvitor.eloader.image.ETImageView;
import cn.psea.sdk.PeacockManager;

import java.io.File;
import java.util.ArrayList;

import jallalor.mobi.market.download.DownloadMarketService;
import jallalor.mobi.market.download.DownloadMarketService.DownloadCallback;
import jallalor.mobi.market.download.DownloadTask;

public class DreamActivity extends EFragmentActivity implements OnClickListener,HandlerUtils.MessageListener{
	private Activity activity;
	private ArrayList<DreamItem> dreamCategories=new ArrayList<DreamItem>();
	private LinearLayout bottomLayout;
	private TextView circleNameView;
	private ETNetworkImageView avatar0View;
	private ETNetworkImageView avatar1View;
	private ETNetworkImageView avatar2View;
	private TextView  hotCountView;

	private ScrollView scrollView;
	private LinearLayout recentLayout;
	private LinearLayout recentDreamsLayout;
	private LinearLayout dreamTypeLayout;
	private LinearLayout loadingLayout;
	private ImageView loadingIcon;
	private TextView loadingText;
	private LinearLayout loadFailedLayout;
	private TextView reloadView;

	private TextView searchButton;
	private EditText searchInput;
    private ETIconButtonTextView backButton;
	private LinearLayout searchTabLayout;

	private final int defaultState = 0;
	private final int altState = 1;
	/**1:成功 0:失败或未下载*/
	private int dataState;

	private RecentDreamListBean recentDreams = new RecentDreamListBean();
	private AdDex24Bean circleAd;
	/**
	 * Handed the same recentDreams object that showRecentDreams reads, so its success callback
	 * only has to redraw.
	 */
	private RecentDreamRequest syncManager;
	private DreamDownloadRequest downloadTask;
	
	/**
	 * Routes messages back to handlerMessage; refreshWhat is the only message that does anything
	 * there.
	 */
	private HandlerUtils.WeakHandler handler=new HandlerUtils.WeakHandler(this);
	private final int refreshWhat=100;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_dream);
		activity=this;
        setTheme((LinearLayout) findViewById(R.id.LinearLayout01));
        backButton = (ETIconButtonTextView)findViewById(R.id.tv_back);
        backButton.setOnClickListener(this);

        initSync();
		initViews();
        UiUtils.applyTitleTheme(backButton,DreamActivity.this);
        UiUtils.applyTitleTheme((TextView) findViewById(R.id.TextView01),DreamActivity.this);
	}
	/**
	 * The search tab is inflated here, before any state branch, because showLoading and
	 * showContent toggle searchTabLayout.
	 */
	public void initViews() {
		searchTabLayout = (LinearLayout)findViewById(R.id.ll_search_tab);
		DreamSearchView v = new DreamSearchView(activity);
		searchTabLayout.addView(v.getRootView());
		
		scrollView = (ScrollView)findViewById(R.id.sv_dream);
		searchButton = (TextView) v.getRootView().findViewById(R.id.tv_dream);
		searchButton.setOnClickListener(this);
		searchInput = (EditText) v.getRootView().findViewById(R.id.editText_dream_search);
		// Makes the keyboard's search key behave like tapping the search button; returning true
		// consumes the action.
		searchInput.setOnEditorActionListener(new OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if(actionId==EditorInfo.IME_ACTION_SEARCH){
					DreamActivity.this.onClick(searchButton);
					return true;
				}
				return false;
			}
		});
		
		recentLayout = (LinearLayout)findViewById(R.id.ll_recent);
		recentDreamsLayout = (LinearLayout)findViewById(R.id.ll_recent_dreams);
		dreamTypeLayout = (LinearLayout)findViewById(R.id.ll_dream_type);
		loadingLayout = (LinearLayout)findViewById(R.id.ll_loading);
		loadingIcon = (ImageView) findViewById(R.id.iv_loading);
		loadingText = (TextView)findViewById(R.id.tv_loading);
		loadFailedLayout = (LinearLayout)findViewById(R.id.ll_load_failed);
		reloadView = (TextView) findViewById(R.id.tv_reload);
		UiUtils.applyButtonStyle(reloadView);
		reloadView.setOnClickListener(this);
		bottomLayout = (LinearLayout)findViewById(R.id.ll_bottom);

		circleNameView = (TextView) findViewById(R.id.tv_circle_name);
		avatar0View = (ETNetworkImageView) findViewById(R.id.iv_avatar0);
		avatar1View = (ETNetworkImageView) findViewById(R.id.iv_avatar1);
		avatar2View = (ETNetworkImageView) findViewById(R.id.iv_avatar2);
		avatar0View.setDisplayMode(ETImageView.DisplayMode.CIRCLE);
		avatar1View.setDisplayMode(ETImageView.DisplayMode.CIRCLE);
		avatar2View.setDisplayMode(ETImageView.DisplayMode.CIRCLE);
		hotCountView = (TextView) findViewById(R.id.tv_hot_count);

		// Local data counts as usable only when a version above zero is stored and the database
		// file exists. In that case loadDreamData(false) only checks for a newer package;
		// otherwise the wifi path downloads at once and the mobile-data path asks first.
		if (skinHelper.getDreamDatabaseVercode() > 0 && DreamDatabase.databaseExists()) {
			dataState = altState;
			showContent();
			syncRecentDreams();
			loadRootCategories();
			loadCircleAd();
			loadDreamData(false);
		} else {
			dataState = defaultState;
			showLoading();
			if (HttpRequestManager.isNetworkConnected(activity)) {
				if(HttpRequestManager.isWifiConnected(activity)){
					loadDreamData(true);
				}else{
					showUpdateDialog();
				}
			} else {
				UiUtils.showToast(activity,getString(R.string.netException));
				showLoadFailed();
			}
		}
		
	}
	private void initSync() {
		syncManager = new RecentDreamRequest();
		syncManager.setCachedList(recentDreams);
		// Only success matters here: errors leave the recent section as it was.
		syncManager.setCallback(new LoadListener(){

			@Override
			public void onStart(Object taskId) {}

			@Override
			public void onSuccess(Object taskId) {
				showRecentDreams();
			}

			@Override
			public void onError(Object taskId) {}

			@Override
			public void onCancel(Object taskId) {}

			@Override
			public void onFinish(Object taskId) {}});
	}
	
	@Override
	public void onClick(View v) {
		if(v==searchButton){
			Intent it;
			it=new Intent(activity, DreamSearchActivity.class);
			it.putExtra("searchKey", searchInput.getText().toString().trim());
			startActivity(it);
		}else if(v==backButton){
			close();
		}else if (v == bottomLayout) {
			Intent intent = new Intent(activity, LifeCycleDetailsActivity.class);
			intent.putExtra("circle_id", "" + circleInfo.data.id);
			intent.putExtra("circle_name", circleInfo.data.name);
			startActivity(intent);
			if (circleAd != null) {
				PeacockEventLogger.logEvent("click", circleAd.id, 2, 0, "", "");
			}
		} else if (v == reloadView) {
			// A known package URL means the info request already succeeded, so only the file
			// download is retried; otherwise the info is fetched again with forceDownload set.
			if( !TextUtils.isEmpty(downloadInfo.data.url)){
				downloadDreamData();
				return;
			}
			showLoading();
			loadDreamData(true);
		} 
	}
	
	private void syncRecentDreams() {
		syncManager.loadRecentDreams(this, true);
	}
	
	private void showRecentDreams() {
		if (recentDreams.data.size()<=0) {
			recentLayout.setVisibility(View.GONE);
		} else {
			recentLayout.setVisibility(View.VISIBLE);
			recentDreamsLayout.removeAllViews();
			// Number of three-cell rows is the ceiling of size/3; e.g. 7 items gives 7/3=2 plus 1
			// for the remainder, so 3 rows. Only up to 3 rows are drawn, so at most 9 recent
			// dreams appear.
			int count=recentDreams.data.size()%3==0?recentDreams.data.size()/3:recentDreams.data.size()/3+1;
			// The array is refilled for each inflated row, and cells past the list end keep the
			// layout's own text and get no listener.
			TextView[] dreamViews = new TextView[3];
	        for(int i=0;i<Math.min(3,count);i++)
	        {
	            View dv = LayoutInflater.from(activity).inflate(R.layout.view_dream_head_item, null);
	            dreamViews[0] = (TextView) dv.findViewById(R.id.tv0);
	            dreamViews[1] = (TextView) dv.findViewById(R.id.tv1);
	            dreamViews[2] = (TextView) dv.findViewById(R.id.tv2);
	            for (int j=0;j<3;j++) {
	                if (i*3+j<recentDreams.data.size()) {
	                    dreamViews[j].setText(recentDreams.data.get(i*3+j).name);
	                    dreamViews[j].setOnClickListener(new RecentDreamClickListener(recentDreams.data.get(i*3+j)));
	                }
	            }
	            recentDreamsLayout.addView(dv);
	        }
		}
	}
	/**
	 * Opens the result page for a recent dream, passing its parentId as firstId and its own id as
	 * secondId, with sharing turned on.
	 */
	private class RecentDreamClickListener implements OnClickListener{
        public RecentDreamItemBean dreamItem;
		RecentDreamClickListener(RecentDreamItemBean item){
            dreamItem = item;
		}
		@Override
		public void onClick(View v) {
			Intent it;
            it=new Intent(activity,DreamResultActivity.class);
            it.putExtra("firstId", dreamItem.parentId);
            it.putExtra("secondId", dreamItem.id);
            it.putExtra("secondName", dreamItem.name);
            it.putExtra("is_need_share",1);
            activity.startActivity(it);
		}
	}
	/**
	 * This reloads the root dream categories from the database on a background
	 * thread and then asks the handler to redraw them on the UI thread.
	 */
	public void loadRootCategories() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The rows are read into a local list off the UI thread and swapped in on the UI
				// thread; the refresh message is sent even when the query throws, so the category
				// area is redrawn with whatever was read.
				final ArrayList<DreamItem> items = new ArrayList<DreamItem>();
				Cursor mCursor;
				try {
					mCursor = DreamDatabase.getInstance(activity).queryRootDreams();
					if(mCursor!=null&&mCursor.moveToFirst()){
						do{
							items.add(new DreamItem(mCursor.getInt(0),mCursor.getString(1)));
						}while (mCursor.moveToNext());
					}
					if(mCursor!=null)
						mCursor.close();
	            } catch (Exception e) {
	            }
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dreamCategories.clear();
						dreamCategories.addAll(items);
						handler.sendEmptyMessage(refreshWhat);
					}
				});
			}
		}).start();
	}
	/**
	 * Called through the weak handler after loadRootCategories has swapped in the new list, so
	 * showCategories always draws the latest rows.
	 */
	@Override
	public void handlerMessage(Message msg) {
		switch (msg.what) {
		case refreshWhat:
			showCategories();
			break;

		default:
			break;
		}
	}
	private OnClickListener categoryClickListener=new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Tags hold the cell position, and invisible padding cells in the last row also carry
			// one, e.g. positions 7 and 8 when there are 7 categories; the range check keeps those
			// from opening anything.
			int position = (Integer) v.getTag();
			if(position<0 || position >= dreamCategories.size())
				return;
			Intent it = new Intent(activity,DreamSecondTabActivity.class);
			it.putExtra("firstId", dreamCategories.get(position).id);
			it.putExtra("firstName", dreamCategories.get(position).name);
            activity.startActivity(it);
		}
	};
	private void showCategories() {
		if (dreamCategories.size()<=0) {
			dreamTypeLayout.setVisibility(View.GONE);
		} else {
			dreamTypeLayout.setVisibility(View.VISIBLE);
			dreamTypeLayout.removeAllViews();
			// Same ceiling as the recent rows, but every category row is drawn, and the last row
			// is padded with invisible cells so its widths match the full rows.
			int count=dreamCategories.size()%3==0?dreamCategories.size()/3:dreamCategories.size()/3+1;
	        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
	        		LinearLayout.LayoutParams.WRAP_CONTENT);;
	        for(int i=0;i<count;i++){
	        	LinearLayout itemLayout = new LinearLayout(activity);
	        	itemLayout.setOrientation(LinearLayout.HORIZONTAL);
	        	for(int j=0;j<3;j++){
	        		View convertView = LayoutInflater.from(activity).inflate(R.layout.dream_category_item2, null);
	        		TextView categoryView = (TextView)convertView.findViewById(R.id.tv_category);
	        		int position = i*3+j;
	        		if(position<dreamCategories.size()){
	        			categoryView.setText(dreamCategories.get(position).name);
	        		}else{
	        			convertView.setVisibility(View.INVISIBLE);
	        		}
	        		convertView.setTag(position);
	        		convertView.setOnClickListener(categoryClickListener);
	        		itemLayout.addView(convertView);
	                LinearLayout.LayoutParams tempParams = (LinearLayout.LayoutParams) convertView.getLayoutParams();
	                // three items per row share the screen width minus margins
	                tempParams.width = (AppPaths.screenWidth
	                        - UiUtils.dipToPx(activity, 66 + 8));
	                // For example, if dipToPx(activity, 74) yields 222 on a 1080-pixel-wide
	                // screen, each cell is (1080-222)/3 = 286 px, and the second and third cells
	                // add a 22 dp left margin.
	                tempParams.width /= 3;
	                if(j!=0)
	                	tempParams.leftMargin = UiUtils.dipToPx(activity,22);
				}
	        	// The first row sits 20 dp below the header and later rows 10 dp apart; each row
	        	// gets its own params object before its addView call.
	        	params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
	        			LinearLayout.LayoutParams.WRAP_CONTENT);
	        	if(i==0){
	        		params.topMargin =  UiUtils.dipToPx(activity,20);
	        	}else{
	        		params.topMargin =  UiUtils.dipToPx(activity,10);
	        	}
		        dreamTypeLayout.addView(itemLayout,params);
			}
	       
		}
	}
	private LifeCircleInfoBean circleInfo = new LifeCircleInfoBean();
	private boolean circleLoaded = false;
	/**
	 * Takes the first ad from the list parsed for slot "jiemeng_circle" and, only if its actionUrl
	 * is non-empty, loads circle info into circleInfo; success marks the circle loaded and draws
	 * it, while an error hides the bottom bar.
	 */
	private void loadCircleAd() {
		ActionList circleAdList = ActionList.parseList(
                PeacockManager.getInstance(this, AppPaths.EXIT_PAGE_DIR)
                .getCommonADJSONData(this, 54, "jiemeng_circle"),
                skinHelper);
        if (circleAdList != null && circleAdList.items.size() > 0)
        {
			circleAd = circleAdList.items.get(0);
	        String targeUrl = circleAd.actionUrl;
	        if(!TextUtils.isEmpty(targeUrl)) {
	        	CircleInfoLoader loader = new CircleInfoLoader(circleInfo);
	        	loader.setListener(new LoadListener() {
					@Override
					public void onStart(Object taskId) {}
					
					@Override
					public void onSuccess(Object taskId) {
						circleLoaded = true;
						showCircle();
					}
					
					@Override
					public void onError(Object taskId) {
						bottomLayout.setVisibility(View.GONE);
					}
					
					@Override
					public void onCancel(Object taskId) {}
					
					@Override
					public void onFinish(Object taskId) {}
				});
	        	loader.loadCircleInfo(this, targeUrl);
	        }
		}
	}
	
	/**
	 * Shows one avatar view for each image, up to three, hiding the rest; e.g. 2 images leave
	 * avatar0 and avatar1 visible and avatar2 gone. Also logs the first ad view, which onResume
	 * does not repeat on the first resume.
	 */
	private void showCircle() {
		if (circleInfo != null) {
			bottomLayout.setVisibility(View.VISIBLE);
			bottomLayout.setOnClickListener(this);
			circleNameView.setText(circleInfo.data.name);
			int avatarCount = circleInfo.data.images.size();
			if (avatarCount>=3) {
				avatar0View.setVisibility(View.VISIBLE);
				avatar1View.setVisibility(View.VISIBLE);
				avatar2View.setVisibility(View.VISIBLE);
				avatar0View.loadImage(circleInfo.data.images.get(0).image, R.drawable.person_default);
				avatar1View.loadImage(circleInfo.data.images.get(1).image, R.drawable.person_default);
				avatar2View.loadImage(circleInfo.data.images.get(2).image, R.drawable.person_default);
			} else {
				if (avatarCount>0) {
					avatar0View.setVisibility(View.VISIBLE);
					avatar0View.loadImage(circleInfo.data.images.get(0).image, R.drawable.person_default);
				} else {
					avatar0View.setVisibility(View.GONE);
				}
				if (avatarCount>1) {
					avatar1View.setVisibility(View.VISIBLE);
					avatar1View.loadImage(circleInfo.data.images.get(1).image, R.drawable.person_default);
				} else {
					avatar1View.setVisibility(View.GONE);
				}
				if (avatarCount>2) {
					avatar2View.setVisibility(View.VISIBLE);
					avatar2View.loadImage(circleInfo.data.images.get(2).image, R.drawable.person_default);
				} else {
					avatar2View.setVisibility(View.GONE);
				}
			}
			// The hot count line appears only for a positive count, formatted by
			// UiUtils.formatCount into the hot_post_count string.
			if (circleInfo.data.count>0) {
				hotCountView.setVisibility(View.VISIBLE);
				hotCountView.setText(String.format(getString(R.string.hot_post_count), UiUtils.formatCount(circleInfo.data.count)));
			} else {
				hotCountView.setVisibility(View.GONE);
			}
			if (circleAd != null) {
				PeacockEventLogger.logEvent("view", circleAd.id, 2, 0, "", "");
			}
		} else {
			bottomLayout.setVisibility(View.GONE);
		}
	}
	
	
	private DreamDownLoadInfoBean downloadInfo = new DreamDownLoadInfoBean();
	/**
	 * The request and its listener are built only on the first call, so the forceDownload read in
	 * onSuccess is the value from that first call. Later calls just reissue the request.
	 */
	private void loadDreamData(final boolean forceDownload) {
		if (downloadTask == null) {
			downloadTask = new DreamDownloadRequest(downloadInfo);
			downloadTask.setCallback(new LoadListener(){
				@Override
				public void onStart(Object taskId) {}

				@Override
				public void onSuccess(Object taskId) {
					if(activity.isFinishing()){
					   return;
					}
					int cur = skinHelper.getDreamDatabaseVercode();
					// With no local data or a forced load, the package is downloaded right away.
					// Otherwise an update is offered only when the server's version_id exceeds the
					// stored one, e.g. stored 3 and server 4, but not when both are 3.
					if(dataState == defaultState || forceDownload){
						downloadDreamData();
					}else{
						if(downloadInfo.data.version_id > cur)
							showUpdateDialog();
					}
				}

				@Override
				public void onError(Object taskId) {
					if(activity.isFinishing())
						return;
					// When local data exists, a failed update check stays silent and the content
					// stays on screen.
					if(dataState == defaultState){
						UiUtils.showToast(activity,getString(R.string.download_failed));
						showLoadFailed();
					}
				}

				@Override
				public void onCancel(Object taskId) {}

				@Override
				public void onFinish(Object taskId) {}});
		}
		downloadTask.requestDownload(this);
	}

	/**
	 * With no local data, the dialog warns before downloading over mobile data and its positive
	 * button refetches the info with forceDownload set. With local data, it offers the update and
	 * downloads directly. Declining only matters without local data, where the failed screen is
	 * shown.
	 */
	private void showUpdateDialog() {
		NoticeDialog noticeDialog = new NoticeDialog(activity);
		String title = dataState == defaultState?getString(R.string.load_dream_data_package):
			getString(R.string.data_package_update);
		noticeDialog.setTitleText(title);
		String msg = null;
		if(dataState == defaultState){
			msg = getString(R.string.dream_using_4g_tips);
		}else{
			msg = getString(R.string.dream_update_tips);
		}
		noticeDialog.setMessageText(msg);
		title = dataState == defaultState?getString(R.string.manager_continue):
				getString(R.string.str_user_center_update);
		noticeDialog.setPositiveButton(title, new OnClickListener(){
			@Override
			public void onClick(View view) {
				if(dataState == defaultState){
					loadDreamData(true);
				}else{
					downloadDreamData();
				}
			}});
		noticeDialog.setNegativeButton(activity.getString(R.string.stop), new OnClickListener(){

			@Override
			public void onClick(View v) {
				if(dataState == defaultState)
					showLoadFailed();
			}});
		noticeDialog.show();
	}
	
	/**
	 * Registers a download callback on DownloadMarketService and then queues the package download
	 * into AppPaths.DREAM_DIR. The UI work inside the callbacks is posted with runOnUiThread.
	 */
	private void downloadDreamData() {
		showLoading();
		File dir = new File(AppPaths.DREAM_DIR);
	        if (!dir.exists()) {
	            // mkdir creates only the last directory level, so the parent of DREAM_DIR has to
	            // exist already.
	            dir.mkdir();
	        }
        DownloadMarketService.setDownloadCallback(new DownloadCallback(){
			@Override
			public void onTaskUpdated(DownloadTask down) {}

			@Override
			public void onTaskCompleted(String down, String path) {
				// The new version is stored before the isFinishing check, so a finished download
				// is recorded even if the screen has closed.
				skinHelper.setDreamDatabaseVercode(downloadInfo.data.version_id);
				if(activity.isFinishing())
					return;
				loadRootCategories();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						UiUtils.showToast(activity,getString(R.string.download_success));
						showContent();
						syncRecentDreams();
						// The first-download path never called loadCircleAd in initViews, so the
						// circle ad is loaded here instead; the update path already has it.
						if(dataState == defaultState)
							loadCircleAd();
					}
				});
			}

			@Override
			public void onTaskRemoved(String down) {
				if(activity.isFinishing())
					return;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						UiUtils.showToast(activity,getString(R.string.netException));
						showLoadFailed();
					}
				});
			}

			// Failures are not handled here; only removal of the task leads to the failed screen.
			@Override
			public void onTaskFailed(String down) {}});
		DownloadMarketService.enqueueFileDownload(activity,
				getString(R.string.icon4), true, AppPaths.DREAM_DIR, downloadInfo.data.url, "", true);
	}
	
	private void showLoading() {
		searchTabLayout.setVisibility(View.GONE);
		scrollView.setVisibility(View.GONE);
		bottomLayout.setVisibility(View.GONE);
		loadingLayout.setVisibility(View.VISIBLE);
		startLoadingAnimation();
		String msg = dataState == defaultState?getString(R.string.first_down_tips):
			getString(R.string.update_download_tips);
		loadingText.setText(msg);
		loadFailedLayout.setVisibility(View.GONE);
	}

	private void showContent() {
		searchTabLayout.setVisibility(View.VISIBLE);
		scrollView.setVisibility(View.VISIBLE);
		loadingLayout.setVisibility(View.GONE);
		stopLoadingAnimation();
		// The bottom bar returns only when circle info has loaded, so switching back to content
		// never shows an empty circle bar.
		bottomLayout.setVisibility(circleLoaded ? View.VISIBLE : View.GONE);
		loadFailedLayout.setVisibility(View.GONE);
	}

	private void showLoadFailed() {
		searchTabLayout.setVisibility(View.GONE);
		scrollView.setVisibility(View.GONE);
		bottomLayout.setVisibility(View.GONE);
		loadingLayout.setVisibility(View.GONE);
		stopLoadingAnimation();
		loadFailedLayout.setVisibility(View.VISIBLE);
	}

	private void startLoadingAnimation() {
		// 3600 degrees over 10000 ms is ten full turns, one per second, about the icon's centre.
		// With 10 repeats the animation runs 11 times, about 110 seconds, unless
		// stopLoadingAnimation cancels it first.
		RotateAnimation mAnimation = new RotateAnimation(0, 3600,
				Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		mAnimation.setDuration(10000);
		LinearInterpolator lir = new LinearInterpolator();
		mAnimation.setInterpolator(lir);
		mAnimation.setRepeatCount(10);
		loadingIcon.startAnimation(mAnimation);
	}

	private void stopLoadingAnimation() {
		Animation mAnimation = loadingIcon.getAnimation();
		if(mAnimation!=null)
			mAnimation.cancel();
	}
	/**
	 * Skips the ad view log on the first resume, because showCircle logs that view when the bar
	 * first appears.
	 */
	private boolean firstResume=true;
	@Override
	protected void onResume() {
		super.onResume();
		PeacockEventLogger.logEvent("page_view", -1531, 2, 0,"","");
		 if (firstResume) {
			 firstResume = false;
         } else if (bottomLayout.getVisibility() == View.VISIBLE && circleAd != null) {
			 PeacockEventLogger.logEvent("view", circleAd.id, 2, 0, "", "");
         }
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the shared DreamDatabase instance that loadRootCategories queries.
		DreamDatabase.getInstance(activity).close();
	}
}
