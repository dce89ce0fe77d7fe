/*
 * Keeps the home screen skin in step with two server sources: a default background image named in
 * the settings JSON, and an advertising skin delivered through PeacockManager. Choosing a skin
 * means storing a key with setCityKey (a built-in theme name starting with bg_, a bg_skin_ folder
 * under BG_SKIN_DIR, or an image path), then copying its colours into the static AppPaths colour
 * fields. Each change that should redraw ends with setWallpaper(null, 0), setting
 * MainActivity.needRefreshSkin and posting a SkinChangedEvent. Ad skin state lives in
 * CalendarPreferences: the current ad id, the key to restore afterwards, and a per-id flag for
 * whether the user moved off the ad skin. Downloads and ad fetches run on plain background
 * threads, so those preferences and the static colours are written off the main thread.
 */
package cn.ralvitor.ecalendar.manager;

import de.greenrobot.event.EventBus;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.MainActivity;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.AppPaths;
import cn.ralvitor.ecalendar.common.CalendarPreferences;
import cn.ralvitor.ecalendar.common.CalendarSettings;
import cn.ralvitor.ecalendar.common.MLog;
import cn.ralvitor.ecalendar.bean.ActionList;
import cn.ralvitor.ecalendar.bean.AdDex24Bean;
import cn.ralvitor.ecalendar.bean.Banner;
import cn.ralvitor.ecalendar.bean.SkinThemeBean;
import cn.ralvitor.ecalendar.event.SkinChangedEvent;
import cn.ralvitor.ecalendar.settings.skin.BgFileManager;
import cn.psea.sdk.ADEventBean;
import cn.psea.sdk.PeacockManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import jallalor.mobi.market.download.DownloadMarketService;
import jallalor.mobi.market.download.DownloadTask;

public class SkinManager {

	private Context mContext;
	private CalendarPreferences mSettings;
	private CalendarSettings mDeviceInfo;

	/**
	 * Created lazily without synchronization; clearInstance drops it so the next getInstance
	 * builds a new one.
	 */
	private static SkinManager mSkinManager;
	
	private SkinManager(Context context) {
		mContext = context;
		mSettings = CalendarPreferences.getInstance(context);
		mDeviceInfo = CalendarSettings.getInstance(context);
	}
	
	public static SkinManager getInstance(Context context) {
		if (mSkinManager == null) {
			// The application context is kept, so the singleton holds no activity.
			mSkinManager = new SkinManager(context.getApplicationContext());
		}
		return mSkinManager;
	}
	
	/**
	 * The raw JSON is stored first because getHomeSkinName reads it back from preferences. A
	 * non-empty URL that differs from the stored one starts a download; an empty URL while one is
	 * stored deletes the downloaded image and falls back to the current skin key. Null is stored
	 * as empty and so takes the removal path.
	 */
	public void updateSkin(String settingsJsonString) {
		if (settingsJsonString == null)
			settingsJsonString = "";
		
		mSettings.setDefaultBgInfoFromNet(settingsJsonString);
		
		String skinUrl = getHomeSkinName();
		String oldSkinUrl = mSettings.getServerDefaultBg();
		if (!TextUtils.isEmpty(skinUrl)) {
			if (!TextUtils.equals(skinUrl, oldSkinUrl)) {
				downloadAndApply(skinUrl);
			}
		} else {
			if (!TextUtils.isEmpty(oldSkinUrl)) {
				mSettings.setServerDefaultBg("");
				mSettings.setUserChangeDefaultBg(true);
				
				File default_bg = new File(AppPaths.DEFAULT_BG);
				if (default_bg.exists()) {
					default_bg.delete();
				}
				
				// false restores only the theme colours and leaves the ad accent colours as they
				// are.
				applyCurrentSkin(false);
				ApplicationManager.getInstance().setWallpaper(null, 0);
				MainActivity.needRefreshSkin = true;
				EventBus.getDefault().post(new SkinChangedEvent());
			}
		}
	}
	
