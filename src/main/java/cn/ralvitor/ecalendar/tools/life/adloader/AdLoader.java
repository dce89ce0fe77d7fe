/*
 * Caches ad items fetched by a subclass's doLoad and hands them to callers, either directly from
 * requestAd or later through their callbacks. A request that finds no fresh cached item is queued
 * in pendingRequests and calls tryLoad, which starts a load and arms a delayed delivery message.
 * When results arrive the subclass fills readyAds and calls deliverPending; if the timer fires
 * first, DeliverHandler hands the still-pending requests to AdManager.processRequests so each can
 * try the next source in its chain. Requests that arrive during either pass wait in
 * deferredRequests and are merged back afterwards.
 */
package cn.ralvitor.ecalendar.tools.life.adloader;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.CalendarPreferences;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.tools.life.adloader.AdManager.AdCallback;
import cn.ralvitor.ecalendar.tools.life.adloader.AdManager.AdRequest;
import cn.ralvitor.ecalendar.tools.life.bean.TouchableItem;

import java.util.ArrayList;
import java.util.List;

/**
 * AdLoader 具体负责与Ad加载SDK进行交互的类
 * 
 *
 */
public abstract class AdLoader {
	/**
	 * Cached items are served for 20 minutes (1,200,000 ms) after the load that filled them;
	 * resetCache derives expireTime from it.
	 */
	protected static long cacheDuration = 20 * 60 * 1000;
	/**
	 * The what value of the delivery message, matched by removeDeliverMessages and DeliverHandler.
	 */
	protected static int deliverMessageId = 1000;
	protected List<TouchableItem> readyAds;
	/**
	 * Requests waiting for a load, in arrival order; there is at most one entry per callback
	 * because AdRequest.equals compares only the callback.
	 */
	protected List<AdRequest> pendingRequests;
	/**
	 * Requests that came in while delivering or dispatching was true, kept apart so
	 * pendingRequests isn't changed during a pass.
	 */
	protected List<AdRequest> deferredRequests;
	/**
	 * Start time of the last load; 0 lets the next tryLoad or loadIfDue load at once.
	 */
	protected long lastLoadTime = 0l;
	protected long expireTime;
	/**
	 * When false, the next scheduleDeliver skips arming the timer once and then sets this back to
	 * true.
	 */
	public boolean scheduleEnabled = true;
	protected Handler handler;
	protected Activity activity;
	protected AdManager manager;
	/**
	 * delivering covers a DeliverHandler pass and dispatching covers a deliverPending pass; either
	 * one sends new requests to deferredRequests.
	 */
	protected boolean delivering = false, dispatching = false;
	protected CalendarPreferences config;

	public AdLoader(AdManager manager) {
		this(null, manager);
	}

	public AdLoader(Activity activity, AdManager manager) {
		this.manager = manager;
		this.activity = activity;
		this.readyAds = new ArrayList<TouchableItem>();
		// Handler() binds to the looper of the constructing thread, so delivery messages run
		// there.
		this.handler = new DeliverHandler();
		config = CalendarPreferences.getInstance(activity);
	}

