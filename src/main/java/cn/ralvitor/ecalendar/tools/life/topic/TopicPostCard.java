/*
 * Renders one post as a card view and handles the taps on it. The card is built with an Activity
 * and a BaseListAdapter: initViews looks up the child views and computes picture sizes from the
 * screen width, then bindData stores the post and its list position before renderCard fills every
 * view from that PostBean. Tap handlers open the author's thread list, the post details or a reply
 * composer, the image viewer or a shared link. Praise, follow, delete and report each run a
 * network call; praise and follow change the bound PostBean in place, while follow and delete also
 * post EventBus events.
 */
package cn.ralvitor.ecalendar.tools.life.topic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.WebViewActivity;
import cn.ralvitor.ecalendar.event.ThreadsChangedEvent;
import cn.ralvitor.ecalendar.event.ItemUpdateEvent;
import cn.ralvitor.ecalendar.common.AppPaths;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.NoticeDialog;
import cn.ralvitor.ecalendar.common.PeacockEventLogger;
import cn.ralvitor.ecalendar.common.ThreeItemPopupMenu;
import cn.ralvitor.ecalendar.common.customviews.ETIconTextView;
import cn.ralvitor.ecalendar.common.customviews.imageviewer.ImageViewer;
import cn.ralvitor.ecalendar.common.net.ApiCallbacks;
import cn.ralvitor.ecalendar.common.net.BaseResponseBean;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.manager.HttpRequestManager;
import cn.ralvitor.ecalendar.manager.ImageCacheManager;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.sync.RegistAndLoginActivity;
import cn.ralvitor.ecalendar.sync.SyncSettings;
import cn.ralvitor.ecalendar.tools.life.ETADLayout;
import cn.ralvitor.ecalendar.tools.life.LifeContentHelper;
import cn.ralvitor.ecalendar.tools.life.LifeDetailsActivity;
import cn.ralvitor.ecalendar.tools.life.LifeMyThreadActivity;
import cn.ralvitor.ecalendar.tools.life.LifePublishActivity;
import cn.ralvitor.ecalendar.tools.life.TopicAndUrlTextView;
import cn.ralvitor.ecalendar.tools.life.bean.PostBean;
import cn.ralvitor.ecalendar.tools.life.focus.FocusEvent;
import cn.ralvitor.ecalendar.tools.life.network.AttentionRequest;
import cn.ralvitor.ecalendar.tools.share.ShareDialog;
import cn.ralvitor.ecalendar.view.BaseAdView;
import cn.ralvitor.ecalendar.view.BaseListAdapter;
import cn.ralvitor.eloader.image.ETImageView;
import cn.ralvitor.eloader.image.ETNetImageView;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

/**
 * Relies on BaseAdView having set activity and rootView during super(activity), since initViews
 * reads rootView straight away.
 */
public class TopicPostCard extends BaseAdView {
	private View lineDivider;
	private View spaceDivider;
	/**
	 * Picture sizes in pixels, all derived from AppPaths.screenWidth in initViews, where a worked
	 * example is given.
	 */
	private int picDefaultWidth;
	private int picMaxSize;
	private int picMinHeight;
	private int picGridSize;

	private AttentionRequest focusHelper;

	private LinearLayout topLayout;
	private LinearLayout bottomLayout;
	private ETADLayout adLayout;

	private TextView nickView;
	private TopicAndUrlTextView descView;
	private TextView timeView;
	private ETNetworkImageView avatarView;
	private ImageView moreView;

	private RelativeLayout picLayout;
	private ETNetworkImageView pic1View;
	private ETNetworkImageView pic2View;
	private ETNetworkImageView pic3View;
	private ImageView genderIcon;

	private LinearLayout praiseLayout;
	private LinearLayout commentLayout;
	private TextView picCountView;
	private TextView zanCountView;
	private ETIconTextView zanIcon;
	private TextView commentCountView;
	private ImageView highlightIcon;
	private ImageView expertIcon;
	private GifImageView vipIcon;
	private TextView focusView;
	private LinearLayout innerShareLayout;
	private ETNetworkImageView innerShareImage;
	private TextView innerShareTitle;
	private TextView innerShareDesc;
	private ProgressBar loadingView;

	/**
	 * When false, tapping the avatar or nickname does nothing; changed through
	 * setMyThreadClickable.
	 */
	private boolean myThreadClickable = true;
	
	/**
	 * With -1, renderCard sets no ad parameters on adLayout; other values choose the position
	 * prefix there, and sourceExtra is passed along with that position.
	 */
	private int sourceType = -1;
	private String sourceExtra = "";

	/**
	 * Whether the follow button may appear at all; renderCard still hides it for the viewer's own
	 * posts and for some userStatus values.
	 */
	private boolean showFocus = false;
	private boolean showLineDivider = false;

