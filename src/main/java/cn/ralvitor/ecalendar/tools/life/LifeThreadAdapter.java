/*
 * Backs a list of thread Comments, building each row with a LifeThreadItemHolder and handling the
 * row's like and more-button clicks. Network work goes through LifeDataManager, whose listeners
 * run on pool threads; they post Messages to a Handler made in the constructor, which shows
 * toasts, removes deleted threads, refreshes the list and tells the ThreadActionListener, all on
 * the thread that built the adapter. A like result is applied to its Comment on the pool thread
 * before MSG_REFRESH is posted. The owner id, request code and user key setters must run before
 * rows are first created, since a holder copies them only when it is made.
 */
package cn.ralvitor.ecalendar.tools.life;

import de.greenrobot.event.EventBus;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.bean.Comment;
import cn.ralvitor.ecalendar.event.ThreadsChangedEvent;
import cn.ralvitor.ecalendar.common.LifeItemPopupMenu;
import cn.ralvitor.ecalendar.common.NoticeDialog;
import cn.ralvitor.ecalendar.manager.UiUtils;

import java.util.ArrayList;

public class LifeThreadAdapter extends BaseAdapter {

    /**
     * Made with the no-argument constructor, so it runs on the Looper of the thread that builds
     * the adapter; the adapter must be built on the UI thread for the toasts and list changes to
     * be done there.
     */
    Handler handler;
    /**
     * Values of msg.what that the background callbacks use to pick a case in the handler.
     */
    private final int MSG_PRAISE = 5;
    private final int MSG_TOAST = 6;
    private final int MSG_DELETED = 8;
    private final int MSG_REFRESH = 10;

    private Activity activity;
    /**
     * setThreads stores the caller's list itself, so threads removed here are also gone from that
     * list.
     */
    private ArrayList<Comment> threads = new ArrayList<>();
    private boolean showBottomLine = false;
    private int ownerId = -1;
    private int requestCode = 0;
    /**
     * An empty key turns off the owner badge in every row.
     */
    private String currentUserKey = "";
    private LifeDataManager dataManager;
    private LifeItemPopupMenu menuDialog;
    private ThreadActionListener actionListener;

    public interface ThreadActionListener {
        void onListEmpty();

        void onThreadDeleted(int position, int threadId);

        void onPraiseChanged(int position, int threadId, boolean hasPraised);

        void onCommentDeleted(int threadId, int commentId);
    }

