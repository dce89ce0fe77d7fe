/*
 * Shows a one-button notice with the encrypted-note message. The layout's cancel button and
 * checkbox are hidden. A click on the OK button, the only listener registered, closes the
 * activity. Widget_Note2x2 starts it for the ENCRYPT_DIALOG action.
 */
package cn.ralvitor.ecalendar.widget;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;

/**
 * 记事小部件只做查看加密的界面提醒用
 */

public class Widget_Note_Dialog extends Activity implements View.OnClickListener {

    private TextView titleView;
    private CheckBox noticeCheckBox;
    private Button okButton;
    private Button cancelButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView; requesting a window feature after the content is set
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.widget_note_dialog);
        titleView = (TextView) findViewById(R.id.textView2);
        okButton = (Button) findViewById(R.id.button1);
        cancelButton = (Button) findViewById(R.id.button2);
        titleView.setText(getResources().getString(R.string.str_widget_note_encrypt));
        okButton.setText(getResources().getString(R.string.btn_ok));
        okButton.setOnClickListener(this);
        cancelButton.setVisibility(View.GONE);
        noticeCheckBox = (CheckBox) findViewById(R.id.ckb_notice_dialog_set);
        noticeCheckBox.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        // Closing is the only action, since the activity exists just to show the message.
        finish();
    }
}
