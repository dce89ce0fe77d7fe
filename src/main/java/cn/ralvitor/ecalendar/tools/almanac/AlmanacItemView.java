/*
 * Renders one AlmanacItemData as a title, an optional description and one AlmanacItemContent view
 * for each sub item. The content is rebuilt on every bind.
 */
package cn.ralvitor.ecalendar.tools.almanac;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;

public class AlmanacItemView {

    private Activity activity;

    private View rootView;
    private TextView titleText;
    private TextView descText;
    private LinearLayout contentLayout;

    public AlmanacItemView(Activity activity) {
        this.activity = activity;
        initView();
    }

    private void initView() {
        rootView = LayoutInflater.from(activity).inflate(R.layout.view_almanac_item, null);
        titleText = (TextView) rootView.findViewById(R.id.tv_title);
        descText = (TextView) rootView.findViewById(R.id.tv_desc);
        contentLayout = (LinearLayout) rootView.findViewById(R.id.ll_content);
    }

    /**
     * A null item leaves the previous content in place. An empty or null description hides the
     * description view instead of showing blank text.
     */
    public void bind(AlmanacItemData itemData) {
        if (itemData != null) {
            titleText.setText(itemData.title);
            if (TextUtils.isEmpty(itemData.description)) {
                descText.setVisibility(View.GONE);
            } else {
                descText.setVisibility(View.VISIBLE);
                descText.setText(itemData.description);
            }
            contentLayout.removeAllViews();
            // Sub items are laid out in list order. Each one gets a new AlmanacItemContent, so
            // nothing is reused across binds.
            for (int i = 0; i < itemData.subItems.size(); i++) {
                AlmanacItemContent content = new AlmanacItemContent(activity);
                content.bind(itemData.subItems.get(i));
                contentLayout.addView(content.getView());
            }
        }
    }

    public View getView() {
        return rootView;
    }
}
