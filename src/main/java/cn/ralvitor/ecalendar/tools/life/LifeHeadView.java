/*
 * Builds a list header that shows a rotating banner of time-limited items read from a JSON array,
 * with a row of indicator dots and a title line. loadData fills the shared items list and passes
 * the image URLs to showBanners, which loads the banner and builds one dot per item. The banner's
 * listener reads the same list when the page changes, to update dots, title and ad parameters and
 * report exposure. It also reads the list on taps, sending the user to a screen chosen by the
 * item's return type. Both callbacks ignore positions beyond the list size.
 */
package cn.ralvitor.ecalendar.tools.life;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.WebViewActivity;
import cn.ralvitor.ecalendar.common.AppPaths;
import cn.ralvitor.ecalendar.common.customviews.ETBannerView;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.settings.AppsAndGameActivity;
import cn.psea.sdk.PeacockManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class LifeHeadView {
    private View headView;
    private Activity activity;
    private ETBannerView bannerView;
    private LinearLayout indicatorLayout;
    private TextView titleView;
    /**
     * Indexes here match banner page positions, because loadData builds the image array from this
     * list in the same order.
     */
    private ArrayList<BannerItem> items = new ArrayList<>();
    private ETADLayout adLayout;

    public View getHeadView() {
        return headView;
    }

    /**
     * Fields default to zero or an empty string, so keys missing from the JSON still leave values
     * that the click routing can compare.
     */
    class BannerItem
    {
        int id = 0;
        String title = "";
        String img = "";
        String returnType = "";
        String tid = "";
        String url = "";
        int requireUserid = 0;
        int page = 0;
    }

    public LifeHeadView(Activity mActivity, PeacockManager peacock) {
        activity = mActivity;
        LayoutInflater mInflater = LayoutInflater.from(activity.getApplicationContext());
        headView = mInflater.inflate(R.layout.life_fragment_headview, null);
        adLayout = (ETADLayout) headView.findViewById(R.id.bannerlayout);
        titleView = (TextView) headView.findViewById(R.id.textView_title);
        indicatorLayout = (LinearLayout) headView.findViewById(R.id.apps_indicator);
        bannerView = (ETBannerView) headView.findViewById(R.id.apps_banner);
        // The header is one third of the screen width tall, so a 1080 px wide screen gives a 360
        // px header.
        headView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, AppPaths.screenWidth / 3));
        bannerView.setADLongTime(5000);
        bannerView.setIndicatorListener(new ETBannerView.BannerIndicatorListener() {

            @Override
            public void onPageSelected(int position) {
                int nums = items.size();
                // Positions past the list end are skipped, for example a page reported after
                // loadData has cleared the list.
                if (position < nums) {
                    for (int i = 0; i < nums; i++) {
                        ImageView imageview = (ImageView) indicatorLayout.getChildAt(i);
                        // With a single item showBanners adds no dots, so this returns before the
                        // title and ad updates, which showBanners already made for item 0.
                        if (imageview == null) {
                            return;
                        }
                        if (i == position) {
                            imageview.setImageResource(R.drawable.banner_point_g_sel);
                        } else {
                            imageview.setImageResource(R.drawable.banner_point_g_bg);
                        }
                    }
                    if (!TextUtils.isEmpty(items.get(position).title)) {
                        titleView.setVisibility(View.VISIBLE);
                        titleView.setText(items.get(position).title);
                    } else {
                        titleView.setVisibility(View.GONE);
                    }
                    adLayout.setAdParams(items.get(position).id, 7, 0);
                    // The position suffix is 1-based, so page index 2 gives "-1.1.3".
                    adLayout.setAdPosition("", "-1.1." + (position + 1), "");
                    reportExposure();
                }
            }

            @Override
            public void onItemClick(int position) {
                if (position < items.size()) {
                    openBanner(items.get(position));
                }
            }
        });
    }

    public void loadData(String json) {
        try {
            // Clearing comes first, so empty input leaves the list empty and hasItems false. The
            // banner and dots keep their previous content, because showBanners is not called.
            items.clear();
            long curTime = System.currentTimeMillis();
            if (!TextUtils.isEmpty(json)) {
                JSONArray jsonArray = new JSONArray(json);
                int size = jsonArray.length();
                JSONObject jObj;
                long begin , end;
                for (int i = 0; i < size; i++) {
                    jObj = jsonArray.getJSONObject(i);
                    begin = jObj.optLong("startTime", 0l);
                    end = jObj.optLong("stopTime", 0l);
                    // Both bounds are strict, and missing times default to 0. An item with
                    // startTime 100 and no stopTime is never shown, because the current time is
                    // never below 0.
                    if (begin < curTime && curTime < end) {
                        BannerItem item = new BannerItem();
                        item.id = jObj.optInt("id", 0);
                        item.title = jObj.optString("title", "");
                        item.img = jObj.optString("banner", "");
                        item.tid = jObj.optString("postId", "");
                        item.returnType = jObj.optString("returnType", "");
                        item.url = jObj.optString("actionUrl", "");
                        item.requireUserid = jObj.optInt("", 0);
                        item.page = jObj.optInt("npath", 0);
                        items.add(item);
                    }
                }
                int nums = items.size();
                // When every item is out of its time window, nothing is shown and the old banner
                // content stays.
                if (nums > 0) {
                    String banners[] = new String[nums];
                    for (int i = 0; i < nums; i++) {
                        banners[i] = items.get(i).img;
                    }
                    showBanners(banners);
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean hasItems(){
        return items.size() > 0;
    }

    public void bindListView(ViewGroup viewGroup, ListView listView){
        bannerView.setScrollParents(viewGroup, listView);
    }

    public void startBanner(){
        bannerView.startAutoScroll();
    }

    public void stopBanner(){
        bannerView.stopAutoScroll();
    }

    /**
     * Title and ad parameters are set for item 0 here, since the banner starts on its first page.
     * Dots are built only when there is more than one item.
     */
    private void showBanners(String[] urls) {
        bannerView.setADContent(urls);
        int nums = urls.length;
        if (nums > 0) {
            if (!TextUtils.isEmpty(items.get(0).title)) {
                titleView.setVisibility(View.VISIBLE);
                titleView.setText(items.get(0).title);
            } else {
                titleView.setVisibility(View.GONE);
            }
            adLayout.setAdParams(items.get(0).id, 7, 0);
            adLayout.setAdPosition("", "-1.1.1", "");
            reportExposure();
        }
        indicatorLayout.removeAllViews();
        // There are 2 dp of padding on each side of a dot, so neighbouring dots sit 4 dp apart.
        int i_left_p = UiUtils.dipToPx(activity, 2.0F);
        if (nums > 1) {
            ImageView imageView;
            for (int i = 0; i < nums; i++) {
                imageView = new ImageView(activity);
                if (i == 0) {
                    imageView.setImageResource(R.drawable.banner_point_g_sel);
                } else {
                    imageView.setImageResource(R.drawable.banner_point_g_bg);
                }
                imageView.setPadding(i_left_p, 0, i_left_p, 0);
                indicatorLayout.addView(imageView);
            }
        }
    }

    /**
     * The click is tracked before any routing, so it is recorded even when no screen opens. That
     * happens for a "native" item whose page is not 7, for an empty tid or url, or for an unknown
     * returnType.
     */
    private void openBanner(BannerItem item) {
        adLayout.trackClick();
        Intent intent;
        if (item.returnType.equals("native")) {
            if (item.page == 7) {
                intent = new Intent(activity, AppsAndGameActivity.class);
                intent.putExtra("title", item.title);
                activity.startActivity(intent);
            }
        } else if (item.returnType.equals("post")) {
            if (!TextUtils.isEmpty(item.tid)) {
                intent = new Intent(activity, LifeDetailsActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("isFromLifeCircle", true);
                intent.putExtra("tid", item.tid);
                intent.putExtra("title", item.title);
                activity.startActivity(intent);
            }
        } else if (item.returnType.equals("url")) {
            if (!TextUtils.isEmpty(item.url)) {
                // UiUtils.handleUrl gets the URL first. The WebView screen opens only when that
                // call returns false.
                if (!UiUtils.handleUrl(activity, item.url)) {
                    intent = new Intent(activity, WebViewActivity.class);
                    intent.putExtra("requireUserid", item.requireUserid);
                    intent.putExtra("webTitle", item.title);
                    intent.putExtra("iconNetUrl", item.img);
                    intent.putExtra("webUrl", item.url);
                    intent.putExtra("md", 7);
                    intent.putExtra("ad_item_id", item.id);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(intent);
                }
            }
        }
    }

    public void reportExposure() {
        try {
            // The top offset is built from status bar heights plus 46 dp and passed with the
            // screen height to ExposureUtils. Any exception is caught and printed, so a failed
            // report does not break page changes or loading.
            int topH = UiUtils.getStatusBarHeight(activity) + UiUtils.getStatusBarHeight(activity) + UiUtils.dipToPx(activity, 46.0F);
            int h = AppPaths.screenHeight;
            ExposureUtils.reportExposure(adLayout, topH, h);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
