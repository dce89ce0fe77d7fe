package cn.ralvitor.ecalendar.tools.astro.wishing;

import android.app.Activity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.manager.UiUtils;

/**
 * Header of the praise records: the wish's flower on its background, its text and how often it was watered.
 */
public class WishPraiseHeadView extends LinearLayout {
	private Activity activity;
	private ImageView flowerView;
	private TextView contentText;
	private TextView praiseText;
	private Wish wish;

	public WishPraiseHeadView(Activity activity) {
		super(activity);
		setOrientation(VERTICAL);
		this.activity = activity;
		int padding = UiUtils.dipToPx(activity, 12);
		flowerView = new ImageView(activity);
		addView(flowerView, new LayoutParams(LayoutParams.MATCH_PARENT, UiUtils.dipToPx(activity, 160)));
		contentText = new TextView(activity);
		contentText.setTextSize(16);
		contentText.setTextColor(activity.getResources().getColor(R.color.gray2));
		contentText.setPadding(padding, padding, padding, 0);
		addView(contentText);
		praiseText = new TextView(activity);
		praiseText.setTextSize(13);
		praiseText.setPadding(padding, padding / 2, padding, padding);
		addView(praiseText);
	}

	public void setData(WishDetailResponse detail) {
		if (detail == null || detail.wish == null) return;
		wish = detail.wish;
		int[] images = new WishingApi(activity).getFlowerImages(wish);
		flowerView.setBackgroundResource(images[0]);
		flowerView.setImageResource(images[1] == -1 ? images[3] : images[1]);
		contentText.setText(wish.content);
		praiseText.setText("共浇水" + wish.praiseCount + "次");
	}

	/** The wish shown, null until setData got one. */
	public Wish getWish() {
		return wish;
	}
}