	private void downloadAndApply(final String url) {
		// Skipped entirely when offline; the stored URL stays unchanged, so the next updateSkin
		// with the same URL tries again.
		if (HttpRequestManager.isNetworkConnected(mContext)) {
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					boolean result = saveBitmapFromUrl(url);
					
					//下载完成后判断皮肤文件是否存在
					File default_bg = new File(AppPaths.DEFAULT_BG);
					// The URL is recorded only once the file exists and the save reported success,
					// so a failed download is retried on a later update.
					if (default_bg.exists() && result) {
						applyPaletteColor(AppPaths.DEFAULT_BG);	
						mSettings.setServerDefaultBg(url);
						mSettings.setUserChangeDefaultBg(false);
						
						ApplicationManager.getInstance().setWallpaper(null, 0);
						MainActivity.needRefreshSkin = true;
						EventBus.getDefault().post(new SkinChangedEvent());
					}
				}
			}).start();
		}
	}
	
	/**
	 * Derives the theme colour from the top strip of the image: 70dp of height, or the whole image
	 * when it is 80dp or shorter. Where 70dp is 210px and 80dp is 240px, a 230px image is sampled
	 * whole and a 1000px one is cut to 210px. The 80dp check also keeps the crop within the
	 * bitmap, since createBitmap throws when the height exceeds the source.
	 */
	private void applyPaletteColor(String skinPath) {
		Bitmap bitmap = BitmapFactory.decodeFile(skinPath);
		if (bitmap != null) {
			// 自动识别底背景颜色
			int height = UiUtils.dipToPx(mContext, 70.0F);
			Bitmap temp = null;
			if (bitmap.getHeight() <= UiUtils.dipToPx(mContext, 80.0F)) {
				height = bitmap.getHeight();
			}
			temp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), height);
			if (null != temp) {

				android.support.v7.graphics.Palette palette = android.support.v7.graphics.Palette.from(temp).generate();
				android.support.v7.graphics.Palette.Swatch swatch0 = palette.getVibrantSwatch();
				android.support.v7.graphics.Palette.Swatch swatch1 = palette.getDarkVibrantSwatch();
				android.support.v7.graphics.Palette.Swatch swatch2 = palette.getLightVibrantSwatch();
				android.support.v7.graphics.Palette.Swatch swatch3 = palette.getMutedSwatch();
				android.support.v7.graphics.Palette.Swatch swatch4 = palette.getDarkMutedSwatch();
				android.support.v7.graphics.Palette.Swatch swatch5 = palette.getLightMutedSwatch();

				// Swatch priority is light vibrant, light muted, vibrant, muted, dark muted, dark
				// vibrant; with no swatch at all the current primary colour is kept. The chosen
				// colour fills both theme colours and both static fields.
				int bgColor = AppPaths.COLOR_PRIMARY;
				if (null != swatch2) {
					bgColor = swatch2.getRgb();
				} else if (null != swatch5) {
					bgColor = swatch5.getRgb();
				} else if (null != swatch0) {
					bgColor = swatch0.getRgb();
				} else if (null != swatch3) {
					bgColor = swatch3.getRgb();
				} else if (null != swatch4) {
					bgColor = swatch4.getRgb();
				} else if (null != swatch1) {
					bgColor = swatch1.getRgb();
				}
				try {
					String keyColorStr = UiUtils.colorToHex(bgColor);
					mDeviceInfo.setThemeColors(keyColorStr, keyColorStr);
					AppPaths.COLOR_PRIMARY = bgColor;
					AppPaths.COLOR_ACCENT = bgColor;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (null != temp) {
				temp.recycle();
			}
		}
		if (null != bitmap) {
			bitmap.recycle();
		}
	}
	
	/**
	 * Resolves the stored skin key into colours; with isAdSkin the accent text and alert colours
	 * are refreshed too, and every ad skin path passes true.
	 */
	private void applyCurrentSkin(boolean isAdSkin) {
		String skinPath = mDeviceInfo.getCityKey();
		if (!TextUtils.isEmpty(skinPath)) {
			if (skinPath.startsWith("bg_skin_")) {
				SkinThemeBean item = null;
				if (new File(AppPaths.BG_SKIN_DIR + skinPath).exists()) {
					String skinInfo = BgFileManager.readSkinInfo(AppPaths.BG_SKIN_DIR + skinPath
							+ "/");
					if (!TextUtils.isEmpty(skinInfo)) {
						try {
							item = new SkinThemeBean();
							item.parseJson(new JSONObject(skinInfo));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
				// A skin folder whose info is missing, does not parse or lacks either colour is
				// treated as broken and deleted.
				if (item != null && !TextUtils.isEmpty(item.fontColor) && !TextUtils.isEmpty(item.themeColor)) {
					mDeviceInfo.setThemeColors(item.fontColor, item.themeColor);
					AppPaths.COLOR_PRIMARY = mDeviceInfo.getThemeColor();
					AppPaths.COLOR_ACCENT = mDeviceInfo.getThemeColorAlt();

					if (isAdSkin) {
						mDeviceInfo.setAccentColors(item.subColor, item.dotColor);
						AppPaths.COLOR_DEFAULT_TEXT = mDeviceInfo.getAccentColor();
						AppPaths.COLOR_ALERT = mDeviceInfo.getAccentHighlightColor();
					}
				} else{
					// 删除错误数据
					FileHelper.deleteRecursively(AppPaths.BG_SKIN_DIR + skinPath);
					// A broken ad skin brings back the key saved before the ad and clears the ad
					// state, then resolves again. The saved key is cleared before recursing, so a
					// second broken ad key restores an empty key, which ends in applyTheme(0).
					if(skinPath.startsWith("bg_skin_ad_")){
						// 恢复旧的背景路径
						mDeviceInfo.setCityKey(mSettings.getOldBgPicPath());
						mSettings.setOldBgPicPath("");
						mSettings.setUserChangeAdSkinBg(mSettings.getNowAdBgSkinId(), false);
						mSettings.setNowAdBgSkinId(-1);
						applyCurrentSkin(true);
					}else{
						applyTheme(0, isAdSkin);
					}
				}
			} else if (skinPath.startsWith("bg_")) {
				// A bg_ name not found in themes_name falls back to index 0, the same as an empty
				// key.
				String[] themes = mContext.getResources().getStringArray(R.array.themes_name);
				int pos = 0;
				for (int i = 0; i < themes.length; i++) {
					if (TextUtils.equals(skinPath, themes[i])) {
						pos = i;
						break;
					}
				}
				applyTheme(pos, isAdSkin);
			} else {
				applyPaletteColor(skinPath);
			}
		} else {
			applyTheme(0, isAdSkin);
		}
	}
	
	/**
	 * Out-of-range positions map to the last theme, not the first: with five names, pos 7 or -1
	 * gives index 4. The resource arrays are indexed in parallel, so each must have at least as
	 * many entries as themes_name. The theme name is also written back as the skin key.
	 */
	private void applyTheme(int pos, boolean isAdSkin) {
		String[] array = mContext.getResources().getStringArray(R.array.themes_name);
		String[] theme_text = mContext.getResources().getStringArray(R.array.themes_text);
		String[] theme_icon = mContext.getResources().getStringArray(R.array.themes_icon);
		int index = pos;
		if (pos >= array.length || pos < 0) {
			index = array.length - 1;
		}

		mDeviceInfo.setCityKey(array[index]);
		mDeviceInfo.setThemeColors(theme_text[index], theme_icon[index]);
		AppPaths.COLOR_PRIMARY = mDeviceInfo.getThemeColor();
		AppPaths.COLOR_ACCENT = mDeviceInfo.getThemeColorAlt();
		
		if (isAdSkin) {
			String[] theme_dot = mContext.getResources().getStringArray(R.array.themes_dot);
			// Only the dot colour comes from resources; the first accent colour is set to empty.
			mDeviceInfo.setAccentColors("", theme_dot[index]);
			AppPaths.COLOR_DEFAULT_TEXT = mDeviceInfo.getAccentColor();
			AppPaths.COLOR_ALERT = mDeviceInfo.getAccentHighlightColor();
		}
	}

	// 从服务端下发的配置中解析首页皮肤信息，from 为 3 时解析皮肤
	private Banner findHomeSkin(int from) {
		// Only from 3 is handled; any other value returns null. With 3, a Banner is returned
		// whenever the stored JSON is non-empty, even if it is not an array or has no skin_home
		// entry, because it is created before parsing. If several entries match, each later one is
		// parsed into the same Banner.
		String json = mSettings.getDefaultBgInfoFromNet();
		Banner bannerInfo = null;
		if (!TextUtils.isEmpty(json)) {
			switch (from) {
			case 3:
				try {
					bannerInfo = new Banner();
					JSONArray jsonArray = new JSONArray(json);
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						String key = jsonObject.has("key") ? jsonObject
								.getString("key") : "";
						if (key.equals("skin_home")) {// 首页皮肤
							bannerInfo.parseJson(jsonObject);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
	
			default:
				break;
			}
		}
		return bannerInfo;
	}
	
	private String getHomeSkinName() {
		Banner homeSkin = findHomeSkin(3);
		// An empty result means no home skin, which updateSkin treats as a removal.
		return homeSkin == null ? "" : homeSkin.bannerUrl;
	}
	
	/**
	 * Blocking network and file I/O, so it has to run off the main thread, as downloadAndApply
	 * does. The image is decoded and re-encoded at quality 100 over AppPaths.DEFAULT_BG, as PNG
	 * when the URL ends in .png in any letter case and as JPEG otherwise. It returns true when no
	 * exception occurs, including when no card is mounted and nothing is written, which is why
	 * downloadAndApply also checks that the file exists. With a card mounted, an image that does
	 * not decode leaves bitmap null, so compress throws and the result is false.
	 */
	public static boolean saveBitmapFromUrl(String urlStr) {
		if (!TextUtils.isEmpty(urlStr)) {
			Bitmap bitmap = null;
			boolean success = false;
			InputStream is = null;
			FileOutputStream out = null;

			File skin = new File(AppPaths.DEFAULT_BG);

			try {
				// 从网络流中构建
				URL url = new URL(urlStr);
				URLConnection connection;

				connection = url.openConnection();
				connection.connect();
				is = connection.getInputStream();
				bitmap = BitmapFactory.decodeStream(is);

				if (ShareIconHelper.isSdCardMounted()) {
					out = new FileOutputStream(skin);
					if (urlStr.toLowerCase().endsWith(".png")) {
						if (bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
							out.flush();
						}
					} else {
						if (bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
							out.flush();
						}
					}
				}
				success = true;

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if (is != null) {
						is.close();
					}
					if (out != null) {
						out.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
					// A failure while closing turns an otherwise successful save into false.
					success = false;
				}

			}
			return success;
		}
		return false;
	}
	
	public static void clearInstance() {
		mSkinManager = null;
	}
	
	/*
	 * =============================================================
	 * *********************广告皮肤相关逻辑***************************
	 * =============================================================
	 * 1.统计
	 * 2.出现、替换、还原
	 * 3.更新控件颜色
	 */
	private void reportAdSkin(PeacockManager adManager) {
		// A view is counted only while the stored default background URL still equals the current
		// skin_home banner URL.
		if (adManager != null) {
			String skinPath = mSettings.getServerDefaultBg();
			if (!TextUtils.isEmpty(skinPath)) {
				Banner homeSnin = findHomeSkin(3);
				if (homeSnin != null && skinPath.equals(homeSnin.bannerUrl)) {
					ADEventBean adEventBean = new ADEventBean("view",
							System.currentTimeMillis(), homeSnin.bannerId,
							6, homeSnin.isAnchor);
					adEventBean.tongji_type = 1;
					adEventBean.tongji_url = "";
					adEventBean.store_type = 1;
					adManager.addAdEventUGC(ApplicationManager.appContext, adEventBean);
				}

			}
		}
	}
	
	public void handleAdEvent(PeacockManager adManager, int showStep) {
		// Only step 3, the skin ad, triggers a report; other steps are ignored.
		switch (showStep) {
		case 3:
			// 皮肤广告
			reportAdSkin(adManager);
			break;

		default:
			break;
		}
	}
	
	//广告皮肤入口
	public void fetchAdSkin() {
		// Only the first ad item is used. An empty response, an empty list or an item without
		// extJson reverts any earlier ad skin. notice_time from extJson, defaulting to startTime,
		// opens the window and stopTime closes it, both compared with currentTimeMillis. With
		// notice 1000 and stop 5000: at 3000 the skin is applied, or downloaded and applied on
		// completion; at 500 it is only downloaded; at 6000 it is reverted.
		final PeacockManager adManager = PeacockManager.getInstance(mContext, AppPaths.EXIT_PAGE_DIR);
		new Thread(new Runnable() {

			@Override
			public void run() {
				String adString = adManager.getCommonADJSONData(mContext,
						11, "skin_theme", false);

				MLog.e("adString-->" + adString);
				if (!TextUtils.isEmpty(adString)) {

					ActionList adList = ActionList.parseList(adString, mSettings);
					if (null != adList) {
						if (adList.items.size() > 0) {
							AdDex24Bean info = adList.items.get(0);
							if (info != null && !TextUtils.isEmpty(info.extJson)) {
								int oldAdSkinId = mSettings.getNowAdBgSkinId();
								// A new ad id replaces the old one, so the previous ad skin is
								// reverted and its folder deleted before the new one is
								// considered.
								if(oldAdSkinId >= 0 && oldAdSkinId != info.id){
									revertAdSkin();
								}
								
								
								long noticeTime = info.startTime;
								try {
									JSONObject jsonObject = new JSONObject(
											info.extJson);
									noticeTime = jsonObject.optLong(
											"notice_time", info.startTime);
								} catch (JSONException e) {
									e.printStackTrace();
								}
								
								// 投放时间段内
								if (System.currentTimeMillis() <= info.stopTime
										&& System.currentTimeMillis() >= noticeTime) {
									//保存当前新的广告ID
									mSettings.setNowAdBgSkinId(info.id);
									// Nothing is applied if the user already moved off this ad, or
									// if the ad key is already the current skin key.
									if (!mSettings
											.isUserChangeAdSkinBg(info.id)) {
										String pic_path = mDeviceInfo
												.getCityKey();
										if (TextUtils.isEmpty(pic_path)
												|| !pic_path
														.equals("bg_skin_ad_"
																+ info.id)) {
											// A folder that is already downloaded is applied at
											// once, saving the current key as the one to restore.
											// applyCurrentSkin deletes a broken folder and
											// restores that key, which is why the key is checked
											// again before the ad is reported.
											if (new File(
													AppPaths.BG_SKIN_DIR
															+ "bg_skin_ad_"
															+ info.id).exists()) {

												// 存储旧的背景路径
												mSettings.setOldBgPicPath(pic_path);
												
												mDeviceInfo
														.setCityKey("bg_skin_ad_"
																+ info.id);
												applyCurrentSkin(true);
												
												if (mDeviceInfo.getCityKey()
														.startsWith(
																"bg_skin_ad_")) {
													mSettings.setShowChangeAdBgSkin(true);
													reportSkinAd(info.id);
												}
												ApplicationManager
														.getInstance()
														.setWallpaper(null, 0);
												MainActivity.needRefreshSkin = true;
												EventBus.getDefault()
														.post(new SkinChangedEvent());
											} else {
												// Without the folder, the skin is downloaded and
												// applied when the download completes.
												try {
													JSONObject jsonObject = new JSONObject(
															info.extJson);
													SkinThemeBean item = new SkinThemeBean();
													item.parseJson(jsonObject);
													item.id = info.id;
													item.title = info.title;
													downloadAdSkin(item, true);
												} catch (JSONException e) {
													e.printStackTrace();
												}
											}
										}
									}

								} else if (System.currentTimeMillis() < noticeTime) {
									// 未到投放时间段，皮肤资源下载并等待
									if (!new File(AppPaths.BG_SKIN_DIR
											+ "bg_skin_ad_"
											+ info.id).exists()) {
										// Before the window opens the skin is only downloaded, and
										// only if its folder is not there yet, so a fetch inside
										// the window can apply it without waiting.
										try {
											JSONObject jsonObject = new JSONObject(
													info.extJson);
											SkinThemeBean item = new SkinThemeBean();
											item.parseJson(jsonObject);
											item.id = info.id;
											item.title = info.title;
											downloadAdSkin(item, false);
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
								} else {
									
									// Past stopTime the ad skin is withdrawn.
									revertAdSkin();
								}

							} else {
								revertAdSkin();
							}
						} else {
							revertAdSkin();
						}
					} else {
						revertAdSkin();
					}
				} else {
					revertAdSkin();
				}
			}
		}).start();
	}
	
	// 过期，或者不在投放时间段
	private void revertAdSkin() {
		// Does nothing when no ad id is stored (-1). If the user had already moved off the ad
		// skin, only the ad state is cleared and the current skin is left alone; otherwise the
		// saved key is restored and a redraw is triggered. In both cases the ad folder is deleted.
		int oldAdSkinId = mSettings.getNowAdBgSkinId();
		if (oldAdSkinId >= 0) {
			if (mSettings.isUserChangeAdSkinBg(oldAdSkinId)) {
				// 更改过广告皮肤后
				mSettings.setOldBgPicPath("");
				mSettings.setUserChangeAdSkinBg(oldAdSkinId, false);
				mSettings.setNowAdBgSkinId(-1);
			} else {
				// 用户没有更改广告皮肤
				mDeviceInfo.setCityKey(mSettings.getOldBgPicPath());
				mSettings.setOldBgPicPath("");
				mSettings.setUserChangeAdSkinBg(oldAdSkinId, false);
				mSettings.setNowAdBgSkinId(-1);
				applyCurrentSkin(true);
				ApplicationManager.getInstance().setWallpaper(null, 0);
				MainActivity.needRefreshSkin = true;
				EventBus.getDefault().post(new SkinChangedEvent());
			}

			if (new File(AppPaths.BG_SKIN_DIR
					+ "bg_skin_ad_" + oldAdSkinId).exists()) {
				FileHelper.deleteRecursively(AppPaths.BG_SKIN_DIR
						+ "bg_skin_ad_"
						+ oldAdSkinId);
			}
		}
	}
	
	// 用户更改广告皮肤后恢复旧背景
	public void applySelectedSkin() {
		// Restores the key saved before the ad and marks this ad as changed by the user, so later
		// fetches do not apply it again; the ad id is kept so revertAdSkin can still clear the
		// state and delete the folder.
		int oldAdSkinId = mSettings.getNowAdBgSkinId();
		if (oldAdSkinId >= 0) {
			mDeviceInfo.setCityKey(mSettings.getOldBgPicPath());
			mSettings.setUserChangeAdSkinBg(oldAdSkinId, true);
			applyCurrentSkin(true);
			ApplicationManager.getInstance().setWallpaper(null, 0);
			MainActivity.needRefreshSkin = true;
			EventBus.getDefault().post(new SkinChangedEvent());
		}
	}
	
	/**
	 * Queues the download into the ad folder and registers a completion callback. On completion
	 * the skin info JSON is written next to the file so applyCurrentSkin can read it later; with
	 * immediately_flag the colours are applied straight from the bean rather than read back from
	 * disk.
	 */
	private void downloadAdSkin(final SkinThemeBean skin,
			final boolean immediately_flag) {
		// 设置皮肤资源下载回调
		DownloadMarketService.setDownloadCallback(new DownloadMarketService.DownloadCallback() {

			@Override
			public void onTaskUpdated(DownloadTask dt) {

			}

			@Override
			public void onTaskRemoved(String taskTitle) {
				// 资源下载失败
				MLog.e("下载投放皮肤失败");
			}

			@Override
			public void onTaskFailed(String taskTitle) {
				
			}
			
			@Override
			public void onTaskCompleted(String taskTitle, String path) {
				// 资源下载完成
				MLog.e("下载投放皮肤成功");
				BgFileManager.saveSkinInfo(AppPaths.BG_SKIN_DIR
						+ "bg_skin_ad_" + skin.id + "/", skin.toJson());

				if (immediately_flag) {
					// 存储旧的背景路径
					mSettings.setOldBgPicPath(mDeviceInfo.getCityKey());
					mDeviceInfo.setCityKey("bg_skin_ad_" + skin.id);
					mDeviceInfo.setThemeColors(skin.fontColor, skin.themeColor);
					AppPaths.COLOR_PRIMARY = mDeviceInfo.getThemeColor();
					AppPaths.COLOR_ACCENT = mDeviceInfo.getThemeColorAlt();

					mDeviceInfo.setAccentColors(skin.subColor, skin.dotColor);
					AppPaths.COLOR_DEFAULT_TEXT = mDeviceInfo.getAccentColor();
					AppPaths.COLOR_ALERT = mDeviceInfo.getAccentHighlightColor();
					if (mDeviceInfo.getCityKey().startsWith("bg_skin_ad_")) {
						mSettings.setShowChangeAdBgSkin(true);
						reportSkinAd(skin.id);
					}
					ApplicationManager.getInstance().setWallpaper(null, 0);
					MainActivity.needRefreshSkin = true;
					EventBus.getDefault().post(new SkinChangedEvent());
				}
			}
		});
		DownloadMarketService.enqueueFileDownload(mContext,
				skin.title, true, AppPaths.BG_SKIN_DIR
						+ "bg_skin_ad_" + skin.id + "/", skin.url, "", true);
	}
	
	// 上报服务端
	private void reportSkinAd(long skinId) {
		// Sends a skin_ad_report event carrying the ad id as a string; a JSON error only drops
		// fields, and the event is still sent.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("skin_source", "server_skin_ad");
			jsonObject.put("skin_id", skinId + "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		PeacockManager.getInstance(mContext,	AppPaths.EXIT_PAGE_DIR).onEvent(
				mContext, "skin_ad_report", jsonObject);
		MLog.e("skin_ad_report<<<>>>jsonObject--->" + jsonObject.toString());
	}
}
