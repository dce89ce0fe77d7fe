/*
 * Renders one AlmanacSubItem as a vertical list into an inflated layout. An optional type icon
 * comes first, then each name as a colored line followed by its gray explanation.
 */
package cn.ralvitor.ecalendar.tools.almanac;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.manager.UiUtils;

public class AlmanacItemContent {

    private Activity activity;

    private View rootView;
    private LinearLayout contentLayout;

    /**
     * The icon view and its params are created on the first bind that needs them and reused on
     * later binds.
     */
    private ImageView statusIcon;
    private LinearLayout.LayoutParams iconParams;

    public AlmanacItemContent(Activity activity) {
        this.activity = activity;
        initView();
    }

    private void initView() {
        rootView = LayoutInflater.from(activity).inflate(R.layout.view_almanac_item_content, null);
        contentLayout = (LinearLayout) rootView.findViewById(R.id.ll_content);
    }

    /**
     * Rebuilds the content from scratch on every call. When names is empty the layout is left
     * empty. Types 1 and 2 add the icon first, and type 1 picks ic_yi and type 2 picks ic_ji when
     * the icon is created.
     */
    public void bind(AlmanacSubItem subItem) {
        contentLayout.removeAllViews();
        if (subItem.names.size() > 0) {
            if (subItem.type == 1 || subItem.type == 2) {
                if (statusIcon == null) {
                    statusIcon = new ImageView(activity);
                    statusIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    statusIcon.setImageResource(subItem.type == 1 ? R.drawable.ic_yi : R.drawable.ic_ji);
                    iconParams = new LinearLayout.LayoutParams(-2, -2);
                }
                contentLayout.addView(statusIcon, iconParams);
            }
            // Dip values are turned into pixels once per bind. Each name gets a 12 dp top margin
            // and a 2 dp gap before its explanation, and the explanation lines get 5 dp of extra
            // spacing.
            int l1Margin = UiUtils.dipToPx(activity, 12);
            int r1Margin = UiUtils.dipToPx(activity, 2);
            int lineSpacing = UiUtils.dipToPx(activity, 5);
            for (int i = 0; i < subItem.names.size(); i ++) {
                TextView l1 = new TextView(activity);
                l1.setTextSize(15);
                // Types 0, 1 and 2 each get their own name color. Any other type keeps the
                // TextView's default color.
                if (subItem.type == 0) {
                    l1.setTextColor(activity.getResources().getColor(R.color.color_dc915b));
                } else if (subItem.type == 1) {
                    l1.setTextColor(activity.getResources().getColor(R.color.color_4A923E));
                } else if (subItem.type == 2) {
                    l1.setTextColor(activity.getResources().getColor(R.color.color_d44429));
                }
                l1.setText(subItem.names.get(i));
                LinearLayout.LayoutParams l1LP = new LinearLayout.LayoutParams(-1, -2);
                l1LP.topMargin = l1Margin;
                l1LP.bottomMargin = r1Margin;
                contentLayout.addView(l1, l1LP);
                TextView r1 = new TextView(activity);
                r1.setTextSize(15);
                r1.setTextColor(activity.getResources().getColor(R.color.gray2));
                r1.setLineSpacing(lineSpacing, 1.0f);
                // explanations is indexed in step with names, so it must hold at least as many
                // entries. An empty detail is shown as "无".
                r1.setText(TextUtils.isEmpty(subItem.explanations.get(i)) ? "无" : subItem.explanations.get(i));
                contentLayout.addView(r1);

            }
        }
    }

    public View getView() {
        return rootView;
    }

}
