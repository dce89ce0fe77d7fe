/*
 * Inflates one thread row and fills it from a Comment: nick and avatar with an optional owner
 * badge, an "@nick" prefix, the like count and icon, address, images, up to three reply lines and
 * a link to all replies. The adapter makes one holder per new row, passes its settings through the
 * setters, then calls bind for each position, which stores the Comment and redraws everything.
 * Clicks on the like area and the more button go to the adapter's listener through position tags;
 * the avatar, a reply line and the all-replies link open activities directly. Long-pressing a
 * reply opens a menu whose like, report and delete actions go through LifeDataManager, with
 * results moved to the UI thread through runOnUiThread.
 */
package cn.ralvitor.ecalendar.tools.life;

import android.app.Activity;
import android.content.Intent;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.bean.Comment;
import cn.ralvitor.ecalendar.common.AppPaths;
import cn.ralvitor.ecalendar.common.SubCommentPopupMenu;
import cn.ralvitor.ecalendar.common.TextBadgeSpan;
import cn.ralvitor.ecalendar.common.customviews.ETIconTextView;
import cn.ralvitor.ecalendar.common.customviews.imageviewer.ImageViewer;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.eloader.image.ETImageView;

import java.util.ArrayList;

/**
 * 生活圈帖子条目视图控制器，负责创建与刷新单条帖子及其回复的显示。
 */
public class LifeThreadItemHolder implements View.OnClickListener {

    private Activity activity;
    private View rootView;
    /**
     * The Comment from the latest bind; every click handler reads this field, so it always refers
     * to the row's current thread. A null hides the row.
     */
    private Comment thread;
    /**
     * Written into the like and more-button tags so the adapter can find the row.
     */
    private int position;
    private boolean showBottomLine = false;
    /**
     * Defaults to true; when false, no replies or all-replies link are shown.
     */
    private boolean showReplies = true;
    private int ownerId = -1;
    private int requestCode = 0;
    /**
     * When it is non-empty and matches a userKey, the two-character badge is appended after that
     * nick.
     */
    private String currentUserKey = "";
    private boolean showZan = true;
    /**
     * Fetched lazily the first time a reply menu action runs.
     */
    private LifeDataManager dataManager;

    private TextView nickView, descView, timeView;
    private TextView zanCountView, addressView;
    private ETIconTextView zanIcon;
    private ImageView moreButton;
    private ETNetworkImageView avatarView;
    private LinearLayout zanLayout;
    private LinearLayout imagesLayout;
    private LinearLayout replyLayout;
    private LinearLayout replyListLayout;
    private TextView allCommentsView;
    private ImageView bottomLine;
    private LifeImagesView imageGrid;

    private View.OnClickListener clickListener;
    /**
     * Made once per holder and bound again to whichever reply is long-pressed.
     */
    private SubCommentPopupMenu popupMenu;
    private ReplyDeleteListener replyListener;

    public LifeThreadItemHolder(Activity activity) {
        this.activity = activity;
        initViews();
    }

    public View getRootView() {
        return rootView;
    }

    private void initViews() {
        rootView = LayoutInflater.from(activity).inflate(R.layout.life_details_activity_item, null);
        nickView = (TextView) rootView.findViewById(R.id.textView_nick);
        descView = (TextView) rootView.findViewById(R.id.textView_desc);
        timeView = (TextView) rootView.findViewById(R.id.textView_time);
        avatarView = (ETNetworkImageView) rootView.findViewById(R.id.imageView2);
        avatarView.setDisplayMode(ETImageView.DisplayMode.CIRCLE);
        avatarView.setOnClickListener(this);
        moreButton = (ImageView) rootView.findViewById(R.id.imageView_more);
        zanCountView = (TextView) rootView.findViewById(R.id.tv_zan_num);
        zanIcon = (ETIconTextView) rootView.findViewById(R.id.ettv_zan);
        zanLayout = (LinearLayout) rootView.findViewById(R.id.ll_zan);
        moreButton.setOnClickListener(this);
        zanLayout.setOnClickListener(this);
        imagesLayout = (LinearLayout) rootView.findViewById(R.id.ll_images);
        // One image grid per holder, reused and refilled on each bind.
        imageGrid = new LifeImagesView(activity);
        imagesLayout.addView(imageGrid);
        addressView = (TextView) rootView.findViewById(R.id.tv_address);
        replyLayout = (LinearLayout) rootView.findViewById(R.id.ll_reply_content);
        replyListLayout = (LinearLayout) rootView.findViewById(R.id.ll_reply);
        allCommentsView = (TextView) rootView.findViewById(R.id.tv_all_comments);
        allCommentsView.setOnClickListener(this);
        bottomLine = (ImageView) rootView.findViewById(R.id.iv_bottom_line);
    }

