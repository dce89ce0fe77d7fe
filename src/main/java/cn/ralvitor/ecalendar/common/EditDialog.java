package cn.ralvitor.ecalendar.common;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;

/**
 * Asks for one line of text under a title. The confirm button hands the text to the callback;
 * the dialog then closes unless the callback set keepOpen (after showing an error with
 * setErrorText).
 */
public class EditDialog extends Dialog implements View.OnClickListener {
    /** Set by a callback that rejected the text, so the dialog stays open. */
    public static boolean keepOpen = false;

    public interface EditCallback {
        void onConfirm(String text);

        void onCancel();
    }

    private final TextView titleView;
    private final EditText editText;
    private final TextView errorView;
    private final TextView okButton;
    private final TextView cancelButton;
    private EditCallback callback;

    public EditDialog(Context context) {
        super(context);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.setPadding(pad, pad, pad, 0);
        titleView = new TextView(context);
        titleView.setTextSize(17);
        titleView.setTextColor(0xff333333);
        editText = new EditText(context);
        editText.setSingleLine(true);
        errorView = new TextView(context);
        errorView.setTextColor(AppPaths.COLOR_ALERT);
        errorView.setVisibility(View.GONE);
        LinearLayout buttons = new LinearLayout(context);
        buttons.setGravity(Gravity.RIGHT);
        cancelButton = makeButton(context, R.string.btn_cancel, pad);
        okButton = makeButton(context, R.string.btn_ok, pad);
        buttons.addView(cancelButton);
        buttons.addView(okButton);
        root.addView(titleView);
        root.addView(editText);
        root.addView(errorView);
        root.addView(buttons);
        setContentView(root, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private TextView makeButton(Context context, int text, int pad) {
        TextView button = new TextView(context);
        button.setText(text);
        button.setTextColor(AppPaths.COLOR_ACCENT);
        button.setPadding(pad, pad, pad, pad);
        button.setOnClickListener(this);
        return button;
    }

    /** 0: ordinary text. */
    public void setInputType(int type) {
        editText.setInputType(type == 0 ? InputType.TYPE_CLASS_TEXT : type);
    }

    public void setText(String text) {
        editText.setText(text);
        editText.setSelection(editText.getText().length());
        errorView.setVisibility(View.GONE);
    }

    @Override
    public void setTitle(int titleId) {
        titleView.setText(titleId);
    }

    public void setErrorText(String error) {
        errorView.setText(error);
        errorView.setVisibility(TextUtils.isEmpty(error) ? View.GONE : View.VISIBLE);
    }

    public void setCallback(EditCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        if (v == okButton) {
            keepOpen = false;
            if (callback != null) {
                callback.onConfirm(editText.getText().toString().trim());
            }
            if (!keepOpen) {
                dismiss();
            }
        } else if (v == cancelButton) {
            if (callback != null) {
                callback.onCancel();
            }
            dismiss();
        }
    }
}