	/**
	 * showLineDivider must be assigned before initViews runs, because initViews reads it to choose
	 * between the line divider and the space divider.
	 */
	public TopicPostCard(Activity activity, BaseListAdapter adapter, boolean showLineDivider) {
		super(activity);
		this.adapter = adapter;
		this.showLineDivider = showLineDivider;
		initViews();
	}

	/**
	 * Only changes visibility right away; the next renderCard applies its own per-post rules, so a
	 * button shown here can be hidden again for own posts.
	 */
	public void setShowFocus(boolean showFocus) {
		this.showFocus = showFocus;
		if (showFocus) {
			focusView.setVisibility(View.VISIBLE);
		} else {
			focusView.setVisibility(View.GONE);
			loadingView.setVisibility(View.GONE);
		}
	}

	@Override
	public int getLayoutId() {
		return R.layout.life_data_item_card_new;
	}

	/**
	 * Text shown instead of a number when likeCount is below 1; loaded once in initViews.
	 */
	private String zanLabel;
	private Runnable refreshRunnable = new Runnable() {

		@Override
		public void run() {
			adapter.notifyDataSetChanged();
		}
	};

	public void initViews() {
		// Later string, color and toast lookups use the application context rather than the
		// activity, which is why openImageViewer must add FLAG_ACTIVITY_NEW_TASK.
		this.context = ApplicationManager.appContext;
		zanLabel = activity.getString(R.string.zan);
		// Worked example for a 1080 px wide screen at 3x density, where 24 dp is 72 px and 38 dp
		// is 114 px: picMaxSize = 1008*3/4 = 756, picDefaultWidth = 1008/2 = 504, picMinHeight =
		// (int)(1008*0.4) = 403, and picGridSize = 966/3 = 322 for each of the three grid cells.
		picMaxSize = (AppPaths.screenWidth - UiUtils.dipToPx(activity, 24.0F)) * 3 / 4;
		picDefaultWidth = (AppPaths.screenWidth - UiUtils.dipToPx(activity, 24.0F)) / 2;
		picMinHeight = (int) ((AppPaths.screenWidth - UiUtils.dipToPx(activity, 24.0F)) * 0.4);
		picGridSize = (AppPaths.screenWidth - UiUtils.dipToPx(activity, 38.0F)) / 3;

		adLayout = (ETADLayout) rootView.findViewById(R.id.linear);
		topLayout = (LinearLayout) rootView.findViewById(R.id.relativeLayout1);
		nickView = (TextView) rootView.findViewById(R.id.textView_nick);
		nickView.setOnClickListener(this);
		descView = (TopicAndUrlTextView) rootView.findViewById(R.id.textView_desc);
		timeView = (TextView) rootView.findViewById(R.id.textView_time);
		moreView = (ImageView) rootView.findViewById(R.id.iv_more);

		picCountView = (TextView) rootView.findViewById(R.id.textView_picNum);
		avatarView = (ETNetworkImageView) rootView.findViewById(R.id.imageView2);
		avatarView.setDisplayMode(ETImageView.DisplayMode.CIRCLE);
		avatarView.setOnClickListener(this);
		picLayout = (RelativeLayout) rootView.findViewById(R.id.relativeLayout_pic);
		pic1View = (ETNetworkImageView) rootView.findViewById(R.id.imageView_1);
		pic2View = (ETNetworkImageView) rootView.findViewById(R.id.imageView_2);
		pic3View = (ETNetworkImageView) rootView.findViewById(R.id.imageView_3);

		praiseLayout = (LinearLayout) rootView.findViewById(R.id.linearLayout_action1);
		commentLayout = (LinearLayout) rootView.findViewById(R.id.linearLayout_action2);
		bottomLayout = (LinearLayout) rootView.findViewById(R.id.ll_bottom_area);
		zanCountView = (TextView) rootView.findViewById(R.id.tv_zan);
		zanIcon = (ETIconTextView) rootView.findViewById(R.id.ettv_zan);
		commentCountView = (TextView) rootView.findViewById(R.id.tv_pinglun);

		highlightIcon = (ImageView) rootView.findViewById(R.id.iv_highlight);
		expertIcon = (ImageView) rootView.findViewById(R.id.iv_daren);
		vipIcon = (GifImageView) rootView.findViewById(R.id.iv_vip);

		// The id-keyed tag holds rootView apart from the plain tag, which renderCard later sets to
		// the list position.
		praiseLayout.setTag(praiseLayout.getId(), rootView);
		praiseLayout.setOnClickListener(this);
		commentLayout.setTag(commentLayout.getId(), rootView);
		commentLayout.setOnClickListener(this);

		moreView.setOnClickListener(this);

		praiseLayout.setOnClickListener(this);
		commentLayout.setOnClickListener(this);

		pic1View.setOnClickListener(this);
		pic2View.setOnClickListener(this);
		pic3View.setOnClickListener(this);

		genderIcon = (ImageView) rootView.findViewById(R.id.iv_gender);
		focusView = (TextView) rootView.findViewById(R.id.tv_focus);
		UiUtils.setBorderBackground(focusView, 1, AppPaths.COLOR_ACCENT, AppPaths.COLOR_ACCENT, context.getResources().getColor(R.color.trans),
				context.getResources().getColor(R.color.trans), UiUtils.dipToPx(this.context, 4.0F));
		focusView.setText(context.getString(R.string.focus));
		focusView.setTextColor(AppPaths.COLOR_PRIMARY);
		loadingView = (ProgressBar) rootView.findViewById(R.id.pb_loading);

		lineDivider = rootView.findViewById(R.id.line_divider);
		spaceDivider = rootView.findViewById(R.id.space_divider);
		// Exactly one of the two dividers is visible, fixed for the card's lifetime by the
		// constructor argument.
		if (showLineDivider) {
			lineDivider.setVisibility(View.VISIBLE);
			spaceDivider.setVisibility(View.GONE);
		} else {
			lineDivider.setVisibility(View.GONE);
			spaceDivider.setVisibility(View.VISIBLE);
		}

		innerShareLayout = (LinearLayout) rootView.findViewById(R.id.ll_inner_share);
		innerShareLayout.setOnClickListener(this);
		innerShareImage = (ETNetworkImageView) rootView.findViewById(R.id.iv_inner_share_img);
		innerShareTitle = (TextView) rootView.findViewById(R.id.tv_inner_share_title);
		innerShareDesc = (TextView) rootView.findViewById(R.id.tv_inner_share_desc);
	}

