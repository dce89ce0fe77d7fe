/*
 * Base for timeline cards. The constructor inflates a shared outer card layout and places the
 * subclass-supplied content view inside its content frame. Subclasses show or hide the whole card
 * through setOuterVisibility.
 */
package cn.ralvitor.ecalendar.tools.life;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import cn.ralvitor.calendar.play.R;

public abstract class TimelineCard {

    protected View           rootView;
    protected Activity       activity;
    protected LayoutInflater inflater;
    protected FrameLayout    contentLayout;
    protected FrameLayout    outerLayout;
    protected int            cardType;

    public View getRootView() {
        return rootView;
    }

    public TimelineCard(Activity activity) {
        this(activity, -1);
    }

    /**
     * initView, and through it the subclass's createContent, runs inside this constructor before
     * any subclass field initializers. A subclass field that has an initializer is reset after
     * createContent returns, so views found there must be stored in fields without one.
     */
    public TimelineCard(Activity activity, int type) {
        this.cardType = type;
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
        initView();
    }

    protected void initView() {
        // 初始化外层布局
        View baseView = inflater.inflate(R.layout.life_timeline_base_card, null);
        rootView = baseView;
        outerLayout = baseView.findViewById(R.id.layout_outer);
        contentLayout = (FrameLayout) baseView.findViewById(R.id.fl_content);
        // 初始化每个卡片作为项目的实现
        View content = createContent();
        // 将对应卡片内容添加进去
        contentLayout.addView(content);
    }
    /**
     * @return 各个子类卡片布局的实现
     */
    protected abstract View createContent();

    /**
     * 设置外层布局可视类型
     * @param visibility
     */
    protected void setOuterVisibility(int visibility) {
        outerLayout.setVisibility(visibility);
    }
}
