/*
 * Shows up to nine images as a three by three grid of square network image views. The constructor
 * sizes the squares from the screen width and creates all nine views once; setData then only loads
 * URLs and toggles visibility, so no views are created again. A tap reports the current URL list,
 * the slot index, the square size and the tapped view to the optional listener.
 */
package cn.ralvitor.ecalendar.tools.life;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.manager.UiUtils;

import java.util.ArrayList;

public class LifeImagesView extends LinearLayout {
	private View rootView;
	private ArrayList<String> imageUrls = new ArrayList<String>();
	private ArrayList<ETNetworkImageView> imageViews = new ArrayList<ETNetworkImageView>();
	private OnImageClickListener imageClickListener;
	private int imageSize;
	private Context context;
	private DisplayMetrics displayMetrics;
	private LinearLayout row1, row2, row3;

	public LifeImagesView(Context context) {
		super(context);
		this.context = context;
		displayMetrics = new DisplayMetrics();
		displayMetrics = this.context.getResources().getDisplayMetrics();
		// For example, on a 1080 px wide screen where 80 dp converts to 240 px, each side is (1080
		// - 240) / 3 = 280 px.
		imageSize = (displayMetrics.widthPixels - UiUtils.dipToPx(context, 80f)) / 3;
		rootView = LayoutInflater.from(context).inflate(R.layout.life_images_view, null);
		initImageViews();
	}

	private void initImageViews() {
		row1 = (LinearLayout) rootView.findViewById(R.id.ll_image1);
		row2 = (LinearLayout) rootView.findViewById(R.id.ll_image2);
		row3 = (LinearLayout) rootView.findViewById(R.id.ll_image3);
		// Nine image slots laid out as three rows of three
		for (int i = 0; i < 9; i++) {
			ETNetworkImageView iv = new ETNetworkImageView(context);
			// The slot index is stored under a key equal to the view's own id, and the click
			// handler reads it back the same way.
			iv.setTag(iv.getId(), i);
			iv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (imageClickListener != null) {
						// Reads imageUrls at click time, so it reports the list from the latest
						// setData.
						imageClickListener.onImageClick(imageUrls, Integer.valueOf(v.getTag(v.getId()).toString()), imageSize, v);
					}
				}
			});
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// Slots 0 to 2 go in the first row, 3 to 5 in the second and 6 to 8 in the third, each
			// with 2 dp side margins and a 4 dp top margin.
			if (i < 3) {
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(imageSize, imageSize);
				params.setMargins(UiUtils.dipToPx(context, 2f), UiUtils.dipToPx(context, 4f),
						UiUtils.dipToPx(context, 2f), 0);
				iv.setLayoutParams(params);
				row1.addView(iv);
			} else if (i < 6) {
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(imageSize, imageSize);
				params.setMargins(UiUtils.dipToPx(context, 2f), UiUtils.dipToPx(context, 4f),
						UiUtils.dipToPx(context, 2f), 0);
				iv.setLayoutParams(params);
				row2.addView(iv);
			} else {
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(imageSize, imageSize);
				params.setMargins(UiUtils.dipToPx(context, 2f), UiUtils.dipToPx(context, 4f),
						UiUtils.dipToPx(context, 2f), 0);
				iv.setLayoutParams(params);
				row3.addView(iv);
			}
			imageViews.add(iv);
		}
		addView(rootView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setData(final ArrayList<String> urls) {
		// Stores the caller's list itself, not a copy.
		this.imageUrls = urls;
		// With 4 URLs, slots 0 to 3 load and show, and the next loop hides slots 4 to 8; with 12
		// URLs, only the first nine load and the next loop does nothing.
		for (int i = 0; i < this.imageUrls.size() && i < 9; i++) {
			imageViews.get(i).setVisibility(View.VISIBLE);
			imageViews.get(i).loadImage(this.imageUrls.get(i), -1);
		}
		for (int i = this.imageUrls.size(); i < 9; i++) {
			imageViews.get(i).setVisibility(View.GONE);
		}
	}

	public void setOnImageItemClickListener(OnImageClickListener listener) {
		this.imageClickListener = listener;
	}

	public int getImageViewWidth() {
		return imageSize;
	}

	public interface OnImageClickListener {
		void onImageClick(ArrayList<String> urls, int index, int realWidth, View targetView);
	}
}
