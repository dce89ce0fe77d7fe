/*
 * A card that splits a section's tools into pages of data.columns items, shows the pages in an
 * auto-scrolling banner and marks the current page with a row of dots. bind rebuilds the pages and
 * dots for a new section. For the same section, bind only re-marks the current dot and refreshes
 * each page's theme. Each page change recolors the dots and schedules an exposure report 500 ms
 * later through a weak handler. Another change within that time restarts the delay.
 */
package cn.ralvitor.ecalendar.tools.find;

import android.app.Activity;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.common.CustomCircleView;
import cn.ralvitor.ecalendar.common.DisplayConstants;
import cn.ralvitor.ecalendar.common.customviews.ETBannerView;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.manager.HandlerUtils;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.tools.life.ExposureUtils;

import java.util.ArrayList;

public class ScrollAdCard extends FindCard implements HandlerUtils.MessageListener {
    private View rootView;
    private LinearLayout headLayout;
    private TextView titleView;
    private ETNetworkImageView titleImage;
    private LinearLayout contentLayout;
    private ETBannerView bannerView;
    private LinearLayout indicatorLayout;
    private FindSection data;
    private ListView listView;
    /**
     * Delivers message 1000 back to handlerMessage, which then runs updateHeight.
     */
    private HandlerUtils.WeakHandler handler;
    public ScrollAdCard(Activity activity, ListView listView) {
        super(activity);
        rootView = LayoutInflater.from(activity).inflate(R.layout.find_scroll_ad_card, null);
        this.listView = listView;
        initViews();
    }

    private void initViews() {
        handler = new HandlerUtils.WeakHandler(this);
        headLayout = (LinearLayout) rootView.findViewById(R.id.ll_head);
        titleView = (TextView) rootView.findViewById(R.id.tv_title);
        titleImage = (ETNetworkImageView) rootView.findViewById(R.id.img_title);
        contentLayout = (LinearLayout) rootView.findViewById(R.id.ll_content);
        bannerView = (ETBannerView) rootView.findViewById(R.id.bannerView);
        bannerView.startAutoScroll();
        bannerView.setScrollParents(null,listView);
        bannerView.setIndicatorListener(new ETBannerView.BannerIndicatorListener(){
            @Override
            public void onPageSelected(int count) {
                try {
                    // The condition is checked on every pass, so while the dots are hidden (one
                    // page) none are recolored. The selected page's dot gets the accent color and
                    // all others get grey.
                    for(int i = 0; indicatorLayout.getVisibility() == View.VISIBLE && i < indicatorLayout.getChildCount(); ++i){
                        ((CustomCircleView)indicatorLayout.getChildAt(i)).setRoundColor(i == count ? DisplayConstants.COLOR_ACCENT : mActivity.getResources().getColor(R.color.color_BABABA));
                    }
                    // report exposure once the page has settled
                    handler.removeMessages(1000);
                    handler.sendEmptyMessageDelayed(1000,500);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onItemClick(int count) {

            }
        });
        indicatorLayout = (LinearLayout) rootView.findViewById(R.id.ll_pager_indicator);

    }

    @Override
    public void bind(FindSection section, int index) {
        try {
            if (section == null || section.tools.size() <= 0) {
                contentLayout.setVisibility(View.GONE);
                return;
            }

            // The accent color is applied on every bind, including the same-section path below.
            titleImage.setBackgroundColor(DisplayConstants.COLOR_ACCENT);

            if (this.data == section) {
                contentLayout.setVisibility(View.VISIBLE);
                // Only the current page's dot is set to the accent color; the other dots keep
                // their colors.
                int count = bannerView.getmCurrentScreen();
                if(count < indicatorLayout.getChildCount()){
                    CustomCircleView circleView = (CustomCircleView) indicatorLayout.getChildAt(count);
                    if (circleView != null){
                        circleView.setRoundColor(DisplayConstants.COLOR_ACCENT);
                    }
                }

                int childCount = bannerView.getChildCount();
                for (int i = 0; i < childCount ; i++){
                    View view = bannerView.getChildAt(i);
                    if (view != null && view instanceof FindCardView){
                        ((FindCardView) view).updateTheme();
                    }
                }
                return;
            }

            this.data = section;
            // Caps the column count at the tool count and writes it back into the section. For
            // example, 4 columns with 3 tools gives 3.
            if (data.columns > data.tools.size()){
                data.columns = data.tools.size();
            }

            if (TextUtils.equals(data.type,"normal_welfare")){
                headLayout.setVisibility(View.GONE);
            }else {
                headLayout.setVisibility(View.VISIBLE);
            }

            titleView.setText(section.title);

            contentLayout.setVisibility(View.VISIBLE);
            bannerView.removeAllViews();
            indicatorLayout.removeAllViews();
            ArrayList<View> childViews = new ArrayList<>();
            int toolsSize = data.tools.size();
            // The page count is tools divided by columns, rounded up. 10 tools in 4 columns gives
            // 2 remainder 2, so 3 pages covering tools 0-4, 4-8 and 8-10. A column count of zero
            // throws here, and the catch hides the content.
            int size = toolsSize / data.columns;
            if (toolsSize % data.columns != 0){
                size++ ;
            }

            for (int i = 0; i < size; i++) {
                FindCardView findCardView = new FindCardView(mActivity);
                int start = i * data.columns;
                int end = (i + 1) * data.columns > toolsSize ? toolsSize : (i + 1) * data.columns;
                // The sublist is copied, so a page does not hold a view backed by the section's
                // list.
                findCardView.bindData(new ArrayList<>(data.tools.subList(start, end)), index, data.columns, data.type, i);
                childViews.add(findCardView.getCardView());
                indicatorLayout.addView(createIndicator(i));
            }

            bannerView.setADCustomView(childViews.toArray(new View[0]));
            // A single page shows no dots.
            indicatorLayout.setVisibility(size <= 1 ? View.GONE : View.VISIBLE);
        }catch (Exception e){
            e.printStackTrace();
            contentLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public View getCardView() {
        rootView.setTag(this);
        return rootView;
    }

    private View createIndicator(int index) {
        CustomCircleView customCircleView = new CustomCircleView(mActivity);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(UiUtils.dipToPx(mActivity,6.0f),UiUtils.dipToPx(mActivity,6.0f));
        params.leftMargin = UiUtils.dipToPx(mActivity,8.0f);
        customCircleView.setLayoutParams(params);
        // Only the first dot starts with the accent color, matching the banner's first page.
        customCircleView.setRoundColor(index == 0 ? DisplayConstants.COLOR_ACCENT : mActivity.getResources().getColor(R.color.color_BABABA));
        return customCircleView;
    }

    /**
     * Despite its name, this reports exposure for the banner's pages, using the same visible band
     * as the history list.
     */
    public void updateHeight() {

        try {
            // The top of the band is the status bar plus 46dp. The bottom is the full screen
            // height.
            int offSet = UiUtils.getStatusBarHeight(mActivity) + UiUtils.dipToPx(mActivity, 46.0f);
            int screenHeight = DisplayConstants.screenHeight;
            ExposureUtils.reportExposure(bannerView, offSet, screenHeight);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void handlerMessage(Message message) {
        if (message.what == 1000){
            updateHeight();
        }
    }
}
