/*
 * Builds a fortune-detail page that can be shared. It is inflated off-screen against the given
 * Activity and filled from a FortuneBean, from fixed sample values, from a Fortune for the
 * destined-people section and from a list of ads. The constructor reads preferences and finds
 * every view, so any bind method can be called right after construction. Both bindData and
 * showDefaultData first refresh the header through updateUserInfo, which reloads the stored
 * profile. With a complete profile the header shows the user and today's solar and lunar date;
 * otherwise it shows a generic header and an example panel. The three trend views start hidden and
 * appear only when data for them is bound.
 */
package cn.ralvitor.ecalendar.tools.almanac;

import android.app.Activity;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.bean.AdDex24Bean;
import cn.ralvitor.ecalendar.bean.Fortune;
import cn.ralvitor.ecalendar.bean.FortuneBean;
import cn.ralvitor.ecalendar.common.CalendarPreferences;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.nongliManager.CnNongLiManager;
import cn.ralvitor.ecalendar.sync.AccountPreferences;
import cn.ralvitor.ecalendar.tools.astro.wishing.RiseNumberTextView;
import cn.ralvitor.ecalendar.tools.life.ETADLayout;
import cn.ralvitor.ecalendar.view.ETScrollView;
import cn.ralvitor.eloader.image.ETImageView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Random;

public class YunShiDetailShareView {
    private Activity activity;
    private View rootView;
    private ETScrollView scrollView;

    private TextView headerNameText;
    private ETNetworkImageView avatarImage;
    private RelativeLayout exampleLayout;
    private TextView dateText;
    private RiseNumberTextView scoreText;
    private LinearLayout scoreLayout;
    private AlmanacScoreView scoreView;
    private TextView foodText;
    private RelativeLayout loveLayout;
    private RelativeLayout careerLayout;
    private RelativeLayout wealthLayout;
    private TextView caiWeiText;
    private TextView colorText;
    private TextView luckyNumText;
    private TextView luckyFoodText;
    private ETNetworkImageView colorImage;
    private LinearLayout colorLayout;
    private LinearLayout topAdLayout;

    private TextView loveScoreText;
    private TextView careerScoreText;
    private TextView wealthScoreText;
    private TextView wealthDescribeText;
    private TextView careerDescribeText;
    private TextView loveDescribeText;

    private YunShiProgressView loveProgress;
    private YunShiProgressView careerProgress;
    private YunShiProgressView wealthProgress;

    private AlmanacYunShiTrendView wealthTrend;
    private AlmanacYunShiTrendView loveTrend;
    private AlmanacYunShiTrendView careerTrend;

    /**
     * Today's date, read once in initViews; month is 1-based because Calendar.MONTH is 0-based.
     * updateUserInfo uses these for the header date and the lunar conversion, so the page keeps
     * showing the day it was built.
     */
    private int year,month,day;

    /**
     * A single profile instance that loadUserProfile refills from stored JSON on every header
     * refresh.
     */
    private UserProfile userProfile = new UserProfile();
    private CnNongLiManager nongLiManager = new CnNongLiManager();
    private CalendarPreferences preferences;

    /**
     * Recomputed by loadUserProfile; if reading the profile throws, it keeps whatever value it had
     * before.
     */
    private boolean hasUserInfo = false;

    private FortuneBean fortuneBean;

    private LinearLayout destinedLayout;
    private DestinedPeopleView destinedView;
    private Fortune fortune;

    /**
     * The preferences are fetched before any bind call can run, because loadUserProfile reads the
     * stored profile from them.
     */
    public YunShiDetailShareView(Activity activity){
        this.activity = activity;
        preferences = CalendarPreferences.getInstance(this.activity);
        initViews();
    }


    /**
     * Returns the scroll view holding the page content, not the outer inflated root.
     */
    public ViewGroup getView(){
        return scrollView;
    }

    public View getRootView(){
        return rootView;
    }

