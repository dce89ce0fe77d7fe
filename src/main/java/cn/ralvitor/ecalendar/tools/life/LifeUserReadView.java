/*
 * Builds a feed card for one user post. The constructor inflates the layout and finds its child
 * views once. bind stores a FeedItem, hands its id, list position and anchor flag to the
 * ETADLayout, and redraws the card from the item's Post. Both click listeners read the stored item
 * when tapped, so they act on the item from the latest bind and open either the post detail screen
 * or the poster's thread list.
 */
package cn.ralvitor.ecalendar.tools.life;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.bean.Post;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.tools.life.bean.FeedItem;
import cn.ralvitor.eloader.image.ETImageView;

public class LifeUserReadView {

	private View rootView;
	private ETNetworkImageView avatarView, picView;
	private TextView nickView, timeView, descView, picCountView;
	private Activity activity;
	private FeedItem bean;
	private ETADLayout adLayout;

	public LifeUserReadView(Activity activity) {
		this.activity = activity;
		initViews();
	}

	private void initViews() {
		rootView = LayoutInflater.from(activity).inflate(
				R.layout.life_user_read_item, null);
		adLayout = (ETADLayout) rootView.findViewById(R.id.et_layout);
		avatarView = (ETNetworkImageView) rootView.findViewById(R.id.iv_avatar);
		avatarView.setDisplayMode(ETImageView.DisplayMode.CIRCLE);
		nickView = (TextView) rootView.findViewById(R.id.tv_nick);
		timeView = (TextView) rootView.findViewById(R.id.tv_time);
		descView = (TextView) rootView.findViewById(R.id.tv_desc);
		picView = (ETNetworkImageView) rootView.findViewById(R.id.imageView);
		picCountView = (TextView) rootView.findViewById(R.id.tv_picNum);
	}

	public void bind(FeedItem bean, int pos) {
		this.bean = bean;
		adLayout.setAdParams(bean.itemId, pos, bean.isAnchor);
		updateView();
	}

	public void setAdParams(String first, String second, String third) {
		adLayout.setAdPosition(first, second, third);
	}

	public void setNeedTongji(boolean flag) {
		adLayout.setIsNeedTongji(flag);
	}

	private void updateView() {
		if (bean == null) {
			rootView.setVisibility(View.GONE);
			return;
		}
		// An item with actionType "gdt" returns before any view is touched, so the card keeps the
		// visibility and content from the previous bind.
		if (bean.actionType.equals("gdt")) {
			return;
		}

		// Only items that carry a userPost are drawn; any other item hides the whole card.
		if (bean.userPost != null) {
			Post post = bean.userPost;
			rootView.setVisibility(View.VISIBLE);
			rootView.setOnClickListener(detailClickListener);
			avatarView.loadImage(post.avatar,
					R.drawable.person_default);
			avatarView.setOnClickListener(userClickListener);
			nickView.setText(post.nick);
			// The time line appears only when showTime is exactly 1; any other value hides it.
			if (post.showTime == 1) {
				timeView.setVisibility(View.VISIBLE);
				timeView.setText(post.timeText);
			} else {
				timeView.setVisibility(View.GONE);
			}
			descView.setText(post.content);
			if (post.imageUrls != null && post.imageUrls.length > 0) {
				picView.setVisibility(View.VISIBLE);
				picView.loadImage(post.imageUrls[0], -1);
				// The count badge appears only when there is more than one image: with three URLs
				// the first is loaded and the badge reads 3.
				if (post.imageUrls.length > 1) {
					picCountView.setVisibility(View.VISIBLE);
					picCountView.setText("" + post.imageUrls.length);
				} else {
					picCountView.setVisibility(View.GONE);
				}
			} else {
				picView.setVisibility(View.GONE);
				picCountView.setVisibility(View.GONE);
			}
		} else {
			rootView.setVisibility(View.GONE);
		}
	}

	public View getView() {
		return rootView;
	}

	/**
	 * Field initializers run before the constructor body, so both listeners already exist when
	 * updateView attaches them.
	 */
	private View.OnClickListener detailClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// These are the same checks updateView makes, so a tap on a hidden or skipped card
			// starts nothing; the post id is sent as a string under "tid".
			if (bean != null && !bean.actionType.equals("gdt")
					&& bean.userPost != null) {
				Intent intent = new Intent(activity,
						LifeDetailsActivity.class);
				intent.putExtra("tid", bean.userPost.postId + "");
				intent.putExtra("isFromLifeCircle", true);
				activity.startActivity(intent);
			}
		}
	};

	private View.OnClickListener userClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (bean != null && bean.userPost != null) {
				try {
					Intent intent = new Intent(activity,
							LifeMyThreadActivity.class);
					// The userKey extra is added only when isMyPost is 0; for the user's own post
					// the activity is started without it.
					if (bean.userPost.isMyPost == 0) {
						intent.putExtra("userKey", bean.userPost.userKey);
					}
					activity.startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};
}
