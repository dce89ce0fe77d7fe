/*
 * Builds the weather life-index grid. bindWeather turns a WeatherBean into tiles split over two
 * columns, puts an optional tile from today's xianhaos entry first, and shows or hides a link to a
 * full index page. The same object listens to every tile, the xianhaos tile and the detail link.
 * onClick tells them apart by identity, or for index tiles by the ViewHolder tag that records each
 * tile's position in weather.lifeIndices. Tiles without their own link open one reused
 * WeatherIndexDialog. updateItemSizes passes the two columns and the detail link to ExposureUtils.
 */
package cn.ralvitor.ecalendar.tools.weather;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.WebViewActivity;
import cn.ralvitor.ecalendar.bean.IndexBean;
import cn.ralvitor.ecalendar.bean.ShareInfo;
import cn.ralvitor.ecalendar.bean.WeatherBean;
import cn.ralvitor.ecalendar.common.AppPaths;
import cn.ralvitor.ecalendar.common.MLog;
import cn.ralvitor.ecalendar.common.PeacockEventLogger;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.tools.life.ETADLayout;
import cn.ralvitor.ecalendar.tools.life.ExposureUtils;
import cn.ralvitor.ecalendar.tools.life.LifeDetailsActivity;

public class WeatherIndexView implements View.OnClickListener {
    /**
     * Inner holder for index item views.
     */
    private class ViewHolder {
        ETADLayout adLayout;
        ETNetworkImageView iconView;
        TextView titleView;
        /**
         * The item's position in weather.lifeIndices at bind time. onClick uses it to fetch the
         * same IndexBean again.
         */
        int index;
    }

    private Context context;
    /**
     * Kept from the last bindWeather so onClick can read lifeIndices. Tiles only exist after a
     * bind in which lifeIndices was non-null.
     */
    private WeatherBean weather;
    private View rootView;
    private LinearLayout container;
    private LinearLayout leftColumn;
    private LinearLayout rightColumn;

    /**
     * The xianhaos tile and its child views are inflated once and reused across binds. tipItem is
     * the entry it currently shows.
     */
    private View tipView;
    private ETADLayout tipAdLayout;
    private TextView tipText;
    private ShareInfo tipItem;

    private ETADLayout detailAdLayout;
    private String detailUrl = "";
    /**
     * Created once in initViews and reused for every tile that has no link.
     */
    private WeatherIndexDialog detailDialog;
    private LinearLayout.LayoutParams itemParams;

    public WeatherIndexView(Context ctx) {
        context = ctx;
        // Inflated with no parent, so the root's own size attributes have no effect until a caller
        // adds it to a parent.
        rootView = LayoutInflater.from(ctx).inflate(R.layout.view_weather_zhishu_new, null);
        initViews();
    }

    public View getRootView() {
        return rootView;
    }

    private void initViews() {
        container = (LinearLayout) rootView.findViewById(R.id.ll_zhishu);
        leftColumn = (LinearLayout) rootView.findViewById(R.id.ll_zhishu1);
        rightColumn = (LinearLayout) rootView.findViewById(R.id.ll_zhishu2);

        detailAdLayout = (ETADLayout) rootView.findViewById(R.id.rl_see_detail);
        // Registers the detail link with event code -105, the same code onClick logs when the link
        // is clicked.
        detailAdLayout.setAdParamsWithView(-105, 13, 0, "view", "");
        detailAdLayout.setOnClickListener(this);
        detailDialog = new WeatherIndexDialog(context);
    }

