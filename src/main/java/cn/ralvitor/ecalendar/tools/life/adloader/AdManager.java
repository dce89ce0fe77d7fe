/*
 * Routes ad requests to per-type loaders and walks a comma-separated chain of source types. The
 * type and order strings are reduced to tokens containing "kuaima"; the first token picks a cached
 * loader and the rest travels with the request as its fallback chain. When a loader's delivery
 * timer expires, processRequests takes the next token from each waiting request and repeats. One
 * shared instance holds the loader map, from getInstance until destroy; showAd and bindAd attach a
 * chosen item to a layout for tracking and clicks.
 */
package cn.ralvitor.ecalendar.tools.life.adloader;

import android.app.Activity;
import android.text.TextUtils;

import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.tools.life.ETADLayout;
import cn.ralvitor.ecalendar.tools.life.bean.LotteryOrderTouchItem;
import cn.ralvitor.ecalendar.tools.life.bean.TouchableItem;

import java.util.HashMap;
import java.util.List;

/**
 * 入口类，整个Ad拉取、展示逻辑的入口和调度类
 * 
 *
 */
public class AdManager {

	private HashMap<String, AdLoader> loaders;
	private Activity activity;
	private static AdManager instance = null;

	/**
	 * The first call fixes the activity; later calls return the same instance and ignore their
	 * argument.
	 */
	public static AdManager getInstance(Activity activity) {
		if (instance == null) {
			instance = new AdManager(activity);
		}
		return instance;
	}

	/***
	 * Releases the shared instance and clears it.
	 */
	public static void destroy() {
		if (instance != null) {
			instance.release();
		}
		instance = null;
	}

