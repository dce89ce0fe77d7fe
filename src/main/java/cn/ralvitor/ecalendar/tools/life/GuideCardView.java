package cn.ralvitor.ecalendar.tools.life;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.common.CalendarPreferences;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.refactoring.gson.bean.RecordGuideNetBean;
import cn.ralvitor.ecalendar.view.BaseAdView;

/**
 * The guide card over the record list: a heading, a picture with its title and text; a tap opens
 * the import list of its preloaded entries, or else its target; the close button hides it and
 * remembers its item id so that it stays closed.
 */
public class GuideCardView extends BaseAdView {
    private final TextView headView;
    private final TextView titleView;
    private final TextView descView;
    private final ETNetworkImageView picView;
    private RecordGuideNetBean data;

    public GuideCardView(Activity activity) {
        super(activity);
        headView = (TextView) rootView.findViewById(R.id.tv_title);
        titleView = (TextView) rootView.findViewById(R.id.tv_name);
        descView = (TextView) rootView.findViewById(R.id.tv_desc);
        picView = (ETNetworkImageView) rootView.findViewById(R.id.iv_pic);
        rootView.setOnClickListener(this);
        rootView.findViewById(R.id.iv_close).setOnClickListener(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.life_guide_card;
    }

    public void setGuideData(RecordGuideNetBean bean) {
        data = bean;
        RecordGuideNetBean.PicContent pic = bean.guideDataBean.pic_content;
        headView.setText(bean.guideDataBean.top.title);
        titleView.setText(pic.title);
        descView.setText(pic.desc);
        picView.loadImage(pic.pic_url, R.drawable.blank);
    }

    @Override
    public void onClick(View v) {
        if (data == null) {
            return;
        }
        if (v.getId() == R.id.iv_close) {
            CalendarPreferences.getInstance(activity).setLifeGuideCardCloseId(data.guideDataBean.pic_content.item_id);
            rootView.setVisibility(View.GONE);
        } else if (RecordGuideNetBean.GuideDataType.TYPE_IMPORT.equals(data.guideDataBean.pic_content.type)) {
            // an import card opens the list of its preloaded entries, read from picContent
            GuideDataImportActivity.picContent = data.guideDataBean.pic_content;
            Intent intent = new Intent(activity, GuideDataImportActivity.class);
            intent.putExtra("guide_id", data.guideDataBean.pic_content.item_id);
            activity.startActivity(intent);
        } else {
            UiUtils.handleUrl(activity, data.guideDataBean.pic_content.target);
        }
    }
}