	/**
	 * Returns an item to show now, or null when the request was queued and the callback will be
	 * called later. A passed-in item is reused until its flag reaches getOneAdShowTimes: with a
	 * limit of 3, an item with flag 1 comes back twice more (flag 2, then 3) before a fresh one is
	 * sought.
	 */
	public TouchableItem requestAd(TouchableItem item, AdCallback callback, String adType, String sdkOrder) {
		UiUtils.log("jdoe adType = "+adType+"  sdkOrder = "+sdkOrder);
		try {
			if (item != null && item.flag < config.getOneAdShowTimes()) {
				item.flag++;
				return item;
			} else if (delivering || dispatching) {
				AdRequest request = new AdRequest(callback, adType, sdkOrder);
				if (deferredRequests == null) {
					deferredRequests = new ArrayList<AdRequest>();
				}
				// contains matches by callback, so a second request from the same callback is
				// dropped even if its types differ.
				if (!deferredRequests.contains(request)) {
					deferredRequests.add(request);
				}
			} else if (readyAds != null && readyAds.size() > 0 && System.currentTimeMillis() < expireTime) {
				TouchableItem adItem = readyAds.remove(0);
				adItem.flag = 1;
				// Taking the last cached item starts a refill so the next caller may find one.
				if (readyAds.size() == 0) {
					tryLoad();
				}
				return adItem;
			} else {
				AdRequest request = new AdRequest(callback, adType, sdkOrder);
				if (pendingRequests == null) {
					pendingRequests = new ArrayList<AdRequest>();
				}
				if (!pendingRequests.contains(request)) {
					pendingRequests.add(request);
				}
				tryLoad();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Schedules delivery and loads when the network is connected and the last load is older than the interval.
	 */
	protected void tryLoad() {
		if (UiUtils.isNetworkAvailable(ApplicationManager.appContext)) {
			if (lastLoadTime == 0l) {
				lastLoadTime = System.currentTimeMillis();
				// The timer is armed before doLoad so that a load which never answers still lets
				// pending requests move on after getLoadInterval.
				scheduleDeliver();
				doLoad();
			} else if (System.currentTimeMillis() - lastLoadTime > getLoadInterval() + 10) {
				lastLoadTime = System.currentTimeMillis();
				scheduleDeliver();
				doLoad();
			}
		}
	}

	/**
	 * Same throttled load as tryLoad but without arming the delivery timer, so only the load's own
	 * result can serve pending requests.
	 */
	protected void loadIfDue() {
		if (UiUtils.isNetworkAvailable(ApplicationManager.appContext)) {
			if (lastLoadTime == 0l) {
				lastLoadTime = System.currentTimeMillis();
				doLoad();
			} else if (System.currentTimeMillis() - lastLoadTime > getLoadInterval() + 10) {
				lastLoadTime = System.currentTimeMillis();
				doLoad();
			}
		}
	}

	/**
	 * Cancels the delivery timer, opens a new expiry window and zeroes lastLoadTime so the next
	 * refill isn't throttled; old items are dropped, not kept alongside new ones.
	 */
	protected void resetCache() {
		removeDeliverMessages();
		expireTime = System.currentTimeMillis() + cacheDuration;
		lastLoadTime = 0l;
		if (readyAds != null) {
			readyAds.clear();
		}
	}

	protected void removeDeliverMessages() {
		if (handler == null) {
			handler = new DeliverHandler();
		}
		if (handler.hasMessages(deliverMessageId)) {
			delivering = false;
			handler.removeMessages(deliverMessageId);
		}
	}

	protected void scheduleDeliver() {
		if (scheduleEnabled) {
			removeDeliverMessages();
			handler.sendEmptyMessageDelayed(deliverMessageId, getLoadInterval());
		}
		scheduleEnabled = true;
	}

	/**
	 * Cancels any armed timer and queues the delivery message for the looper's next turn, so
	 * pending requests are passed on without waiting.
	 */
	protected void deliverNow() {
		if (handler == null) {
			handler = new DeliverHandler();
		}
		removeDeliverMessages();
		handler.sendEmptyMessage(deliverMessageId);
	}

	/**
	 * Serves pending requests in arrival order, one cached item per callback; when items run out,
	 * the rest stay pending and tryLoad starts another load. Does nothing during a DeliverHandler
	 * pass.
	 */
	protected void deliverPending() {
		if (!delivering) {
			// Set before the loop so callbacks that call requestAd defer instead of changing
			// pendingRequests mid-loop.
			dispatching = true;
			try {
				while (pendingRequests != null && pendingRequests.size() > 0) {

					if (readyAds != null && readyAds.size() > 0) {
						TouchableItem adItem = readyAds.remove(0);
						adItem.flag = 1;
						AdRequest request = pendingRequests.remove(0);
						if (request.callback != null)
							request.callback.onAdLoaded(request.adType, request.sdkOrder, adItem);
					} else {
						tryLoad();
						break;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				dispatching = false;
				// Requests deferred during this pass are appended and served by a recursive pass,
				// which starts with dispatching false.
				if (deferredRequests != null && deferredRequests.size() > 0) {
					pendingRequests.addAll(deferredRequests);
					deferredRequests.clear();
					deliverPending();
				}
			}
		}
	}

	public void cancelRequests(AdCallback callback) {
		try {
			// The empty types don't matter: equality checks only the callback, so every request of
			// that callback is removed.
			AdRequest request = new AdRequest(callback, "", "");
			if (pendingRequests != null && pendingRequests.size() > 0) {
				while (pendingRequests.contains(request)) {
					pendingRequests.remove(request);
				}
			}
			if (deferredRequests != null && deferredRequests.size() > 0) {
				while (deferredRequests.contains(request)) {
					deferredRequests.remove(request);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Cancels any armed delivery, nulls all queues and the handler, then lets the subclass drop
	 * its SDK object.
	 */
	public void release() {
		try {
			manager = null;
			activity = null;
			if (readyAds != null) {
				readyAds.clear();
				readyAds = null;
			}
			if (pendingRequests != null) {
				pendingRequests.clear();
				pendingRequests = null;
			}
			if (deferredRequests != null) {
				deferredRequests.clear();
				deferredRequests = null;
			}
			if (handler != null) {
				removeDeliverMessages();
				handler = null;
			}
			onRelease();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected abstract void doLoad();

	protected abstract void onRelease();

	protected abstract int getLoadInterval();

	/**
	 * Runs when the delivery timer fires or deliverNow is called: the manager drains
	 * pendingRequests, moving each request to the next source in its chain. lastLoadTime is then
	 * zeroed so a later tryLoad loads at once, and deferred requests are queued with a load
	 * started for them.
	 */
	protected class DeliverHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == deliverMessageId) {
				try {
					delivering = true;
					manager.processRequests(pendingRequests);
					delivering = false;
					lastLoadTime = 0l;
					if (deferredRequests != null && deferredRequests.size() > 0) {
						pendingRequests.addAll(deferredRequests);
						deferredRequests.clear();
						tryLoad();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	}
}
