/*
 * A dialog with a title, a name line and two buttons, stretched to the full screen width and
 * closed only through its buttons, not by touching outside. Each button click is passed to the
 * listener given with its text, and the dialog then dismisses itself whether or not a listener was
 * set.
 */
package cn.ralvitor.ecalendar.sync;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.common.AppPaths;

public class LastLoginDialog extends Dialog implements View.OnClickListener {
    private LinearLayout contentLayout;
    private TextView titleView;
    private TextView nameView;
    private Button positiveButton;
    private Button negativeButton;

    private View.OnClickListener positiveListener = null;
    private View.OnClickListener negativeListener = null;

    private Context context;

    public LastLoginDialog(Context context) {
        super(context, R.style.no_background_dialog);
        this.context = context;
        // Inflated with no parent, so the layout params are set by hand below.
        this.contentLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.dialog_last_login, null);
        this.titleView = (TextView) contentLayout.findViewById(R.id.text_title);
        this.nameView = (TextView) contentLayout.findViewById(R.id.text_name);
        this.positiveButton = (Button) contentLayout.findViewById(R.id.button1);
        positiveButton.setTextColor(AppPaths.COLOR_PRIMARY);
        this.negativeButton = (Button) contentLayout.findViewById(R.id.button2);
        DisplayMetrics dm = this.context.getResources().getDisplayMetrics();
        // Width is the display width in pixels; height wraps the content.
        contentLayout.setLayoutParams(new ViewGroup.LayoutParams(dm.widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT));
        setCanceledOnTouchOutside(false);
        setContentView(contentLayout);
    }

    public void setTitle(String title) {
        // An empty or null title leaves whatever text the layout already shows; setName works the
        // same way.
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
    }

    public void setName(String name) {
        if (!TextUtils.isEmpty(name)) {
            nameView.setText(name);
        }
    }

    public void setPositiveButton(String text, View.OnClickListener listener) {
        this.positiveListener = listener;
        // Null text shows as an empty label. Registering the dialog itself as click handler routes
        // clicks through onClick.
        positiveButton.setText(text == null ? "" : text);
        positiveButton.setOnClickListener(this);
    }

    public void setNegativeButton(String text, View.OnClickListener listener) {
        this.negativeListener = listener;
        negativeButton.setText(text == null ? "" : text);
        negativeButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == positiveButton) {
            if (positiveListener != null) {
                positiveListener.onClick(v);
            }
        } else if (v == negativeButton) {
            if (negativeListener != null) {
                negativeListener.onClick(v);
            }
        }
        // Runs after either listener, and also when no listener was given, so every button click
        // closes the dialog.
        dismiss();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

}
