/*
 * Shows one square thumbnail with a delete button inside a LinearLayout. Taps on either go to an
 * ImageOpListener, along with the image path and, for deletes, the item's index. The owner sets
 * the path through setImage, can swap in the add drawable with showAddButton, and can renumber the
 * item with setIndex.
 */
package cn.ralvitor.ecalendar.tools.notebook;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.eloader.image.ETImageView;

public class ImageItemView extends LinearLayout implements View.OnClickListener {
	private View itemView;
	private ETNetworkImageView image;
	private ImageView deleteButton;
	private Activity activity;
	private String imagePath = "";
	private int index = -1;
	private int size;

	/**
	 * size is the side length in pixels of the square image. index is reported back on delete and
	 * can be changed later with setIndex.
	 */
	public ImageItemView(Activity activity, String image, int index, int size) {
		super(activity);
		this.activity = activity;
		this.imagePath = image;
		this.index = index;
		this.size = size;
		initViews();
	}

	private void initViews() {
		// Inflated without a parent and then added to this layout to fill it, so any layout
		// parameters from the inflated root are replaced.
		itemView = this.inflate(activity, R.layout.image_item, null);
		image = (ETNetworkImageView) itemView.findViewById(R.id.iv_image);
	    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size,size);
	    image.setLayoutParams(params);
		image.setOnClickListener(this);
		image.setDisplayMode(ETImageView.DisplayMode.ROUNDED);
		image.setImageRoundedPixel(4);
		deleteButton = (ImageView) itemView.findViewById(R.id.btn_delete);
		deleteButton.setOnClickListener(this);
		this.addView(itemView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/**
	 * Only the displayed drawable changes; imagePath keeps its previous value, so a later tap
	 * still reports that path.
	 */
	public void showAddButton() {
		image.setImageResource(R.drawable.add_des_more_fang);
	}

	@Override
	public void onClick(View v) {
		// With no listener set, taps on the image and the delete button are ignored.
		switch (v.getId()) {
		case R.id.iv_image:
			if (listener != null)
				listener.onImageClick(imagePath, this);
			break;
		case R.id.btn_delete:
			if (listener != null)
				listener.onDeleteClick(imagePath, this, index);
			break;
		default:
			break;
		}
	}

	public void setImage(String path, boolean isShowDeleet) {
		imagePath = path;
		image.loadImage(path, -1);
		if (isShowDeleet) {
			deleteButton.setVisibility(View.VISIBLE);
		} else {
			deleteButton.setVisibility(View.GONE);
		}
	}

	public void setImageOpeListener(ImageOpListener listener) {
		this.listener = listener;
	}

	private ImageOpListener listener;

	public interface ImageOpListener {
		public void onImageClick(String path, ImageItemView image);

		public void onDeleteClick(String path, ImageItemView image, int index);
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

}