    public void bindWeather(WeatherBean bean) {
        weather = bean;
        // A bean with no lifeIndices hides the whole container, even if it has xianhaos.
        if (bean != null && bean.lifeIndices != null) {
            if (bean.weatherUrls != null) {
                // weatherUrls is optional. Without it, detailUrl is empty and the detail link is
                // hidden.
                detailUrl = weather.weatherUrls.lifeIndexUrl;
            } else {
                detailUrl = "";
            }

            if (TextUtils.isEmpty(detailUrl)) {
                detailAdLayout.setVisibility(View.GONE);
            } else {
                detailAdLayout.setVisibility(View.VISIBLE);
            }

            // Both columns are cleared so that a repeated bind rebuilds the grid instead of adding
            // to it. Clearing also detaches the reused xianhaos tile so it can be added again.
            leftColumn.removeAllViews();
            rightColumn.removeAllViews();
            int index = 0;

            if (bean.xianhaos != null && bean.xianhaos.size() > 0) {
                int idx = weather.findTodayXianhaoIndex();
                // The index from findTodayXianhaoIndex is used only when it falls inside the list,
                // so -1 skips the tile.
                if (idx > -1 && idx < weather.xianhaos.size()) {
                    tipItem = bean.xianhaos.get(idx);

                    if (tipView == null) {
                        tipView = LayoutInflater.from(context).inflate(R.layout.view_weather_xianxing, null);
                        tipAdLayout = (ETADLayout) tipView.findViewById(R.id.et_layout);
                        tipText = (TextView) tipView.findViewById(R.id.tv_xianxing_logo);
                    }
                    tipAdLayout.setAdParams(-1051, 13, 0);
                    // A comma-separated value shows its first two parts joined by a space: "1,6"
                    // becomes "1 6". Any other value is shown as it is.
                    if (tipItem.fNumber.contains(",")) {
                        String[] texts = tipItem.fNumber.split(",");
                        if (texts.length >= 2) {
                            tipText.setText(texts[0] + " " + texts[1]);
                        }
                    } else {
                        tipText.setText("" + tipItem.fNumber);
                    }
                    itemParams = new LinearLayout.LayoutParams(getItemWidth(), LinearLayout.LayoutParams.WRAP_CONTENT);
                    tipView.setOnClickListener(this);
                    leftColumn.addView(tipView, itemParams);
                    // Sets index to 1, so the first life-index tile goes into the right column
                    // beside the xianhaos tile.
                    index = Math.abs(++index);
                }
            }

            if (bean.lifeIndices != null && bean.lifeIndices.size() > 0) {
                // Caps the grid at eight tiles. When findTodayXianhaoIndex is not negative, only
                // seven life indices are taken, leaving room for the xianhaos tile.
                int size = 8;
                if (this.weather.findTodayXianhaoIndex() >= 0) {
                    size = 7;
                }
                int count = size;
                for (int i = 0; i < bean.lifeIndices.size() && i < count; i++) {
                    IndexBean item = bean.lifeIndices.get(i);

                    View v = LayoutInflater.from(context).inflate(R.layout.view_weather_zhishu_item, null);
                    ViewHolder holder = (ViewHolder) v.getTag();

                    if (holder == null) {
                        holder = new ViewHolder();

                        // findviews
                        holder.adLayout = (ETADLayout) v.findViewById(R.id.et_layout);
                        holder.iconView = (ETNetworkImageView) v.findViewById(R.id.iv_logo);
                        holder.titleView = (TextView) v.findViewById(R.id.tv_text);
                        // Ties this tile to position i so that onClick can look up the same item.
                        holder.index = i;
                        v.setTag(holder);
                    }

                    // init & bind
                    if (!TextUtils.isEmpty(item.statsKey)) {
                        // A statsKey that is not a number leaves key at 0, and a zero key sets no
                        // ad parameters on the tile's ETADLayout.
                        int key = 0;
                        try {
                            key = Integer.valueOf(item.statsKey);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (key != 0) {
                            holder.adLayout.setAdParams(key, 13, 0);
                        }
                    }
                    // The second argument is a bundled drawable chosen from the index name.
                    holder.iconView.loadImage(item.icon, getIconForTitle(item.name));
                    // Falls back to value when valueV2 is empty. The fallback is written back into
                    // the bean, so later reads get the same text.
                    if (TextUtils.isEmpty(item.valueV2)) {
                        item.valueV2 = item.value;
                    }
                    holder.titleView.setText(item.valueV2);
                    v.setOnClickListener(this);
                    itemParams = new LinearLayout.LayoutParams(getItemWidth(), LinearLayout.LayoutParams.WRAP_CONTENT);

                    if (index == 0) {
                        leftColumn.addView(v, itemParams);
                    } else {
                        rightColumn.addView(v, itemParams);
                    }
                    // alternate between the two columns
                    index = Math.abs(1 - index);
                }
            }

            // Each empty column is hidden, and the container is hidden too when both are empty, as
            // happens with an empty lifeIndices and no xianhaos tile.
            if (leftColumn.getChildCount() == 0) {
                leftColumn.setVisibility(View.GONE);
            } else {
                leftColumn.setVisibility(View.VISIBLE);
            }

            if (rightColumn.getChildCount() == 0) {
                rightColumn.setVisibility(View.GONE);
            } else {
                rightColumn.setVisibility(View.VISIBLE);
            }

            if (leftColumn.getChildCount() == 0 && rightColumn.getChildCount() == 0) {
                container.setVisibility(View.GONE);
            } else {
                container.setVisibility(View.VISIBLE);
            }
        } else {
            container.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Views are matched by identity in this order: the xianhaos tile, then the detail link.
        // Anything else is treated as an index tile.
        if (v == tipView) {
            if (tipItem == null)
                return;
            // The click is tracked before the action type is checked, so an action type other than
            // webview or post is counted and does nothing else.
            if (tipAdLayout != null) {
                tipAdLayout.trackClick();
            }
            if (tipItem.actionType.equals("webview")) {
                // The page opens only for a non-empty URL that UiUtils.isUrlBlocked does not
                // reject.
                if (!TextUtils.isEmpty(tipItem.clickUrl) && !UiUtils.isUrlBlocked(context, tipItem.clickUrl)) {
                    Intent intent = new Intent(context, WebViewActivity.class);
                    intent.putExtra("webTitle", tipItem.title);
                    intent.putExtra("webUrl", tipItem.clickUrl);
                    try {
                        // An itemId that is not a number just leaves out the ad_item_id extra.
                        intent.putExtra("ad_item_id", Integer.parseInt(tipItem.itemId));
                    } catch (Exception e) {
                    }
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            } else if (tipItem.actionType.equals("post")) {
                Intent intent = new Intent(context, LifeDetailsActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    intent.putExtra("ad_item_id", Integer.parseInt(tipItem.itemId));
                } catch (Exception e) {
                }
                intent.putExtra("tid", tipItem.postId);
                intent.putExtra("title", tipItem.title);
                context.startActivity(intent);
            }
        } else if (v == detailAdLayout) {
            // The link is hidden while detailUrl is empty, so this check only guards a click that
            // still reaches it. The debug line below is written either way.
            if (!TextUtils.isEmpty(detailUrl)) {
                PeacockEventLogger.logEvent("click", -105, 13, 0, "", "");
                Intent webIntent = new Intent(context, WebViewActivity.class);
                webIntent.putExtra("webUrl", detailUrl);
                webIntent.putExtra("webTitle", "");
                webIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(webIntent);
            }
            MLog.d("webView:show more index webView");
        } else {
            ViewHolder h = (ViewHolder) v.getTag();
            // The stored position must still lie inside weather.lifeIndices; otherwise the click
            // is ignored.
            if (h != null && h.index < weather.lifeIndices.size()) {
                IndexBean item = weather.lifeIndices.get(h.index);
                // An index with no link fills and shows the shared dialog. One with a link opens
                // as a web page titled with the index name. The click is tracked in both cases.
                if (TextUtils.isEmpty(item.link)) {
                    detailDialog.showIndex(item);
                    detailDialog.show();
                } else {
                    Intent intent = new Intent(context, WebViewActivity.class);
                    intent.putExtra("webTitle", item.name);
                    intent.putExtra("webUrl", item.link);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
                h.adLayout.trackClick();
            }
        }
    }

    private int getItemWidth() {
        // A quarter of the screen width after a 10 dp margin on each side. For example, if 10 dp
        // is 30 px on a 1080 px screen, the width is (1080 - 60) / 4 = 255 px.
        return (context.getResources().getDisplayMetrics().widthPixels - UiUtils.dipToPx(context, 10) * 2) / 4;
    }

    // Picks a bundled fallback icon from the index name; unmatched names keep the default icon.
    private int getIconForTitle(String title) {
        // Names are tested in order and the first matching branch wins. Most branches test the
        // start of the name; a few look for a substring anywhere in it.
        int icon = R.drawable.zs_ic_unknown;
        if (title.startsWith("感冒")) {
            icon = R.drawable.zs_ic_ganmao;
        } else if (title.startsWith("紫外线")) {
            icon = R.drawable.zs_ic_ziwaixian;
        } else if (title.startsWith("穿衣")) {
            icon = R.drawable.zs_ic_chuanyi;
        } else if (title.startsWith("舒适")) {
            icon = R.drawable.zs_ic_shushi;
        } else if (title.startsWith("洗车")) {
            icon = R.drawable.zs_ic_xiche;
        } else if (title.startsWith("旅游")) {
            icon = R.drawable.zs_ic_lvyou;
        } else if (title.startsWith("运动")) {
        } else if (title.startsWith("晨练")) {
            icon = R.drawable.zs_ic_chenlian;
        } else if (title.startsWith("购物") || title.startsWith("逛街")) {
        } else if (title.startsWith("晾晒")) {
            icon = R.drawable.zs_ic_liangshai;
        } else if (title.startsWith("雨伞") || title.contains("伞") || title.startsWith("约会")) {
        } else if (title.contains("空气污染")) {

        } else if (title.contains("钓鱼")) {

        } else if (title.contains("化妆")) {

        }
        return icon;
    }

    public void updateItemSizes() {
        // The visible span runs from the status bar height plus 44 dp down to
        // AppPaths.screenHeight, and each view is passed to ExposureUtils with that span.
        int top = UiUtils.getStatusBarHeight(context) + UiUtils.dipToPx(context, 44);
        ExposureUtils.reportExposure(leftColumn, top, AppPaths.screenHeight);
        ExposureUtils.reportExposure(rightColumn, top, AppPaths.screenHeight);
        // The detail link is reported only while it is shown, which is when detailUrl is set.
        if (!TextUtils.isEmpty(detailUrl)) {
            ExposureUtils.reportExposure(detailAdLayout, top, AppPaths.screenHeight);
        }
    }

}