    private void initViews(){
        Calendar mCalendar = Calendar.getInstance();
        year = mCalendar.get(Calendar.YEAR);
        month = mCalendar.get(Calendar.MONTH)+1;
        day = mCalendar.get(Calendar.DAY_OF_MONTH);

        // Inflated with no parent, so the tree is not attached to any window by this class; the
        // caller decides where it is drawn or captured.
        rootView = LayoutInflater.from(activity).inflate(R.layout.layout_yunshi_detail_share, null);
        scrollView = (ETScrollView)rootView.findViewById(R.id.scrollView);

        headerNameText = (TextView) rootView.findViewById(R.id.tv_share_header_name);
        avatarImage = (ETNetworkImageView) rootView.findViewById(R.id.iv_share_header_avatar);
        avatarImage.setDisplayMode(ETImageView.DisplayMode.CIRCLE);

        // The avatar background is always the fixed drawable, whatever avatar is loaded on top of
        // it.
        ETNetworkImageView bgImg = (ETNetworkImageView) rootView.findViewById(R.id.iv_header_avatar_bg);
        bgImg.setImageResource(R.drawable.home_touxiang);

        exampleLayout = (RelativeLayout)rootView.findViewById(R.id.rl_example);
        dateText = (TextView) rootView.findViewById(R.id.tv_date);
        foodText = (TextView) rootView.findViewById(R.id.tx_food);
        caiWeiText = (TextView) rootView.findViewById(R.id.tv_caiwei);
        colorText = (TextView) rootView.findViewById(R.id.tv_jise);
        luckyFoodText = (TextView) rootView.findViewById(R.id.tv_lucky_food);
        luckyNumText = (TextView) rootView.findViewById(R.id.tv_lucky_num);
        colorImage = (ETNetworkImageView) rootView.findViewById(R.id.iv_color_img);

        scoreLayout = (LinearLayout) rootView.findViewById(R.id.ll_fenshu);
        scoreText = (RiseNumberTextView) rootView.findViewById(R.id.tv_fenshu);
        scoreView = (AlmanacScoreView) rootView.findViewById(R.id.score_view);
        colorLayout = (LinearLayout) rootView.findViewById(R.id.ll_color);
        topAdLayout = (LinearLayout) rootView.findViewById(R.id.ll_top_ad);

        loveLayout = (RelativeLayout) rootView.findViewById(R.id.rl_yunshi_trend_love);
        careerLayout = (RelativeLayout) rootView.findViewById(R.id.rl_yunshi_trend_career);
        wealthLayout = (RelativeLayout) rootView.findViewById(R.id.rl_yunshi_trend_wealth);

        loveScoreText = (TextView) rootView.findViewById(R.id.tv_love_score);
        loveDescribeText = (TextView) rootView.findViewById(R.id.tv_love_describe);
        careerScoreText = (TextView) rootView.findViewById(R.id.tv_career_score);
        careerDescribeText = (TextView) rootView.findViewById(R.id.tv_career_describe);
        wealthScoreText = (TextView) rootView.findViewById(R.id.tv_wealth_score);
        wealthDescribeText = (TextView) rootView.findViewById(R.id.tv_wealth_descrbe);

        loveProgress = (YunShiProgressView) rootView.findViewById(R.id.progress_love);
        // Love, career and wealth are set up with types 0, 1 and 2 in that order. The trend views
        // below use the same numbering.
        loveProgress.setType(0);
        loveProgress.updateIcons(true);
        careerProgress = (YunShiProgressView) rootView.findViewById(R.id.progress_career);
        careerProgress.setType(1);
        careerProgress.updateIcons(true);
        wealthProgress = (YunShiProgressView) rootView.findViewById(R.id.progress_wealth);
        wealthProgress.setType(2);
        wealthProgress.updateIcons(true);

        loveTrend = (AlmanacYunShiTrendView) rootView.findViewById(R.id.trend_view_love);
        loveTrend.setType(0);
        careerTrend = (AlmanacYunShiTrendView) rootView.findViewById(R.id.trend_view_career);
        careerTrend.setType(1);
        wealthTrend = (AlmanacYunShiTrendView) rootView.findViewById(R.id.trend_view_wealth);
        wealthTrend.setType(2);

        // The trends stay hidden until bindData finds matching items or showDefaultData fills
        // them.
        loveTrend.setVisibility(View.GONE);
        careerTrend.setVisibility(View.GONE);
        wealthTrend.setVisibility(View.GONE);

        if (year != 0) {
            mCalendar.set(year, month - 1, day);
        }
        //周日算weekday=1,所以要转化一下
        int weekDay = mCalendar.get(Calendar.DAY_OF_WEEK);
        // Converts to a Monday-first index: Monday (2) becomes 0, Saturday (7) becomes 5 and
        // Sunday (1) becomes 6. For example, Wednesday is 4, and 4 − 2 gives 2.
        if (weekDay == 1) {
            weekDay = 6;
        } else {
            weekDay = weekDay - 2;
        }
        // Each trend highlights today's position within its week, using the index computed above.
        loveTrend.setSelectItem(weekDay);
        careerTrend.setSelectItem(weekDay);
        wealthTrend.setSelectItem(weekDay);

        // Each trend card gets a rounded background with a 2dp radius, tinted with its own colour.
        // The same colour is passed twice and the transparent colour twice.
        UiUtils.setRoundBackground(loveLayout, UiUtils.dipToPx(activity, 2), activity.getResources().getColor(R.color.color_ffe5e5), activity.getResources().getColor(R.color.color_ffe5e5), activity.getResources().getColor(R.color.trans), activity.getResources().getColor(R.color.trans), 0);
        UiUtils.setRoundBackground(careerLayout, UiUtils.dipToPx(activity, 2), activity.getResources().getColor(R.color.color_e5f0ff), activity.getResources().getColor(R.color.color_e5f0ff), activity.getResources().getColor(R.color.trans), activity.getResources().getColor(R.color.trans), 0);
        UiUtils.setRoundBackground(wealthLayout, UiUtils.dipToPx(activity, 2), activity.getResources().getColor(R.color.color_fcf1d5), activity.getResources().getColor(R.color.color_fcf1d5), activity.getResources().getColor(R.color.trans), activity.getResources().getColor(R.color.trans), 0);

        destinedLayout = (LinearLayout)rootView.findViewById(R.id.ll_destined);
        destinedView = new DestinedPeopleView(activity,new DestinedPeopleView.RefreshListener() {
            @Override
            public void onRefresh(int gender) {

            }
        });
        // The destined-people view is added once here and stays hidden until setDestinedData
        // receives a non-null Fortune.
        destinedLayout.addView(destinedView.getRootView());
        destinedLayout.setVisibility(View.GONE);
    }

