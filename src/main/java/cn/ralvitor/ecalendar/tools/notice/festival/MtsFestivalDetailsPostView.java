/*
 * Shows related posts as vertical rows, each with a headline and an optional thumbnail; tapping a
 * row opens the post's url in WebViewActivity. setDataToView rebuilds all rows and sizes every
 * thumbnail from the screen width.
 */
package cn.ralvitor.ecalendar.tools.notice.festival;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.WebViewActivity;
import cn.ralvitor.ecalendar.common.AppPaths;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.tools.life.ETADLayout;

import java.util.ArrayList;

public class MtsFestivalDetailsPostView extends LinearLayout implements View.OnClickListener {
	private Context context;

	public MtsFestivalDetailsPostView(Context context) {
		super(context);
		this.context = context;
		initView();
	}

	public MtsFestivalDetailsPostView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}

	private void initView() {
		this.setLayoutParams(new ViewGroup.LayoutParams(-1, -2));
		this.setOrientation(LinearLayout.VERTICAL);
	}

	public void setDataToView(ArrayList<FestivalList.FestivalItem> posts) {
		// Null or empty input returns before clearing, so earlier rows stay; FestivalHeadView
		// hides the view in that case.
		if (posts == null || posts.size() <= 0)
			return;
		// Thumbnail width is a third of the screen width after 44dp of margins. For example, a
		// 1080px screen at 3x density gives (1080 - 132) / 3 = 316px.
		int imageViewWidth = (AppPaths.screenWidth - UiUtils.dipToPx(context, 44.0F)) / 3;
		removeAllViews();
		for (int i = 0; i < posts.size(); i++) {
			View convertView = LayoutInflater.from(
					context).inflate(R.layout.festival_details_mts_post_view, null);
			TextView title = (TextView) convertView.findViewById(R.id.text_title);
			ETNetworkImageView imageView = (ETNetworkImageView)convertView.findViewById(R.id.image_pic);
			// The cast expects the image's parent in the row layout to be a RelativeLayout.
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
			params.width = imageViewWidth;
			// Integer math keeps a 113:74 width-to-height ratio: 316 * 74 / 113 gives 206px,
			// rounded down.
			params.height = imageViewWidth * 74 /113;
			imageView.setLayoutParams(params);
			ETADLayout adLayout = (ETADLayout) convertView.findViewById(R.id.et_ad);
			FestivalList.FestivalItem bean = posts.get(i);
			adLayout.setOnClickListener(new PostClickListener(bean, adLayout));
			title.setText(bean.headline);
			// Posts without a photo hide the image, so the headline fills the row.
			if (!TextUtils.isEmpty(bean.photoUrl)){
				imageView.setVisibility(VISIBLE);
				imageView.loadImage(bean.photoUrl,-1);
			} else{
				imageView.setVisibility(GONE);
			}
			addView(convertView);
		}

	}

	@Override
	public void onClick(View v) {

	}

	class PostClickListener implements OnClickListener {
		private FestivalList.FestivalItem item;
		private ETADLayout adLayout;

		public PostClickListener(FestivalList.FestivalItem item, ETADLayout adLayout) {
			this.item = item;
			this.adLayout = adLayout;
		}

		@Override
		public void onClick(View v) {
			if (v == adLayout) {
				// Tapping a row whose item has no url does nothing.
				if (item != null && !TextUtils.isEmpty(item.url)) {
					String uri = item.url;
					Intent intent = new Intent(context, WebViewActivity.class);
					intent.putExtra("webUrl",uri);
					// FLAG_ACTIVITY_NEW_TASK lets the activity start from a context that is not an
					// Activity.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				}
			}
		}

	}

}
