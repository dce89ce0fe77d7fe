/*
 * Shows notice items as list rows with an image, title, description, subscriber count and a
 * subscribe or cancel button. Tapping a row opens the notice detail screen and logs a click.
 * Tapping the button either subscribes through the shared notice manager or asks the user to
 * confirm an unsubscribe. Results from either path are posted to a main-looper handler, which
 * changes the item's state and count, rebinds the rows and shows a toast. The position prefix and
 * statistics JSON from setCategory feed the ad layout, intent extras and logged events, so it
 * should be called before rows are bound.
 */
package cn.ralvitor.ecalendar.tools.pubnotice;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.common.PeacockEventLogger;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.tools.life.ETADLayout;
import cn.ralvitor.ecalendar.tools.pubnotice.control.NoticeDialogs;
import cn.ralvitor.ecalendar.tools.pubnotice.control.PublicNoticeManager;
import cn.ralvitor.ecalendar.tools.pubnotice.data.NoticeActivity;
import cn.ralvitor.ecalendar.tools.pubnotice.detail.PublicNoticeDetailActivity;
import cn.ralvitor.eloader.image.ETImageView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class NoticeListAdapter extends BaseAdapter {

	private Activity activity;
	private ArrayList<NoticeActivity> items;
	/**
	 * Holds category_id and, only when the topic is positive, topic_id. Its JSON text is passed as
	 * the args string to the ad layout, the detail intent and each logged event. A topic_id put by
	 * an earlier call stays when a later call passes 0 or less.
	 */
	private JSONObject statParams = new JSONObject();
	/**
	 * Prefix of the one-based position string, e.g. sourcePos 3 and row index 4 give "3.5".
	 */
	private int sourcePos;
	private PublicNoticeManager noticeManager;
	
	public NoticeListAdapter(Activity act) {
		this.activity = act;
		
		noticeManager = PublicNoticeManager.getInstance(act);
	}
	
	public void setItems(ArrayList<NoticeActivity> items) {
		this.items = items;
		// Makes the ListView re-read getCount and rebind every visible row for the new list.
		notifyDataSetChanged();
	}
	
	/**
	 * Sets the position prefix and adds the ids to the shared statistics JSON, which all rows
	 * bound afterwards use.
	 */
	public void setCategory(long categoryId, long topicId, int pos) {
		sourcePos = pos;
		try {
			statParams.put("category_id", categoryId);
			
			if (topicId > 0) {
				statParams.put("topic_id", topicId);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public int getCount() {
		// Until setItems is called with a list, the adapter reports no rows.
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Shared across calls, and reassigned on each getView either to a new holder or to the one
	 * stored in the recycled view's tag.
	 */
	private NoticeViewHolder holder;
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new row is inflated once and its views are cached in a holder tag, so recycled rows
		// skip the findViewById lookups.
		if (convertView == null) {
			holder = new NoticeViewHolder();
			
			convertView = LayoutInflater.from(activity).inflate(R.layout.fragment_recommend_item, null);
			holder.adLayout = (ETADLayout) convertView.findViewById(R.id.et_layout);
			holder.root = (LinearLayout) convertView.findViewById(R.id.ll_root);
			holder.image = (ETNetworkImageView) convertView.findViewById(R.id.iv_image);
			holder.image.setDisplayMode(ETImageView.DisplayMode.ROUNDED);
			holder.image.setImageRoundedPixel(8);
			
			holder.title = (TextView) convertView.findViewById(R.id.tv_notice_title);
			holder.subtitle = (TextView) convertView.findViewById(R.id.tv_subtitle);
			
			holder.subscription = (TextView) convertView.findViewById(R.id.tv_subscription);
			
			holder.addContainer = (RelativeLayout) convertView.findViewById(R.id.rl_add);
			holder.addIcon = (ImageView) convertView.findViewById(R.id.iv_add);
			holder.addText = (TextView) convertView.findViewById(R.id.tv_add);
			
			convertView.setTag(holder);
		} else {
			holder = (NoticeViewHolder) convertView.getTag();
		}
		
		NoticeActivity item = (NoticeActivity) getItem(position);
		holder.title.setText(item.title);
		holder.image.loadImage(item.img, -1);
		
		holder.subtitle.setText(item.desc);
		
		// A positive count shows e.g. "12" followed by the subscribe suffix; zero or less hides
		// the line.
		if (item.ptcpCount > 0) {
			holder.subscription.setVisibility(View.VISIBLE);
			holder.subscription.setText(item.ptcpCount + activity.getString(R.string.how_many_people_subscribe));
		} else {
			holder.subscription.setVisibility(View.GONE);
		}
		
		// state 1 means the notice is already subscribed
		if (item.state == 1) {
			holder.addContainer.setBackgroundResource(R.drawable.bg_public_notice_cancel);
			holder.addIcon.setImageResource(R.drawable.icon_notice_reduce);
			holder.addText.setText(activity.getString(R.string.btn_cancel));
			holder.addText.setTextColor(activity.getResources().getColor(R.color.color_cccccc));
		} else {
			holder.addContainer.setBackgroundResource(R.drawable.bg_public_notice_add1);
			holder.addIcon.setImageResource(R.drawable.icon_notice_white_add);
			holder.addText.setText(activity.getString(R.string.subscribe));
			holder.addText.setTextColor(activity.getResources().getColor(R.color.white));
		}
		
		// Rows share one listener each, so the row index travels in the tag and is read back on
		// click.
		holder.root.setTag(position);
		holder.root.setOnClickListener(itemClickListener);
		holder.addContainer.setTag(position);
		holder.addContainer.setOnClickListener(subscribeClickListener);
		
		// The same id cast to int and the same constants are used for the detail intent and the
		// logged events, so all three refer to one item.
		holder.adLayout.setAdParams((int)item.id, 24, 0);
		// The position string is one-based, e.g. sourcePos 2 and row index 0 give "2.1".
		holder.adLayout.setAdPosition(item.contentModel, sourcePos + "." + (position + 1), statParams + "");
		return convertView;
	}
	
	/**
	 * Reads the row index from the tag, opens the detail screen with the item id and statistics
	 * extras, then logs the click with the same values.
	 */
	private View.OnClickListener itemClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			int position = (Integer) v.getTag();
			if (position < 0 || position > items.size()) {
				return;
			}
			
			NoticeActivity item = (NoticeActivity) getItem(position);
			
			Intent jump = new Intent(activity, PublicNoticeDetailActivity.class);
			jump.putExtra("id", item.id);
			jump.putExtra("md", 24);
			jump.putExtra("ad_item_id", (int) item.id);
			jump.putExtra("pos", sourcePos + "." + (position + 1));
			jump.putExtra("args", statParams + "");
			jump.putExtra("c_m", item.contentModel);
			activity.startActivity(jump);
			
			PeacockEventLogger.logEvent("click", (int) item.id, 24, 0, sourcePos + "." + (position + 1), statParams + "", item.contentModel);
		}
	};
	
	/**
	 * Codes for results posted from the subscribe callbacks; the two success codes carry the
	 * clicked item as msg.obj.
	 */
	private final int MSG_SUBSCRIBE_OK = 100;
	private final int MSG_SUBSCRIBE_FAILED = 101;
	private final int MSG_UNSUBSCRIBE_OK = 102;
	private final int MSG_UNSUBSCRIBE_FAILED = 103;
	/**
	 * Bound to the main looper so callback results update the views and show toasts on the UI
	 * thread, whatever thread the callback runs on.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// Results that arrive after the screen is finishing are dropped, so no toast or rebind
			// touches a closing activity.
			if (activity == null || activity.isFinishing()) {
				return;
			}
			
			switch (msg.what) {
			case MSG_SUBSCRIBE_OK:
			{
				// The message carries the item that was clicked, so the result applies to that item
				// even if the list changed meanwhile.
				NoticeActivity item = (NoticeActivity) msg.obj;
				item.state = 1;
				// Raising the count keeps the subscriber line in step with the new state once the
				// rows rebind.
				++item.ptcpCount;
				
				notifyDataSetChanged();
				UiUtils.showToast(activity, activity.getString(R.string.subscribe_success));
			}
				break;
			case MSG_SUBSCRIBE_FAILED:
				UiUtils.showToast(activity, activity.getString(R.string.subscribe_failed_retry));
				break;
			case MSG_UNSUBSCRIBE_OK:
			{
				NoticeActivity item = (NoticeActivity) msg.obj;
				item.state = 0;
				// Mirrors the subscribe case: the item returns to state 0 and loses one subscriber
				// before the rows rebind.
				--item.ptcpCount;
				
				notifyDataSetChanged();
				UiUtils.showToast(activity, activity.getString(R.string.unsubscribe_success));
			}
				break;
			case MSG_UNSUBSCRIBE_FAILED:
				UiUtils.showToast(activity, activity.getString(R.string.unsubscribe_failed_retry));
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * State 0 subscribes at once and logs a subscribe event. Any other state opens the unsubscribe
	 * confirmation, which gets the id, title and manager. Both callbacks report to the handler.
	 */
	private View.OnClickListener subscribeClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			final int position = (Integer) v.getTag();
			if (position < 0 || position > items.size()) {
				return;
			}
			
			final NoticeActivity item = (NoticeActivity) getItem(position);
			
			if (item.state == 0) {
				PeacockEventLogger.logEvent("subscribe", (int) item.id, 24, 0, sourcePos + "." + (position + 1), statParams + "", item.contentModel);
				
				noticeManager.subscribeNotice(item, activity, new PublicNoticeManager.ResultCallback() {
					
					@Override
					public void onResult(boolean succ) {
						if (succ) {
							// The clicked item goes along as msg.obj, because row indexes may have
							// changed by the time the handler runs.
							handler.obtainMessage(MSG_SUBSCRIBE_OK, item).sendToTarget();
						} else {
							handler.sendEmptyMessage(MSG_SUBSCRIBE_FAILED);
						}
					}
				});
			} else {
				NoticeDialogs.showUnsubscribeConfirm(activity, item.id, item.title, noticeManager, new PublicNoticeManager.ResultCallback() {
					
					@Override
					public void onResult(boolean succ) {
						if (succ) {
							handler.obtainMessage(MSG_UNSUBSCRIBE_OK, item).sendToTarget();
						} else {
							handler.sendEmptyMessage(MSG_UNSUBSCRIBE_FAILED);
						}
					}
				});
			}
			// This rebinds the rows right away. The item's state changes only when the handler
			// receives a success message.
			notifyDataSetChanged();
		}
	};
	
	/**
	 * Caches the row's child views in the tag of the row, so recycled rows can be bound again
	 * without lookups.
	 */
	class NoticeViewHolder {
		ETADLayout adLayout;
		LinearLayout root;
		ETNetworkImageView image;
		TextView title, subtitle;
		TextView subscription;
		RelativeLayout addContainer;
		ImageView addIcon;
		TextView addText;
	}
	
}