	/**
	 * Empty titles are ignored, so an earlier topic name stays on descView.
	 */
	public void setTopic(String title) {
		if (!TextUtils.isEmpty(title) && this.descView != null) {
			this.descView.setTopicName(title);
		}
	}

	private PostBean item;
	private int position;
	private Context context;

	/**
	 * The fields set here are what the click handlers and background threads read later;
	 * renderCard reads only these fields, so they must be set before it runs.
	 */
	public void bindData(PostBean item, int position, int sourceType, String funId) {
		this.item = item;
		this.position = position;
		this.sourceType = sourceType;
		this.sourceExtra = funId;

		renderCard();
	}

	private void renderCard() {
		try {
			final PostBean item = this.item;
			final int position = this.position;

			// Each position string joins a prefix chosen by sourceType with the 1-based list
			// position; for example sourceType 1 at position 0 gives "-2.1". Values other than -1
			// that match no branch get an empty position and extra.
			if(sourceType != -1){
				adLayout.setAdParams(item.postId, 7, item.isAnchor); 
				if (sourceType == 0) {
					adLayout.setAdPosition(item.contentModel, "-1.4." + (position + 1), sourceExtra);
				}else if(sourceType ==3){
					adLayout.setAdPosition(item.contentModel, "-31.3." + (position + 1), sourceExtra);
				}else if (sourceType == 1) {
					adLayout.setAdPosition(item.contentModel, "-2." + (position + 1), sourceExtra);
				}else if(sourceType == 4){
					adLayout.setAdPosition(item.contentModel, "-101." + (position + 1), sourceExtra);
				}else if(sourceType == 5){
					adLayout.setAdPosition(item.contentModel, "-102." + (position + 1), sourceExtra);
				}else{
					adLayout.setAdPosition(item.contentModel, "", "");
				}
			}

			nickView.setText(item.nick);
			final String avatar = item.avatar;
			// The tag holds the last URL that loaded successfully, so a rebind with the same URL
			// skips the reload; a failed load clears it so the next bind retries. item.avatar must
			// not be null because equals is called on it.
			if (!avatar.equals(avatarView.getTag())) {
				avatarView.loadImage(avatar, R.drawable.person_default, new ETNetImageView.OnImageLoadListener() {

					@Override
					public void onLoadSuccess(ETNetImageView imgv) {
						avatarView.setTag(avatar);
					}

					@Override
					public void onLoadFailed(ETNetImageView imgv, String url) {
						avatarView.setTag(null);
					}
				});
			}
			expertIcon.setVisibility(item.isExpert ? View.VISIBLE : View.GONE);
			vipIcon.setVisibility(item.vipStatus ? View.VISIBLE : View.GONE);

			// A non-empty lastUserTag takes the place of the date text.
			if (TextUtils.isEmpty(item.lastUserTag)) {
				timeView.setText(item.dateText);
			} else {
				timeView.setText(item.lastUserTag);
			}
			// With a shareInfo the embedded share block shows its image, or the app icon when it
			// has no image URL; without one the block is hidden.
			if (item.shareInfo != null) {
				innerShareLayout.setVisibility(View.VISIBLE);
				if (!TextUtils.isEmpty(item.shareInfo.imageUrl)) {
					innerShareImage.loadImage(item.shareInfo.imageUrl, R.drawable.blank);
				} else {
					innerShareImage.setImageResource(R.drawable.icon);
				}
				innerShareTitle.setText(item.shareInfo.title);
				innerShareDesc.setText(item.shareInfo.description);
			} else {
				innerShareLayout.setVisibility(View.GONE);
			}
			// imageUrls must not be null. With no pictures the text may use six lines, otherwise
			// three, leaving room for the pictures.
			final int size = item.imageUrls.size();
			if (size < 1) {
				picLayout.setVisibility(View.GONE);
				descView.setOwnMaxLine(6);
			} else {
				descView.setOwnMaxLine(3);
				picLayout.setVisibility(View.VISIBLE);
				picCountView.setVisibility(View.GONE);
				pic1View.setScaleType(ImageView.ScaleType.CENTER_CROP);
				if (size == 1) {
					pic1View.setVisibility(View.VISIBLE);
					pic2View.setVisibility(View.GONE);
					pic3View.setVisibility(View.GONE);
					int width;
					int height;
					// Fits the cover into a box no larger than picMaxSize on each side, keeping
					// its aspect ratio, then raises the shorter side to picMinHeight when the
					// longer side reached the limit. Example with 756 and 403: a 2000x1000 cover
					// clamps to 756x756, the comparison below is false, so height becomes
					// 1000*756/2000 = 378, then raised to 403, giving 756x403.
					if (item.coverHeight != 0 && item.coverWidth != 0) {
						if (item.coverWidth > picMaxSize) {
							width = picMaxSize;
						} else {
							width = item.coverWidth;
						}
						if (item.coverHeight > picMaxSize) {
							height = picMaxSize;
						} else {
							height = item.coverHeight;
						}
						// Cross-multiplied aspect test, true when the cover is relatively taller
						// than the clamped box, so width is scaled from the height instead.
						// Example: 500x3000 clamps to 500x756, width becomes 500*756/3000 = 126,
						// then raised to 403, giving 403x756.
						if (item.coverHeight * width > item.coverWidth * height) {
							width = item.coverWidth * height / item.coverHeight;
							if (height == picMaxSize && width < picMinHeight) {
								width = picMinHeight;
							}
						} else {
							height = item.coverHeight * width / item.coverWidth;
							if (width == picMaxSize && height < picMinHeight) {
								height = picMinHeight;
							}
						}
					} else {
						// Without known cover dimensions the picture gets a fixed box half the
						// content width wide and picMaxSize tall.
						width = picDefaultWidth;
						height = picMaxSize;
					}
					// A new LayoutParams replaces pic1's own, so no rules from the layout file
					// carry over, and adds a 4 dp right margin.
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
					params.setMargins(0, 0, UiUtils.dipToPx(activity, 4.0F), 0);
					pic1View.setLayoutParams(params);
					pic1View.setScaleType(ImageView.ScaleType.CENTER_CROP);
					final String picUrl = item.imageUrls.get(0);
					if (!picUrl.equals(pic1View.getTag())) {
						pic1View.loadImage(picUrl, -1, new ETNetImageView.OnImageLoadListener() {

							@Override
							public void onLoadSuccess(ETNetImageView imgv) {
								pic1View.setTag(picUrl);
							}

							@Override
							public void onLoadFailed(ETNetImageView imgv, String url) {
								pic1View.setTag(null);
							}
						});
					}
				} else {
					pic1View.setVisibility(View.VISIBLE);
					pic2View.setVisibility(View.VISIBLE);

					// The grid changes the existing LayoutParams in place, making all three cells
					// picGridSize squares; pic1 keeps whatever params it last had, including the
					// margin set by the single-picture branch.
					RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) pic1View.getLayoutParams();
					layoutParams.width = picGridSize;
					layoutParams.height = picGridSize;
					RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) pic2View.getLayoutParams();
					layoutParams2.width = picGridSize;
					layoutParams2.height = picGridSize;
					RelativeLayout.LayoutParams layoutParams3 = (RelativeLayout.LayoutParams) pic3View.getLayoutParams();
					layoutParams3.width = picGridSize;
					layoutParams3.height = picGridSize;

					final String picUrl = item.imageUrls.get(0);
					if (!picUrl.equals(pic1View.getTag())) {
						pic1View.loadImage(picUrl, -1, new ETNetImageView.OnImageLoadListener() {

							@Override
							public void onLoadSuccess(ETNetImageView imgv) {
								pic1View.setTag(picUrl);
							}

							@Override
							public void onLoadFailed(ETNetImageView imgv, String url) {
								pic1View.setTag(null);
							}

						});
					}
					// This branch is reached only with two or more pictures, so index 1 exists.
					final String picUrl1 = item.imageUrls.get(1);
					if (!picUrl1.equals(pic2View.getTag())) {
						pic2View.loadImage(picUrl1, -1, new ETNetImageView.OnImageLoadListener() {

							@Override
							public void onLoadSuccess(ETNetImageView imgv) {
								pic2View.setTag(picUrl1);
							}

							@Override
							public void onLoadFailed(ETNetImageView imgv, String url) {
								pic2View.setTag(null);
							}
						});
					}

					if (size > 2) {
						pic3View.setVisibility(View.VISIBLE);
						final String picUrl2 = item.imageUrls.get(2);
						if (!picUrl2.equals(pic3View.getTag())) {
							pic3View.loadImage(picUrl2, -1, new ETNetImageView.OnImageLoadListener() {

								@Override
								public void onLoadSuccess(ETNetImageView imgv) {
									pic3View.setTag(picUrl2);
								}

								@Override
								public void onLoadFailed(ETNetImageView imgv, String url) {
									pic3View.setTag(null);
								}
							});
						}
					} else {
						// INVISIBLE rather than GONE, so the empty third cell still takes up its
						// grid slot.
						pic3View.setVisibility(View.INVISIBLE);
					}
				}
				// Only three cells exist, so the total is shown as a badge when there are more;
				// the badge was hidden above in every other case.
				if (size > 3) {
					picCountView.setText(size + "");
					picCountView.setVisibility(View.VISIBLE);
				}
			}

