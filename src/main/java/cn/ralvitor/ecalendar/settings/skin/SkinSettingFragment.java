/*
 * Shows a paged list of widget skins fetched from a server and lets the user download, update,
 * apply or delete them. When the first page yields nothing, it lists the skins found in the local
 * skin directory instead. Network and file work run on plain background threads that report back
 * by posting message codes to the handler, which updates the views and merges each fetched page
 * into skinGroup.items. A download goes through DownloadMarketService keyed by the list position;
 * its progress callback finds the progress bar tagged with that position, and its success callback
 * marks the item downloaded and applies it. Applying renders the skin on a worker thread, then
 * message 4 records the skin directory in prefs and broadcasts a skin-change intent.
 */
package cn.ralvitor.ecalendar.settings.skin;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.bean.SkinGroupBean;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.AppPaths;
import cn.ralvitor.ecalendar.common.BaseFragment;
import cn.ralvitor.ecalendar.common.CalendarSettings;
import cn.ralvitor.ecalendar.common.NoticeDialog;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.manager.HttpRequestManager;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.sync.SyncSettings;
import cn.ralvitor.ecalendar.widget.weather.WidgetLayout;
import cn.ralvitor.ecalendar.widget.weather.WidgetRenderer;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import jallalor.mobi.market.download.DownloadMarketService;
import jallalor.mobi.market.download.DownloadTask;

/**
 * The fragment itself handles clicks for the local-skin button and the no-data retry button.
 */
public class SkinSettingFragment extends BaseFragment implements OnClickListener {
	private Context appContext;
	private LayoutInflater inflater;
	private ListView listView;
	/**
	 * The list shown by the adapter lives in items. The type field stores the page number last
	 * returned by the server and the count field the total page count; scrolling compares the two
	 * to decide whether another page exists.
	 */
	private SkinGroupBean skinGroup = new SkinGroupBean();
	/**
	 * Scratch list that requestSkinList clears and fills on a worker thread; handler case 23 then
	 * appends it to skinGroup.items.
	 */
	private ArrayList<SkinInfo> items = new ArrayList<SkinInfo>();
	private SkinListAdapter adapter;
	private LinearLayout loadingLayout;
	private LinearLayout noDataLayout;
	private Button localButton;
	private CalendarSettings prefs;
	/**
	 * Set by loadPage and cleared only in handler cases 23 and 21, so only one page request runs
	 * at a time.
	 */
	private boolean loading;
	private View rootView;
	/**
	 * True while applySkin's worker thread runs; a delete confirmed during that time is refused
	 * through message 9.
	 */
	private boolean applying = false;
	private Button noDataButton;
	/**
	 * Every progress bar the adapter has handed out, each tagged with the list position it
	 * currently shows, so progress reported per position can find its bar.
	 */
	private ArrayList<ProgressBar> progressBars = new ArrayList<ProgressBar>();
	/**
	 * Screen size kept in portrait order (width not above height) and passed to every
	 * WidgetSettingsLoader.
	 */
	private int screenWidth;
	private int screenHeight;
	/**
	 * True when the first page came back empty and local skins are listed; it stops scroll paging
	 * and makes a delete remove the row.
	 */
	private boolean localOnly = false; // 显示本地的皮肤

