/*
 * Confirmation dialog on the no_background_dialog style with a cancel button and an OK button. The
 * caller registers a confirm listener with setOnConfirmListener. Pressing OK runs that listener
 * and then dismisses the dialog; cancel only dismisses it.
 */
package cn.ralvitor.ecalendar.tools.life;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.common.AppPaths;

/**
 * 星座页面删除弹窗
 */

public class DeleteAstroDialog extends Dialog implements View.OnClickListener {

    /**
     * Optional callback for the OK button. While it is null, OK simply closes the dialog.
     */
    private View.OnClickListener mConfirmListener;

    public DeleteAstroDialog(Context context) {
        super(context, R.style.no_background_dialog);
        initView();
    }

    private void initView() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View mainView = inflater.inflate(R.layout.dialog_delete_astro, null);
        Button cancelButton = (Button) mainView.findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(this);
        Button confirmButton = (Button) mainView.findViewById(R.id.btn_ok);
        confirmButton.setTextColor(AppPaths.COLOR_PRIMARY);
        confirmButton.setOnClickListener(this);
        // A touch outside does not close the dialog. It closes through its two buttons or, by
        // Android's default for a cancelable dialog, the back key.
        this.setCanceledOnTouchOutside(false);
        this.setContentView(mainView);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_ok:
                // The listener receives the OK button as its view and runs before dismiss.
                if (mConfirmListener != null){
                    mConfirmListener.onClick(view);
                }
                dismiss();
                break;
            case R.id.btn_cancel:
                dismiss();
                break;
            default:
                break;
        }
    }



    @Override
    public void show() {
        super.show();
    }

    public void setOnConfirmListener(View.OnClickListener onClickListener) {
        mConfirmListener = onClickListener;
    }

}
