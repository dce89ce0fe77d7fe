/*
 * Binds comment items to list rows: avatar, name, time, body, an optional quoted reply and a
 * preview of the commented thread, plus tracking parameters on each row's root layout. The list is
 * held by reference and read on every getView, so a caller that changes it must call
 * notifyDataSetChanged. Row views are recycled, and their child views are cached in a ViewHolder
 * stored in the view's tag.
 */
package cn.ralvitor.ecalendar.tools.life.comment;

import android.app.Activity;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.bean.CommentItem;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.tools.life.ETADLayout;
import cn.ralvitor.ecalendar.tools.life.TopicAndUrlTextView;
import cn.ralvitor.eloader.image.ETImageView;

import java.util.ArrayList;

public class CommentListAdapter extends BaseAdapter {
	
	private ArrayList<CommentItem> comments;
	private Activity activity;
	/**
	 * True for the current user's own comments. In getView it only chooses the tracking position
	 * prefix.
	 */
	private boolean selfMode = true;
	
	public CommentListAdapter(Activity activity, boolean selfMode){
		this.activity = activity;
		this.selfMode = selfMode;
	}
	
	/**
	 * Keeps the caller's list itself rather than a copy. Passing null makes getCount report 0.
	 */
	public void setComments(ArrayList<CommentItem> comments) {
		this.comments = comments;
	}
	
	@Override
	public int getCount() {
		return comments == null? 0 : comments.size();
	}
	
	@Override
	public Object getItem(int position) {
		// Expects setComments to have supplied a list that holds this position.
		return comments.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		// The id is just the row position, so it does not follow an item when the data changes.
		return position;
	}
	
	/**
	 * A field rather than a local. It holds the holder of whichever row was bound most recently.
	 */
	private ViewHolder holder;
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.view_life_comment_item, null);
			holder = new ViewHolder();

			// Everything in this block runs once per inflated row, because recycled rows take the
			// else branch.
			holder.rootLayout = (ETADLayout) convertView.findViewById(R.id.et_root);

			holder.userImage = (ETNetworkImageView)convertView.findViewById(R.id.en_image_user);
			holder.userImage.setDisplayMode(ETImageView.DisplayMode.CIRCLE);

			holder.detailImage = (ETNetworkImageView)convertView.findViewById(R.id.en_image_detials);
			holder.detailImage.setDisplayMode(ETImageView.DisplayMode.ROUNDED);
			holder.detailImage.setImageRoundedPixel(4);

			holder.userName = (TextView) convertView.findViewById(R.id.text_msg_userName);

			holder.typeView = (TextView) convertView.findViewById(R.id.text_type);
			// The type label is hidden at creation and is never shown again in this adapter.
			holder.typeView.setVisibility(View.GONE);

			holder.timeView = (TextView) convertView.findViewById(R.id.text_msg_time);

			holder.contentView = (TextView) convertView.findViewById(R.id.text_msg_detials);

			holder.replyView = (TextView) convertView.findViewById(R.id.text_tomsg_detials);

			holder.detailText = (TopicAndUrlTextView) convertView.findViewById(R.id.text_life_detials);

			holder.detailLayout = (LinearLayout) convertView.findViewById(R.id.ll_detail);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		CommentItem comment = comments.get(position);
		holder.userImage.loadImage(comment.avatar, R.drawable.person_default);
		holder.userName.setText(comment.nick);
		holder.timeView.setText(comment.timeText);
		// Prefers displayContent and falls back to the raw comment when displayContent is null or
		// empty.
		holder.contentView.setText(TextUtils.isEmpty(comment.displayContent)? comment.comment : comment.displayContent);
		if (TextUtils.isEmpty(comment.toComment)) {
			holder.replyView.setVisibility(View.GONE);
		} else {
			holder.replyView.setVisibility(View.VISIBLE);
			// A recycled row may still hold an old reply, and append adds to existing text, so the
			// view is cleared first.
			holder.replyView.setText("");
			if (!TextUtils.isEmpty(comment.toCommentNick)) {
				// Prefixes the reply with a coloured "@nick:" span. For example, nick "Li" and
				// reply "ok" display as "@Li:ok".
				holder.replyView.append(Html.fromHtml("<font color='#00a1f2'>"
						+ "@" + comment.toCommentNick + ":</font>"));
			}
			holder.replyView.append(comment.toComment);
		}
		// The detail block shows when there is thread text or an image; with only an image the
		// text view is cleared.
		if (comment.richSummary != null && comment.richSummary.size() != 0) {
			holder.detailLayout.setVisibility(View.VISIBLE);
			holder.detailText.setText(comment.richSummary);
		} else if(!TextUtils.isEmpty(comment.coverUrl)){
			holder.detailLayout.setVisibility(View.VISIBLE);
			holder.detailText.setText("");
		} else {
			holder.detailLayout.setVisibility(View.GONE);
		}
		// Image visibility is decided separately from the detail text, so a row with both text and
		// a cover shows both.
		if (TextUtils.isEmpty(comment.coverUrl)) {
			holder.detailImage.setVisibility(View.GONE);
		} else {
			holder.detailImage.setVisibility(View.VISIBLE);
			holder.detailImage.loadImage(comment.coverUrl, -1);
		}

		// Both branches pass the same ad parameters. Only the position prefix differs: the
		// other-user list gives row 2 the position "-102.7.3".
		if(selfMode){
			// postId is a long narrowed to int; ids above Integer.MAX_VALUE wrap. The position
			// is 1-based, e.g. row 0 reports "-101.5.1".
			holder.rootLayout.setAdParams((int)comment.postId, 7, 0);
			holder.rootLayout.setAdPosition("", "-101.5." + (position + 1), "");
		} else {
			holder.rootLayout.setAdParams((int)comment.postId, 7, 0);
			holder.rootLayout.setAdPosition("","-102.7."+(position+1),"");
		}

		return convertView;
	}
	
	/**
	 * Caches a row's child views so recycled rows skip findViewById.
	 */
	class ViewHolder {

		ETADLayout rootLayout;

		ETNetworkImageView userImage;

		ETNetworkImageView detailImage;

		TextView userName;

		TextView typeView;

		TextView timeView;

		TextView contentView;

		TextView replyView;

		TopicAndUrlTextView detailText;

		LinearLayout detailLayout;
	}
}
