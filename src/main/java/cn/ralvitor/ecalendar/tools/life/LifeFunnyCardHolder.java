/*
 * Renders a feed card for a post with pictures and handles taps on it. The constructor inflates
 * the layout and derives pixel sizes from the screen width. bindData then fills the title, source,
 * up to six picture cells and the like and comment counts, and records currentPost, picPaths,
 * imageCount and categoryId. The click handlers and release() read those fields, so they expect
 * bindData to have run. Taps can open the post, the comment or publish screen, or the image
 * viewer. A like is toggled on a background thread: it updates at once and is rolled back if the
 * server does not confirm it.
 */
package cn.ralvitor.ecalendar.tools.life;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.common.AppPaths;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.NoticeDialog;
import cn.ralvitor.ecalendar.common.PeacockEventLogger;
import cn.ralvitor.ecalendar.common.StatisticsHelper;
import cn.ralvitor.ecalendar.common.customviews.ETIconTextView;
import cn.ralvitor.ecalendar.common.customviews.imageviewer.ImageViewer;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.manager.HttpRequestManager;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.sync.RegistAndLoginActivity;
import cn.ralvitor.ecalendar.sync.SyncSettings;
import cn.ralvitor.ecalendar.tools.life.bean.FeedItem;

import org.json.JSONException;
import org.json.JSONObject;

public class LifeFunnyCardHolder extends LifeNewsItem implements View.OnClickListener {

	private View rootView;
	private LinearLayout contentLayout;
	private TextView titleView2, fromView, commentCountView, zanCountView;
	private LinearLayout commentLayout, zanLayout;
	private ETADLayout adLayout;
	private FeedItem currentPost;
	private NoticeDialog downloadDialog;
	private ETIconTextView zanIconView;
	private LinearLayout morePicLayout, upPicLayout, downPicLayout;
	private ETNetworkImageView imageViews[];
	private FrameLayout imageLayouts[];
	private TextView imageTags[];
	private String[] picPaths;
	/**
	 * There are six picture cells in the layout, so the three view arrays are sized by this value.
	 */
	private int maxImages = 6;
	/**
	 * Counts the cells handled by the last bind: 0, 3 (top row only) or 6 (both rows).
	 */
	private int imageCount = 0;
	private int gridWidth, maxHeight, defaultWidth, minHeight;
	private String categoryId;

	public LifeFunnyCardHolder(Activity activity) {
		super(activity);
		rootView = inflater.inflate(R.layout.life_funny_card, null);
		// gridWidth is a third of the screen width less 36dp. For a 1080px screen at 3x density it
		// is (1080 - 108) / 3 = 324px.
		gridWidth = (AppPaths.screenWidth - UiUtils.dipToPx(activity, 12 * 3)) / 3;
		// These three bounds derive from the screen width less 30dp. With 990px left: maxHeight =
		// 990 * 3 / 4 = 742, defaultWidth = 990 / 2 = 495, minHeight = 594. maxHeight and
		// minHeight bound both sides of a single picture.
		maxHeight =  (AppPaths.screenWidth - UiUtils.dipToPx(activity, 15 * 2)) * 3 / 4;
		defaultWidth = (AppPaths.screenWidth - UiUtils.dipToPx(activity, 15 * 2)) / 2;
		minHeight = (int) ((AppPaths.screenWidth - UiUtils.dipToPx(activity, 15 * 2)) * 0.6);
		initViews();
	}

