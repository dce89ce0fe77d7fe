/*
 * Shows a short list of comments for one post, one LifeThreadItemHolder row per comment, plus a
 * "see all" link. Each row's tag is its index, which the click listeners use to look up the
 * comment. Praise, report and delete go through LifeDataManager, whose callbacks post messages to
 * a main-looper Handler that changes the list and rebuilds the rows. setUserKey and setRequestCode
 * should come before setData, because refreshComments reads the user key while binding and the
 * click handlers read the request code. Praise, delete and reply-delete results are passed on to
 * the optional OnCommentActionListener.
 */
package cn.ralvitor.ecalendar.tools.life;

import de.greenrobot.event.EventBus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.bean.Comment;
import cn.ralvitor.ecalendar.event.ThreadsChangedEvent;
import cn.ralvitor.ecalendar.common.AppPaths;
import cn.ralvitor.ecalendar.common.LifeItemPopupMenu;
import cn.ralvitor.ecalendar.common.NoticeDialog;
import cn.ralvitor.ecalendar.manager.UiUtils;

import java.util.ArrayList;

public class LifeHotCommentView {
	private Activity activity;
	private View rootView;
	private LinearLayout commentsContainer;
	private RelativeLayout seeAllLayout;
	private ArrayList<Comment> comments = new ArrayList<Comment>();
	/**
	 * Only a positive code starts activities for a result; the default of -1 uses plain
	 * startActivity.
	 */
	private int requestCode = -1;
	private long postId;
	private String userKey;

