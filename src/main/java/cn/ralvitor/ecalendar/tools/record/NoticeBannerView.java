/*
 * Builds and drives a header banner for the notice list as a plain holder object rather than a
 * View. The constructor inflates the layout and wires the page and click listeners, setItems
 * builds one page per AdDex24Bean, and startBanner and stopBanner control auto-scrolling. Ad pages
 * show an image and an optional title. Record pages show a countdown to the event time taken from
 * recordBean, with lunar dates converted to solar first. The items list is shared between
 * fillBanner and the listener callbacks, which use it to move the indicator dots, update ad
 * settings and exposure on page change, and route clicks to the ad or to the calendar item
 * handler.
 */
package cn.ralvitor.ecalendar.tools.record;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.bean.AdDex24Bean;
import cn.ralvitor.ecalendar.bean.ExtraInfoBean;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.AppPaths;
import cn.ralvitor.ecalendar.common.customviews.ETBannerView;
import cn.ralvitor.ecalendar.manager.CalendarItemActionHandler;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.nongliManager.CnNongLiManager;
import cn.ralvitor.ecalendar.tools.life.ETADLayout;
import cn.ralvitor.ecalendar.tools.life.ExposureUtils;
import cn.ralvitor.ecalendar.tools.notice.NoticeCountDownView;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Hosts a rotating banner that mixes image ads (isRecord false) with countdown pages built from
 * each item's recordBean (isRecord true), plus a row of indicator dots.
 */
public class NoticeBannerView {
    private Activity activity;
    private View bannerView;
    private ETADLayout adLayout;
    private ETBannerView banner;
    private LinearLayout indicatorLayout;
    /**
     * Set only by fillBanner when it gets a non-empty list, and read by both listener callbacks. A
     * null or empty update leaves the previous list in place.
     */
    private ArrayList<AdDex24Bean> items;

    public View getBannerView() {
        return bannerView;
    }

    public NoticeBannerView(Activity activity) {
        this.activity = activity;
        initViews();
    }

    public void bindTo(ViewGroup scrollParent, ListView internal) {
        banner.setScrollParents(scrollParent, internal);
    }