	private void initViews() {
		// container and titleView are not declared in this class. The layout may lack them, which
		// is why later uses check for null.
		container = (LinearLayout) rootView.findViewById(R.id.ll_last_read);
		titleView = (TextView) rootView.findViewById(R.id.tv_last_time);
		adLayout = (ETADLayout) rootView.findViewById(R.id.et_layout);
		contentLayout = (LinearLayout) rootView.findViewById(R.id.layout);
		titleView2 = (TextView) rootView.findViewById(R.id.tv_title);
		morePicLayout = (LinearLayout) rootView.findViewById(R.id.ll_more_pictures);
		upPicLayout = (LinearLayout) rootView.findViewById(R.id.ll_up_pictures);
		downPicLayout = (LinearLayout) rootView.findViewById(R.id.ll_down_pictures);
		fromView = (TextView) rootView.findViewById(R.id.tv_from);
		commentLayout = (LinearLayout) rootView.findViewById(R.id.ll_action1);
		zanLayout = (LinearLayout) rootView.findViewById(R.id.ll_action2);
		zanIconView = (ETIconTextView) rootView.findViewById(R.id.ettv_zan);
		commentCountView = (TextView) rootView.findViewById(R.id.tv_pinglun);
		zanCountView = (TextView) rootView.findViewById(R.id.tv_zan);
		imageLayouts = new FrameLayout[maxImages];
		imageViews = new ETNetworkImageView[maxImages];
		imageTags = new TextView[maxImages];
		imageLayouts[0] = (FrameLayout) rootView.findViewById(R.id.fl_layout0);
		imageLayouts[1] = (FrameLayout) rootView.findViewById(R.id.fl_layout1);
		imageLayouts[2] = (FrameLayout) rootView.findViewById(R.id.fl_layout2);
		imageLayouts[3] = (FrameLayout) rootView.findViewById(R.id.fl_layout3);
		imageLayouts[4] = (FrameLayout) rootView.findViewById(R.id.fl_layout4);
		imageLayouts[5] = (FrameLayout) rootView.findViewById(R.id.fl_layout5);
		imageViews[0] = (ETNetworkImageView) rootView.findViewById(R.id.imageView0);
		imageViews[1] = (ETNetworkImageView) rootView.findViewById(R.id.imageView1);
		imageViews[2] = (ETNetworkImageView) rootView.findViewById(R.id.imageView2);
		imageViews[3] = (ETNetworkImageView) rootView.findViewById(R.id.imageView3);
		imageViews[4] = (ETNetworkImageView) rootView.findViewById(R.id.imageView4);
		imageViews[5] = (ETNetworkImageView) rootView.findViewById(R.id.imageView5);
		imageTags[0] = (TextView) rootView.findViewById(R.id.text0);
		imageTags[1] = (TextView) rootView.findViewById(R.id.text1);
		imageTags[2] = (TextView) rootView.findViewById(R.id.text2);
		imageTags[3] = (TextView) rootView.findViewById(R.id.text3);
		imageTags[4] = (TextView) rootView.findViewById(R.id.text4);
		imageTags[5] = (TextView) rootView.findViewById(R.id.text5);
		adLayout.setOnClickListener(this);
		commentLayout.setOnClickListener(this);
		zanLayout.setOnClickListener(this);
		imageViews[0].setOnClickListener(this);
		imageViews[1].setOnClickListener(this);
		imageViews[2].setOnClickListener(this);
		imageViews[3].setOnClickListener(this);
		imageViews[4].setOnClickListener(this);
		imageViews[5].setOnClickListener(this);

		if (container != null) {
			container.setOnClickListener(this);
		}
	}

	public View getView() {
		return rootView;
	}

	public void bindAd(String ad_id, String postion, String feed_post_type) {
		// The ad position values are passed straight to the ad layout, separately from bindData.
		adLayout.setAdPosition(ad_id, postion, feed_post_type);
	}

