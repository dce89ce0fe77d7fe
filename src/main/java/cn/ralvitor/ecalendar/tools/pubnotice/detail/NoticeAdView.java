/*
 * Shows one ad card from a NoticeInfo.AdItem and handles taps on it. bind stores the item and its
 * list index, builds a position string and calls refresh. refresh hides the card for a null item;
 * otherwise it fills the image, title, description and optional small icon and registers the ad on
 * the ETADLayout. A tap on the root with a non-empty url is offered to UiUtils.handleUrl first. If
 * that does not handle it, WebViewActivity opens with the ad id and position as extras, and a
 * click event is logged either way.
 */
package cn.ralvitor.ecalendar.tools.pubnotice.detail;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.WebViewActivity;
import cn.ralvitor.ecalendar.common.PeacockEventLogger;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.tools.life.ETADLayout;
import cn.ralvitor.ecalendar.tools.pubnotice.data.NoticeInfo;

public class NoticeAdView implements View.OnClickListener {
    private Activity activity;
    private View root;// 根View
    private ETADLayout adLayout;// 广告交互
    private ETNetworkImageView adImage;// 广告图
    private ETNetworkImageView smallIcon;// 广告小图标
    private TextView adTitle;// 广告标题
    private TextView adSource;// 广告来源
    private NoticeInfo.AdItem adItem;// 广告
    private String position;
    private int index;

    public NoticeAdView(Activity activity) {
        this.activity = activity;
        initViews();
    }

    private void initViews() {
        root = LayoutInflater.from(activity).inflate(R.layout.public_notice_detail_ad_view, null);
        adLayout = (ETADLayout) root.findViewById(R.id.et_layout);
        adImage = (ETNetworkImageView) root.findViewById(R.id.iv_ad);
        smallIcon = (ETNetworkImageView) root.findViewById(R.id.iv_ad_small_icon);
        adTitle = (TextView) root.findViewById(R.id.tv_ad);
        adSource = (TextView) root.findViewById(R.id.tv_ad_from);
        root.setOnClickListener(this);
    }

    public void bind(NoticeInfo.AdItem adItem, int index) {
        this.adItem = adItem;
        // Index 0 gives "-6.4.1", because the index is made one-based; the same string goes to the
        // ad layout, the web page extra and the click log.
        this.position = "-6." + 4 + "." + (index + 1);
        this.index = index;
        refresh();
    }

    private void refresh() {
        if (adItem == null) {
            root.setVisibility(View.GONE);
        } else {
            root.setVisibility(View.VISIBLE);

            // 设置间隔
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) root.findViewById(R.id.ll_root)
                  .getLayoutParams();
            // The first card gets an 8dp top margin; later cards are separated by only 1px.
            if (index > 0) {
                params.topMargin = 1;
            } else {
                params.topMargin = UiUtils.dipToPx(activity, 8);
            }

            // The id is narrowed to int here, in the intent extra and in the click log; 24 and 0
            // match the values logged in onClick.
            adLayout.setAdParams((int) adItem.id, 24, 0);
            adLayout.setAdPosition(adItem.contentModel, position, "");

            adImage.loadImage(adItem.icon, -1);
            adTitle.setText(adItem.title);
            adSource.setText(adItem.desc);

            // An empty small icon hides its view, so a card rebound through bind does not keep the
            // previous item's icon visible.
            if (!TextUtils.isEmpty(adItem.smallIcon)) {
                smallIcon.setVisibility(View.VISIBLE);
                smallIcon.loadImage(adItem.smallIcon, -1);
            } else {
                smallIcon.setVisibility(View.GONE);
            }
        }

    }

    public View getView() {
        return root;
    }

    @Override
    public void onClick(View v) {

        if (v == root && !TextUtils.isEmpty(adItem.url)) {

            // When handleUrl returns true the url is treated as handled and no web page opens; the
            // click is logged in both cases.
            if (!UiUtils.handleUrl(activity, adItem.url)) {
                Intent intent = new Intent(activity, WebViewActivity.class);
                intent.putExtra("webUrl", adItem.url);
                intent.putExtra("md", 24);
                intent.putExtra("ad_item_id", (int)adItem.id);
                intent.putExtra("pos", position);
                activity.startActivity(intent);
            }

            PeacockEventLogger.logEvent("click", (int) adItem.id, 24, 0, position, "");
        }
    }
}
