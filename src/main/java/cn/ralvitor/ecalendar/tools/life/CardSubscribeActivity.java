/*
 * Lets the user pick which cards appear in the "my day" list and reorder the cards they subscribe
 * to. Cards come first from a local cache and then from the server, and are split into an
 * unsubscribed list and a subscribed list, with two built-in cards (ids -1 and -2) that are
 * switched through skinHelper flags rather than the server. refreshLists flattens both lists, each
 * with a header row, into displayCards, which the adapter shows. Background threads report back
 * through messageHandler, so list changes and loading-view updates happen on the UI thread.
 * Dragging swaps subscribed cards and reveals a save button, and saving posts the new id order
 * before the screen closes.
 */
package cn.ralvitor.ecalendar.tools.life;

import de.greenrobot.event.EventBus;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.bean.CardBean;
import cn.ralvitor.ecalendar.event.CounterHolder;
import cn.ralvitor.ecalendar.common.ApiUrls;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.AppPaths;
import cn.ralvitor.ecalendar.common.CustomCircleView;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.LoadingView;
import cn.ralvitor.ecalendar.common.PeacockEventLogger;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.manager.HandlerUtils;
import cn.ralvitor.ecalendar.manager.HistoryCacheManager;
import cn.ralvitor.ecalendar.manager.HttpRequestManager;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.view.DragListView;

