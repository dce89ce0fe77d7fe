/*
 * Builds confirmation and re-login prompts on top of NoticeDialog. The two confirm methods put the
 * book title into a formatted message. Only their positive button closes the dialog and passes the
 * book id and the caller's callback to PublicNoticeManager.removeNotice; the negative button just
 * cancels. The re-login prompt logs a statistics event when the user picks "later". When the user
 * picks "relogin", it fetches the remote user id on a new thread and hands it to the optional
 * ReloginCallback.
 */
package cn.ralvitor.ecalendar.tools.pubnotice.control;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.common.NoticeDialog;
import cn.ralvitor.ecalendar.common.StatisticsHelper;
import cn.ralvitor.ecalendar.sync.account.AccountHelper;

public class NoticeDialogs {

    public static void showUnsubscribeConfirm(final Activity parent, final long bookId, final String bookTitle, final PublicNoticeManager manager,
            final PublicNoticeManager.ResultCallback callback) {
        final NoticeDialog dialog = new NoticeDialog(parent);
        dialog.setTitleText(parent.getString(R.string.wenxintishi));
        // bookTitle fills the format specifier in the localized message string, formatted with the
        // default locale.
        dialog.setMessageText(String.format(parent.getString(R.string.confirm_unsubscribe_notice), bookTitle));
        dialog.setNegativeButton(parent.getString(R.string.btn_cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        dialog.setPositiveButton(parent.getString(R.string.btn_ok), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                // The dialog is already cancelled here, so removeNotice and its callback run with
                // no prompt on screen.
                manager.removeNotice(bookId, parent, callback);
            }
        });
        dialog.show();
    }

    /**
     * Same flow as the unsubscribe confirm; only the message resource differs, and the positive
     * button makes the same removeNotice call.
     */
    public static void showDeleteConfirm(final Activity parent, final long bookId, final String bookTitle, final PublicNoticeManager manager,
            final PublicNoticeManager.ResultCallback callback) {
        final NoticeDialog dialog = new NoticeDialog(parent);
        dialog.setTitleText(parent.getString(R.string.wenxintishi));
        dialog.setMessageText(String.format(parent.getString(R.string.confirm_delete_notice), bookTitle));
        dialog.setNegativeButton(parent.getString(R.string.btn_cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        dialog.setPositiveButton(parent.getString(R.string.btn_ok), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                manager.removeNotice(bookId, parent, callback);
            }
        });
        dialog.show();
    }

    /**
     * Receives the user id fetched after the relogin tap, on the worker thread started by that
     * button rather than the UI thread.
     */
    public interface ReloginCallback {
        void onResult(int userId);
    }

    /**
     * Needs only a Context, not an Activity, and the dialog's window type is set before it is
     * shown.
     */
    public static void showReloginDialog(final Context context, final ReloginCallback callback) {
        String msg = context.getString(R.string.oauth_expired);
        final NoticeDialog dialog = new NoticeDialog(context);
        dialog.getWindow().setType(2003);
        dialog.setMessageText(msg);
        dialog.setNegativeButton(context.getString(R.string.notice_later),
              v -> StatisticsHelper.trackAccount(context, "login", "fromExpiredCancelClick"));

        // getRemoteUserId runs on a fresh thread, so the callback also runs there and must post
        // back to the UI thread before touching views. With a null callback the id is still
        // fetched but discarded.
        dialog.setPositiveButton(context.getString(R.string.relogin), v -> new Thread(new Runnable() {

            @Override
            public void run() {
                int userId = AccountHelper.getRemoteUserId(context);
                if (callback != null) {
                    callback.onResult(userId);
                }
            }
        }).start());
        dialog.show();
    }
}