	DownloadMarketService.TaskListener taskListener = new DownloadMarketService.TaskListener() {

		@Override
		public void onTaskSuccess(String arg0, final String arg1, String arg2) {
			if (SkinSettingFragment.this.getActivity() != null && !TextUtils.isEmpty(arg1)) {
                // The task key is the decimal list position that startDownload passed to
                // enqueueDownload.
                final int position = Integer.parseInt(arg1);
				skinGroup.items.get(position).status = SkinInfo.DownloadStatus.DOWNLOADED;
                // If the downloaded skin's directory differs from the one stored through
                // getUserName, the user confirms first; otherwise, for example after updating the
                // skin in use, it is applied at once.
                if (!prefs.getUserName().equals(skinGroup.items.get(position).md5)) {
                    NoticeDialog dialog = new NoticeDialog(SkinSettingFragment.this.getActivity());
                    dialog.setTitle(R.string.more_skin_18);
                    dialog.setPositiveButtonRes(R.string.more_skin_17, new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // 启用
                            prefs.setUserToken(skinGroup.items.get(position).description);
                            prefs.setUserName(skinGroup.items.get(position).md5);
                            applySkin(SkinSettingFragment.this.getActivity(), skinGroup.items.get(position).md5, position);
                        }
                    });
                    dialog.setNegativeButtonRes(R.string.btn_cancel, null);
                    dialog.setMessageRes(R.string.use_widget_skin);
                    dialog.show();
                } else {
                    prefs.setUserToken(skinGroup.items.get(position).description);
                    prefs.setUserName(skinGroup.items.get(position).md5);
                    applySkin(SkinSettingFragment.this.getActivity(), skinGroup.items.get(position).md5, position);
                }
                handler.sendEmptyMessage(MSG_REFRESH);

			}
		}

		@Override
		public void onTaskFailed(String arg0, String arg1, String arg2) {
		}

		@Override
		public void onTaskStart(String arg0) {
		}
	};

	/**
	 * The view tree is built here rather than in onCreateView, so one rootView and its loaded list
	 * outlive recreation of the fragment's view; page 1 starts loading immediately.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflater = SkinSettingFragment.this.getActivity().getLayoutInflater();
		appContext = SkinSettingFragment.this.getActivity().getApplicationContext();
		rootView = inflater.inflate(R.layout.view_skinsetting, null);

		loadingLayout = (LinearLayout) rootView.findViewById(R.id.layout_loading);

		initViews();
		// 加载第一页皮肤
		loadPage(1);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Because rootView is reused, it may still sit in the previous container, and Android
		// throws when adding a view that already has a parent.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}

	private void initViews() {
		DisplayMetrics dm = ApplicationManager.appContext.getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		if (screenWidth > screenHeight) { // To ensure screenWidth < screenHeight
			int swap = screenWidth;
			screenWidth = screenHeight;
			screenHeight = swap;
		}

		prefs = CalendarSettings.getInstance(appContext);
		// When no skin name is stored, or the stored applied-skin directory no longer exists, the
		// name falls back to the built-in default and the applied directory is emptied.
		if (TextUtils.isEmpty(prefs.getUserToken()) || !new File(prefs.getSearchKeyOrEmpty()).exists()) {
			prefs.setUserToken(ApplicationManager.appContext.getString(R.string.more_skin_0));
			prefs.setSearchKey("");
		}

		listView = (ListView) rootView.findViewById(R.id.lv_widget_skin);
		localButton = (Button) rootView.findViewById(R.id.btn_local);
		localButton.setOnClickListener(this);
		noDataLayout = (LinearLayout) rootView.findViewById(R.id.layout_nodata);
		noDataButton = (Button) rootView.findViewById(R.id.btn_nodata);
		noDataButton.setOnClickListener(this);

		listView.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
					// A next page is requested only when scrolling stops on the last row and the
					// last page is below the total; for example, stopping at the bottom with page
					// 2 of 5 loaded asks for page 3.
					if (view.getLastVisiblePosition() == view.getCount() - 1
							&& skinGroup.getType() < skinGroup.getCount()) {
						// After the 500 ms delay the condition is checked again, so a page that
						// arrived meanwhile or a switch to local mode cancels the request.
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								// 只有没显示本地的时候才继续加载
								if (!localOnly && skinGroup.getType() < skinGroup.getCount()) {
									loadPage(skinGroup.getType() + 1);
								}
							}
						}, 500);
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});

		// 长按删除动态桌面
		listView.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
				// Rows not yet downloaded have no files to delete, so the long press is left
				// unconsumed.
				if (skinGroup.items.get(position).status == SkinInfo.DownloadStatus.NOT_DOWNLOAD)
					return false;
				// 内置的默认皮肤不允许删除
				if (skinGroup.items.get(position).isCurrent) {
					return false;
				} else {
					NoticeDialog dialog = new NoticeDialog(SkinSettingFragment.this.getActivity());
					dialog.setTitleText(ApplicationManager.appContext.getString(R.string.notice));
					dialog.setMessageText(ApplicationManager.appContext.getString(R.string.more_skin_4)
							+ skinGroup.items.get(position).description + " ？");
					dialog.setPositiveButton(ApplicationManager.appContext.getString(R.string.btn_ok), new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (applying) {
								handler.sendEmptyMessage(9);
							} else {
								// 如果要删除的皮肤，和当前使用的同一个，就要把当前使用的删掉
								deleteSkinFiles(skinGroup.items.get(position).md5, false);
								// If the deleted directory is the applied skin, the stored name,
								// path and applied directory are cleared and widgets are told to
								// change skin.
								if (skinGroup.items.get(position).md5.equals(prefs.getSearchKeyOrEmpty())) {
									prefs.setUserToken("");
									prefs.setUserName("");
									prefs.setSearchKey("");
									Intent intent = new Intent("cn.ralvitor.ecalendar.play_CN_ETOUCH_ECALENDAR_WIDGET_SKIN_CHANGE");
									SkinSettingFragment.this.getActivity().sendBroadcast(intent);
								}
								// 如果是显示本地则直接删除item，否则标记状态为未下载
								if (localOnly) {
									skinGroup.items.remove(position);
								} else {
									skinGroup.items.get(position).status = SkinInfo.DownloadStatus.NOT_DOWNLOAD;
								}
								handler.sendEmptyMessage(MSG_REFRESH);
							}
						}
					});
					dialog.setNegativeButton(ApplicationManager.appContext.getString(R.string.btn_cancel), null);
					dialog.show();// 显示提示

					return true;
				}
			}
		});
	}

	/**
	 * Deletes path and everything beneath it off the main thread, then shows the deleted toast
	 * through message 6 unless the deletion precedes a re-download, and always refreshes the list.
	 */
	private void deleteSkinFiles(final String path, final boolean isDownloading) { // 在后台线程删除文件
		new Thread() {
			@Override
			public void run() {
				handler.sendEmptyMessage(5);
				File dir = new File(path);
				if (dir.exists()) {
					deleteRecursively(dir);
				}
				if (!isDownloading) {
					handler.sendEmptyMessage(6);
				}
				handler.sendEmptyMessage(MSG_REFRESH);
			}

			// Depth-first: children go before their directory because File.delete fails on a
			// non-empty directory; the result reports only whether the top entry was removed.
			public boolean deleteRecursively(File file) {
				if (!file.exists()) {
					return false;
				} else if (file.isFile()) {
					file.delete();
				} else if (file.isDirectory()) {
					File[] files = file.listFiles();

					for (int i = 0; i < files.length; i++) {
						deleteRecursively(files[i]);
					}
				}

				return file.delete();
			}
		}.start();
	}

	/**
	 * On a worker thread, loads the skin's widget settings for the portrait screen size and
	 * renders its time digits into skinPath + ".temp/". It then posts message 4 carrying the
	 * position so the handler marks the skin as applied; message 2 shows the loading layout
	 * meanwhile.
	 */
	public void applySkin(final Context context, final String skinPath, final int position) {
		new Thread() {
			@Override
			public void run() {
				applying = true;
				handler.sendEmptyMessage(2);

				WidgetSettingsLoader loader = new WidgetSettingsLoader(context, skinPath, screenWidth, screenHeight);
                WidgetLayout layout = loader.loadWidgetSettings();
                WidgetRenderer renderer = new WidgetRenderer();
				renderer.saveTimeDigits(context, skinPath, layout, skinPath + ".temp/");

				Message msg = new Message();
				msg.what = 4;
				msg.arg2 = position;
				handler.sendMessage(msg);
				// Cleared only after message 4 is posted, so deletes stay refused until rendering
				// has finished.
				applying = false;
			}
		}.start();
	}

	/**
	 * The flag is set on the calling thread before the worker starts, so a second call arriving
	 * before the response returns at once.
	 */
	private final void loadPage(final int page) {
		// 如果正在加载数据，本次请求不做处理
		if (loading) {
			return;
		}
		loading = true;
		new Thread(new Runnable() {

			@Override
			public void run() {
				handler.sendEmptyMessage(MSG_LOADING);
				requestSkinList(page);
			}
		}).start();

	}

	/**
	 * Runs on a worker thread. The finally block always posts message 23 with the requested page
	 * in arg1, even after a network or JSON exception, so the handler can clear the loading flag.
	 */
	private void requestSkinList(final int page) {
		items.clear();
		Message msg = Message.obtain();
		msg.arg1 = page;
		try {
            // Parameters are kind 2, os_type 1, the app's version code and the page number, plus
            // the common parameters HttpRequestManager adds.
            Hashtable<String, String> reqParamMap =new Hashtable<>();
			reqParamMap.put("kind", "2");
			reqParamMap.put("os_type", "1");
			reqParamMap.put("versioncode", getVersionCode(getActivity())+"");
			reqParamMap.put("page", page+"");
			HttpRequestManager.addCommonParams(ApplicationManager.appContext,(Map) reqParamMap);
			String url = "http://skins.example/peacock/api/v2/skinlist?";
			String result= HttpRequestManager.getInstance().getWithParamMap(url,reqParamMap);
			if (!TextUtils.isEmpty(result)) {
				JSONObject obj = new JSONObject(result);
				if (obj != null) {
					// page and total default to 1 when absent, so a response without total ends
					// scroll paging.
					skinGroup.setType(obj.optInt("page", 1));
					skinGroup.setCount(obj.optInt("total", 1));
				}
				if(obj != null){
					if(obj.has("data")){
						JSONArray jsons = obj.optJSONArray("data");
						int len = jsons == null ? 0 : jsons.length();
						for(int i=0; i<len; i++){
							JSONObject json = jsons.optJSONObject(i);
							if(json != null){
								SkinInfo info = new SkinInfo();
								info.name = json.optString("theme_id");
								// A theme_id whose directory would resolve outside the skin root,
								// such as "/../../x", is dropped before any path is built from it.
								if (!isWithinSkinDir(info.name)) {
									continue;
								}
								info.author = json.optString("re_id");
								info.description = json.optString("name");
								info.version = json.optString("vercode_name", "1.0");
								info.versionCode = json.optInt("vercode");
								info.downloadUrl = json.optString("url");
								// The download count is kept in lastModified and shown doubled as
								// the user count.
								info.lastModified = json.optLong("downloadnum");
								if(json.has("icon")){
									JSONArray icon = json.optJSONArray("icon");
									if(icon != null && icon.length() > 0){
										// The first icon URL goes into localPath, which getView
										// passes to loadImage.
										info.localPath = icon.getString(0);
									}
								}
								// 本地版本号和服务器版本号对比
								int version = -1;
								// -1 means no readable local widgetSettings.xml. For example, a
								// local version of 3 against a server vercode of 4 gives UPDATE,
								// while a local 4 gives DOWNLOADED.
								if ((version = getLocalVersion(info.name)) == -1) {
									info.status = SkinInfo.DownloadStatus.NOT_DOWNLOAD;
								} else if (version < info.versionCode) {
									info.status = SkinInfo.DownloadStatus.UPDATE;
								} else {
									info.status = SkinInfo.DownloadStatus.DOWNLOADED;
								}

								// 皮肤在本地的存放目录
								info.md5 = AppPaths.WIDGET_SKIN_DIR + "skin_" + info.name + "/";
								items.add(info);
							}
						}
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// 第一页没有拿到任何皮肤时，改为显示本地的皮肤
			if (page == 1 && items.size() == 0) {
				// 显示本地模式
				localOnly = true;
				// Only skin_ directories holding both logo.png and widgetSettings.xml, with
				// settings that parse, are listed; the name is the directory name without "skin_",
				// and every entry counts as downloaded.
				File skinDir = new File(AppPaths.WIDGET_SKIN_DIR);
				if (skinDir.exists()) {
					for (File f : skinDir.listFiles()) {
						if (f.isDirectory() && f.getName().startsWith("skin_")) {
							// 如果包含必要文件,则直接读取皮肤文件
							if (new File(f.getAbsolutePath() + "/logo.png").exists()
									&& new File(f.getAbsolutePath() + "/widgetSettings.xml").exists()) {
								WidgetSettingsLoader loader = new WidgetSettingsLoader(appContext, f.getAbsolutePath()
										+ "/", screenWidth, screenHeight);
								WidgetLayout layout = loader.loadWidgetSettings();
								if (layout != null) {
									SkinInfo info = new SkinInfo();
									info.name = f.getName().replace("skin_", "");
									info.description = layout.note;
									info.version = layout.extraB;
									info.versionCode = layout.version;
									info.md5 = f.getAbsolutePath() + "/";
									info.localPath = f.getAbsolutePath() + "/logo.png";
									info.status = SkinInfo.DownloadStatus.DOWNLOADED;
									items.add(info);
								}
							}
						}
					}
				}
			} else if (page == 1) {
				// A non-empty first page leaves local mode, so scroll paging works again.
				localOnly = false;
			}
			msg.what = 23;
			handler.sendMessage(msg);
		}
	}

	/**
	 * Reports a download to the server on its own thread with the skin's re_id and the sync
	 * account; the response is not read.
	 */
	private void recordDownload(final String reid) {
		new Thread() {

			@Override
			public void run() {
                Hashtable<String, String> reqParamMap =new Hashtable<>();
                reqParamMap.put("kind", "2");
                reqParamMap.put("re_id", reid);
                reqParamMap.put("uid", SyncSettings.getInstance(getActivity()).getAccount());
                HttpRequestManager.addCommonParams(ApplicationManager.appContext,(Map) reqParamMap);
                String url = "http://skins.example/peacock/api/v2/download_record?";
                HttpRequestManager.getInstance().getWithParamMap(url,reqParamMap);
			};
		}.start();

	}

	@Override
	public void onClick(View v) {
		if (v == localButton) {//获取SD卡上的皮肤
			// Opens SDCardSkinActivity with request code 3 so the user can pick a skin from
			// storage.
			Intent intent = new Intent(getActivity(), SDCardSkinActivity.class);
			startActivityForResult(intent, 3);
		} else if (v == noDataButton) {
			// The retry button on the no-data layout reloads from page 1.
			loadPage(1);
		}
	}

	public void reload() {
		loadPage(1);
	}

	private final static int MSG_LOADING = 22;
	private final static int MSG_REFRESH = 8;
	/**
	 * Created on the main thread, so every view change below runs on the UI thread while workers
	 * only post codes.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 23:
				// The page number from the response decides whether the list is replaced (page 1)
				// or appended to. The default entry below depends instead on the requested page in
				// arg1; after a failed request, type keeps its previous value.
				if (skinGroup.getType() == 1) {
					skinGroup.items.clear();
				}
				loadingLayout.setVisibility(View.GONE);

				// 如果是第一页皮肤，将默认皮肤加上
				if (msg.arg1 == 1) {
					// The default entry has an empty directory and isCurrent set, so it cannot be
					// deleted, shows a built-in preview, and counts as in use while the stored
					// applied directory is empty.
					SkinInfo info = new SkinInfo();
					info.description = ApplicationManager.appContext.getString(R.string.more_skin_0);
					info.md5 = "";
					info.isCurrent = true;
					info.status = SkinInfo.DownloadStatus.DOWNLOADED;
					items.add(0, info);
				}

				skinGroup.items.addAll(items);
				if (skinGroup.items.size() == 0) {
					noDataLayout.setVisibility(View.VISIBLE);
				} else {
					noDataLayout.setVisibility(View.GONE);
				}
				if (adapter == null) {
					adapter = new SkinListAdapter();
					listView.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}
				loading = false;
				break;
			// Re-renders after a status change without touching the loading flag.
			case MSG_REFRESH:
				if (skinGroup.items.size() == 0) {
					noDataLayout.setVisibility(View.VISIBLE);
				} else {
					noDataLayout.setVisibility(View.GONE);
				}
				if (adapter == null) {
					adapter = new SkinListAdapter();
					listView.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}
				break;
			case 2:
				loadingLayout.setVisibility(View.VISIBLE);
				break;
			case 4:
				loadingLayout.setVisibility(View.GONE);
				// The applied directory stored here is what getView compares each row's directory
				// against to show the in-use marker.
				prefs.setSearchKey(skinGroup.items.get(msg.arg2).md5);
				Intent intent = new Intent("cn.ralvitor.ecalendar.play_CN_ETOUCH_ECALENDAR_WIDGET_SKIN_CHANGE");
				ApplicationManager.appContext.sendBroadcast(intent);
				adapter.notifyDataSetChanged();
				break;
			case 6:
				Toast.makeText(appContext, ApplicationManager.appContext.getString(R.string.more_skin_11),
						Toast.LENGTH_SHORT).show();
				break;
			case 9:
				// Shown when a delete is confirmed while a skin is still being applied.
				UiUtils.showToast(appContext, R.string.delete_skin_later);
				break;
			case MSG_LOADING:
				loadingLayout.setVisibility(View.VISIBLE);
				break;
			// Same view handling as case 23 but merges no items.
			case 21:
				loadingLayout.setVisibility(View.GONE);
				if (adapter == null) {
					adapter = new SkinListAdapter();
					listView.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}
				loading = false;
				break;
			}
		}
	};

	/**
	 * Binds skinGroup.items to rows; holder is a shared field reassigned on every getView call.
	 */
	private class SkinListAdapter extends BaseAdapter {
		private SkinItemViewHolder holder;

		@Override
		public int getCount() {
			return skinGroup.items.size();
		}

		@Override
		public Object getItem(int arg0) {
			return skinGroup.items.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		class SkinItemViewHolder {
			RelativeLayout iconArea;
			ETNetworkImageView iconView;
			TextView titleView;
			TextView userCountView;
			TextView useButton;
			TextView downloadButton;
			ProgressBar downloadProgress;
			LinearLayout currentUseLayout;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				holder = new SkinItemViewHolder();
				convertView = inflater.inflate(R.layout.widget_select_item, null);

				holder.iconArea = (RelativeLayout) convertView.findViewById(R.id.rl_icon_area);
				holder.iconView = (ETNetworkImageView) convertView.findViewById(R.id.imageView1);
				holder.titleView = (TextView) convertView.findViewById(R.id.textView_title);
				holder.userCountView = (TextView) convertView.findViewById(R.id.tv_how_many_user);
				holder.useButton = (TextView) convertView.findViewById(R.id.tv_to_use);
				holder.downloadButton = (TextView) convertView.findViewById(R.id.tv_to_download);
				holder.downloadProgress = (ProgressBar) convertView.findViewById(R.id.pb_downloading);
				holder.currentUseLayout = (LinearLayout) convertView.findViewById(R.id.ll_now_use);

				// 设置进度条为下载按钮的tag
				holder.downloadButton.setTag(holder.downloadProgress);
				// The use button gets the first color pair and the download button the second.
				setButtonBackground(holder.useButton, 0);
				setButtonBackground(holder.downloadButton, 1);

				convertView.setTag(holder);

				// The preview area is the screen width minus 160 dp wide, with height in a 20:33
				// ratio; a 1080 px wide screen at 3x density gives 600 wide and 600*20/33 = 363
				// high.
				int degitWidth = AppPaths.screenWidth - UiUtils.dipToPx(appContext, 160f);
				LayoutParams lp = (LayoutParams) holder.iconArea.getLayoutParams();
				lp.width = degitWidth;
				lp.height = degitWidth * 20 / 33;
				holder.iconArea.setLayoutParams(lp);
			} else {
				holder = (SkinItemViewHolder) convertView.getTag();
			}

			final SkinInfo item = skinGroup.items.get(position);
			for (ProgressBar bar : progressBars) {
				// A recycled bar may still carry this position from an earlier row; clearing its
				// tag leaves the current row's bar as the only one tagged with this position for
				// progress updates.
				if (bar != holder.downloadProgress && bar.getTag() != null && (Integer) bar.getTag() == position) {
					bar.setTag(null);
				}
			}
			holder.downloadProgress.setTag(position);
			// Each bar enters the list once and stays for the fragment's life.
			if (!progressBars.contains(holder.downloadProgress)) {
				progressBars.add(holder.downloadProgress);
			}

			holder.titleView.setText(item.description);
			// A count of 0, also what optLong gives when missing, hides the user-count line.
			if (item.lastModified == 0) {
				holder.userCountView.setVisibility(View.GONE);
			} else {
				holder.userCountView.setVisibility(View.VISIBLE);
				holder.userCountView.setText(String.format(getResources().getString(R.string.how_many_user),
						item.lastModified * 2));
			}

			if (item.isCurrent) {
				holder.iconArea.setBackgroundColor(getResources().getColor(R.color.color_007e8c));
				holder.iconView.setImageResource(R.drawable.widget_4_2);
			} else {
				holder.iconArea.setBackgroundColor(getResources().getColor(R.color.trans));
				holder.iconView.loadImage(item.localPath, R.drawable.blank);
			}
			// Reset because views are recycled; an UPDATE row sets a different label below.
			holder.downloadButton.setText(R.string.more_skin_2);
			if (item.status == SkinInfo.DownloadStatus.NOT_DOWNLOAD) {
				holder.useButton.setVisibility(View.GONE);
				holder.downloadButton.setVisibility(View.VISIBLE);
				holder.downloadProgress.setVisibility(View.GONE);
				holder.currentUseLayout.setVisibility(View.GONE);
			} else if (item.status == SkinInfo.DownloadStatus.DOWNLOADING) {
				holder.useButton.setVisibility(View.GONE);
				holder.downloadButton.setVisibility(View.GONE);
				holder.downloadProgress.setVisibility(View.VISIBLE);
				holder.currentUseLayout.setVisibility(View.GONE);
			} else {
				// A downloaded row whose directory equals the applied one shows the in-use marker,
				// others the use button; an UPDATE row instead shows the download button with the
				// update label.
				if(item.md5.equals(prefs.getSearchKeyOrEmpty())){
					holder.useButton.setVisibility(View.GONE);
					holder.downloadButton.setVisibility(View.GONE);
					holder.downloadProgress.setVisibility(View.GONE);
					holder.currentUseLayout.setVisibility(View.VISIBLE);
				}else{
					holder.useButton.setVisibility(View.VISIBLE);
					holder.downloadButton.setVisibility(View.GONE);
					holder.downloadProgress.setVisibility(View.GONE);
					holder.currentUseLayout.setVisibility(View.GONE);
				}
				if(item.status == SkinInfo.DownloadStatus.UPDATE) {
					holder.useButton.setVisibility(View.GONE);
					holder.downloadButton.setVisibility(View.VISIBLE);
					holder.downloadButton.setText(R.string.update_widget_skin);
					holder.downloadProgress.setVisibility(View.GONE);
					holder.currentUseLayout.setVisibility(View.GONE);
				}
			}

			holder.useButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
                    // Nothing happens when the row's directory already equals the one stored
                    // through getUserName; otherwise confirming stores name and directory and
                    // applies the skin.
                    if (!prefs.getUserName().equals(item.md5)) {
                        NoticeDialog dialog = new NoticeDialog(SkinSettingFragment.this.getActivity());
                        dialog.setTitle(R.string.more_skin_18);
                        dialog.setPositiveButtonRes(R.string.more_skin_17, new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // 启用
                                prefs.setUserToken(skinGroup.items.get(position).description);
                                prefs.setUserName(skinGroup.items.get(position).md5);
                                applySkin(SkinSettingFragment.this.getActivity(), skinGroup.items.get(position).md5, position);
                            }
                        });
                        dialog.setNegativeButtonRes(R.string.btn_cancel, null);
                        dialog.setMessageRes(R.string.use_widget_skin);
                        dialog.show();
                    }
				}
			});
			holder.downloadButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(final View v) {
					// An update deletes the old files first with isDownloading true, which
					// suppresses the deleted toast, and downloads right away; a fresh download
					// asks for confirmation first.
					if(item.status == SkinInfo.DownloadStatus.UPDATE) {
						deleteSkinFiles(item.md5, true);
						startDownload(item, position, v);
					}else {
						NoticeDialog dialog = new NoticeDialog(SkinSettingFragment.this.getActivity());
						dialog.setTitle(R.string.more_skin_2);
						dialog.setMessageRes(R.string.more_skin_3);
						dialog.setPositiveButtonRes(R.string.more_skin_7, new OnClickListener() {
							@Override
							public void onClick(View view) {
								startDownload(item, position, v);
							}
						});
						dialog.setNegativeButtonRes(R.string.btn_cancel, null);
						dialog.show();
					}

				}
			});

			return convertView;
		}
	}

	/**
	 * 开始下载
	 */
	private void startDownload(SkinInfo item, int position, View downloadButton) {
		// Setting DOWNLOADING before the refresh makes getView show the row's progress bar in
		// place of the buttons.
		item.status = SkinInfo.DownloadStatus.DOWNLOADING;
		adapter.notifyDataSetChanged();

		// 如果已经有了不需要再添加
		boolean existSkin = false;
		// If no bar carries this position yet, the bar stored as the download button's tag is
		// tagged and added, so progress for this position has a target.
		for (ProgressBar bar : progressBars) {
			if (bar.getTag() != null && (Integer) bar.getTag() == position) {
				existSkin = true;
				break;
			}
		}
		if (!existSkin) {
			ProgressBar bar = (ProgressBar) downloadButton.getTag();
			bar.setTag(position);
			progressBars.add(bar);
		}

		DownloadMarketService.setDownloadCallback(marketListener);
		DownloadMarketService.setTaskListener(taskListener);
		String model = skinGroup.items.get(position).downloadUrl;
		// The skin directory is the download target and the position string the task key that the
		// callbacks parse back.
		DownloadMarketService.enqueueDownload(appContext, skinGroup.items.get(position).description, true,
				skinGroup.items.get(position).md5, model, position + "");
		recordDownload(item.author);
	}

	/**
	 * 获取版本号
	 * 
	 * @return 当前应用的版本号
	 */
	private int getVersionCode(Context context) {
		int version = 0;
		try {
			PackageManager manager = context.getPackageManager();
			PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
			version = info.versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return version;
	}

	/**
	 * Compares canonical paths, so ".." segments and links are resolved first. The result must
	 * begin with the root plus a separator, so a sibling such as "/a/skinsX" does not pass for a
	 * root "/a/skins"; an IOException counts as outside.
	 */
	private boolean isWithinSkinDir(String name) {
		try {
			String base = new File(AppPaths.WIDGET_SKIN_DIR).getCanonicalPath();
			String dir = new File(AppPaths.WIDGET_SKIN_DIR + "skin_" + name).getCanonicalPath();
			return dir.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Returns the version from the skin's widgetSettings.xml, or -1 when the file is missing or
	 * does not parse.
	 */
	private int getLocalVersion(String name) {
		File file = new File(AppPaths.WIDGET_SKIN_DIR + "skin_" + name + "/widgetSettings.xml");
		if (file.exists()) {
			WidgetSettingsLoader load = new WidgetSettingsLoader(appContext, AppPaths.WIDGET_SKIN_DIR + "skin_" + name
					+ "/", screenWidth, screenHeight);
			WidgetLayout layout = load.loadWidgetSettings();
			if (layout != null) {
				return layout.version;
			}
		}

		return -1;
	}

	/**
	 * A color of 0 selects one color pair and any other value the other. The plain drawable
	 * applies only when the view is not focused, selected or pressed; the click shade covers
	 * selected, focused and pressed, and a StateListDrawable uses the first entry whose states
	 * match.
	 */
	private void setButtonBackground(View button, int color) {
		GradientDrawable gd = new GradientDrawable();
		gd.setColor(color == 0 ? getResources().getColor(R.color.color_0fceac) : getResources().getColor(
				R.color.color_2abddd)); // 矩形内部背景色
		gd.setCornerRadius(6f);

		GradientDrawable gd1 = new GradientDrawable();
		gd1.setColor(color == 0 ? getResources().getColor(R.color.color_0fceac_click) : getResources().getColor(
				R.color.color_2abddd_click));
		gd1.setCornerRadius(6f);

		StateListDrawable drawable = new StateListDrawable(); // 控件/图片按下动画
		drawable.addState(new int[] { -android.R.attr.state_focused, -android.R.attr.state_selected,
				-android.R.attr.state_pressed }, gd);
		drawable.addState(new int[] { -android.R.attr.state_focused, android.R.attr.state_selected,
				-android.R.attr.state_pressed }, gd1); // 选中时颜色
		drawable.addState(new int[] { android.R.attr.state_focused, -android.R.attr.state_pressed }, gd1); // 获得焦点时颜色
		drawable.addState(new int[] { android.R.attr.state_pressed }, gd1);

		button.setBackgroundDrawable(drawable);
	}

	/**
	 * Only progress updates are acted on; completion and failure reach taskListener instead.
	 */
	private DownloadMarketService.DownloadCallback marketListener = new DownloadMarketService.DownloadCallback() {

		@Override
		public void onTaskCompleted(String s, String s2) {

		}

		@Override
		public void onTaskFailed(String s) {
		}

		@Override
		public void onTaskRemoved(String s) {

		}

		@Override
		public void onTaskUpdated(DownloadTask task) {
			updateProgress(task);
		}
	};

	/**
	 * 更新进度
	 * 
	 * @param task
	 */
	private void updateProgress(DownloadTask task) {
		// The task key is parsed as a list position, and the first bar tagged with it gets
		// downloaded * 100 / total, for example 300 of 1200 bytes gives 25; a total of 0 is
		// skipped to avoid dividing by zero.
		for (ProgressBar bar : progressBars) {
			if (bar.getTag() != null && !TextUtils.isEmpty(task.key)) {
				if ((Integer) bar.getTag() == Integer.parseInt(task.key)) {
					if (task.totalSize != 0) {
						bar.setProgress(task.downloadedSize * 100 / task.totalSize);
					}
					break;
				}
			}
		}
	}

}
