/*
 * Runs report, like-toggle and delete requests on a cached thread pool, reads the integer "status"
 * field of each JSON reply, and hands the outcome to a listener on the pool thread. Callers get
 * the one shared instance from getInstance. Listeners are called off the UI thread, so callers
 * that touch views must post the result back themselves, as the adapter and item holder do. An
 * empty reply, a parse error or any exception during the request is printed and counts as status
 * 0, which maps to the failure result.
 */
package cn.ralvitor.ecalendar.tools.life;

import android.content.Context;
import android.text.TextUtils;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.bean.Comment;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * 生活圈帖子数据管理器。
 * 在后台线程处理帖子举报、点赞、删除等网络操作，通过回调返回结果。
 */
public class LifeDataManager {

    /**
     * Created lazily in getInstance and shared by every caller, so the praise guard and the pool
     * below are shared too.
     */
    private static LifeDataManager instance = null;

    private Executor executor;
    /**
     * One flag for the whole process: a like on a thread and a like on a reply block each other
     * while either is in flight.
     */
    private volatile boolean praiseInProgress = false;

    private LifeDataManager() {
        // A cached pool starts a thread when none is idle and reuses idle ones, so a slow request
        // does not hold up the next one.
        executor = Executors.newCachedThreadPool();
    }

    public static LifeDataManager getInstance() {
        // The class lock is taken on every call, so two threads calling at once still end up with
        // a single instance.
        synchronized (LifeDataManager.class) {
            if (instance == null) {
                instance = new LifeDataManager();
            }
        }
        return instance;
    }

    /**
     * Receives text that is already resolved from string resources, on a pool thread.
     */
    public interface MessageListener {
        void onMessage(String message);
    }

    public interface SuccessListener {
        void onSuccess(boolean success);
    }

    /**
     * hasPraised is the state that was requested, not one read back from the server.
     */
    public interface PraiseListener {
        void onPraiseResult(boolean success, boolean hasPraised);
    }

    public void report(final Context context, final String commentId,
                       final MessageListener listener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Stays 0 when the reply is empty or parsing throws, which falls through to the
                // failure message.
                int status = 0;
                try {
                    String result = LifeContentHelper.getInstance().reportComment(context, commentId, 6);
                    if (!TextUtils.isEmpty(result)) {
                        JSONObject json = new JSONObject(result);
                        status = json.optInt("status", 0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String message;
                // The status picks the message, e.g. a reply of {"status":1005} yields
                // R.string.jubao_exist and an unlisted value yields R.string.jubao_failed.
                if (status == 1000) {
                    message = context.getString(R.string.jubao_success);
                } else if (status == 1005) {
                    message = context.getString(R.string.jubao_exist);
                } else if (status == 4010) {
                    message = context.getString(R.string.jubao_thread_delete);
                } else {
                    message = context.getString(R.string.jubao_failed);
                }
                // The request is sent even with a null listener; only the message is dropped.
                if (listener != null) {
                    listener.onMessage(message);
                }
            }
        });
    }

    public void togglePraise(final Context context, final Comment thread,
                             final PraiseListener listener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Only one praise request runs at a time. A tap while one is in flight is dropped
                // without calling the listener. The flag is volatile and the check-then-set is
                // done under a lock so it is atomic across pool threads.
                synchronized (LifeDataManager.this) {
                    if (praiseInProgress) return;
                    praiseInProgress = true;
                }
                // The direction comes from the Comment's current flag: 0 sends a like, anything
                // else sends an unlike. This method never changes the Comment; the listener does
                // that on success.
                boolean like = (thread.hasPraised == 0);
                boolean success = false;
                try {
                    String result = LifeContentHelper.getInstance().toggleCommentLike(context,
                            "" + thread.commentId, like);
                    if (!TextUtils.isEmpty(result)) {
                        JSONObject json = new JSONObject(result);
                        // Success only when status is exactly 1000; any other value, an empty
                        // reply or an exception leaves it false.
                        success = json.optInt("status", 0) == 1000;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (listener != null) {
                    // The listener gets the requested direction even on failure, so it can choose
                    // between a like-failed and an unlike-failed message.
                    listener.onPraiseResult(success, like);
                }
                // Cleared only after the listener returns, so a new tap made while the listener
                // runs is still dropped.
                praiseInProgress = false;
            }
        });
    }

    public void deleteThread(final Context context, final int threadId,
                             final SuccessListener listener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                boolean success = false;
                try {
                    String result = LifeContentHelper.getInstance().deleteThread(context, "" + threadId, false);
                    if (!TextUtils.isEmpty(result)) {
                        JSONObject json = new JSONObject(result);
                        // Same rule as a like: only status 1000 counts as deleted.
                        success = json.optInt("status", 0) == 1000;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (listener != null) {
                    listener.onSuccess(success);
                }
            }
        });
    }
}