			if (TextUtils.isEmpty(item.content)) {
				descView.setVisibility(View.GONE);
			} else {
				descView.setVisibility(View.VISIBLE);
				descView.setTextWithLink(item.contentSpans, item);
			}
			// likeState 0 means not liked and shows grey text and one glyph; any other value shows
			// the primary color and the other glyph.
			zanCountView.setText(item.likeCount < 1 ? zanLabel : UiUtils.formatCount(item.likeCount));
			zanCountView.setTextColor(item.likeState == 0 ? Color.argb(68, 0, 0, 0)
					: AppPaths.COLOR_PRIMARY);
			zanIcon.setText(item.likeState == 0 ? "\ue609" : "\ue611");
			zanIcon.setTextColor(item.likeState == 0 ? Color.argb(68, 0, 0, 0)
					: AppPaths.COLOR_PRIMARY);

			commentCountView.setText(item.commentCount < 1 ? context.getString(R.string.comment_word) : ""
					+ UiUtils.formatCount(item.commentCount));
			// The position tags are read back by click handlers; moreView's tag becomes the popup
			// position in onClick.
			praiseLayout.setTag(position);
			commentLayout.setTag(position);
			moreView.setTag(position);
			avatarView.setTag(position);

			// Forbidden posts lose the whole praise and comment row.
			if (item.forbidden) {
				bottomLayout.setVisibility(View.GONE);
			} else {
				bottomLayout.setVisibility(View.VISIBLE);
			}
			highlightIcon.setVisibility(item.highlight == 1 ? View.VISIBLE : View.GONE);

