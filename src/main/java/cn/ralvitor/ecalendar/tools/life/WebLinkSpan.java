/*
 * Makes a span of text clickable. A tap first offers the url to UiUtils.handleUrl. Only when that
 * returns false and the url is non-empty does it open the url in WebViewActivity and notify the
 * optional listener.
 */
package cn.ralvitor.ecalendar.tools.life;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;

import cn.ralvitor.ecalendar.WebViewActivity;
import cn.ralvitor.ecalendar.manager.UiUtils;

/**
 * 网页链接文字段类
 **/
public class WebLinkSpan extends ClickableSpan implements View.OnClickListener {
	private String url;
	private String name;
	private Context context;
	/**
	 * When true, updateDrawState adds a light grey background behind the link.
	 */
	private boolean is; // 是否高亮显示
	private LinkClickListener listener;

	public interface LinkClickListener{
		void onLinkClicked();
	}
	
	public WebLinkSpan(Context context, String url) {
		super();
		is = false;
		this.context = context;
		this.url = url;
	}
	
	public WebLinkSpan(Context context, String url, String name) {
		super();
		is = false;
		this.context = context;
		this.url = url;
		this.name = name;
	}

	public void onClick(View widget) {
		if(!UiUtils.handleUrl(context, url)){
			if(!TextUtils.isEmpty(url)){
				Intent it = new Intent(context, WebViewActivity.class);
				// The new-task flag lets the page start from a context that is not an activity.
				it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				it.putExtra("webUrl", url);
				context.startActivity(it);
				if(listener!=null){
					listener.onLinkClicked();
				}
			}
		}
	}

	public void setHighlighted(boolean is) {
		this.is = is;
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		// Both states use the same blue text without an underline. Highlighting only adds the grey
		// background, and 0 clears it.
		if (is) {
			ds.bgColor = Color.LTGRAY;
			ds.setColor(Color.rgb(92, 184, 230));
		} else {
			ds.bgColor = 0;
			ds.setColor(Color.rgb(92, 184, 230));
		}

		ds.setUnderlineText(false);
	}
	
	public void setLinkClickListener(LinkClickListener listener){
		this.listener = listener;
	}
}