    /**
     * A null bean is ignored entirely. The whole body runs inside one try block, so an exception
     * partway through (for example a null love, cause or money entry, or a null luckyNumbers list)
     * stops binding there. Views already updated keep their new values and the rest keep their old
     * ones. The header is refreshed before any score is set.
     */
    public void bindData(FortuneBean bean){
        if (bean != null) {
            fortuneBean = bean;
            try{
                updateUserInfo();
                if (fortuneBean.user != null) {
                    // The total score is set directly without the rising animation used in
                    // showDefaultData. The three sub-scores get the "分" suffix.
                    scoreText.setText(fortuneBean.user.score + "");
                    loveScoreText.setText(fortuneBean.user.love.score + "分");
                    careerScoreText.setText(fortuneBean.user.cause.score + "分");
                    wealthScoreText.setText(fortuneBean.user.money.score + "分");
                    scoreView.setScore(fortuneBean.user.score);
                    loveProgress.setProgress(fortuneBean.user.love.score);
                    careerProgress.setProgress(fortuneBean.user.cause.score);
                    wealthProgress.setProgress(fortuneBean.user.money.score);
                }

                // The trend block further down is nested inside this check, so items are ignored
                // whenever info is null.
                if(fortuneBean.info != null){
                    caiWeiText.setText(fortuneBean.info.wealthPosition);
                    // Joins the numbers with single spaces and no trailing space, so [3, 8] gives
                    // "3 8". An empty list leaves the previous text and typeface in place.
                    if (fortuneBean.info.luckyNumbers.size() > 0) {
                        String numStr = "";
                        for (int i = 0; i < fortuneBean.info.luckyNumbers.size(); i++) {
                            if (i == fortuneBean.info.luckyNumbers.size() - 1) {
                                numStr = numStr + fortuneBean.info.luckyNumbers.get(i);
                            } else {
                                numStr = numStr + fortuneBean.info.luckyNumbers.get(i) + " ";
                            }
                        }
                        // Only the single value "无" switches to the regular 17 style. Any other
                        // joined text, including a list that contains "无" among other values, gets
                        // the bold 19 style.
                        if(TextUtils.equals(numStr,"无")){
                            setLuckyNumBold(false);
                        }else {
                            setLuckyNumBold(true);
                        }
                        luckyNumText.setText(numStr);
                    }

                    // The colour row's existing layout params are changed in place. When an icon
                    // URL exists, the row gets a −5dp left margin next to the icon; without one
                    // the margin is reset to 0 and the icon is hidden.
                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) colorLayout.getLayoutParams();
                    if (!TextUtils.isEmpty(fortuneBean.info.luckyColorUrl)) {
                        lp.leftMargin = -UiUtils.dipToPx(activity, 5);
                        colorImage.setVisibility(View.VISIBLE);
                        colorImage.loadImage(fortuneBean.info.luckyColorUrl, R.drawable.blank);
                    } else {
                        lp.leftMargin = 0;
                        colorImage.setVisibility(View.GONE);
                    }
                    colorText.setText(fortuneBean.info.luckyColor);
                    // Only the part before the first "、" is shown, so "鱼、虾" becomes "鱼". When the
                    // separator is absent or sits at position 0, the whole string is shown. A null
                    // or empty value clears the text.
                    if (!TextUtils.isEmpty(fortuneBean.info.luckyFood)) {
                        String str = "、";
                        int index = fortuneBean.info.luckyFood.indexOf(str);
                        if (index > 0) {
                            String food = fortuneBean.info.luckyFood.substring(0, index);
                            luckyFoodText.setText(food);
                        } else {
                            luckyFoodText.setText(fortuneBean.info.luckyFood);
                        }
                    } else {
                        luckyFoodText.setText("");
                    }
                    // When luckyAdvices is null, only the general advice text is hidden. The love,
                    // career and wealth descriptions keep their earlier text and visibility.
                    if (fortuneBean.info.luckyAdvices != null) {
                        if (!TextUtils.isEmpty(fortuneBean.info.luckyAdvices.all)) {
                            foodText.setVisibility(View.VISIBLE);
                            foodText.setText(fortuneBean.info.luckyAdvices.all);
                        } else {
                            foodText.setVisibility(View.GONE);
                        }

                        if (!TextUtils.isEmpty(fortuneBean.info.luckyAdvices.love)) {
                            loveDescribeText.setVisibility(View.VISIBLE);
                            loveDescribeText.setText(fortuneBean.info.luckyAdvices.love);
                        }else{
                            loveDescribeText.setVisibility(View.GONE);
                        }

                        if (!TextUtils.isEmpty(fortuneBean.info.luckyAdvices.cause)) {
                            careerDescribeText.setVisibility(View.VISIBLE);
                            careerDescribeText.setText(fortuneBean.info.luckyAdvices.cause);
                        }else{
                            careerDescribeText.setVisibility(View.GONE);
                        }

                        if (!TextUtils.isEmpty(fortuneBean.info.luckyAdvices.money)) {
                            wealthDescribeText.setVisibility(View.VISIBLE);
                            wealthDescribeText.setText(fortuneBean.info.luckyAdvices.money);
                        }else{
                            wealthDescribeText.setVisibility(View.GONE);
                        }
                    } else {
                        foodText.setVisibility(View.GONE);
                    }

                    // All three trends are hidden again before the items are read, so a trend
                    // shown by an earlier bind does not linger when the new data lacks it.
                    loveTrend.setVisibility(View.GONE);
                    careerTrend.setVisibility(View.GONE);
                    wealthTrend.setVisibility(View.GONE);
                    if(fortuneBean.items != null){
                        // Item types 1, 2 and 3 map to love, career and wealth; other types are
                        // skipped. If a type repeats, the last item of that type wins. The second
                        // argument is today's score for that area, or 0 when there is no user
                        // block.
                        for(int i =0; i<fortuneBean.items.size(); i++){
                            switch (fortuneBean.items.get(i).type) {
                                case 1:
                                    loveTrend.setVisibility(View.VISIBLE);
                                    if (fortuneBean.user != null) {
                                        loveTrend.setScores(fortuneBean.items.get(i).values, fortuneBean.user.love.score);
                                    } else {
                                        loveTrend.setScores(fortuneBean.items.get(i).values, 0);
                                    }
                                    break;
                                case 2:
                                    careerTrend.setVisibility(View.VISIBLE);
                                    if (fortuneBean.user != null) {
                                        careerTrend.setScores(fortuneBean.items.get(i).values, fortuneBean.user.cause.score);
                                    } else {
                                        careerTrend.setScores(fortuneBean.items.get(i).values, 0);
                                    }
                                    break;
                                case 3:
                                    wealthTrend.setVisibility(View.VISIBLE);
                                    if (fortuneBean.user != null) {
                                        wealthTrend.setScores(fortuneBean.items.get(i).values, fortuneBean.user.money.score);
                                    } else {
                                        wealthTrend.setScores(fortuneBean.items.get(i).values, 0);
                                    }
                                    break;
                            }
                        }
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * The Fortune is stored and shown. Null hides the whole destined section but leaves the inner
     * view's previous content in place.
     */
    public void setDestinedData(Fortune bean) {
        fortune = bean;
        if (fortune != null) {
            destinedView.bindData(bean);
            destinedLayout.setVisibility(View.VISIBLE);
        } else {
            destinedLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The sizes go through TextView.setTextSize(float), which treats them as scaled pixels.
     */
    private void setLuckyNumBold(boolean isBold){
        if(isBold){
            luckyNumText.setTextSize(19);
            luckyNumText.setTypeface(Typeface.DEFAULT_BOLD);
        }else{
            luckyNumText.setTextSize(17);
            luckyNumText.setTypeface(Typeface.DEFAULT);
        }
    }

    /**
     * Fills the page with fixed sample values, while the header still comes from the stored
     * profile. The total score animates from 0 up to 80 over 800 ms. Unlike bindData, the
     * sub-scores have no "分" suffix. The colour icon, the three descriptions and the destined
     * section are left as they were.
     */
    public void showDefaultData() {

        updateUserInfo();

        int defScore = 80;
        int loveScore = 80;
        int careerScore = 70;
        int wealthScore = 90;

        scoreText.setRange(0, defScore);
        scoreText.setDuration(800);
        scoreText.startAnimation();
        scoreView.setScore(defScore);
        loveProgress.setProgress(loveScore);
        careerProgress.setProgress(careerScore);
        wealthProgress.setProgress(wealthScore);
        loveScoreText.setText(loveScore + "");
        careerScoreText.setText(careerScore + "");
        wealthScoreText.setText(wealthScore + "");

        luckyFoodText.setText("鱼");
        caiWeiText.setText("西南");
        colorText.setText("红色");
        luckyNumText.setText("8");
        foodText.setText("今天的运势不错，神清气爽。奋斗吧骚年！");

        // There are seven sample values, one per day in the Monday-first order used by
        // setSelectItem. The same list instance is passed to all three trends, each with 0 as the
        // second argument.
        ArrayList<Integer> defScores = new ArrayList<Integer>();
        defScores.add(3);
        defScores.add(4);
        defScores.add(2);
        defScores.add(5);
        defScores.add(3);
        defScores.add(1);
        defScores.add(4);

        wealthTrend.setVisibility(View.VISIBLE);
        wealthTrend.setScores(defScores, 0);
        loveTrend.setVisibility(View.VISIBLE);
        loveTrend.setScores(defScores, 0);
        careerTrend.setVisibility(View.VISIBLE);
        careerTrend.setScores(defScores, 0);
    }

    /**
     * Reloads the profile and then rebuilds the header. The personal path and the generic path
     * each set the visibility of both dateText and exampleLayout, so neither is left stale from an
     * earlier call.
     */
    private void updateUserInfo(){
        loadUserProfile();
        if (hasUserInfo) {
            headerNameText.setText(userProfile.name);
            if (TextUtils.isEmpty(userProfile.avatar)) {
                AccountPreferences preferences = AccountPreferences.getInstance(activity);
                // A stored value of -1 means no saved logo resource, so a random avatar is picked
                // instead. The stored id is read twice, once for the check and once for the image.
                if (preferences.getRandomLogoResId() != -1) {
                    avatarImage.setImageResource(preferences.getRandomLogoResId());
                } else {
                    avatarImage.setImageResource(getRandomAvatarResId());
                }
            } else {
                avatarImage.loadImage(userProfile.avatar, R.drawable.home_touxiang);
            }

            // Builds the solar part from the month, the month suffix string, the day and the day
            // suffix string.
            String date = month + activity.getString(R.string.str_month) + day + activity.getString(R.string.str_day);
            // The lunar month and day returned in positions 1 and 2 are 1-based, so each is
            // reduced by one to index the name tables; lunar month 1 reads lunarMonth[0].
            long[] nongli = nongLiManager.calGongliToNongli(year, month, day);
            String monthStr = CnNongLiManager.lunarMonth[(int) nongli[1] - 1];
            String dayStr = CnNongLiManager.lunarDate[(int) nongli[2] - 1];
            dateText.setText(date + " " + monthStr + dayStr + "运势");
            dateText.setVisibility(View.VISIBLE);

            exampleLayout.setVisibility(View.GONE);

        } else {
            headerNameText.setText(activity.getString(R.string.today_yunshi));
            // A new random pick is made on every call, so the generic avatar can change between
            // binds.
            avatarImage.setImageResource(getRandomAvatarResId());
            // This path only hides dateText. The personal path sets it back to VISIBLE.
            dateText.setVisibility(View.GONE);
            exampleLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * nextInt(6) returns 0 to 5, which picks one of the six drawables. ic_random_1 is the value
     * returned if anything throws.
     */
    private int getRandomAvatarResId() {
        int avatarResId = R.drawable.ic_random_1;
        try {
            int index = new Random().nextInt(6);
            int[] resIds = new int[]{R.drawable.ic_random_1, R.drawable.ic_random_2, R.drawable.ic_random_3, R.drawable.ic_random_4,
                    R.drawable.ic_random_5, R.drawable.ic_random_6};
            avatarResId = resIds[index];
        } catch (Exception e) {
            e.printStackTrace();
        }
        return avatarResId;
    }

    /**
     * Lays the ads out in rows of four and clears old rows first, so repeated calls do not pile up
     * views. The row count is the ceiling of size / 4: 6 ads give 2 rows and 8 slots, and the last
     * 2 slots are filled but made invisible. A null or empty list hides the whole area.
     */
    public void setTopAds(ArrayList<AdDex24Bean> data) {
        if (data != null && data.size() != 0) {
            topAdLayout.setVisibility(View.VISIBLE);
            // 清除内部数据
            topAdLayout.removeAllViews();
            int rows = data.size() % 4 == 0 ? data.size() / 4 : data.size() / 4 + 1;
            for (int i = 0; i < rows; i++) {
                LinearLayout layout = new LinearLayout(activity);
                layout.setOrientation(LinearLayout.HORIZONTAL);
                for (int j = 0; j < 4; j++) {
                    int index = 4 * i + j;
                    // Each slot inflates its own item layout, including the empty slots that
                    // finish the last row.
                    View view = LayoutInflater.from(activity).inflate(R.layout.view_almanac_item_ad, null);
                    ETADLayout adLayout = view.findViewById(R.id.layout);
                    if (index < data.size()) {
                        AdDex24Bean bean = data.get(index);
                        ETNetworkImageView imageView = adLayout.findViewById(R.id.etiv_ad_ic);
                        TextView textView = adLayout.findViewById(R.id.tv_ad_title);
                        imageView.loadImage(bean.iconUrl, R.drawable.blank);
                        if (TextUtils.isEmpty(bean.title)) {
                            textView.setVisibility(View.GONE);
                        } else {
                            textView.setVisibility(View.VISIBLE);
                            textView.setText(bean.title);
                        }
                    } else {
                        // INVISIBLE rather than GONE keeps the empty slot's space, so the real ads
                        // in a short last row keep the same width as ads in full rows.
                        adLayout.setVisibility(View.INVISIBLE);
                    }

                    // Zero width with weight 1 splits each row into four equal columns.
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
                    lp.weight = 1;
                    layout.addView(view, lp);
                }
                topAdLayout.addView(layout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        } else {
            topAdLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The profile counts as complete only with a non-empty name and birth date, and with both sex
     * and normalFlag different from -1. Any exception from reading or parsing is swallowed, which
     * leaves hasUserInfo unchanged and the profile possibly only partly refilled.
     */
    private void loadUserProfile() {
        try {
            userProfile.fromJson(preferences.getHuangLiFeedInfoNew());
            if (!TextUtils.isEmpty(userProfile.name) && userProfile.sex != -1 && userProfile.normalFlag != -1 && !TextUtils.isEmpty(userProfile.birthDate)) {
                hasUserInfo = true;
            } else {
                hasUserInfo = false;
            }
        } catch (Exception e) {
        }
    }

}
