package cn.ralvitor.ecalendar.view.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.common.AppPaths;

/**
 * ViewPager的标签栏：每页一个标签（页标题），选中的标签文字用主题色，下面画一条主题色的指示线。
 * 标签多时可横向滚动。
 */
public class TabPageIndicator extends HorizontalScrollView implements ViewPager.OnPageChangeListener {

    /**
     * 标签点击的监听
     */
    public interface OnTabReselectedListener {
        /**
         * 点了另一个标签
         */
        void onTabSelected(int position);

        /**
         * 点了当前的标签
         */
        void onTabReselected(int position);
    }

    private final LinearLayout tabLayout;
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener pageListener;
    private OnTabReselectedListener tabListener;
    private int selectedIndex;
    private float pageOffset;

    private int textColor = 0xFF333333;
    private int tabBackgroundColor = 0;
    private int themeColor = AppPaths.COLOR_PRIMARY;
    private float textSizeSp = 15;
    private float selectTextSizeSp = 15;
    private boolean averageView = true;
    private boolean indicatorSelfAdaption = false;
    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int indicatorHeight;

    private final OnClickListener tabClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            int index = (Integer) view.getTag();
            int old = viewPager != null ? viewPager.getCurrentItem() : selectedIndex;
            if (tabListener != null) {
                if (old == index) {
                    tabListener.onTabReselected(index);
                } else {
                    tabListener.onTabSelected(index);
                }
            }
            setCurrentItem(index);
        }
    };

    public TabPageIndicator(Context context) {
        this(context, null);
    }

    public TabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        indicatorHeight = dp(2);
        tabLayout = new LinearLayout(context);
        addView(tabLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /**
     * 绑定ViewPager，按其页标题建立标签
     */
    public void setViewPager(ViewPager pager) {
        if (viewPager == pager) {
            return;
        }
        if (viewPager != null) {
            viewPager.setOnPageChangeListener(null);
        }
        if (pager.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        viewPager = pager;
        pager.setOnPageChangeListener(this);
        notifyDataSetChanged();
    }

    /**
     * 页面有变化时重建标签
     */
    public void notifyDataSetChanged() {
        tabLayout.removeAllViews();
        PagerAdapter adapter = viewPager != null ? viewPager.getAdapter() : null;
        int count = adapter != null ? adapter.getCount() : 0;
        for (int i = 0; i < count; i++) {
            CharSequence title = adapter.getPageTitle(i);
            TextView tab = new TextView(getContext());
            tab.setTag(i);
            tab.setGravity(Gravity.CENTER);
            tab.setText(title == null ? "" : title);
            tab.setPadding(dp(12), dp(10), dp(12), dp(10));
            tab.setOnClickListener(tabClickListener);
            LinearLayout.LayoutParams lp = averageView
                    ? new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1)
                    : new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            tabLayout.addView(tab, lp);
        }
        if (selectedIndex >= count) {
            selectedIndex = Math.max(0, count - 1);
        }
        if (viewPager != null && count > 0) {
            selectedIndex = viewPager.getCurrentItem();
        }
        updateTabs();
        requestLayout();
    }

    private void updateTabs() {
        for (int i = 0; i < tabLayout.getChildCount(); i++) {
            TextView tab = (TextView) tabLayout.getChildAt(i);
            boolean selected = i == selectedIndex;
            tab.setSelected(selected);
            tab.setTextColor(selected ? themeColor : textColor);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, selected ? selectTextSizeSp : textSizeSp);
            tab.setBackgroundColor(tabBackgroundColor);
        }
        invalidate();
    }

    /**
     * @return 该位置的标签，没有时为null
     */
    public TextView getTabView(int position) {
        return (TextView) tabLayout.getChildAt(position);
    }

    public void setCurrentItem(int item) {
        setCurrentItem(item, true);
    }

    /**
     * 选中某页
     *
     * @param smoothScroll 是否滑动过去
     */
    public void setCurrentItem(int item, boolean smoothScroll) {
        if (viewPager == null) {
            throw new IllegalStateException("ViewPager has not been bound.");
        }
        selectedIndex = item;
        pageOffset = 0;
        viewPager.setCurrentItem(item, smoothScroll);
        updateTabs();
        scrollToTab(item);
    }

    private void scrollToTab(final int position) {
        final View tab = tabLayout.getChildAt(position);
        if (tab != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
                }
            });
        }
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        pageListener = listener;
    }

    public void setOnTabReselectedListener(OnTabReselectedListener listener) {
        tabListener = listener;
    }

    /**
     * @param textColor 未选中标签的文字颜色
     * @param tabBackgroundColor 标签的背景色
     */
    public void setTabColors(int textColor, int tabBackgroundColor) {
        this.textColor = textColor;
        this.tabBackgroundColor = tabBackgroundColor;
        updateTabs();
    }

    /**
     * 主题色改变后重画选中标签和指示线
     */
    public void notifyThemeChanged() {
        themeColor = AppPaths.COLOR_PRIMARY;
        updateTabs();
    }

    /**
     * @param selfAdaption true时指示线与标签文字等宽，false时与标签等宽
     */
    public void setIndicatorWidthSelfAdaption(boolean selfAdaption) {
        indicatorSelfAdaption = selfAdaption;
        invalidate();
    }

    /**
     * @param average true时标签平分宽度，false时按文字宽度排开（可滚动）
     */
    public void setIsAverageView(boolean average) {
        averageView = average;
        for (int i = 0; i < tabLayout.getChildCount(); i++) {
            tabLayout.getChildAt(i).setLayoutParams(average
                    ? new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1)
                    : new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        requestLayout();
    }

    /**
     * @param sp 未选中标签的文字大小
     */
    public void setTextSize(int sp) {
        textSizeSp = sp;
        updateTabs();
    }

    /**
     * @param sp 选中标签的文字大小
     */
    public void setSelectTextSize(int sp) {
        selectTextSizeSp = sp;
        updateTabs();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        View tab = tabLayout.getChildAt(selectedIndex);
        if (tab == null) {
            return;
        }
        float left = tab.getLeft();
        float right = tab.getRight();
        View next = tabLayout.getChildAt(selectedIndex + 1);
        if (next != null && pageOffset > 0) {
            left += (next.getLeft() - left) * pageOffset;
            right += (next.getRight() - right) * pageOffset;
        }
        if (indicatorSelfAdaption && tab instanceof TextView) {
            TextView textView = (TextView) tab;
            float textWidth = textView.getPaint().measureText(textView.getText().toString());
            float center = (left + right) / 2f;
            left = center - textWidth / 2f;
            right = center + textWidth / 2f;
        }
        indicatorPaint.setColor(themeColor);
        canvas.drawRect(left, getHeight() - indicatorHeight, right, getHeight(), indicatorPaint);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        selectedIndex = position;
        pageOffset = positionOffset;
        invalidate();
        if (pageListener != null) {
            pageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        selectedIndex = position;
        pageOffset = 0;
        updateTabs();
        scrollToTab(position);
        if (pageListener != null) {
            pageListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (state == ViewPager.SCROLL_STATE_IDLE && viewPager != null) {
            selectedIndex = viewPager.getCurrentItem();
            pageOffset = 0;
            updateTabs();
        }
        if (pageListener != null) {
            pageListener.onPageScrollStateChanged(state);
        }
    }
}
