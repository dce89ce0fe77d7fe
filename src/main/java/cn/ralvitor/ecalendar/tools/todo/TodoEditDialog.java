package cn.ralvitor.ecalendar.tools.todo;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.refactoring.bean.data.DataTodoBean;

public class TodoEditDialog extends Dialog implements View.OnClickListener {
    private Context context;
    /**
     * Created on the constructing thread, so both delayed posts (keyboard show and real dismiss)
     * run on that thread's looper.
     */
    private Handler handler = new Handler();
    private DataTodoBean.DataSubToDoBean item;

    private LinearLayout contentLayout;
    private EditText contentEdit;
    private ImageView checkBox;
    private ImageView deleteButton;
    private TodoEditListener listener;

    public TodoEditDialog(Context context, DataTodoBean.DataSubToDoBean item) {
        super(context, R.style.no_background_dialog);

        this.context = context;
        this.item = item;

        contentLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.dialog_todoedit_listitem, null);
        contentEdit = (EditText) contentLayout.findViewById(R.id.et_content);
        // Only the soft keyboard's Done action commits; any other action returns false and keeps
        // its default handling.
        contentEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    commitText();
                    return true;
                } else {
                    return false;
                }
            }
        });
        // Only the key-up of Enter commits, so one press saves once; key-down returns false and is
        // left to default handling.
        contentEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
                    commitText();
                    return true;
                }
                return false;
            }
        });

        checkBox = (ImageView) contentLayout.findViewById(R.id.iv_selected);
        checkBox.setOnClickListener(this);

        deleteButton = (ImageView) contentLayout.findViewById(R.id.iv_delete);
        deleteButton.setOnClickListener(this);

        // Stretches the content to the full display width.
        contentLayout.setMinimumWidth(context.getResources().getDisplayMetrics().widthPixels);

        setContentView(contentLayout);

        contentEdit.setText(item.text);
        // Puts the cursor after the existing text; item.text must be non-null here or length()
        // throws.
        contentEdit.setSelection(item.text.length());
        refreshCheckBox();

        // The keyboard is requested 100 ms later instead of inside the constructor, after
        // setContentView and the initial text are in place.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                UiUtils.showKeyboard(contentEdit);
            }
        }, 100);
    }

    @Override
    public void onClick(View view) {
        if (view == checkBox) {
            // Flips between 0 and 1; any non-zero value shows as done in refreshCheckBox, and a
            // value such as 2 becomes 0 here.
            item.done = item.done == 0 ? 1 : 0;
            // The listener receives the item with the flag already flipped; the icon is redrawn
            // afterwards.
            if (listener != null) {
                listener.onToggle(item);
            }
            refreshCheckBox();
        } else if (view == deleteButton) {
            if (listener != null) {
                listener.onDelete(item);
            }
            // Delete always closes the dialog, whether or not a listener is set.
            dismiss();
        }
    }

    /**
     * Text that is empty after trimming (for example "   ") is rejected: the field is cleared, the
     * item keeps its old text and the dialog stays open. Returns whether the text was saved.
     */
    private boolean commitText() {
        String title = contentEdit.getText().toString().trim();
        if (!TextUtils.isEmpty(title)) {
            item.text = title;
            if (listener != null) {
                listener.onSave(item);
            }
            dismiss();
            return true;
        } else {
            contentEdit.setText("");
            return false;
        }
    }

    private void refreshCheckBox() {
        checkBox.setImageResource(item.done == 0 ? R.drawable.check_box_bg : R.drawable.check_box_sel);
    }

    /**
     * Every close path, including save and delete, comes through here so the keyboard is hidden
     * before the window goes; the real close runs 100 ms later.
     */
    @Override
    public void dismiss() {
        UiUtils.hideKeyboard(contentEdit);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissDialog();
            }
        }, 100);
    }

    /**
     * Calls Dialog's own dismiss, bypassing the override so the delayed close does not post itself
     * again.
     */
    private void dismissDialog() {
        super.dismiss();
    }

    public void setListener(TodoEditListener listener) {
        this.listener = listener;
    }

    /**
     * Every callback receives the same item instance the dialog was built with, already modified.
     */
    public interface TodoEditListener {
        void onSave(DataTodoBean.DataSubToDoBean bean);

        void onToggle(DataTodoBean.DataSubToDoBean bean);

        void onDelete(DataTodoBean.DataSubToDoBean bean);
    }
}
