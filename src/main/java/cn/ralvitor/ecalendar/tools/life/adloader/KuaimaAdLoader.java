/*
 * Fetches lottery draw records through KuaimaLoader and turns each into a LotteryOrderTouchItem
 * for the base class cache. A non-empty result replaces the cache and serves pending requests,
 * while an empty result or an error passes them straight to the next source in their chain.
 */
package cn.ralvitor.ecalendar.tools.life.adloader;

import android.app.Activity;

import cn.ralvitor.ecalendar.ads.kuaima.KuaimaLoader;
import cn.ralvitor.ecalendar.ads.kuaima.LotteryDrawRecord;
import cn.ralvitor.ecalendar.ads.kuaima.KuaimaCallback;
import cn.ralvitor.ecalendar.tools.life.bean.LotteryOrderTouchItem;
import cn.ralvitor.ecalendar.tools.life.bean.TouchableItem;

import java.util.ArrayList;
import java.util.List;

public class KuaimaAdLoader extends AdLoader {

	private KuaimaLoader sdkLoader;

	public KuaimaAdLoader(Activity activity, String adType, int sdkOrder, AdManager manager) {
		super(manager);
		// The activity goes only to the SDK loader; the base class is built with a null activity.
		sdkLoader = new KuaimaLoader(activity, adType, sdkOrder, new LoadListener());
	}

	@Override
	protected void doLoad() {
		if (sdkLoader != null) {
			sdkLoader.load();
		}
	}

	/**
	 * With 10 s, tryLoad reloads only after more than 10,010 ms, and the delivery timer fires
	 * 10,000 ms after a load starts.
	 */
	@Override
	protected int getLoadInterval() {
		return 10 * 1000;
	}

	@Override
	protected void onRelease() {
		sdkLoader = null;
	}

	private class LoadListener implements KuaimaCallback {

		@Override
		public void onLoaded(List<LotteryDrawRecord> records) {
			try {
				// Cancels the delivery timer, sets a fresh 20-minute expiry and clears old items
				// before the new ones are added.
				resetCache();
				int count = records != null ? records.size() : 0;
				for (int i = 0; i < count; i++) {
					LotteryDrawRecord record = records.get(i);
					LotteryOrderTouchItem touchItem = new LotteryOrderTouchItem(record);
					if (readyAds == null) {
						readyAds = new ArrayList<TouchableItem>();
					}
					readyAds.add(touchItem);
				}

				// An empty result hands pending requests to the next source right away, since the
				// delivery timer was cancelled above.
				if (readyAds != null && readyAds.size() > 0) {
					deliverPending();
				} else {
					deliverNow();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * A failed load passes pending requests on at once rather than waiting for the timer.
		 */
		@Override
		public void onError() {
			deliverNow();
		}

	}
}