    /**
     * Must run before any click reaches this holder, since onClick and the menu actions read the
     * bound thread.
     */
    public void bind(Comment thread, int position, View.OnClickListener clickListener) {
        this.thread = thread;
        this.position = position;
        this.clickListener = clickListener;
        renderItem();
    }

    public void setShowBottomLine(boolean show) {
        this.showBottomLine = show;
    }

    public void setShowReplies(boolean show) {
        this.showReplies = show;
    }

    public void setOwnerId(int ownerId) {
        this.ownerId = ownerId;
    }

    public void setShowZan(boolean show) {
        this.showZan = show;
    }

    public void setRequestCode(int code) {
        this.requestCode = code;
    }

    public void setCurrentUserKey(String userKey) {
        this.currentUserKey = userKey;
    }

    /**
     * One badge span, made lazily and shared by the thread nick and every reply line of this
     * holder.
     */
    TextBadgeSpan landlordSpan;

    private void renderItem() {
        // A null thread hides the row; any other value makes it visible again, since a recycled
        // row may have been hidden.
        if (thread == null) {
            rootView.setVisibility(View.GONE);
            return;
        } else {
            rootView.setVisibility(View.VISIBLE);
        }
        // A non-empty lastUserNick replaces both the nick and the avatar with the last user's.
        if (!TextUtils.isEmpty(thread.lastUserNick)) {
            nickView.setText(thread.lastUserNick);
            avatarView.loadImage(thread.lastUserAvatar, R.drawable.person_default);
        } else {
            nickView.setText(thread.nick);
            avatarView.loadImage(thread.avatar, R.drawable.person_default);
        }
        // Example: nick "Ann" becomes "Ann" plus the two badge characters, and the span covers the
        // last two characters, from 3 to 5.
        if (!TextUtils.isEmpty(currentUserKey) && TextUtils.equals(currentUserKey, thread.userKey)) {
            nickView.append("楼主");
            if (landlordSpan == null) {
                landlordSpan = new TextBadgeSpan(activity, "楼主");
            }
            SpannableString ss = new SpannableString(nickView.getText());
            ss.setSpan(landlordSpan, ss.length() - 2, ss.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            nickView.setText(ss);
        }
        // Cleared first because the view is reused and the lines below only append.
        descView.setText("");
        if (!TextUtils.isEmpty(thread.replyNick) && thread.replyId != ownerId) {
            // The nick is HTML-escaped so any markup in it is shown as text instead of being
            // parsed by Html.fromHtml.
            descView.append(Html.fromHtml("<font color='#596BA0'>@" + TextUtils.htmlEncode(thread.replyNick)
                    + ":</font>"));
        }
        if (!showZan) {
            zanCountView.setVisibility(View.INVISIBLE);
            zanIcon.setVisibility(View.INVISIBLE);
        } else {
            zanCountView.setVisibility(View.VISIBLE);
            zanIcon.setVisibility(View.VISIBLE);
        }
        descView.append(thread.content);
        timeView.setText(thread.createTime);
        // A count of zero or below shows a single space instead of a number.
        if (thread.praiseNum > 0) {
            zanCountView.setText("" + thread.praiseNum);
        } else {
            zanCountView.setText(" ");
        }
        // Grey when hasPraised is 0, the primary color otherwise; the icon below follows the same
        // rule.
        zanCountView.setTextColor(thread.hasPraised == 0
                ? activity.getResources().getColor(R.color.color_999999)
                : AppPaths.COLOR_PRIMARY);
        zanIcon.setTextColor(thread.hasPraised == 0
                ? activity.getResources().getColor(R.color.color_999999)
                : AppPaths.COLOR_PRIMARY);
        // The icon glyph is chosen by the same flag: 0 picks the first glyph.
        zanIcon.setText(thread.hasPraised == 0 ? "\uE609" : "\uE611");
        moreButton.setTag(position);
        zanLayout.setTag(position);
        if (!TextUtils.isEmpty(thread.displayAddress)) {
            addressView.setVisibility(View.VISIBLE);
            addressView.setText(thread.displayAddress);
        } else {
            addressView.setVisibility(View.GONE);
        }
        if (thread.imageUrls.size() > 0) {
            imagesLayout.setVisibility(View.VISIBLE);
            // The listener is set again on every bind and reads the thread field when tapped, so
            // it opens the images of the row's current thread.
            imageGrid.setOnImageItemClickListener(new LifeImagesView.OnImageClickListener() {
                @Override
                public void onImageClick(ArrayList<String> pics, int index, int pos, View view) {
                    try {
                        Intent intent = new Intent(activity, ImageViewer.class);
                        // The whole list is passed, with the tapped index as the starting
                        // position.
                        intent.putExtra("pic_paths", thread.imageUrls.toArray(new String[thread.imageUrls.size()]));
                        intent.putExtra("position", index);
                        activity.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            imageGrid.setData(thread.imageUrls);
        } else {
            imagesLayout.setVisibility(View.GONE);
        }
        // Reply lines come from subList, at most three of them, while the all-replies link below
        // uses subListCount.
        int subCount = thread.subList.size();
        if (subCount > 0 && showReplies) {
            replyLayout.setVisibility(View.VISIBLE);
            // Emptied first so a recycled row does not keep the lines of its last thread.
            replyListLayout.removeAllViews();
            int maxSub = 3;
            for (int i = 0; i < Math.min(subCount, maxSub); i++) {
                View replyView = LayoutInflater.from(activity)
                        .inflate(R.layout.view_comment_reply_item, null);
                TextView contentTextView = (TextView) replyView.findViewById(R.id.tv_reply_content);
                LinearLayout pictureGrid = (LinearLayout) replyView.findViewById(R.id.ll_reply_pics);
                // Kept final so the click, long-click and menu handlers of this line refer to this
                // reply and its index.
                final int index = i;
                final Comment subreply = thread.subList.get(index);

                //昵称
                SpannableStringBuilder ssb = new SpannableStringBuilder();
                ssb.append(subreply.nick);

                //楼主
                boolean isOwner = false;
                if (!TextUtils.isEmpty(currentUserKey) && TextUtils.equals(currentUserKey, subreply.userKey)) {
                    ssb.append("楼主");
                    isOwner = true;
                }
                ssb.append(":");

                //回复
                boolean isReplied = false;
                // The "@nick" prefix is added only when the reply answers someone other than the
                // thread itself.
                if (!TextUtils.isEmpty(subreply.replyNick) && subreply.replyId != thread.commentId) {
                    ssb.append("@").append(subreply.replyNick);
                    isReplied = true;
                }
                ssb.append(subreply.content);

                //色彩
                int color = activity.getResources().getColor(R.color.color_596ba0);
                // Example with nick "Bo", badge and reply to "Cy": the text is "Bo" + badge +
                // ":@Cy" + content. The nick covers 0 to 2, the badge 2 to 4, and the branch below
                // colors 4 to 8, that is ":@Cy". Without the badge the same part runs 2 to 6;
                // without a reply only the colon is colored, 4 to 5 or 2 to 3.
                ssb.setSpan(new ForegroundColorSpan(color), 0, subreply.nick.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                if (isOwner) {
                    if (landlordSpan == null) {
                        landlordSpan = new TextBadgeSpan(activity, "楼主");
                    }
                    ssb.setSpan(landlordSpan, subreply.nick.length(), subreply.nick.length() + 2, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                }
                if (isReplied) {
                    if (isOwner) {
                        ssb.setSpan(new ForegroundColorSpan(color), subreply.nick.length() + 2, subreply.nick.length() + subreply.replyNick.length() + 4, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    } else {
                        ssb.setSpan(new ForegroundColorSpan(color), subreply.nick.length(), subreply.nick.length() + subreply.replyNick.length() + 2, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    }
                } else if (isOwner) {
                    ssb.setSpan(new ForegroundColorSpan(color), subreply.nick.length() + 2, subreply.nick.length() + 3, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                } else {
                    ssb.setSpan(new ForegroundColorSpan(color), subreply.nick.length(), subreply.nick.length() + 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                }

                contentTextView.setText(ssb);
                // Emptied first; when the reply has images a new grid is made for this line, since
                // the line itself is inflated fresh.
                pictureGrid.removeAllViews();
                // A null image list is treated like an empty one and hides the picture area.
                if (subreply.imageUrls != null && subreply.imageUrls.size() > 0) {
                    LifeImagesView gridView = new LifeImagesView(activity);
                    pictureGrid.addView(gridView);
                    gridView.setData(subreply.imageUrls);
                    gridView.setOnImageItemClickListener(new LifeImagesView.OnImageClickListener() {
                        @Override
                        public void onImageClick(ArrayList<String> pics, int index,
                                                 int pos, View view) {
                            try {
                                Intent intent = new Intent(activity, ImageViewer.class);
                                intent.putExtra("pic_paths",
                                        subreply.imageUrls.toArray(new String[subreply.imageUrls.size()]));
                                intent.putExtra("position", index);
                                activity.startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    pictureGrid.setVisibility(View.VISIBLE);
                } else {
                    pictureGrid.setVisibility(View.GONE);
                }
                replyListLayout.addView(replyView);
                replyView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping a reply line opens the publish screen with the post id, the
                        // reply's id and nick and the thread id as strings. A requestCode above 0
                        // returns a result to the activity.
                        Intent intent = new Intent(activity, LifePublishActivity.class);
                        intent.putExtra("flag", 3);
                        intent.putExtra("post_id", "" + thread.postId);
                        intent.putExtra("reply_to_comment_id", "" + subreply.commentId);
                        intent.putExtra("reply_to_nick", subreply.nick);
                        intent.putExtra("base_comment_id", "" + thread.commentId);
                        if (requestCode > 0) {
                            activity.startActivityForResult(intent, requestCode);
                        } else {
                            activity.startActivity(intent);
                        }
                    }
                });
                replyView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (popupMenu == null) {
                            popupMenu = new SubCommentPopupMenu(activity);
                        }
                        popupMenu.bindComment(subreply);
                        popupMenu.setCallback(new SubCommentPopupMenu.OnCommentMenuListener() {
                            @Override
                            public void onMenuClick(int itemIndex) {
                                // The index is looked up again in the holder's currently bound
                                // thread when the menu item is chosen.
                                handleReplyAction(itemIndex, index);
                            }
                        });
                        popupMenu.showAt(v);
                        return true;
                    }
                });
            }
        } else {
            replyLayout.setVisibility(View.GONE);
            allCommentsView.setVisibility(View.GONE);
        }
        //展开全部
        if (thread.subListCount > 3 && showReplies) {
            allCommentsView.setVisibility(View.VISIBLE);
            allCommentsView.setText(String.format(activity.getString(R.string.see_all_reply),
                    thread.subListCount));
        } else {
            allCommentsView.setVisibility(View.GONE);
        }
        //底部分割线
        bottomLine.setVisibility(showBottomLine ? View.VISIBLE : View.GONE);
    }

    /**
     * actionIndex 0 toggles the like on the reply, 1 reports it, and 2 deletes it; other values do
     * nothing.
     */
    private void handleReplyAction(int actionIndex, final int index) {
        if (dataManager == null) {
            dataManager = LifeDataManager.getInstance();
        }
        final Comment subreply = thread.subList.get(index);
        // Kept so the delete result updates the thread that was bound when the action started,
        // even if the holder is bound again meanwhile.
        final Comment parentThread = thread;
        if (actionIndex == 0) {
            dataManager.togglePraise(activity, subreply, new LifeDataManager.PraiseListener() {
                @Override
                public void onPraiseResult(boolean success, boolean hasPraised) {
                    if (success) {
                        // Counters are changed on the pool thread and the row is not redrawn here,
                        // so the new count shows at the next bind.
                        if (hasPraised) {
                            subreply.hasPraised = 1;
                            subreply.praiseNum++;
                        } else {
                            subreply.hasPraised = 0;
                            subreply.praiseNum--;
                        }
                    } else {
                        showToast(activity.getString(R.string.praise_failed));
                    }
                }
            });
        } else if (actionIndex == 1) {
            dataManager.report(activity, "" + subreply.commentId, new LifeDataManager.MessageListener() {
                @Override
                public void onMessage(String message) {
                    showToast(message);
                }
            });
        } else if (actionIndex == 2) {
            // The reply is deleted through the same call as a thread, using the reply's comment
            // id.
            dataManager.deleteThread(activity, subreply.commentId, new LifeDataManager.SuccessListener() {
                @Override
                public void onSuccess(boolean success) {
                    if (success) {
                        // The local list and count are changed on the UI thread, and the row is
                        // then re-rendered there.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                parentThread.subList.remove(subreply);
                                parentThread.subListCount--;
                                renderItem();
                            }
                        });
                        // Runs on the pool thread, possibly before the posted runnable above has
                        // changed the list.
                        if (replyListener != null) {
                            replyListener.onReplyDeleted(parentThread.commentId, subreply.commentId);
                        }
                    } else {
                        showToast(activity.getString(R.string.delete_my_thread_failed));
                    }
                }
            });
        }
    }

    /**
     * Manager callbacks arrive on pool threads, so the toast is posted to the UI thread.
     */
    private void showToast(final String message) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UiUtils.showToast(activity, message);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imageView2:
                // The avatar opens the user's thread list only when the thread has a userKey; the
                // key is passed only when own is 0.
                if (!TextUtils.isEmpty(thread.userKey)) {
                    Intent intent = new Intent(activity, LifeMyThreadActivity.class);
                    if (thread.own == 0) {
                        intent.putExtra("userKey", thread.userKey);
                    }
                    activity.startActivity(intent);
                }
                break;
            case R.id.ll_zan:
            case R.id.imageView_more:
                // The like area and the more button are handled by the adapter's listener, which
                // finds the row through the position tags.
                if (clickListener != null) {
                    clickListener.onClick(v);
                }
                break;
            case R.id.tv_all_comments:
                Intent intent = new Intent(activity, LifeCommentDetailsActivity.class);
                // The thread id is passed as an int extra together with the current user key.
                intent.putExtra("comment_id", thread.commentId);
                intent.putExtra("userKey", currentUserKey);
                if (requestCode > 0) {
                    activity.startActivityForResult(intent, requestCode);
                } else {
                    activity.startActivity(intent);
                }
                break;
        }
    }

    public void setReplyListener(ReplyDeleteListener listener) {
        this.replyListener = listener;
    }

    /**
     * Called after a reply is deleted, on the LifeDataManager pool thread.
     */
    public interface ReplyDeleteListener {
        void onReplyDeleted(int threadId, int replyId);
    }
}