	private LifeDataManager commentService;
	private LifeItemPopupMenu commentMenu;
	/**
	 * Passes reply deletions from each row straight on to actionListener, doing nothing if none is
	 * set.
	 */
	private LifeThreadItemHolder.ReplyDeleteListener itemListener = new LifeThreadItemHolder.ReplyDeleteListener() {
		@Override
		public void onReplyDeleted(int position, int numDelta) {
			if (actionListener != null) {
				actionListener.onCommentAction(position, numDelta);
			}
		}
	};
	private OnClickListener commentClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// The tag is the row index set in refreshComments; the bounds check skips the click if
			// the list has shrunk since the rows were bound.
			int index = (int) v.getTag();
			if (index >= 0 && index < comments.size()) {
				Comment bean = comments.get(index);
				Intent intent = new Intent(activity, LifePublishActivity.class);
				intent.putExtra("flag", 3);
				intent.putExtra("post_id", "" + postId);
				// Both the reply target and the base comment are set to this comment's id.
				intent.putExtra("reply_to_comment_id", "" + bean.commentId);
				intent.putExtra("reply_to_nick", bean.nick);
				intent.putExtra("base_comment_id", "" + bean.commentId);
				if (requestCode > 0) {
					activity.startActivityForResult(intent, requestCode);
				} else {
					activity.startActivity(intent);
				}
			}
		}
	};

	private OnClickListener praiseMenuListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				switch (v.getId()) {
				case R.id.ll_zan:
					// The tag is parsed through toString, so a missing or non-numeric tag throws
					// and is caught below.
					int index = Integer.valueOf(v.getTag().toString());
					praiseComment(index);
					break;
				case R.id.imageView_more:
					final int index2 = Integer.valueOf(v.getTag().toString());
					// The menu is built once and reused; its callback reads comments by position
					// when clicked, not when created.
					if (commentMenu == null) {
						commentMenu = new LifeItemPopupMenu(activity, new LifeItemPopupMenu.OnMenuItemClickListener() {
							@Override
							public void onItemClick(final int position, int which) {
								// Choice 0 sends the comment id to report, and choice 1 asks for
								// confirmation before deleting.
								if (which == 0) {
									sendComment("" + comments.get(position).commentId);
								} else if (which == 1) {
									NoticeDialog nd = new NoticeDialog(activity);
									nd.setMessageRes(R.string.delete_my_comment_notice);
									nd.setPositiveButtonRes(R.string.btn_delete, new OnClickListener() {
										@Override
										public void onClick(View v) {
											deleteComment(comments.get(position).commentId, position);
										}
									});
									nd.setNegativeButtonRes(R.string.btn_cancel, null);
									nd.show();
								}
							}
						});
					}
					// Menu items are made visible only for the user's own comments (own == 1).
					commentMenu.setItemsVisible(comments.get(index2).own == 1);
					commentMenu.showAt(v, index2);
					break;
				default:
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	private OnCommentActionListener actionListener;

	private final int MSG_TOAST = 6;
	private final int MSG_DELETED = 8;
	private final int MSG_REFRESH = 10;
	/**
	 * Bound to the main looper, so data-manager callbacks on any thread reach the views on the UI
	 * thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_TOAST:
				try {
					String text = (String) msg.obj;
					UiUtils.showToast(activity, text);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case MSG_DELETED:
				// arg2 is the id of the deleted comment; the row is looked up by id, so a list
				// that shifted since the delete was requested still loses the right comment.
				for (int i = comments.size() - 1; i >= 0; i--) {
					if (comments.get(i).commentId == msg.arg2) {
						comments.remove(i);
						break;
					}
				}
				refreshComments();
				UiUtils.showToast((Context) activity, R.string.delete_my_thread_success);
				// Lets other EventBus subscribers know the thread list changed.
				EventBus.getDefault().post(new ThreadsChangedEvent());
				break;
			case MSG_REFRESH:
				refreshComments();
				break;
			default:
				break;
			}
		}
	};

	public LifeHotCommentView(Activity activity) {
		this.activity = activity;
		commentService = LifeDataManager.getInstance();
		initView();
	}

	private void initView() {
		rootView = LayoutInflater.from(activity).inflate(R.layout.public_notice_hot_comment_view, null);
		((ImageView) rootView.findViewById(R.id.iv_nav)).setBackgroundColor(AppPaths.COLOR_ACCENT);
		commentsContainer = (LinearLayout) rootView.findViewById(R.id.ll_comments);
		seeAllLayout = (RelativeLayout) rootView.findViewById(R.id.rl_see_all);
		seeAllLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, LifeHotCommentsActivity.class);
				intent.putExtra("tid", "" + postId);
				intent.putExtra("userKey", userKey);
				if (requestCode > 0) {
					activity.startActivityForResult(intent, requestCode);
				} else {
					activity.startActivity(intent);
				}
			}
		});
	}

	public void setRequestCode(int code) {
		requestCode = code;
	}

	public void setSeeAllVisible(boolean visible) {
		seeAllLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public void setUserKey(String key) {
		userKey = key;
	}

	public void setData(ArrayList<Comment> comments, long postId) {
		// Keeps the caller's list itself, not a copy, so the removals done for MSG_DELETED also
		// change the caller's list.
		this.comments = comments;
		this.postId = postId;
		refreshComments();
	}

	private void refreshComments() {
		// A null or empty list hides the whole view, including the "see all" link.
		if (comments != null && comments.size() != 0) {
			rootView.setVisibility(View.VISIBLE);
			commentsContainer.removeAllViews();
			for (int i = 0; i < comments.size(); i++) {
				Comment bean = comments.get(i);
				LifeThreadItemHolder holder = new LifeThreadItemHolder(activity);
				holder.setShowBottomLine(true);
				holder.setCurrentUserKey(userKey);
				holder.setReplyListener(itemListener);
				holder.bind(bean, i, praiseMenuListener);
				View childView = holder.getRootView();
				// The index tag is what commentClickListener reads back.
				childView.setTag(i);
				childView.setOnClickListener(commentClickListener);
				commentsContainer.addView(childView);
			}
		} else {
			rootView.setVisibility(View.GONE);
		}
	}

	private void sendComment(String id) {
		// Whatever message the report returns is shown as a toast through the handler.
		commentService.report(activity, id, new LifeDataManager.MessageListener() {
			@Override
			public void onMessage(String message) {
				Message msg = handler.obtainMessage();
				msg.what = MSG_TOAST;
				msg.obj = message;
				handler.sendMessage(msg);
			}
		});
	}

	private void deleteComment(final int commentId, final int position) {
		// On success, the deleted id goes in arg2 for the handler lookup, and actionListener is
		// called directly on the callback's thread rather than through the handler.
		commentService.deleteThread(activity, commentId, new LifeDataManager.SuccessListener() {
			@Override
			public void onSuccess(boolean success) {
				Message msg = handler.obtainMessage();
				if (success) {
					msg.what = MSG_DELETED;
					msg.arg1 = position;
					msg.arg2 = commentId;
					handler.sendMessage(msg);
					if (actionListener != null) {
						actionListener.onCommentDeleted(commentId);
					}
				} else {
					msg.what = MSG_TOAST;
					msg.obj = activity.getString(R.string.delete_my_thread_failed);
					handler.sendMessage(msg);
				}
			}
		});
	}

	private void praiseComment(final int index) {
		final Comment comment = comments.get(index);
		// On success, the shared Comment object is changed in place, for example praiseNum 4
		// becomes 5 with hasPraised 1, and then a refresh rebuilds the rows; on failure, the
		// praise flag picks which toast to show.
		commentService.togglePraise(activity, comment, new LifeDataManager.PraiseListener() {
			@Override
			public void onPraiseResult(boolean success, boolean praise) {
				if (success) {
					if (praise) {
						comment.hasPraised = 1;
						comment.praiseNum++;
					} else {
						comment.hasPraised = 0;
						comment.praiseNum--;
					}
					if (actionListener != null) {
						actionListener.onPraiseChanged(comment.commentId, praise);
					}
					handler.sendEmptyMessage(MSG_REFRESH);
				} else if (praise) {
					Message msg = handler.obtainMessage();
					msg.what = MSG_TOAST;
					msg.obj = activity.getString(R.string.praise_failed);
					handler.sendMessage(msg);
				} else {
					Message msg = handler.obtainMessage();
					msg.what = MSG_TOAST;
					msg.obj = activity.getString(R.string.unpraise_failed);
					handler.sendMessage(msg);
				}
			}
		});
	}

	public View getView() {
		return rootView;
	}

	public void setActionListener(OnCommentActionListener listener) {
		actionListener = listener;
	}

	/**
	 * This view calls onPraiseChanged and onCommentDeleted with the comment's id, and
	 * onCommentAction with the values it gets from a row's reply-delete callback.
	 */
	public interface OnCommentActionListener {
		void onPraiseChanged(int position, boolean praise);

		void onCommentDeleted(int position);

		void onCommentAction(int position, int action);
	}
}