	private AdManager(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Loaders are cached by type string, and only types containing "kuaima" get one, so any other
	 * type, the empty one included, yields null. A sdkOrder of -1 becomes 2 when the loader is
	 * created.
	 */
	private AdLoader getOrCreateLoader(String adType, int sdkOrder) {
		adType = adType == null ? "" : adType;
		AdLoader loader = null;
		if (loaders == null) {
			loaders = new HashMap<String, AdLoader>();
		}
		if (loaders.containsKey(adType)) {
			loader = loaders.get(adType);
		} else {
			if (adType.contains("kuaima")) {
				sdkOrder = sdkOrder == -1 ? 2 : sdkOrder;
				loader = new KuaimaAdLoader(activity, adType, sdkOrder, this);
				loaders.put(adType, loader);
			}
		}
		return loader;
	}
	
	/**
	 * Joins the type and the order list and keeps only tokens containing "kuaima", in order: type
	 * "kuaima1" with ids "x,kuaima2" gives "kuaima1,kuaima2". Both empty gives an empty string.
	 */
	private String filterKuaimaIds(String adType, String sdkIds) {
		adType = adType == null ? "" : adType;
		sdkIds = sdkIds == null ? "" : sdkIds;
		StringBuffer sb = new StringBuffer();
		if (!TextUtils.isEmpty(adType) || !TextUtils.isEmpty(sdkIds)) {
			String adTypes = adType + "," + sdkIds;
			String[] types = adTypes.split(",");
			for (String type : types) {
				if (type.contains("kuaima")) {
					sb.append(type).append(",");
				}
			}
			// Drops the trailing comma left by the loop.
			if(sb.length()>0)
				sb.deleteCharAt(sb.lastIndexOf(","));
		}
		return sb.toString();
	}

	public void request(TouchableItem item, AdManager.AdCallback callback, String adType, String sdkOrder) {
		requestWithOrder(item, callback, adType, sdkOrder, -1);
	}

	/**
	 * The callback is called right away with what requestAd returned, which is null when the
	 * request was queued; a queued request gets a second call later carrying the item.
	 * adPlatformOrder only matters when the loader is first created.
	 */
	public void requestWithOrder(TouchableItem item, AdManager.AdCallback callback, String adType, String sdkOrder, int adPlatformOrder) {
		try {
			String adTypes = filterKuaimaIds(adType, sdkOrder);
			final String firstType;
			final String restSdkIds;
			if (TextUtils.isEmpty(adTypes)) {
				firstType = "";
				restSdkIds = "";
			} else {
				// "kuaima1,kuaima2,kuaima3" splits into the loader type "kuaima1" and the
				// remaining chain "kuaima2,kuaima3".
				if (adTypes.contains(",")) {
					firstType = adTypes.substring(0, adTypes.indexOf(","));
					restSdkIds = adTypes.substring(adTypes.indexOf(",") + 1, adTypes.length());
				} else {
					firstType = adTypes;
					restSdkIds = "";
				}
			}

			AdLoader loader = getOrCreateLoader(firstType, adPlatformOrder);
			if (loader != null) {
				TouchableItem adItem = loader.requestAd(item, callback, firstType, restSdkIds);
				if (callback != null) {
					callback.onAdLoaded(firstType, restSdkIds, adItem);
				}
			} else if (callback != null) {
				callback.onAdLoaded(firstType, restSdkIds, null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Warms the first type's cache through loadIfDue; no delivery timer is armed and no callback
	 * is called.
	 */
	public void refresh(String adType, String sdkOrder) {
		try {
			String adTypes = filterKuaimaIds(adType, sdkOrder);
			String firstType;
			if (TextUtils.isEmpty(adTypes)) {
				firstType = "";
			} else {
				if (adTypes.contains(",")) {
					firstType = adTypes.substring(0, adTypes.indexOf(","));
				} else {
					firstType = adTypes;
				}
			}

			AdLoader loader = getOrCreateLoader(firstType, -1);
			if (loader != null) {
				loader.loadIfDue();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Drains the given list and moves each request one step down its chain: sdkOrder
	 * "kuaima2,kuaima3" is requested from the kuaima2 loader with "kuaima3" as the new remainder,
	 * and a single token leaves an empty one. The callback receives the immediate result, null
	 * when queued again; an empty chain has no loader, so the callback gets null and the chain
	 * ends.
	 */
	public void processRequests(List<AdRequest> requests) {
		try {
			StringBuffer sb = new StringBuffer();
			while (requests.size() > 0) {
				// sb holds the remainder and is reused, so it is emptied for each request.
				sb.delete(0, sb.length());
				AdRequest request = requests.remove(0);
				String currentType;
				String restSdkOrders;
				AdCallback callback = request.callback;
				restSdkOrders = request.sdkOrder;
				if (TextUtils.isEmpty(restSdkOrders)) {
					currentType = "";
				} else {
					if (restSdkOrders.contains(",")) {
						currentType = restSdkOrders.substring(0, restSdkOrders.indexOf(","));
						sb.append(restSdkOrders);
						sb.delete(0, restSdkOrders.indexOf(",") + 1);
					} else {
						currentType = restSdkOrders;
					}
				}

				AdLoader loader = getOrCreateLoader(currentType, -1);
				if (loader != null) {
					if (TextUtils.isEmpty(currentType)) {
						loader.scheduleEnabled = false;
					}
					UiUtils.log("jdoe jump adType = "+currentType+"  sdkOrder = "+sb.toString());
					TouchableItem adItem = loader.requestAd(null, callback, currentType, sb.toString());
					if (callback != null) {
						callback.onAdLoaded(currentType, sb.toString(), adItem);
					}
				} else if (callback != null) {
					callback.onAdLoaded(currentType, sb.toString(), null);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stores the item as the layout's tracked ad and has the layout schedule tracking for this
	 * show type and position.
	 */
	public void showAd(TouchableItem item, ETADLayout etadLayout, int showType, int index) {
		try {
			etadLayout.adTrack = item;
			etadLayout.scheduleTrack(showType, index, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Lottery order items bind themselves to the layout; any other item handles the click itself.
	 * Either way the layout then records the click.
	 */
	public void bindAd(TouchableItem item, ETADLayout etadLayout) {
		try {
			if (item instanceof LotteryOrderTouchItem) {
				((LotteryOrderTouchItem) item).bindView(etadLayout);
			} else {
				item.handleClick(etadLayout);
			}
			etadLayout.trackClick();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void cancelAll(AdCallback callback) {
		try {
			if (loaders != null) {
				for (AdLoader loader : loaders.values()) {
					loader.cancelRequests(callback);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Releases every loader, then drops the map and the activity; destroy calls this before
	 * clearing the instance.
	 */
	public void release() {
		try {
			if (loaders != null) {
				for (AdLoader loader : loaders.values()) {
					loader.release();
				}
				if (loaders != null) {
					loaders.clear();
					loaders = null;
				}
			}
			activity = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static class AdRequest {
		public AdCallback callback;
		public String adType;
		public String sdkOrder;

		public AdRequest(AdCallback callback, String adType, String sdkOrder) {
			this.callback = callback;
			this.adType = adType;
			this.sdkOrder = sdkOrder;
		}

		/**
		 * Two requests are equal when they hold the same callback object, whatever their types;
		 * the loaders' contains and remove calls depend on this to keep one entry per callback and
		 * to cancel by callback.
		 */
		@Override
		public boolean equals(Object o) {
			if (this == o) {
				return true;
			} else {
				try {
					if (o instanceof AdRequest) {
						AdRequest request = (AdRequest) o;
						return callback == request.callback;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				return false;
			}
		}
	}

	/**
	 * adItem is null when nothing is available yet or no loader exists for adType; nextSdkOrder is
	 * the rest of the chain.
	 */
	public interface AdCallback {
		void onAdLoaded(String adType, String nextSdkOrder, TouchableItem adItem);
	}
}