    public LifeThreadAdapter(Activity activity, boolean showBottomLine) {
        super();
        this.activity = activity;
        this.showBottomLine = showBottomLine;
        dataManager = LifeDataManager.getInstance();
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // msg.obj must be a String; anything else makes the cast throw, which is
                    // printed and no toast is shown.
                    case MSG_TOAST:
                        try {
                            String message = (String) msg.obj;
                            UiUtils.showToast(activity, message);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    // msg.arg2 is the id of the deleted thread. Its current index is looked up, since
                    // the list may have changed before the reply arrived.
                    case MSG_DELETED: {
                        int removedIndex = -1;
                        for (int i = 0; i < threads.size(); i++) {
                            if (threads.get(i).commentId == msg.arg2) {
                                removedIndex = i;
                                break;
                            }
                        }
                        // When the id is no longer in the list, only the toast, the event and the
                        // empty check below run.
                        if (removedIndex >= 0) {
                            Comment removedThread = threads.get(removedIndex);
                            if (actionListener != null) {
                                // The listener hears of the deletion before the removal, so it
                                // gets the index the thread had while still in the list.
                                actionListener.onThreadDeleted(removedIndex, removedThread.commentId);
                            }
                            threads.remove(removedIndex);
                            notifyDataSetChanged();
                        }
                        UiUtils.showToast(activity, R.string.delete_my_thread_success);
                        // Posted on every successful delete so other screens that listen for this
                        // event can reload their lists.
                        EventBus.getDefault().post(new ThreadsChangedEvent());
                        // Checked after the removal, so deleting the last thread reports an empty
                        // list; it also fires when the list was already empty.
                        if (threads.size() == 0 && actionListener != null) {
                            actionListener.onListEmpty();
                        }
                    }
                    break;
                    case MSG_REFRESH:
                        notifyDataSetChanged();
                        break;
                    default:
                        break;
                }
            }
        };
    }

    public void setRequestCode(int code) {
        requestCode = code;
    }

    /**
     * Does not notify the view; the caller must call notifyDataSetChanged after replacing the
     * list.
     */
    public void setThreads(ArrayList<Comment> threads) {
        this.threads = threads;
    }

    public void setOwnerId(int ownerId) {
        this.ownerId = ownerId;
    }

    public void setCurrentUserKey(String userKey) {
        this.currentUserKey = userKey;
    }

    @Override
    public int getCount() {
        return threads.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * A new holder gets the adapter's settings only once; a recycled row keeps the settings it was
     * made with, and only bind runs again for it.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Comment thread = threads.get(position);
        LifeThreadItemHolder holder;
        if (convertView == null) {
            holder = new LifeThreadItemHolder(activity);
            holder.setShowBottomLine(showBottomLine);
            holder.setOwnerId(ownerId);
            holder.setRequestCode(requestCode);
            holder.setCurrentUserKey(currentUserKey);
            holder.setReplyListener(replyListener);
            convertView = holder.getRootView();
            convertView.setTag(holder);
        } else {
            holder = (LifeThreadItemHolder) convertView.getTag();
        }
        // The shared click listener reads the row index back from the position tags that bind
        // writes on the like area and the more button.
        holder.bind(thread, position, itemClickListener);
        return convertView;
    }

    /**
     * item is a comment id as a decimal string; the reply text goes to MSG_TOAST.
     */
    private void reportThread(String item) {
        dataManager.report(activity, item, new LifeDataManager.MessageListener() {
            @Override
            public void onMessage(String message) {
                Message msg = handler.obtainMessage();
                msg.what = MSG_TOAST;
                msg.obj = message;
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * The thread id is sent with the reply, and MSG_DELETED finds the thread by id when the server
     * replies, even if the list shifts meanwhile.
     */
    private void deleteThread(final int threadId, final int position) {
        // On success, arg2 carries the thread id that MSG_DELETED searches for; failure posts a
        // toast instead.
        dataManager.deleteThread(activity, threadId, new LifeDataManager.SuccessListener() {
            @Override
            public void onSuccess(boolean success) {
                Message msg = handler.obtainMessage();
                if (success) {
                    msg.what = MSG_DELETED;
                    msg.arg1 = position;
                    msg.arg2 = threadId;
                    handler.sendMessage(msg);
                } else {
                    msg.what = MSG_TOAST;
                    // The failure text is resolved on the pool thread, so the handler only has to
                    // show it.
                    msg.obj = activity.getString(R.string.delete_my_thread_failed);
                    handler.sendMessage(msg);
                }
            }
        });
    }

    private void togglePraise(final int position) {
        // The Comment is taken at click time, so the result applies to that object even if the
        // list changes before the reply arrives.
        final Comment thread = threads.get(position);
        dataManager.togglePraise(activity, thread, new LifeDataManager.PraiseListener() {
            @Override
            public void onPraiseResult(boolean success, boolean hasPraised) {
                // Example: hasPraised 0 and praiseNum 4 sends a like; on success this sets
                // hasPraised to 1 and praiseNum to 5, and an unlike of that would bring it back to
                // 0 and 4.
                if (success) {
                    if (hasPraised) {
                        thread.hasPraised = 1;
                        thread.praiseNum = thread.praiseNum + 1;
                    } else {
                        thread.hasPraised = 0;
                        thread.praiseNum = thread.praiseNum - 1;
                    }
                    // Called on the pool thread, not through the handler, so the listener must not
                    // touch views directly.
                    if (actionListener != null)
                        actionListener.onPraiseChanged(position, thread.commentId, hasPraised);
                    // The counters were changed off the UI thread; the refresh is posted so the
                    // list redraws on the handler's thread.
                    handler.sendEmptyMessage(MSG_REFRESH);
                } else {
                    // On failure the message depends on the direction that was asked, and the
                    // Comment is left unchanged.
                    if (hasPraised) {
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
            }
        });
    }

    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                switch (v.getId()) {
                    case R.id.ll_zan:
                        // The tag is the Integer position set by the holder; it is turned into
                        // text and parsed back.
                        int index = Integer.valueOf(v.getTag().toString());
                        togglePraise(index);
                        break;
                    case R.id.imageView_more:
                        final int position = Integer.valueOf(v.getTag().toString());
                        // One menu is made and reused; its callback reads the list at the moment a
                        // menu item is chosen, not when the menu was built.
                        if (menuDialog == null) {
                            menuDialog = new LifeItemPopupMenu(activity, new LifeItemPopupMenu.OnMenuItemClickListener() {
                                @Override
                                public void onItemClick(final int index, int itemIndex) {
                                    if (itemIndex == 0) {
                                        reportThread("" + threads.get(index).commentId);
                                    } else if (itemIndex == 1) {
                                        NoticeDialog dialog = new NoticeDialog(activity);
                                        dialog.setMessageRes(R.string.delete_my_comment_notice);
                                        dialog.setPositiveButtonRes(R.string.btn_delete, new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // The id and index are read when the delete button
                                                // is pressed, from whatever the list holds at that
                                                // moment.
                                                deleteThread(threads.get(index).commentId, index);
                                            }
                                        });
                                        dialog.setNegativeButtonRes(R.string.btn_cancel, null);
                                        dialog.show();
                                    }
                                }
                            });
                        }
                        // The menu is told whether this row's own field is 1 before it is shown.
                        menuDialog.setItemsVisible(threads.get(position).own == 1);
                        menuDialog.showAt(v, position);
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    public void setActionListener(ThreadActionListener listener) {
        actionListener = listener;
    }

    /**
     * The holder calls this from a LifeDataManager pool thread, so onCommentDeleted also runs off
     * the UI thread.
     */
    private LifeThreadItemHolder.ReplyDeleteListener replyListener =
            new LifeThreadItemHolder.ReplyDeleteListener() {
                @Override
                public void onReplyDeleted(int threadId, int replyId) {
                    if (actionListener != null) {
                        actionListener.onCommentDeleted(threadId, replyId);
                    }
                }
            };
}