			// sex 1 and 0 pick the two icons; any other value hides the icon.
			if (item.sex == 1) {
				genderIcon.setVisibility(View.VISIBLE);
				genderIcon.setImageResource(R.drawable.icon_sex_male);
			} else if (item.sex == 0) {
				genderIcon.setVisibility(View.VISIBLE);
				genderIcon.setImageResource(R.drawable.icon_sex_female);
			}else{
			 genderIcon.setVisibility(View.GONE);
			}
			updateFocusText(item.userStatus);
			loadingView.setVisibility(View.GONE);
			// An own post needs both a logged-in account and isMyPost 1. Other posts show the
			// button only for userStatus 0 and 2, the states from which the click handler sends a
			// follow request.
			if (showFocus) {
				boolean isMySelf = !TextUtils.isEmpty(SyncSettings.getInstance(context).getAccount())
						&& this.item.isMyPost == 1;
				if (isMySelf) {
					focusView.setVisibility(View.GONE);
				} else {
					if (this.item.userStatus == -1
							|| this.item.userStatus == 1
							|| this.item.userStatus == 3) {
						focusView.setVisibility(View.GONE);
					} else {
						focusView.setVisibility(View.VISIBLE);
					}
				}
			} else {
				focusView.setVisibility(View.GONE);
				loadingView.setVisibility(View.GONE);
			}