    private void initViews() {
        bannerView = LayoutInflater.from(activity).inflate(R.layout.noticemanager_topic_banner, null);

        adLayout = (ETADLayout) bannerView.findViewById(R.id.bannerlayout);
        // Height is 8/25 of the screen width with integer division, so a 1080 px wide screen gives
        // 8640 / 25 = 345 px.
        adLayout.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, (AppPaths.screenWidth * 8) / 25));
        indicatorLayout = (LinearLayout) bannerView.findViewById(R.id.apps_indicator);
        banner = (ETBannerView) bannerView.findViewById(R.id.apps_banner);
        banner.setADLongTime(5000);
        banner.setIndicatorListener(new ETBannerView.BannerIndicatorListener() {

            @Override
            public void onPageSelected(int position) {
                // Does nothing until setItems has stored a list, and ignores positions at or past
                // its size.
                if (items != null) {
                    int count = items.size();
                    if (position >= count) {
                        return;
                    }

                    // Moves the highlight to the selected dot. fillBanner adds dots only when
                    // count > 1, so with a single item getChildAt(0) is null and the method
                    // returns before the ad branch below.
                    for (int i = 0; i < count; i++) {
                        ImageView v = (ImageView) indicatorLayout.getChildAt(i);
                        if (v == null) {
                            return;
                        }
                        if (i == position) {
                            v.setImageResource(R.drawable.banner_point_g_sel);
                        } else {
                            v.setImageResource(R.drawable.banner_point_g_bg);
                        }
                    }

                    // Only ad pages refresh the ad layout's id and anchor settings and report
                    // exposure. The position label is 1-based, so page 0 becomes "-1.1.1",
                    // matching what fillBanner sets for the first page.
                    if (!items.get(position).isRecord) {
                        adLayout.setAdParams(items.get(position).id, 22, items.get(position).isAnchor);
                        adLayout.setAdPosition("", "-1.1." + (position + 1), "");
                        reportExposure();
                    }
                }
            }

            @Override
            public void onItemClick(int position) {
                if (items != null) {
                    int count = items.size();
                    if (position >= count) {
                        return;
                    }
                    // Countdown pages open the calendar item. Before the handoff, syear,
                    // smonth and sdate are copied into the extra id, key and name fields of
                    // the shared bean.
                    if (items.get(position).isRecord) {
                        // recordBean is a reference held by the item in the list, so the field
                        // copies below stay on that bean after the click. A null recordBean makes
                        // the click do nothing.
                        ExtraInfoBean extrainfo = items.get(position).recordBean;
                        if (extrainfo != null) {
                            extrainfo.extraId = extrainfo.syear;
                            extrainfo.extraKey = extrainfo.smonth;
                            extrainfo.extraName = extrainfo.sdate;
                            new CalendarItemActionHandler(activity).onItemClick(extrainfo);
                        }
                    } else {
                        // Ad pages hand the whole AdDex24Bean to the ad layout.
                        adLayout.openAd(items.get(position));
                    }
                }
            }
        });
    }

    public void startBanner() {
        banner.startAutoScroll();
    }

    public void stopBanner() {
        banner.stopAutoScroll();
    }

    public void setBannerVisible(boolean visible) {
        // GONE rather than INVISIBLE, so the hidden banner takes no space in the layout.
        adLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setItems(ArrayList<AdDex24Bean> advDataList) {
        fillBanner(advDataList);
    }

    private void fillBanner(ArrayList<AdDex24Bean> advDataList) {
        // A null or empty list only hides the banner. The items, pages and dots keep whatever
        // state they had before.
        if (advDataList == null || advDataList.size() == 0) {
            adLayout.setVisibility(View.GONE);
            return;
        }

        adLayout.setVisibility(View.VISIBLE);
        items = advDataList;
        int count = items.size();
        if (count <= 0) {
            return;
        } else {
            // One page view per item, in list order, so page index i maps back to items.get(i) in
            // the listeners.
            final View[] image_layout = new View[count];
            for (int i = 0; i < count; i++) {
                final AdDex24Bean adDex24Bean = items.get(i);
                if (!adDex24Bean.isRecord) {
                    image_layout[i] = LayoutInflater.from(activity).inflate(R.layout.noticemanager_head_banner_item_view, null);
                    ETNetworkImageView iv_bg = (ETNetworkImageView) image_layout[i].findViewById(R.id.iv_bg);
                    TextView tv_title = (TextView) image_layout[i].findViewById(R.id.tv_title);
                    iv_bg.loadImage(adDex24Bean.banner, -1);
                    if (TextUtils.isEmpty(adDex24Bean.title)) {
                        tv_title.setVisibility(View.GONE);
                    } else {
                        tv_title.setVisibility(View.VISIBLE);
                        tv_title.setText("" + adDex24Bean.title);
                    }
                } else {
                    image_layout[i] = LayoutInflater.from(activity).inflate(R.layout.noticemanager_head_banner_countdown_view, null);
                    final NoticeCountDownView ncd_countdown = (NoticeCountDownView) image_layout[i].findViewById(R.id.ncd_countdown);

                    // Without recordBean the countdown shows only the generic title and no time is
                    // set.
                    if (adDex24Bean.recordBean == null) {
                        ncd_countdown.setTitle(activity.getResources().getString(R.string.notice_time));
                    } else {
                        // Only year, month, day, hour, minute and second are set below. Other
                        // fields of the current time, such as milliseconds, carry over from
                        // getInstance.
                        Calendar calendar = Calendar.getInstance();
                        // calendarType 1 holds a solar date; otherwise the lunar date is converted first
                        if (adDex24Bean.recordBean.isNormal == 1) {
                            // Calendar months are 0-based, so smonth 3 (March) becomes month
                            // index 2.
                            calendar.set(adDex24Bean.recordBean.syear, adDex24Bean.recordBean.smonth - 1,
                                    adDex24Bean.recordBean.sdate, adDex24Bean.recordBean.shour, adDex24Bean.recordBean.sminute, 0);
                        } else {
                            CnNongLiManager manager = new CnNongLiManager();
                            // The converted year, month and day are read from indexes 0, 1 and 2.
                            // The month is treated as 1-based like smonth, which is why 1 is
                            // subtracted on the next line.
                            long[] solar = manager.nongliToGongli(adDex24Bean.recordBean.syear, adDex24Bean.recordBean.smonth, adDex24Bean.recordBean.sdate, false);
                            calendar.set((int) solar[0], (int) solar[1] - 1, (int) solar[2], adDex24Bean.recordBean.shour, adDex24Bean.recordBean.sminute, 0);
                        }

                        // Suffix appended to the title. For subCatId 1003 and 1004 it is a years
                        // text built from syear minus originYear, left empty when originYear is 0;
                        // for example, a syear 30 above originYear passes 30 to formatYearsText.
                        // subCatId 5019 gets a fixed text, and any other value adds nothing.
                        String appendTitle = "";
                        if (adDex24Bean.recordBean.subCatId == 1003) {
                            if (adDex24Bean.recordBean.originYear != 0) {
                                appendTitle = UiUtils.formatYearsText(adDex24Bean.recordBean.syear - adDex24Bean.recordBean.originYear, adDex24Bean.recordBean.subCatId);
                            }
                        } else if (adDex24Bean.recordBean.subCatId == 1004) {
                            if (adDex24Bean.recordBean.originYear != 0) {
                                appendTitle = UiUtils.formatYearsText(adDex24Bean.recordBean.syear - adDex24Bean.recordBean.originYear, adDex24Bean.recordBean.subCatId);
                            }
                        } else if (adDex24Bean.recordBean.subCatId == 5019) {
                            appendTitle = "起飞";
                        }

                        // The title joins the generic notice_time string, a space, the record's
                        // title and the suffix. The countdown targets the calendar's time in
                        // milliseconds.
                        ncd_countdown.setTitle(activity.getResources().getString(R.string.notice_time)
                                + " "
                                + adDex24Bean.recordBean.title
                                + appendTitle
                        );
                        ncd_countdown.setTime(calendar.getTimeInMillis());
                    }
                }
            }

            banner.setVisibility(View.VISIBLE);
            banner.setADCustomView(image_layout);

            // If the first page is an ad, its ad settings and the position "-1.1.1" are applied
            // here. Exposure is then reported 100 ms later through the view's message queue rather
            // than at once. A countdown first page reports nothing here.
            if (count > 0 && !items.get(0).isRecord) {
                adLayout.setAdParams(items.get(0).id, 22, items.get(0).isAnchor);
                adLayout.setAdPosition("", "-1.1.1", "");
                bannerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        reportExposure();
                    }
                }, 100);
            }

            // Dots are rebuilt on each non-empty fill, and a single page gets none. The first dot
            // starts selected to match page 0, and each dot gets 2 dp of padding, converted to
            // pixels, on its left and right.
            indicatorLayout.removeAllViews();
            if (count > 1) {
                int padding = UiUtils.dipToPx(ApplicationManager.appContext, 2.f);
                for (int i = 0; i < count; i++) {
                    ImageView img = new ImageView(activity);
                    if (i == 0) {
                        img.setImageResource(R.drawable.banner_point_g_sel);
                    } else {
                        img.setImageResource(R.drawable.banner_point_g_bg);
                    }
                    img.setPadding(padding, 0, padding, 0);
                    indicatorLayout.addView(img);
                }
            }
        }
    }

    /**
     * This only reports ad exposure. The visible band runs from below the status
     * bar plus the 46 dp header down to the screen height.
     */
    public void reportExposure() {
        // An exception from measuring or reporting is printed and not rethrown, so it does not
        // propagate into callers such as onPageSelected.
        try {
            int topHeight = UiUtils.getStatusBarHeight(activity) + UiUtils.dipToPx(activity, 46.f);
            int bottomHeight = AppPaths.screenHeight;
            ExposureUtils.reportExposure(adLayout, topHeight, bottomHeight);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
