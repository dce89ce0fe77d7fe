/*
 * Shows a title and three health suggestions chosen by air-quality level. initViews loads six
 * string arrays, one per level, into levelSuggestions. setData converts msg.aqi into a level with
 * UiUtils.getAqiLevel and fills the three lines from that level's row. The content area is hidden
 * when msg is null or the level is 6 or more.
 */
package cn.ralvitor.ecalendar.tools.weather;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.bean.AirQuality;
import cn.ralvitor.ecalendar.manager.UiUtils;

public class EnvironmentHealthSuggestView extends View {

    private Context context;
    private TextView suggestion1View;
    private TextView suggestion2View;
    private TextView suggestion3View;
    private TextView titleView;
    /**
     * Rows are indexed by level 0 to 5, and each row needs at least three entries because setData
     * reads indexes 0, 1 and 2.
     */
    private String[][] levelSuggestions;
    private LinearLayout contentLayout;

    private View rootView;

    public EnvironmentHealthSuggestView(Context context) {
        super(context);
        this.context = context;

        rootView = LayoutInflater.from(context).inflate(R.layout.view_environment_health_suggest, null);
        initViews();
    }

    private void initViews() {
        titleView = (TextView) rootView.findViewById(R.id.tv_health_suggest);
        suggestion1View = (TextView) rootView.findViewById(R.id.tv_suggestion1);
        suggestion2View = (TextView) rootView.findViewById(R.id.tv_suggestion2);
        suggestion3View = (TextView) rootView.findViewById(R.id.tv_suggestion3);
        contentLayout = (LinearLayout) rootView.findViewById(R.id.ll_content);
        // Row order must follow level numbering, from good at 0 to severely at 5, since setData
        // uses the level directly as the row index.
        levelSuggestions = new String[][]{
            context.getResources().getStringArray(R.array.health_suggest_good),
            context.getResources().getStringArray(R.array.health_suggest_moderate),
            context.getResources().getStringArray(R.array.health_suggest_lightly),
            context.getResources().getStringArray(R.array.health_suggest_moderately),
            context.getResources().getStringArray(R.array.health_suggest_heavily),
            context.getResources().getStringArray(R.array.health_suggest_severely),
        };
    }

    public void setData(AirQuality msg) {
        if (msg == null) {
            contentLayout.setVisibility(GONE);
        } else {
            contentLayout.setVisibility(VISIBLE);
            int airLevel = UiUtils.getAqiLevel(msg.aqi);
            // Levels outside 0 to 5 have no row, so the whole content area is hidden instead.
            if (airLevel < 6) {
                contentLayout.setVisibility(VISIBLE);
                // Only the title comes from msg. The three suggestion lines always come from
                // resources.
                titleView.setText(TextUtils.isEmpty(msg.suggest)?"":msg.suggest);
                suggestion1View.setText(levelSuggestions[airLevel][0]);
                suggestion2View.setText(levelSuggestions[airLevel][1]);
                suggestion3View.setText(levelSuggestions[airLevel][2]);
            } else {
                contentLayout.setVisibility(GONE);
            }
        }

    }

    public View getRoot() {
        return rootView;
    }
}
