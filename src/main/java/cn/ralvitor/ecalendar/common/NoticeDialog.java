/*
 * Notice dialog with a title, a message and up to two buttons, laid out from a resource at full
 * screen width. Both buttons start hidden and appear only when setPositiveButton or
 * setNegativeButton, or their resource variants, supply text and a listener. A click on either
 * button runs its listener and then dismisses the dialog. When copyable is on, a long press on the
 * message copies it to the clipboard together with the device token from tokenHelper. Touches that
 * the content does not consume dismiss the dialog unless setCancelOnTouchOutside(false) was
 * called.
 */
package cn.ralvitor.ecalendar.common;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;

/**
 * 提示对话框，可长按内容复制文本及设备token
 */
public class NoticeDialog extends Dialog implements View.OnClickListener {

    private LinearLayout contentView;
    private TextView titleView;
    private TextView messageView;
    private Button positiveButton;
    private Button negativeButton;
    private Context context;
    private UmengPrefs tokenHelper;

    private View.OnClickListener positiveListener = null;
    private View.OnClickListener negativeListener = null;


    public NoticeDialog(final Context context) {
        super(context, R.style.no_background_dialog);
        this.context = context;
        tokenHelper = new UmengPrefs(context);
        contentView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.notice_data_dialog, null);
        titleView = (TextView) contentView.findViewById(R.id.textView1);
        titleView.setTextColor(AppPaths.COLOR_PRIMARY);
        messageView = (TextView) contentView.findViewById(R.id.textView2);
        positiveButton = (Button) contentView.findViewById(R.id.button1);
        positiveButton.setTextColor(AppPaths.COLOR_PRIMARY);
        negativeButton = (Button) contentView.findViewById(R.id.button2);

        titleView.setText(context.getResources().getString(R.string.notice));
        messageView.setText("");
        // The listener reads copyable at press time, so setCopyable can be called after
        // construction.
        messageView.setOnLongClickListener(new android.view.View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                if (copyable) {
                    // API 11 and later use the content ClipboardManager, and older versions fall
                    // back to the text one. Both copy the trimmed message, a newline,
                    // "Devicetoken:" and the token.
                    if (Build.VERSION.SDK_INT >= 11) {
                        android.content.ClipboardManager cm = (android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                        cm.setText(messageView.getText().toString().trim() + "\nDevicetoken:" + tokenHelper.getUmengPushDeviceToken());
                    } else {
                        android.text.ClipboardManager cm = (android.text.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                        cm.setText(messageView.getText().toString().trim() + "\nDevicetoken:" + tokenHelper.getUmengPushDeviceToken());
                    }
                    // Returning true consumes the long press. Returning false lets normal
                    // long-click handling continue when copying is off.
                    return true;
                }
                return false;
            }
        });
        // The buttons and the checkbox start hidden. The button setters reveal the buttons, and
        // nothing in this class shows the checkbox again.
        positiveButton.setVisibility(View.GONE);
        negativeButton.setVisibility(View.GONE);
        contentView.findViewById(R.id.ckb_notice_dialog_set).setVisibility(View.GONE);

        DisplayMetrics outMetrics = this.context.getResources().getDisplayMetrics();
        contentView.setLayoutParams(new ViewGroup.LayoutParams(
                outMetrics.widthPixels,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(contentView);
    }

    private boolean copyable = false;

    public void setCopyable(boolean copyable) {
        this.copyable = copyable;
    }

    public void setShowTitle(boolean show) {
        titleView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setShowNegativeButton(boolean show) {
        negativeButton.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setTitleText(String title) {
        // Null leaves the current title, which starts as the notice string resource.
        if (title != null)
            titleView.setText(title);
    }

    @Override
    public void setTitle(int id) {
        // Overrides Dialog.setTitle to write into the custom title view instead of the window
        // title.
        titleView.setText(context.getResources().getString(id));
    }

    public void setMessageText(String message) {
        if (message != null)
            messageView.setText(message);
    }

    public void setMessageRes(int id) {
        messageView.setText(context.getResources().getString(id));
    }

    public void setPositiveButton(String text, View.OnClickListener onClickListener) {
        this.positiveListener = onClickListener;
        positiveButton.setVisibility(View.VISIBLE);
        // Null text shows an empty label. The dialog itself is the click listener, so onClick can
        // dismiss after the callback.
        positiveButton.setText((text == null) ? "" : text);
        positiveButton.setOnClickListener(this);
    }

    public void setNegativeButton(String text, View.OnClickListener onClickListener) {
        this.negativeListener = onClickListener;
        negativeButton.setVisibility(View.VISIBLE);
        negativeButton.setText((text == null) ? "" : text);
        negativeButton.setOnClickListener(this);
    }

    public void setPositiveButtonRes(int resId, View.OnClickListener onClickListener) {
        setPositiveButton(context.getResources().getString(resId), onClickListener);
    }

    public void setNegativeButtonRes(int resId, View.OnClickListener onClickListener) {
        setNegativeButton(context.getResources().getString(resId), onClickListener);
    }

    @Override
    public void onClick(View v) {
        // Buttons are matched by identity. dismiss runs after the callback even when no listener
        // was given.
        if (v == positiveButton) {
            if (positiveListener != null)
                positiveListener.onClick(v);
        } else if (v == negativeButton) {
            if (negativeListener != null)
                negativeListener.onClick(v);
        }
        dismiss();
    }

    public interface OnCancelListener {
        public void onCancel();
    }

    private OnCancelListener listener;

    private boolean cancelOnTouchOutside = true;

    /**
     * Passing false makes stray touches leave the dialog open.
     */
    public void setCancelOnTouchOutside(boolean cancelOnTouchOutside) {
        this.cancelOnTouchOutside = cancelOnTouchOutside;
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Dismisses on touches that no view consumed, then notifies the OnCancelListener field if
        // one is set.
        if (cancelOnTouchOutside) {
            dismiss();
            if (listener != null)
                listener.onCancel();
        }
        return super.onTouchEvent(event);
    }

}
