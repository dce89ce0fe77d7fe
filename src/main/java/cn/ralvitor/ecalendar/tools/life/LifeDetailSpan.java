package cn.ralvitor.ecalendar.tools.life;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import cn.ralvitor.ecalendar.common.AppPaths;
import cn.ralvitor.ecalendar.tools.life.bean.PostBean;

/** The "全文" tail of a cut post text: a tap opens the whole post. */
public class LifeDetailSpan extends ClickableSpan {
    private final Context context;
    private final PostBean post;
    private boolean pressed;

    public LifeDetailSpan(Context context, PostBean post) {
        this.context = context;
        this.post = post;
    }

    public void setPressed(boolean pressed) {
        this.pressed = pressed;
    }

    @Override
    public void onClick(View widget) {
        Intent intent = new Intent(context, LifeDetailsActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("tid", "" + post.postId);
        if (post.rawJson != null) {
            intent.putExtra("objstring", post.rawJson.toString());
        }
        context.startActivity(intent);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.bgColor = pressed ? Color.LTGRAY : 0;
        ds.setColor(AppPaths.COLOR_PRIMARY);
        ds.setUnderlineText(false);
    }
}