	public void bindData(FeedItem data, int tongji_ad_position_id, int tongji_module_type_id, String categoryId) {
		try {
			if (container != null && titleView != null) {
				// The last-read header shows the read time and is visible only for pinned items.
				titleView.setText(formatTimeAgo(data.readTime) + activity.getString(R.string.str_last_read_time));
				container.setVisibility(data.pinned ? View.VISIBLE : View.GONE);
			}
			// Items found by isRecentlyCached get the grey read color, the same color a tap on the
			// card sets before caching the item.
			if (isRecentlyCached(data.itemId + "")) {
				titleView2.setTextColor(activity.getResources().getColor(R.color.color_919191));
			} else {
				titleView2.setTextColor(activity.getResources().getColor(R.color.gray1));
			}
			this.categoryId = categoryId;
			contentLayout.setVisibility(View.VISIBLE);
			currentPost = data;
			adLayout.setAdParams(data.itemId, tongji_module_type_id, data.isAnchor);
			adLayout.setThirdStats(data.thirdStatsView, data.thirdStatsClick);
			titleView2.setText(data.title);
			if (!TextUtils.isEmpty(data.sourceName)) {
				fromView.setVisibility(View.VISIBLE);
				fromView.setText(data.sourceName);
			} else {
				fromView.setVisibility(View.INVISIBLE);
			}
			// A null imageAttrs throws here; the catch at the end then hides the whole content
			// layout.
			int imageSize = data.imageAttrs.size();
			// picPaths matches the post's image count, even when it is above six; images without a
			// cell are filled after the loop below, so the viewer never receives null entries.
			picPaths = new String[imageSize];
			// Zero images hides the picture area. One to three images uses only the top row, and
			// more than three uses both rows.
			if (imageSize == 0) {
				imageCount = 0;
				morePicLayout.setVisibility(View.GONE);
			} else if (imageSize >= 1 && imageSize <= 3) {
				morePicLayout.setVisibility(View.VISIBLE);
				upPicLayout.setVisibility(View.VISIBLE);
				downPicLayout.setVisibility(View.GONE);
				imageCount = 3;
			} else if (imageSize > 3) {
				morePicLayout.setVisibility(View.VISIBLE);
				upPicLayout.setVisibility(View.VISIBLE);
				downPicLayout.setVisibility(View.VISIBLE);
				imageCount = 6;
			}

			for (int i = 0; i < imageCount; i++) {
				LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) imageLayouts[i].getLayoutParams();
				imageViews[i].setVisibility(View.VISIBLE);
				// loading is not declared in this class; its value is passed to every visible
				// image view.
				imageViews[i].setIsRecyclerView(loading);
				if (i < imageSize) {
					imageLayouts[i].setVisibility(View.VISIBLE);
					FeedItem.ImageAttr imageAttr = data.imageAttrs.get(i);

					// Type 0 hides the tag. Type 1 shows one label, and any other type shows the
					// second label.
					if (imageAttr.type == 0) {
						imageTags[i].setVisibility(View.GONE);
					} else {
						imageTags[i].setVisibility(View.VISIBLE);
						imageTags[i].setText(imageAttr.type == 1 ? "长图" : "动图");
					}

					picPaths[i] = toViewerJson(imageAttr);

					// A lone picture has each side clamped to [minHeight, maxHeight]. The side
					// that is too long for the aspect ratio is then shrunk and clamped again to
					// minHeight. With bounds 594..742, a 1000x500 image goes to 742x594, then the
					// height becomes 500 * 742 / 1000 = 371, which is raised back to 594.
					if (imageSize == 1) {
						// a single image keeps its aspect ratio within the min/max bounds
						int layoutW = defaultWidth;
						int layoutH = maxHeight;
						int imageW = 0;
						int imageH = 0;
						// Type 2 prefers the small size and falls back to the full size. Type 1
						// falls back to a fixed 480x640 when no small size is given.
						if (imageAttr.type == 2) {
							if (imageAttr.smallWidth != 0 && imageAttr.smallHeight != 0) {
								imageW = imageAttr.smallWidth;
								imageH = imageAttr.smallHeight;
							} else {
								imageW = imageAttr.width;
								imageH = imageAttr.height;
							}
						} else if (imageAttr.type == 1) {
							if (imageAttr.smallWidth != 0 && imageAttr.smallHeight != 0) {
								imageW = imageAttr.smallWidth;
								imageH = imageAttr.smallHeight;
							} else {
								imageW = 480;
								imageH = 640;
							}
						} else {
							imageW = imageAttr.width;
							imageH = imageAttr.height;
						}

						// With a zero dimension the cell keeps defaultWidth by maxHeight.
						if (imageW != 0 && imageH != 0) {
							layoutW = imageW;
							layoutH = imageH;

							if (layoutW > maxHeight)
								layoutW = maxHeight;

							if (layoutW < minHeight)
								layoutW = minHeight;

							if (layoutH > maxHeight)
								layoutH = maxHeight;

							if (layoutH < minHeight)
								layoutH = minHeight;

							// The ratios are compared by cross-multiplying, so no division is
							// needed. If layoutW/layoutH exceeds imageW/imageH, the width is
							// recomputed from the height; otherwise the height is recomputed from
							// the width.
							if (layoutW * imageH > layoutH * imageW) {
								layoutW = imageW * layoutH / imageH;

								if (layoutH == maxHeight && layoutW < minHeight)
									layoutW = minHeight;
							} else {
								layoutH = imageH * layoutW / imageW;

								if (layoutW == maxHeight && layoutH < minHeight)
									layoutH = minHeight;
							}
						}
						layoutParams.width = layoutW;
						layoutParams.height = layoutH;
					} else {
						// With several pictures, each cell is a gridWidth square.
						layoutParams.width = gridWidth;
						layoutParams.height = gridWidth;
					}


					// The small url is loaded when present, otherwise the full url.
					if (TextUtils.isEmpty(imageAttr.smallUrl)) {
						String url = imageAttr.url;
						imageViews[i].loadImage(url, -1);
					} else {
						String url = imageAttr.smallUrl;
						imageViews[i].loadImage(url, -1);
					}
				} else {
					// Unused cells in a visible row are hidden; for example, two images hide the
					// third cell.
					imageLayouts[i].setVisibility(View.GONE);
				}
			}
			for (int i = imageCount; i < imageSize; i++) {
				picPaths[i] = toViewerJson(data.imageAttrs.get(i));
			}


			// Counts below 1 show the plain label text instead of a number.
			zanCountView.setText((data.likeCount < 1) ? activity.getString(R.string.zan) : UiUtils.formatCount(data.likeCount));

			// An unliked post shows translucent black text and the first glyph; a liked post shows
			// the primary color and the second glyph. toggleZan repeats this rule.
			zanCountView.setTextColor(data.isLike == 0 ? Color.argb(0x44, 0x00, 0x00, 0x00) : AppPaths.COLOR_PRIMARY);
			zanIconView.setText(data.isLike == 0 ? "\uE609" : "\uE611");
			zanIconView.setTextColor(data.isLike == 0 ? Color.argb(0x44, 0x00, 0x00, 0x00) : AppPaths.COLOR_PRIMARY);
			commentCountView.setText((data.commentCount < 1) ? activity.getString(R.string.comment_word) : UiUtils.formatCount(data.commentCount));
		} catch (Exception e) {
			e.printStackTrace();
			contentLayout.setVisibility(View.GONE);
		}

	}

	@Override
	public void onClick(View v) {
		if (v == commentLayout) {
			try {
				// A post with comments opens its detail page. With no comments, a logged-out user
				// is sent to login and the click event is not logged; a logged-in user opens the
				// publish screen with flag 3 for this post.
				if (currentPost.commentCount > 0) {
					Intent intent = new Intent(activity, LifeDetailsActivity.class);
					intent.putExtra("tid", currentPost.postId + "");
					intent.putExtra("fromLifeList", true);
					activity.startActivity(intent);
				} else {
					if (TextUtils.isEmpty(SyncSettings.getInstance(activity).getAccount())) {
						RegistAndLoginActivity.start2(activity, activity.getString(R.string.please_login));
						return;
					} else {
						Intent intent = new Intent(activity, LifePublishActivity.class);
						intent.putExtra("flag", 3);
						intent.putExtra("post_id", currentPost.postId + "");
						if(!TextUtils.isEmpty(currentPost.shareLink)){
							intent.putExtra("share_link", currentPost.shareLink);
						}
						activity.startActivity(intent);
					}

				}
				// The click event is logged only after navigation succeeds. A failure in building
				// the JSON is caught with the rest.
				JSONObject json = new JSONObject();
				json.put("category_id", categoryId);
				json.put("host_id", currentPost.postId);
				PeacockEventLogger.logEvent("click", -31, 25, 0, "", json.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else if (v == zanLayout) {
			// Without a network connection only a toast is shown, and neither the like state nor
			// the event log changes.
			if (!HttpRequestManager.isNetworkConnected(activity)) {
				UiUtils.showToast(activity, activity.getString(R.string.checknet));
			} else {
				try {
					toggleZan();
					JSONObject json = new JSONObject();
					json.put("category_id", categoryId);
					json.put("host_id", currentPost.postId);
					PeacockEventLogger.logEvent("click", -32, 25, 0, "", json.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		} else if (v == adLayout) {
			titleView2.setTextColor(activity.getResources().getColor(R.color.color_919191));
			cacheItem(currentPost.itemId + "");
			// Posts marked isDownload == 1 open directly only on WIFI; other network types first
			// show the download dialog.
			if (currentPost.isDownload == 1) {
				if (UiUtils.getNetworkType(activity).equals("WIFI")) {
					StatisticsHelper.trackFeedInfinite(activity, "read", "postClick");
					adLayout.openLifeItem(currentPost);
				} else {
					showDownloadDialog();
				}
			} else {
				StatisticsHelper.trackFeedInfinite(activity, "read", "postClick");
				adLayout.openLifeItem(currentPost);
			}
		} else if (v == imageViews[0]) {
			openImageViewer(0);
		} else if (v == imageViews[1]) {
			openImageViewer(1);
		} else if (v == imageViews[2]) {
			openImageViewer(2);
		} else if (v == imageViews[3]) {
			openImageViewer(3);
		} else if (v == imageViews[4]) {
			openImageViewer(4);
		} else if (v == imageViews[5]) {
			openImageViewer(5);
		} else if (v == container) {
			postRefreshEvent();
		}
	}

	/**
	 * The activity-wide isRequestNetData flag lets only one like request run at a time, and
	 * further taps are ignored until it clears. The flag is set before the thread starts, so a
	 * second quick tap is ignored.
	 */
	private void toggleZan() {
		if (!((EFragmentActivity) activity).isRequestNetData) {
			((EFragmentActivity) activity).isRequestNetData = true;
			// The post is captured here, so both the optimistic change and the rollback apply to
			// it even if the holder is rebound meanwhile.
			final FeedItem post = currentPost;
			new Thread() {
				@Override
				public void run() {
					// isLike is true when the tap is a like (the post was unliked) and false when
					// it is an unlike.
					final boolean isLike = post.isLike == 0;
					if (isLike) {
						post.isLike = 1;
						post.likeCount = post.likeCount + 1;
					} else {
						post.isLike = 0;
						post.likeCount = post.likeCount - 1;
					}

					// The UI shows the new state before the server answers.
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// The card is redrawn only if it still shows the same post.
							if (currentPost == post) {
								zanCountView.setText((currentPost.likeCount < 1) ? activity.getString(R.string.zan) : UiUtils.formatCount(currentPost.likeCount));
								zanCountView.setTextColor(currentPost.isLike == 0 ? Color.argb(0x44, 0x00, 0x00, 0x00) : AppPaths.COLOR_PRIMARY);
								zanIconView.setText(currentPost.isLike == 0 ? "\uE609" : "\uE611");
								zanIconView.setTextColor(currentPost.isLike == 0 ? Color.argb(0x44, 0x00, 0x00, 0x00) : AppPaths.COLOR_PRIMARY);
							}
						}
					});
					boolean result = false;
					try {
						// Only a response whose status is 1000 counts as success. An empty
						// response or any exception leaves result false and triggers the rollback.
						String response = LifeContentHelper.getInstance().togglePostFavorite(activity, post.postId + "", isLike, post.itemId);
						JSONObject json;
						if (!TextUtils.isEmpty(response)) {
							json = new JSONObject(response);
							if (json.optInt("status", 0) == 1000) {
								result = true;
							} else {
								result = false;
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					// The rollback reverses the optimistic change and updates the UI again with a
					// failure toast. The rollback applies to the post that was liked, and the UI
					// is updated only while the holder is still bound to it.
					if (!result) {
						if (isLike) {
							post.isLike = 0;
							post.likeCount = post.likeCount - 1;
						} else {
							post.isLike = 1;
							post.likeCount = post.likeCount + 1;
						}
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (currentPost == post) {
									UiUtils.showToast(activity, activity.getString(R.string.praise_failed));
									zanCountView.setText((currentPost.likeCount < 1) ? activity.getString(R.string.zan) : UiUtils.formatCount(currentPost.likeCount));
									zanCountView.setTextColor(currentPost.isLike == 0 ? Color.argb(0x44, 0x00, 0x00, 0x00) : AppPaths.COLOR_PRIMARY);
									zanIconView.setText(currentPost.isLike == 0 ? "\uE609" : "\uE611");
									zanIconView.setTextColor(currentPost.isLike == 0 ? Color.argb(0x44, 0x00, 0x00, 0x00) : AppPaths.COLOR_PRIMARY);
								}
							}
						});
					}
					((EFragmentActivity) activity).isRequestNetData = false;
				}
			}.start();
		}
	}

	private void showDownloadDialog() {
		// The dialog is built once and reused. The positive button opens whatever post is current
		// at tap time.
		if (downloadDialog == null) {
			downloadDialog = new NoticeDialog(activity);
			downloadDialog.setTitle(R.string.notice2);
			downloadDialog.setMessageRes(R.string.str_downlod_dialog_msg);
			downloadDialog.setPositiveButton(activity.getString(R.string.str_downlod), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					StatisticsHelper.trackFeedInfinite(activity, "read", "postClick");
					adLayout.openLifeItem(currentPost);
				}
			});
			downloadDialog.setNegativeButton(activity.getString(R.string.btn_cancel), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					downloadDialog.dismiss();
				}
			});
		}
		downloadDialog.show();
	}

	/** Each image's attributes as JSON, so the viewer can rebuild full and small urls and sizes. */
	private static String toViewerJson(FeedItem.ImageAttr imageAttr) throws JSONException {
		// A JSONException here is thrown to bindData, whose catch hides the card.
		JSONObject mJsonPic = new JSONObject();
		mJsonPic.put("type", imageAttr.type);
		mJsonPic.put("url", imageAttr.url);
		mJsonPic.put("url_s", imageAttr.smallUrl);
		mJsonPic.put("width_s", imageAttr.smallWidth);
		mJsonPic.put("height_s", imageAttr.smallHeight);
		mJsonPic.put("width", imageAttr.width);
		mJsonPic.put("height", imageAttr.height);
		return mJsonPic.toString();
	}

	/**
	 * The viewer receives every image's JSON and the tapped index, so a cell tap opens at that
	 * picture with the rest browsable.
	 */
	private void openImageViewer(int pos) {
		try {
			if (currentPost != null  && currentPost.imageAttrs != null) {
				Intent intent = new Intent(activity, ImageViewer.class);
				intent.putExtra("pic_paths", picPaths);
				intent.putExtra("position", pos);
				intent.putExtra("isFromFunny", true);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				activity.startActivity(intent);
				JSONObject json = new JSONObject();
				json.put("category_id", categoryId);
				PeacockEventLogger.logEvent("image_click", currentPost.postId, 25, 0, "", json.toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void release() {
		try {
            // Only the cells counted by the last bind are released; with no images nothing is
            // released.
            for (int i = 0; i < imageCount; i++) {
                imageViews[i].releaseImage();
            }
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
