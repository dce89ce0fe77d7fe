/*
 * Passes loader results to a RemindCallback on the activity's UI thread. Each load method builds
 * its listener on first use and hands it to a RemindLoader made from the application context. The
 * listener wraps every result or empty outcome in a Runnable posted with runOnUiThread, so
 * callback methods always run on the UI thread. loadAd and loadUgcAd share one listener, and
 * loadRemind and loadEvent share another; whichever method runs first creates it.
 */
package cn.ralvitor.ecalendar.remind;

import android.app.Activity;

import cn.ralvitor.ecalendar.bean.AdDex24Bean;

public class RemindController {
	private RemindLoader loader;
	private RemindCallback callback;
	/**
	 * Created on first use by loadAd or loadUgcAd, then reused by both.
	 */
	private ResultCallback adListener;
	/**
	 * Created on first use by loadRemind or loadEvent, then reused by both.
	 */
	private ResultCallback remindListener;
	private Activity activity;

	public RemindController(RemindCallback callback, Activity activity) {
		this.callback = callback;
		this.activity = activity;
		// The loader is given the application context, so the activity is kept only to post
		// results to its UI thread.
		loader = new RemindLoader(activity.getApplicationContext());
	}

	public void loadAd(long requestDate) {
		if (adListener == null) {
			adListener = new ResultCallback() {
				@Override
				public void onResult(final Object result) {
					RemindController.this.activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Casts the loader's result to AdDex24Bean before delivery; this
							// happens inside the posted Runnable, on the UI thread.
							RemindController.this.callback.onAdLoaded((AdDex24Bean) result);
						}
					});
				}

				@Override
				public void onEmpty() {
					RemindController.this.activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							RemindController.this.callback.onAdEmpty();
						}
					});
				}
			};
		}
		// false asks for cached ad data first; the loader falls back to the network by itself when
		// the cache yields nothing.
		loader.loadCommonAd(adListener, false, requestDate);
	}

	public void loadUgcAd(int ad_id) {
		if (adListener == null) {
			adListener = new ResultCallback() {
				@Override
				public void onResult(final Object result) {
					RemindController.this.activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							RemindController.this.callback.onAdLoaded((AdDex24Bean) result);
						}
					});
				}

				@Override
				public void onEmpty() {
					RemindController.this.activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							RemindController.this.callback.onAdEmpty();
						}
					});
				}
			};
		}
		// Goes straight to the network for the given UGC ad id, with no cached step.
		loader.loadUgcAd(adListener, ad_id);

	}

	/**
	 * 加载提醒
	 * 
	 * @param remindId
	 *            提醒ID
	 */
	public void loadRemind(int remindId) {
		if (remindListener == null) {
			remindListener = new ResultCallback() {
				@Override
				public void onResult(final Object result) {
					RemindController.this.activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							RemindController.this.callback.onRemindLoaded(result);
						}
					});

				}

				@Override
				public void onEmpty() {
					RemindController.this.activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							RemindController.this.callback.onRemindEmpty();
						}
					});

				}
			};
		}
		// The loader reports synchronously, and the listener reposts the outcome to the UI thread.
		loader.loadRemind(remindId, remindListener);
	}

	/**
	 * 加载事件
	 * 
	 * @param remindId
	 *            提醒ID
	 */
	public void loadEvent(int remindId) {
		if (remindListener == null) {
			remindListener = new ResultCallback() {
				@Override
				public void onResult(final Object result) {
					RemindController.this.activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							RemindController.this.callback.onRemindLoaded(result);
						}
					});
				}

				@Override
				public void onEmpty() {
					RemindController.this.activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							RemindController.this.callback.onRemindEmpty();
						}
					});

				}
			};
		}
		// Reuses the remind listener, so event results also arrive through onRemindLoaded or
		// onRemindEmpty.
		loader.loadEvent(remindId, remindListener);
	}

}