			// A new listener is set on every bind; it reads the bound post through
			// TopicPostCard.this.item at click time.
			focusView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Following requires a logged-in account; without one the login screen opens
					// with a prompt instead.
					if (TextUtils.isEmpty(SyncSettings.getInstance(context).getAccount())) {
						RegistAndLoginActivity.start2(activity, context.getString(R.string.please_login));
					} else {
						if (focusHelper == null) {
							focusHelper = new AttentionRequest();
						}
						loadingView.setVisibility(View.VISIBLE);
						// Only statuses 0 and 2 send a request; the button is hidden while the
						// spinner is shown.
						if (TopicPostCard.this.item.userStatus == 0 || TopicPostCard.this.item.userStatus == 2) {
							focusView.setVisibility(View.GONE);
							focusHelper.requestAttentionForKey(context, TopicPostCard.this.item.userKey, new ApiCallbacks.BaseListener() {

								@Override
								public void onSuccess(Object obj) {
									loadingView.setVisibility(View.GONE);
									focusView.setVisibility(View.GONE);
									// Success moves status 0 to 1 and 2 to 3, matching the labels
									// in updateFocusText, and broadcasts a FocusEvent carrying the
									// user key and the new status.
									if (TopicPostCard.this.item.userStatus == 0) {
										TopicPostCard.this.item.userStatus = 1;
									} else if (TopicPostCard.this.item.userStatus == 2) {
										TopicPostCard.this.item.userStatus = 3;
									}
									EventBus.getDefault().post(new FocusEvent(TopicPostCard.this.item.userKey, TopicPostCard.this.item.userStatus));
								}

								@Override
								public void onFailure(Object obj) {
									loadingView.setVisibility(View.GONE);
									focusView.setVisibility(View.VISIBLE);
									// Status 3002 in a BaseResponseBean selects the follow-limit
									// message; every other failure shows the network error, and
									// the button returns.
									if (obj instanceof BaseResponseBean) {
										if (((BaseResponseBean) obj).status == 3002) {
											UiUtils.showToast(context, context.getString(R.string.focus_reach_limit));
										} else {
											UiUtils.showToast(context, R.string.net_error);
										}
									} else {
										UiUtils.showToast(context, R.string.net_error);
									}
								}
							});
						}
					}
				}
			});
		} catch (Exception e) {
			
		}
	}

	/**
	 * Status -1 blanks the text; 0 and 2 show the follow label, 1 the followed label, 3 the mutual
	 * label, and any other value leaves the previous text.
	 */
	private void updateFocusText(int userStatus) {
		if (userStatus == -1) {
			focusView.setText("  ");
		}
		if (userStatus == 0 || userStatus == 2) {
			focusView.setText(context.getString(R.string.focus));
		} else if (userStatus == 1) {
			focusView.setText(context.getString(R.string.focused));
		} else if (userStatus == 3) {
			focusView.setText(context.getString(R.string.attention_mutual));
		}
	}

	@Override
	public void onClick(final View v) {

		// Opens the author's thread list only when clicking is enabled and the post has a user
		// key.
		if (v == avatarView || v == nickView) {
			if (myThreadClickable && !TextUtils.isEmpty(this.item.userKey)) {
				Intent intent = new Intent(activity, LifeMyThreadActivity.class);
				// The userKey extra is passed only when isMyPost is 0; for other values the screen
				// opens with no key.
				if (this.item.isMyPost == 0) {
					intent.putExtra("userKey", this.item.userKey);
				}
				activity.startActivity(intent);
			}
		} else if (v == praiseLayout) {
			// The praise toggle is not started at all without a network connection.
			if (!HttpRequestManager.isNetworkConnected(context)) {
				UiUtils.showToast(context, context.getString(R.string.checknet));
			} else {
				try {
					togglePraise();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else if (v == commentLayout) {
			try {
				PostBean item = this.item;
				// Posts with comments open the details screen; posts without any open the reply
				// composer, which needs a logged-in account.
				if (item.commentCount > 0) {
					Intent intent = new Intent(activity, LifeDetailsActivity.class);
					intent.putExtra("tid", item.postId + "");
					intent.putExtra("fromLifeList", true);
					intent.putExtra("isFromLifeCircle", true);
					intent.putExtra("c_m", item.contentModel);
					intent.putExtra("is_anchor", item.isAnchor);
					activity.startActivity(intent);
				} else {
					if (TextUtils.isEmpty(SyncSettings.getInstance(context).getAccount())) {
						RegistAndLoginActivity.start2(activity, context.getString(R.string.please_login));
					} else {
						Intent intent = new Intent(activity, LifePublishActivity.class);
						intent.putExtra("flag", 3);
						// The composer gets the post id and, when present, the post's share link.
						intent.putExtra("post_id", item.postId + "");
						if (!TextUtils.isEmpty(item.shareLink))
							intent.putExtra("share_link", item.shareLink);
						activity.startActivity(intent);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (v == moreView) {
			try {
				// The position comes from the tag renderCard set on moreView; a missing tag throws
				// and is caught below.
				int position = Integer.valueOf(v.getTag().toString());
				PostBean item = this.item;
				if (morePopup == null) {
					morePopup = new ThreeItemPopupMenu(activity, moreMenuListener);
				}
				// The popup is created once and reused; its mode is set on every show from whether
				// the post is the viewer's own.
				morePopup.setMenuMode(item.isMyPost == 1);
				morePopup.showAt(v, position);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (v == pic1View) {
			// Each picture cell opens the viewer at its own index into imageUrls.
			openImageViewer(0);
		} else if (v == pic2View) {
			openImageViewer(1);
		} else if (v == pic3View) {
			openImageViewer(2);
		} else if (v == innerShareLayout) {
			try {
				// handleUrl is tried first; the link opens in WebViewActivity only when it returns
				// false. A null shareInfo throws here and is caught, so nothing opens.
				if (!UiUtils.handleUrl(activity, item.shareInfo.link)) {
					Intent intent = new Intent(activity, WebViewActivity.class);
					intent.putExtra("webUrl", item.shareInfo.link);
					activity.startActivity(intent);
				} 
			} catch (Exception e) {
			}

		}
	}
	
	/**
	 * Sends every picture URL of the post together with the tapped index; the image_click event is
	 * logged only after the viewer starts without throwing.
	 */
	private void openImageViewer(int  pos){
		try {
			if (this.item != null && this.item.imageUrls != null) {
				int picNum = this.item.imageUrls.size();
				String[] urls = this.item.imageUrls.toArray(new String[picNum]);
				Intent intent = new Intent(context, ImageViewer.class);
				intent.putExtra("pic_paths", urls);
				intent.putExtra("position", pos);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
				PeacockEventLogger.logEvent("image_click", this.item.postId, 7, 0, "", "");
			}
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}

	/**
	 * The activity's isRequestNetData flag acts as a lock shared with any other code that checks
	 * it, so taps while it is set are dropped. It is set before the thread starts so a second tap
	 * sees it at once. activity must be an EFragmentActivity or the cast throws, which onClick
	 * catches.
	 */
	private void togglePraise() {
		if (!((EFragmentActivity) activity).isRequestNetData) {
			((EFragmentActivity) activity).isRequestNetData = true;
			new Thread() {
				@Override
				public void run() {
					((EFragmentActivity) activity).isRequestNetData = true;
					final PostBean item = TopicPostCard.this.item;

					// The change is applied to the captured item before the request so the UI
					// reacts at once; liking also clears an existing unlike. Example: likeState 0,
					// likeCount 5, unlikeState 1, unlikeCount 2 becomes 1, 6, 0, 1.
					final boolean isPraise = item.likeState == 0;
					final int beforerLikeState = item.unlikeState;

					if (isPraise) {
						item.likeState = 1;
						item.likeCount++;
						if (item.unlikeState == 1) {
							item.unlikeState = 0;
							item.unlikeCount--;
						}
					} else {
						item.likeState = 0;
						item.likeCount--;
					}
					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							// The refresh draws whatever item is bound when it runs, which can
							// differ from the captured one if the card was rebound meanwhile.
							if (TopicPostCard.this.item != null) {
								zanIcon.setText(TopicPostCard.this.item.likeState == 0 ? "\ue609" : "\ue611");
								zanIcon.setTextColor(TopicPostCard.this.item.likeState == 0 ? Color.argb(68, 0, 0, 0) : AppPaths.COLOR_PRIMARY);
								zanCountView.setTextColor(TopicPostCard.this.item.likeState == 0 ? Color.argb(68, 0, 0, 0) : AppPaths.COLOR_PRIMARY);
								zanCountView.setText(TopicPostCard.this.item.likeCount < 1 ? zanLabel : UiUtils
										.formatCount(TopicPostCard.this.item.likeCount));
							}
						}
					});

					boolean result = false;
					try {
						String jsonStr = LifeContentHelper.getInstance().togglePostFavorite(context, item.postId + "", isPraise,
								0);
						if (!TextUtils.isEmpty(jsonStr)) {
							JSONObject json = new JSONObject(jsonStr);
							// Only status 1000 counts as success; an empty response, another
							// status or a parse error all count as failure.
							if (json.optInt("status", 0) == 1000) {
								result = true;
							} else {
								result = false;
							}
						} else {
							result = false;
						}
					} catch (Exception e) {
						e.printStackTrace();
						result = false;
					}
					// Failure reverses the optimistic change, and beforerLikeState restores the
					// unlike that liking cleared, so the example returns to 0, 5, 1, 2.
					if (!result) {
						if (isPraise) {
							showToast(context.getString(R.string.praise_failed));
							item.likeState = 0;
							item.likeCount--;
							if (beforerLikeState == 1) {
								item.unlikeState = 1;
								item.unlikeCount++;
							}
						} else {
							showToast(context.getString(R.string.unpraise_failed));
							item.likeState = 1;
							item.likeCount++;
						}
						activity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								if (TopicPostCard.this.item != null) {
									zanIcon.setText(TopicPostCard.this.item.likeState == 0 ? "\ue609" : "\ue611");
									zanIcon.setTextColor(TopicPostCard.this.item.likeState == 0 ? Color.argb(68, 0, 0, 0) : AppPaths.COLOR_PRIMARY);
									zanCountView.setTextColor(TopicPostCard.this.item.likeState == 0 ? Color.argb(68, 0, 0, 0)
											: AppPaths.COLOR_PRIMARY);
									zanCountView.setText(TopicPostCard.this.item.likeCount < 1 ? zanLabel : UiUtils
											.formatCount(TopicPostCard.this.item.likeCount));
								}
							}
						});
					}
					// Persists the final state, updated or rolled back, before releasing the flag.
					item.saveToJson();
					((EFragmentActivity) activity).isRequestNetData = false;
				}
			}.start();
		}
	}

	/**
	 * Posts the toast to the UI thread so the background threads here can call it.
	 */
	private void showToast(final String msg) {
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				UiUtils.showToast(context, msg);
			}
		});
	}


	private ShareDialog shareDialog;

	/**
	 * Shares the post text and link with the locally cached path of the cover image, or an empty
	 * path when the post has no cover URL.
	 */
	private void shareTopic(PostBean item) {
		if (shareDialog == null) {
			shareDialog = new ShareDialog(activity);
		}
		String imagePath = "";
		if (!TextUtils.isEmpty(item.coverUrl)) {
			imagePath = ImageCacheManager.getInstance(context).getCachedPath(item.coverUrl, AppPaths.screenWidth);
		}
		shareDialog.shareText(context.getResources().getString(R.string.app_name3), item.content, imagePath, item.shareLink);
		shareDialog.show();
	}

	private ThreeItemPopupMenu morePopup;

	/**
	 * Runs the delete request off the UI thread; only status 1000 counts as success and triggers
	 * the update events.
	 */
	private void deletePost(final int postId) {
		new Thread() {
			@Override
			public void run() {
				boolean result = false;
				try {
					String json = LifeContentHelper.getInstance().deleteThread(context, postId + "", true);
					if (!TextUtils.isEmpty(json)) {
						JSONObject jsonObject = new JSONObject(json);
						if (jsonObject.optInt("status", 0) == 1000) {
							result = true;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (result) {
					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							ItemUpdateEvent event = new ItemUpdateEvent();
							event.type = 2; // the topic and follow lists read the type
							event.action = 2; // my posts read the action
							event.postId = postId;
							EventBus.getDefault().post(event);
						}
					});
					// ThreadsChangedEvent is posted from this background thread, unlike the
					// ItemUpdateEvent above, which is posted on the UI thread.
					EventBus.getDefault().post(new ThreadsChangedEvent());
					showToast(context.getResources().getString(R.string.delete_my_thread_success));

				} else {
					showToast(context.getResources().getString(R.string.delete_my_thread_failed));
				}
			}
		}.start();
	}

	private void reportPost(final int postId) {
		new Thread() {
			@Override
			public void run() {
				// Status stays 0 when the response is empty or fails to parse, which falls through
				// to the failure message below.
				int status = 0;
				try {
					String json = LifeContentHelper.getInstance().reportPost(activity, postId + "", 6);
					if (!TextUtils.isEmpty(json)) {
						JSONObject jo = new JSONObject(json);
						status = jo.optInt("status", 0);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				String reportResult = "";
				// Statuses 1000, 1005 and 4010 pick their own result messages; every other status,
				// including 0, shows the failure text.
				switch (status) {
				case 1000:
					reportResult = activity.getString(R.string.jubao_success);
					break;
				case 1005:
					reportResult = activity.getString(R.string.jubao_exist);
					break;
				case 4010:
					reportResult = activity.getString(R.string.jubao_thread_delete);
					break;
				default:
					reportResult = activity.getString(R.string.jubao_failed);
					break;
				}
				showToast(reportResult);
			}
		}.start();
	}

	// menu kinds: 0 share, 1 delete, 2 report
	private ThreeItemPopupMenu.OnMenuItemClickListener moreMenuListener = new ThreeItemPopupMenu.OnMenuItemClickListener() {

		@Override
		public void onItemClick(int clickPosition, int itemKind) {
			// Share runs at once, delete first asks for confirmation in a NoticeDialog, and report
			// is sent right away; each acts on the currently bound post.
			switch (itemKind) {
			case 0:
				shareTopic(item);
				break;
			case 1:
				NoticeDialog dialog = new NoticeDialog(activity);
				dialog.setMessageRes(R.string.delete_my_thread_notice);
				dialog.setPositiveButtonRes(R.string.btn_delete, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						deletePost(item.postId);
					}
				});
				dialog.setNegativeButtonRes(R.string.btn_cancel, null);
				dialog.show();
				break;
			case 2:
				reportPost(item.postId);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * The adapter passed to the constructor; refreshRunnable calls notifyDataSetChanged on it.
	 */
	private BaseListAdapter adapter;

	/**
	 * Lets the owning list turn off the jump to the author's threads from the avatar and nickname.
	 */
	public void setMyThreadClickable(boolean myThreadClickable) {
		this.myThreadClickable = myThreadClickable;
	}
}