import com.nineoldandroids.view.ViewHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CardSubscribeActivity extends EFragmentActivity implements View.OnClickListener, HandlerUtils.MessageListener{

	private Context appContext;
	private TextView titleView;
	private TextView saveButton;
	private ETIconButtonTextView backButton;
	private DragListView dragListView;

	private LayoutInflater layoutInflater;
	private CardSubscribeAdapter cardAdapter;
	/**
	 * Rows the adapter shows: an optional header plus the unsubscribed cards, then an optional
	 * header plus the subscribed cards; rebuilt only by refreshLists.
	 */
	private List<CardBean> displayCards;
	/**
	 * Cards with subState 0; the source list for the upper section.
	 */
	private ArrayList<CardBean> unsubscribedCards;
	/**
	 * Cards with subState 1; the drag-swap logic indexes into this list, so its order is the order
	 * that gets saved.
	 */
	private ArrayList<CardBean> subscribedCards;

	private LoadingView loadingView;

	/**
	 * Receives every background result and drag event, so the handlerMessage switch runs on the UI
	 * thread.
	 */
	private HandlerUtils.WeakHandler messageHandler;

	/**
	 * Cache key under which the last server response is stored and read back.
	 */
	private final String lifeTagsKey = "life_tags";
	private final int ORDER_NONE = 0;
	/**
	 * Shares the value 1 with STATE_ONE, so the ORDER_FIRST case in handlerMessage also handles
	 * the message parseCards sends.
	 */
	private final int ORDER_FIRST = 1;
	private final int ORDER_SECOND = 2;

	private final int STATE_ONE = 1;
	private final int STATE_TWO = 2;
	private final int STATE_THREE = 3;
	private final int STATE_FOUR = 4;
	private final int STATE_FIVE = 5;

	private boolean cardChanged = false; // 是否有增加或删除
	/**
	 * Set when the almanac or weather built-in card is toggled; on its own it selects
	 * CounterHolder(2) in onBeforeClose.
	 */
	private boolean builtinChanged = false;
	/**
	 * Set by any drag swap; it makes onBeforeClose post CounterHolder(0).
	 */
	private boolean orderChanged = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appContext = this.getApplicationContext();
		setContentView(R.layout.layout_card_subscribe);
		setTheme((ViewGroup) findViewById(R.id.ll_root));

		initViews();
	}

    private void initViews() {

		String title = getIntent().getStringExtra("title");

		layoutInflater = LayoutInflater.from(appContext);
		unsubscribedCards = new ArrayList<CardBean>();
		subscribedCards = new ArrayList<CardBean>();
		// Wrapped in a synchronized list so reads by the adapter and rebuilds by refreshLists do
		// not interleave.
		displayCards = Collections.synchronizedList(new ArrayList<CardBean>());
		messageHandler = new HandlerUtils.WeakHandler(this);

		titleView = (TextView) findViewById(R.id.tv_title);
		if(!TextUtils.isEmpty(title)) {
			titleView.setText(title);
		}
		backButton = (ETIconButtonTextView) findViewById(R.id.button_back);
		backButton.setOnClickListener(this);
		saveButton = (TextView) findViewById(R.id.btn_save);
		// Stays hidden until a drag swap (message 1000) shows it; its visibility is what back and
		// save use to decide whether an order upload is needed.
		saveButton.setVisibility(View.GONE);
		saveButton.setOnClickListener(this);
		UiUtils.applyTitleTheme(titleView, this);
		UiUtils.applyTitleTheme(backButton, this);
		UiUtils.applyTitleTheme(saveButton, this);

		dragListView = (DragListView) findViewById(R.id.drag_list);
		loadingView = (LoadingView) findViewById(R.id.loadingView);
		cardAdapter = new CardSubscribeAdapter();
		dragListView.setAdapter(cardAdapter);
		// Returning false lets the list handle the long press as well; the flag tells DragListView
		// that a drag may start.
		dragListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				UiUtils.log("DragListView onItemLongClick");
				dragListView.setIsLongClick(true);
				return false;
			}
		});

		dragListView.setDropListener(new DragListView.DragListener() {

			@Override
			public void onDragMove(boolean isUp, int fromPos, int toPos) {
				// The row being passed over slides one of its own heights up or down over 100 ms,
				// to show it moving into the vacated slot.
				View view = dragListView.getChildAt(toPos - dragListView.getFirstVisiblePosition());
				TranslateAnimation dragAnimation = new TranslateAnimation(
						Animation.RELATIVE_TO_SELF, 0.0f,
						Animation.RELATIVE_TO_SELF, 0.0f,
						Animation.RELATIVE_TO_SELF, 0.0f,
						Animation.RELATIVE_TO_SELF, isUp ? 1.0f : -1.0f);
				dragAnimation.setDuration(100);
				view.startAnimation(dragAnimation);

				// Delayed to match the 100 ms animation, so the data swap in case 1000 runs after
				// the row has slid.
				Message message = Message.obtain();
				message.what = 1000;
				message.arg1 = fromPos;
				message.arg2 = toPos;
				messageHandler.sendMessageDelayed(message, 100);
			}

			@Override
			public void onDragEnd() {
				dragListView.setIsLongClick(false);
				// Handled by case 2000, which clears the drop slot once the finger lifts.
				Message message = Message.obtain();
				message.what = 2000;
				messageHandler.sendMessage(message);
			}
		});

		loadCards();
	}

	private void loadCards() {
		// Shows the cached cards first, then replaces them with a fresh server response, which is
		// cached again; STATE_THREE and STATE_FOUR bracket the work to drive the loading view.
		Executor executor = Executors.newCachedThreadPool();
		Runnable task = new Runnable() {

			@Override
			public void run() {
				messageHandler.sendEmptyMessage(STATE_THREE);
				try {
					// Column 2 of the first history row holds the stored response text.
					Cursor cursor = HistoryCacheManager.getInstance(appContext).queryHistory(lifeTagsKey);
					String result = null;
					if (cursor != null) {
						if (cursor.moveToFirst()) {
							result = cursor.getString(2);
						}
						cursor.close();
					}

					if(!TextUtils.isEmpty(result)) {
						parseCardsOnUiThread(result);
					} else {
						// Even with no cache, parsing still runs so the built-in cards show: the
						// empty string fails JSON parsing after the built-ins were added, and the
						// finally block still triggers a redraw.
						parseCardsOnUiThread("");
					}

					Hashtable<String, String> params = new Hashtable<String, String>();
					// "nc" lists the built-ins currently shown: "1" for almanac, "2" for weather,
					// "0" for none.
					StringBuffer sbNC = new StringBuffer();
					if(skinHelper.isShowAlmanacInMyday()) {
						sbNC.append("1").append(",");
					}
					if(skinHelper.isShowWeatherInMyday()) {
						sbNC.append("2").append(",");
					}
					if(sbNC.length() <= 0) {
						sbNC.append("0");
					} else {
						// Drops the trailing comma, e.g. both flags on gives "1,2," → "1,2".
						sbNC.deleteCharAt(sbNC.lastIndexOf(","));
					}
					params.put("nc", sbNC.toString());
					HttpRequestManager.addCommonParams(ApplicationManager.appContext, params);
					// The sign is computed over the common parameters and "nc", then added as its
					// own parameter.
					String encrypt = UiUtils.buildSign(params);
					params.put("app_sign", encrypt);
					result = HttpRequestManager.getInstance().getWithParamMap(ApiUrls.cardsV31Url, params);
					if(!TextUtils.isEmpty(result)) {
						// The response is cached only when non-empty, so a failed request keeps
						// the earlier cache.
						parseCardsOnUiThread(result);
						HistoryCacheManager.getInstance(appContext).saveHistory(lifeTagsKey, result, System.currentTimeMillis());
					}
				} catch(Exception e) {
					e.printStackTrace();
				}finally {
					// Runs on success, on an exception and on an empty response, so the loading
					// view is always released.
					messageHandler.sendEmptyMessage(STATE_FOUR);
				}
			}
		};
		executor.execute(task);
	}

	/**
	 * Marshals parsing onto the UI thread because it clears the same lists the adapter and click
	 * handlers use.
	 */
	private void parseCardsOnUiThread(final String json) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				parseCards(json);
			}
		});
	}

	/**
	 * Rebuilds both lists from scratch: the two built-ins placed by their skinHelper flags, then
	 * server cards from "un_follow_cards" (subState 0) and "follow_cards" (subState 1) when status
	 * is 1000. Server cards are appended after the built-ins, so a built-in, when present, sits at
	 * the top of its list.
	 */
	private synchronized void parseCards(String json) {
		try {
			subscribedCards.clear();
			unsubscribedCards.clear();

			CardBean almanac = new CardBean();
			almanac.id = -1;
			almanac.name = getString(R.string.icon3);
			almanac.viewType = 1;
			almanac.iconRes = R.drawable.icon_cardmanage_almanac;
			if(skinHelper.isShowAlmanacInMyday()) {
				almanac.subState = 1;
				subscribedCards.add(almanac);
			} else {
				almanac.subState = 0;
				unsubscribedCards.add(almanac);
			}

			CardBean weather = new CardBean();
			weather.id = -2;
			weather.name = getString(R.string.icon9);
			weather.iconRes = R.drawable.icon_cardmanage_weather;
			weather.viewType = 1;
			if(skinHelper.isShowWeatherInMyday()) {
				weather.subState = 1;
				subscribedCards.add(weather);
			} else {
				weather.subState = 0;
				unsubscribedCards.add(weather);
			}
			// A bad or empty string throws here, leaving only the built-in cards in the lists.
			JSONObject responseJSON = new JSONObject(json);
			int status = responseJSON.optInt("status", 0);
			if(status == 1000) {
				JSONObject data = responseJSON.getJSONObject("data");
				JSONArray unSubCards = data.optJSONArray("un_follow_cards");
				// A missing array counts as empty instead of failing.
				int length = unSubCards != null ? unSubCards.length() : 0;
				for(int i=0; i<length; i++) {
					JSONObject cardJson = unSubCards.getJSONObject(i);
					CardBean card = new CardBean();
					card.fromJson(cardJson);
					card.viewType = 1;
					card.subState = 0;
					unsubscribedCards.add(card);
				}

				JSONArray subCards = data.optJSONArray("follow_cards");
				length = subCards != null ? subCards.length() : 0;
				for(int i=0; i<length; i++) {
					JSONObject cardJson = subCards.getJSONObject(i);
					CardBean card = new CardBean();
					card.fromJson(cardJson);
					card.viewType = 1;
					card.subState = 1;
					subscribedCards.add(card);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Sent in every case, including a parse failure, so the list always redraws with
			// whatever was added.
			Message message = messageHandler.obtainMessage();
			message.what = STATE_ONE;
			messageHandler.sendMessage(message);
		}
	}

	/**
	 * Flattens the two lists into displayCards; a section with no cards gets no header. Example: 2
	 * unsubscribed and 3 subscribed give rows 0 header, 1–2 unsubscribed, 3 header, 4–6
	 * subscribed.
	 */
	private synchronized void refreshLists() {
		try {
			displayCards.clear();
			if(unsubscribedCards.size() > 0) {
				CardBean title = new CardBean();
				title.viewType = 0;
				title.name = getString(R.string.card_un_sub);
				title.subState = 0;
				displayCards.add(title);
				// The header's subState marks which section it heads; the adapter uses it to show
				// the drag handle only on the subscribed header.
				displayCards.addAll(unsubscribedCards);
			}
			
			if(subscribedCards.size() > 0) {
				CardBean title = new CardBean();
				title.viewType = 0;
				title.name = getString(R.string.card_sub);
				title.subState = 1;
				displayCards.add(title);
				displayCards.addAll(subscribedCards);
			}
			cardAdapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void handlerMessage(Message msg) {
		switch (msg.what) {
		case ORDER_FIRST:
			refreshLists();
			break;
		// Sent at the start of every background task.
		case STATE_THREE:
			loadingView.showContent();
			break;
		// Sent when loading or a subscription change ends.
		case STATE_FOUR:
			loadingView.hide();
			break;
		// Result of saveCardOrder: success hides the save button, a non-1000 status or unparsable
		// text shows a toast, and an empty result shows nothing.
		case STATE_FIVE:
			loadingView.hide();
			String result = (String) msg.obj;
			if(!TextUtils.isEmpty(result)) {
				try {
					JSONObject json = new JSONObject(result);
					if(json.optInt("status") == 1000){
						saveButton.setVisibility(View.GONE);
					} else {
						UiUtils.showToast(getApplicationContext(), R.string.life_manage_sort_failed);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					UiUtils.showToast(getApplicationContext(), R.string.life_manage_sort_failed);
				}
			}

            // Closes after any save result, so a failed save still leaves the screen.
            close();
		break;
		// Swaps two subscribed cards after a drag step; the views' alphas are set at once so the
		// target slot appears empty until the rebuilt list draws.
		case 1000:
			try {
				orderChanged = true;
				saveButton.setVisibility(View.VISIBLE);
				View fromView = dragListView.getChildAt(msg.arg1 - dragListView.getFirstVisiblePosition());
				View toView = dragListView.getChildAt(msg.arg2 - dragListView.getFirstVisiblePosition());
				ViewHelper.setAlpha(fromView, 1.0f);
				ViewHelper.setAlpha(toView, 0.0f);
				// Turns a list position into a subscribedCards index by skipping the unsubscribed
				// rows, their header (if any) and the subscribed header. Example: 3 unsubscribed,
				// position 6 → 6 − 3 − 1 − 1 = 2.
				int toPos = msg.arg2 - unsubscribedCards.size() - (unsubscribedCards.size() > 0 ? 1 : 0) - 1;
				int fromPos = msg.arg1 - unsubscribedCards.size() - (unsubscribedCards.size() > 0 ? 1 : 0) - 1;
				// These four steps swap the two entries: [A,B,C] with from 0 and to 2 gives toCard
				// C, [B,C], [C,B,C], [C,B], then [C,B,A].
				CardBean toCard = subscribedCards.get(toPos);
				CardBean fromCard = subscribedCards.remove(fromPos);
				subscribedCards.add(fromPos, toCard);
				subscribedCards.remove(toPos);
				subscribedCards.add(toPos, fromCard);
				refreshLists();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		// Drag end: resets the drop slot and redraws, so the row getView hid at alpha 0 becomes
		// visible again.
		case 2000:
			try {
				if(dragListView.getDropPosition() != -1) {
					dragListView.resetDragPosition();
					cardAdapter.notifyDataSetChanged();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
	}

	@Override
	public void onClick(View v) {
		// With a pending reorder, back saves first; saving then closes the screen after the server
		// replies, or at once if there is nothing to send.
		if(v == backButton) {
			if(saveButton.getVisibility() == View.VISIBLE) {
				saveCardOrder();
			} else {
                close();
			}
		} else if(v == saveButton) {
			saveCardOrder();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Handles the hardware back key like the back button and consumes it.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			if(saveButton.getVisibility() == View.VISIBLE) {
				saveCardOrder();
			} else {
                close();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Renders displayCards as header rows (viewType 0) and card rows (viewType 1).
	 */
	private class CardSubscribeAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return displayCards.size();
		}

		@Override
		public Object getItem(int position) {
			return displayCards.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			final CardBean card = displayCards.get(position);
			switch (card.viewType) {
			case 0:
				TitleViewHolder tViewHolder;
				if(convertView == null) {
					tViewHolder = new TitleViewHolder();
					convertView = layoutInflater.inflate(R.layout.layout_card_sub_title, null);
					tViewHolder.titleText = (TextView) convertView.findViewById(R.id.tv_title);
					tViewHolder.dragHandle = (TextView) convertView.findViewById(R.id.tv_drag);
					convertView.setTag(tViewHolder);
				} else {
					tViewHolder = (TitleViewHolder) convertView.getTag();
				}
				tViewHolder.titleText.setText(card.name);
				// Only the subscribed section can be reordered, so only its header shows the drag
				// handle.
				tViewHolder.dragHandle.setVisibility(card.subState == 0 ? View.GONE : View.VISIBLE);
				break;
			case 1:
				ChildViewHolder cViewHolder;
				if(convertView == null) {
					cViewHolder = new ChildViewHolder();
					convertView = layoutInflater.inflate(R.layout.layout_card_sub_item, null);
					cViewHolder.cardImage = (ETNetworkImageView) convertView.findViewById(R.id.iv_card);
					cViewHolder.titleText = (TextView) convertView.findViewById(R.id.tv_name);
					cViewHolder.contentFrame = (FrameLayout) convertView.findViewById(R.id.fl_sub);
					cViewHolder.circleBackground = (CustomCircleView) convertView.findViewById(R.id.ccv_bg);
					cViewHolder.optionIcon = (ImageView) convertView.findViewById(R.id.iv_opt);
					convertView.setTag(cViewHolder);
				} else {
					cViewHolder = (ChildViewHolder) convertView.getTag();
				}
				cViewHolder.titleText.setText(card.name);
				cViewHolder.titleText.setTag(card);
				cViewHolder.cardImage.loadImage(card.iconUrl, card.iconRes);
				cViewHolder.contentFrame.setVisibility(View.VISIBLE);
				// Unsubscribed cards get an accent circle with an add icon; subscribed cards get a
				// gray circle with a delete icon.
				if(card.subState != 1) {
					cViewHolder.circleBackground.setRoundColor(AppPaths.COLOR_ACCENT);
					cViewHolder.optionIcon.setImageResource(R.drawable.btn_cardmanage_add);
				}
				else {
					cViewHolder.circleBackground.setRoundColor(getResources().getColor(R.color.color_e3e3e3));
					cViewHolder.optionIcon.setImageResource(R.drawable.btn_cardmanage_delete);
				}

				// Keeps the drop slot blank while a row is dragged over it.
				if(position == dragListView.getDropPosition()) {
					ViewHelper.setAlpha(convertView, 0.0f); //拖动时隐藏
				} else {
					ViewHelper.setAlpha(convertView, 1.0f);
				}
				// The listener is replaced on each bind, so it always acts on the card now shown
				// in this recycled row.
				cViewHolder.contentFrame.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						if(card.subState == 0) {  // 添加

							// Built-in cards change locally and at once: the skinHelper flag is
							// saved and the card moves between lists with no server call.
							if(card.id < 0) {  // 内置
								card.subState = 1;
								unsubscribedCards.remove(card);
								if(card.id == -1) {
									builtinChanged = true;
									skinHelper.setShowAlmanacInMyday(true);
									// Placement keeps almanac before weather: almanac always goes
									// first, and weather goes second only when almanac is already
									// subscribed.
									subscribedCards.add(0, card);
								} else if(card.id == -2) {
									builtinChanged = true;
									skinHelper.setShowWeatherInMyday(true);
									if(skinHelper.isShowAlmanacInMyday()) {
										subscribedCards.add(1, card);
									}else {
										subscribedCards.add(0, card);
									}
								}
								refreshLists();
							} else {
								// Server cards move only after the server accepts the change, in
								// updateSubscription.
								cardChanged = true;
								updateSubscription(true, card);
							}

						} else if(card.subState == 1) { // 删除

							if(card.id < 0) { // 内置
								card.subState = 0;
								subscribedCards.remove(card);
								if(card.id == -1) {
									builtinChanged = true;
									skinHelper.setShowAlmanacInMyday(false);
									unsubscribedCards.add(0, card);
								} else if(card.id == -2) {
									builtinChanged = true;
									skinHelper.setShowWeatherInMyday(false);
									// When almanac is subscribed, weather is the only built-in
									// left here and goes first; otherwise almanac is at index 0
									// and weather follows at 1.
									if(skinHelper.isShowAlmanacInMyday()) {
										unsubscribedCards.add(0, card);
									} else {
										unsubscribedCards.add(1, card);
									}
								}
								refreshLists();
							} else {
								cardChanged = true;
								updateSubscription(false, card);
							}
						}
					}
				});
				break;
			}
			return convertView;
		}

		@Override
		public int getItemViewType(int position) {
			// Header and card rows use different layouts and holders; two types let the list
			// recycle a convertView only into a row of the same kind.
			return displayCards.get(position).viewType;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}
		
		
		private class TitleViewHolder {
			public TextView titleText;
			public TextView dragHandle;
		}

		private class ChildViewHolder {
			public FrameLayout contentFrame;
			public ETNetworkImageView cardImage;
			public TextView titleText;
			public CustomCircleView circleBackground;
			public ImageView optionIcon;
		}
	}
	
	/**
	 * Sends a signed GET to add or cancel one server card; only on status 1000 does the card
	 * change state and move to the end of the other list, otherwise a network-error toast shows.
	 */
	private void updateSubscription(final boolean isSub, final CardBean card) {
		Executor executor = Executors.newCachedThreadPool();
		Runnable task = new Runnable() {

			@Override
			public void run() {
				messageHandler.sendEmptyMessage(STATE_THREE);
				Hashtable<String, String> params = new Hashtable<String, String>();
				String url;
				if(isSub) {
					url = ApiUrls.cardsUrl + "/" + card.id + "/add";
				}
				else {
					url = ApiUrls.cardsUrl + "/" + card.id + "/cancel";
				}
				HttpRequestManager.addCommonParams(ApplicationManager.appContext, params);
				String encrypt = UiUtils.buildSign(params);
				params.put("app_sign", encrypt);
				final String response = HttpRequestManager.getInstance().requestGet(url, params);
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						JSONObject json;
						try {
							json = new JSONObject(response);
							int status = json.optInt("status");
							if(status == 1000) {
								if(isSub) {
									card.subState = 1;
									unsubscribedCards.remove(card);
									// Appended at the end, so a newly subscribed card goes to the
									// bottom of the subscribed section.
									subscribedCards.add(card);
								} else {
									card.subState = 0;
									subscribedCards.remove(card);
									unsubscribedCards.add(card);
								}
								refreshLists();

							} else {
								UiUtils.showToast(appContext, R.string.net_error);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						} finally {
							// Releases the loading view even when the response is not valid JSON.
							messageHandler.sendEmptyMessage(STATE_FOUR);
						}
					}
				});
			}
		};
		executor.execute(task);
	}

	/**
	 * Builds a comma list, in display order, of every row with subState 1 whose id is neither -1
	 * nor -2, and posts it as {"cards": "..."}. Example: subscribed server cards 7 then 12 give
	 * "7,12". An empty list closes the screen without a request.
	 */
	private void saveCardOrder() {
		StringBuffer cardIds = new StringBuffer();
		final StringBuffer ids;
		if(displayCards.size() > 0) {
			for (int i=0; i < displayCards.size(); i++) {
				CardBean card = displayCards.get(i);
				if(card.id != -1 && card.id != -2) {
					if(card.subState == 1) {
						cardIds.append(card.id + "").append(",");
					}
				}
			}
		}
		if(cardIds.length() > 0) {
			// Removes the trailing comma left by the loop.
			cardIds.delete(cardIds.length() - 1, cardIds.length());
			ids = cardIds;
			Executor executor = Executors.newCachedThreadPool();
			Runnable task = new Runnable() {

				@Override
				public void run() {
					messageHandler.sendEmptyMessage(STATE_THREE);
					Hashtable<String, String> params = new Hashtable<String, String>();
					HttpRequestManager.addCommonParams(ApplicationManager.appContext, params);
					String encrypt = UiUtils.buildSign(params);
					params.put("app_sign", encrypt);
					JSONObject postJson = new JSONObject();
					try {
						postJson.put("cards", ids.toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}

					String result = HttpRequestManager.getInstance().requestPost(ApiUrls.cardsSettingUrl, params, postJson.toString());
					UiUtils.log("result:" + result);
					Message message = messageHandler.obtainMessage();
					message.what = STATE_FIVE;
					// The raw response goes to the STATE_FIVE case, which reports the result and
					// closes the screen.
					message.obj = result;
					messageHandler.sendMessage(message);
				}
			};
			executor.execute(task);
		} else {
            close();
		}
	}

	@Override
	protected void onBeforeClose() {
		// Tells other screens through EventBus what changed: CounterHolder(0) for server-card or
		// order changes, CounterHolder(2) when only built-ins changed, and nothing when nothing
		// changed.
		if(cardChanged || builtinChanged || orderChanged) {
			if(cardChanged || orderChanged) {
				EventBus.getDefault().post(new CounterHolder(0));
			} else {
				EventBus.getDefault().post(new CounterHolder(2));
			}
		}
		super.onBeforeClose();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Records a page-view event each time the screen comes to the foreground.
		PeacockEventLogger.logEvent("page_view", -124, 2, 0, "", "");
	}
}
