/*
 * A login prompt dialog offering WeChat, QQ or more login options, plus a close icon. Each option
 * starts RegistAndLoginActivity, with direct_type 0 for WeChat, 1 for QQ and no extra for more
 * options, and then closes the dialog. show and dismiss keep AdManager's dialog-showing flag in
 * step with the dialog being on screen. Touching outside does not close it.
 */
package cn.ralvitor.ecalendar.sync;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.manager.AdManager;
import cn.ralvitor.ecalendar.manager.UiUtils;

public class LoginGuideDialog extends Dialog implements View.OnClickListener {

    private Context context;
    private View contentView;

    public LoginGuideDialog(Context context) {
        super(context, R.style.no_background_dialog);
        this.context = context;
        this.contentView = LayoutInflater.from(context).inflate(R.layout.dialog_guide_login, null);
        // Wraps content in both directions, so the dialog's size follows the layout.
        contentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        bindViews();
        setCanceledOnTouchOutside(false);
        setContentView(contentView);
    }

    private void bindViews() {
        LinearLayout ll_root = (LinearLayout) contentView.findViewById(R.id.ll_root);
        // Gives the root a rounded background of radius 4, passing the same color for both color
        // arguments.
        UiUtils.setRoundBackground(ll_root, 4, context.getResources().getColor(R.color.color_f9f9f9),
                context.getResources().getColor(R.color.color_f9f9f9));
        ((LinearLayout) contentView.findViewById(R.id.ll_login_weixin)).setOnClickListener(this);
        ((LinearLayout) contentView.findViewById(R.id.ll_login_qq)).setOnClickListener(this);
        ((LinearLayout) contentView.findViewById(R.id.ll_login_more)).setOnClickListener(this);
        ((ImageView) contentView.findViewById(R.id.image_close)).setOnClickListener(this);
    }

    @Override
    public void show() {
        super.show();
        // The flag is raised only after the dialog is actually shown.
        AdManager.getInstance().setDialogShowing(true);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Cleared on every dismiss, including the ones that follow a login choice.
        AdManager.getInstance().setDialogShowing(false);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.image_close:
                dismiss();
                break;
            case R.id.ll_login_weixin: {
                // 微信登录
                Intent intent = new Intent(context, RegistAndLoginActivity.class);
                // 0 selects the WeChat path in the started activity.
                intent.putExtra("direct_type", 0);
                context.startActivity(intent);
                dismiss();
            }
            break;
            case R.id.ll_login_qq: {
                // QQ登录
                Intent intent = new Intent(context, RegistAndLoginActivity.class);
                // 1 selects the QQ path.
                intent.putExtra("direct_type", 1);
                context.startActivity(intent);
                dismiss();
            }
            break;
            case R.id.ll_login_more: {
                // 更多登录方式
                Intent intent = new Intent(context, RegistAndLoginActivity.class);
                // No direct_type extra, so the activity gets whatever default it reads for a
                // missing extra.
                context.startActivity(intent);
                dismiss();
            }
            break;
            default:
                break;
        }
    }
}
