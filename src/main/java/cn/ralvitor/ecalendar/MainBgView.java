/*
 * Builds a full-screen background panel for one day that shows a month.day and weekday line, lunar
 * month, day and year text, a cover image, a title, an optional details row and an optional music
 * row. The constructor inflates the layout and fills the date fields from the current date through
 * getToday. setData may replace those fields from the bean's shareInfo and then calls bindData,
 * which pushes everything into the views. The mode field and AppPaths.state together decide
 * whether the cover stays transparent, and setRefreshAlpha fades the cover, date block and title
 * together.
 */
package cn.ralvitor.ecalendar;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.bean.AdDex24Bean;
import cn.ralvitor.ecalendar.common.AppPaths;
import cn.ralvitor.ecalendar.manager.ETNetworkCustomView;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.nongliManager.CnNongLiManager;
import cn.ralvitor.ecalendar.tools.almanac.AlmanacIcons;
import cn.ralvitor.ecalendar.tools.almanac.ETAlmanacTextView;
import cn.ralvitor.eloader.image.ETNetCustomView;

import java.util.Calendar;

public class MainBgView extends RelativeLayout {
    private Context context;
    private View rootView;
    public RelativeLayout bgLayout;
    public ETNetworkCustomView coverView;
    public TextView contentText;
    public LinearLayout dateLayout;
    private ETAlmanacTextView chinaMonthText;
    private ETAlmanacTextView chinaDateText;
    public TextView weekText;
    private ETAlmanacTextView chinaYearText;
    public ImageView bgImage;
    public ImageView playImage;
    public RelativeLayout playLayout;
    public LinearLayout musicLayout;
    private TextView musicNameText;
    private TextView musicSingerText;
    public TextView musicFromText;
    public TextView detailText;
    private ImageView arrowImage;
    public RelativeLayout detailLayout;
    /**
     * month is 1-based because getToday adds one to Calendar.MONTH, and weekDay holds a
     * Calendar.DAY_OF_WEEK value until setData replaces it with shareInfo data.
     */
    private int year, month, day, weekDay;
    /**
     * These start empty and getToday fills them at construction, so bindData always has the
     * current-date values unless shareInfo overrides them.
     */
    private String lunarDay = "", lunarMonth = "", ganzhiYear = "";
    private AdDex24Bean dayInfo;
    /**
     * When mode is 0 and AppPaths.state is at least 11, the cover is kept fully transparent here,
     * in setData and in both image-load callbacks.
     */
    private int mode = 0;
    private boolean hasStatusBar = false;

    public MainBgView(Context context, int mode, boolean hasStatusBar) {
        super(context);
        this.context = context;
        this.mode = mode;
        this.hasStatusBar = hasStatusBar;
        initView();
    }

    private void initView() {
        getToday();
        // The layout is inflated with no parent, so its own root layout params are dropped and the
        // MATCH_PARENT params passed to addView at the end of this method take effect.
        rootView = inflate(context, R.layout.main_bg_view, null);
        bgLayout = (RelativeLayout) rootView.findViewById(R.id.rl_img_bg);
        coverView = (ETNetworkCustomView) rootView.findViewById(R.id.iv_cover);
        coverView.setImageResource(R.drawable.home_bg);
        if (mode == 0 && AppPaths.state >= 11) {
            coverView.setAlpha(0.0f);
        }
        contentText = (TextView) rootView.findViewById(R.id.tv_content);
        dateLayout = (LinearLayout) rootView.findViewById(R.id.ll_date);
        // With a status bar, the date block's top margin becomes the status bar height plus 16 dp,
        // so the date sits below the bar.
        if (hasStatusBar) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) dateLayout.getLayoutParams();
            lp.topMargin = UiUtils.getStatusBarHeight(context) + UiUtils.dipToPx(context, 16.0f);
            dateLayout.setLayoutParams(lp);
        }
        chinaMonthText = (ETAlmanacTextView) rootView.findViewById(R.id.tv_date_china_month);
        chinaDateText = (ETAlmanacTextView) rootView.findViewById(R.id.tv_date_china);
        weekText = (TextView) rootView.findViewById(R.id.tv_date_week);
        chinaYearText = (ETAlmanacTextView) rootView.findViewById(R.id.tv_year_china);
        bgImage = (ImageView) rootView.findViewById(R.id.iv_bg);
        playImage = (ImageView) rootView.findViewById(R.id.iv_play);
        playLayout = (RelativeLayout) rootView.findViewById(R.id.rl_play);
        detailLayout = (RelativeLayout) rootView.findViewById(R.id.rl_detail);
        musicLayout = (LinearLayout) rootView.findViewById(R.id.ll_music);
        musicNameText = (TextView) rootView.findViewById(R.id.tv_music_name);
        musicSingerText = (TextView) rootView.findViewById(R.id.tv_music_singer);
        musicFromText = (TextView) rootView.findViewById(R.id.tv_music_from);
        detailText = (TextView) rootView.findViewById(R.id.tv_detail);
        arrowImage = (ImageView) rootView.findViewById(R.id.image_arrow);
        arrowImage.setImageBitmap(UiUtils.tintBitmap(UiUtils.drawableToBitmap(context.getResources().getDrawable(R.drawable.ico_narrow_arrow_right)), context.getResources()
                .getColor(R.color.color_333333)));
        addView(rootView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private void getToday() {
        Calendar c = Calendar.getInstance();
        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH) + 1;
        day = c.get(Calendar.DAY_OF_MONTH);
        weekDay = c.get(Calendar.DAY_OF_WEEK);
        CnNongLiManager cnNongLiManager = new CnNongLiManager();
        long[] nongliInfo = cnNongLiManager.calGongliToNongli(year, month, day);
        // Element 1 of the result is used as a 1-based index into glyphPairs and element 2 into
        // glyphCombos. When element 6 equals 1, an extra fixed glyph is put in front of the month
        // text.
        lunarMonth = (nongliInfo[6] == 1 ? "\ue699" : "") + AlmanacIcons.glyphPairs[(int) nongliInfo[1] - 1];
        lunarDay = AlmanacIcons.glyphCombos[(int) nongliInfo[2] - 1];
        // Element 3 is reduced mod 10 and mod 12 to pick from two tables, and element 0 minus 4,
        // mod 12, picks from a third. For example, element 3 = 37 gives indexes 7 and 1, and
        // element 0 = 2024 gives (2020) % 12 = 4.
        ganzhiYear = AlmanacIcons.glyphSetD[(int) nongliInfo[3] % 10] + AlmanacIcons.glyphSetE[(int) nongliInfo[3] % 12] + AlmanacIcons.glyphSetF[((int) nongliInfo[0] - 4) % 12] + "\ue812";
    }

    /**
     * The cover alpha is set to 0 for mode 0 and to 1 otherwise, but only when AppPaths.state is
     * at least 11. Without shareInfo, the earlier date values stay in use.
     */
    public void setData(AdDex24Bean dayInfo, int mode) {
        this.dayInfo = dayInfo;
        this.mode = mode;
        if (AppPaths.state >= 11) {
            if (mode == 0) {
                coverView.setAlpha(0.0f);
            } else {
                coverView.setAlpha(1.0f);
            }
        }
        if (dayInfo != null && dayInfo.shareInfo != null) {
            year = dayInfo.shareInfo.year;
            month = dayInfo.shareInfo.month;
            day = dayInfo.shareInfo.day;
            weekDay = dayInfo.shareInfo.weekDay;
            lunarDay = dayInfo.shareInfo.lunarDay;
            ganzhiYear = dayInfo.shareInfo.ganzhiYear;
            lunarMonth = dayInfo.shareInfo.lunarMonth;
        }
        bindData();
    }

    private void bindData() {
        // Both views are made visible again on every bind, so a flagNum of 0 hides them only until
        // the next bind.
        dateLayout.setVisibility(View.VISIBLE);
        contentText.setVisibility(View.VISIBLE);
        weekText.setText(UiUtils.formatTwoDigits(month) + "." + UiUtils.formatTwoDigits(day) + " " + UiUtils.getWeekName(weekDay, 0));
        // Empty lunar strings, which can come from shareInfo, leave the previous text on the view
        // instead of clearing it.
        if (!TextUtils.isEmpty(lunarMonth)) {
            chinaMonthText.setText(lunarMonth);
        }
        if (!TextUtils.isEmpty(lunarDay)) {
            chinaDateText.setText(lunarDay);
        }
        if (!TextUtils.isEmpty(ganzhiYear)) {
            chinaYearText.setText(ganzhiYear);
        }
        playImage.setImageResource(R.drawable.ic_music_play);
        if (dayInfo != null) {
            if (dayInfo.flagNum == 0) {
                dateLayout.setVisibility(View.GONE);
                contentText.setVisibility(View.GONE);
            }
            // The home_bg resource is passed as the fallback image. Both callbacks read the mode
            // field when they run, so a setData call that lands before loading finishes still
            // decides the transparency.
            coverView.loadImage(dayInfo.banner, R.drawable.home_bg, new ETNetCustomView.OnImageLoadListener() {
                @Override
                public void onLoadSuccess(ETNetCustomView paramETNetCustomView) {
                    coverView.setVisibility(View.VISIBLE);
                    if (mode == 0 && AppPaths.state >= 11) {
                        coverView.setAlpha(0.0f);
                    }
                }

                @Override
                public void onLoadFailed(ETNetCustomView paramETNetCustomView, String paramString) {
                    coverView.setVisibility(View.VISIBLE);
                    if (mode == 0 && AppPaths.state >= 11) {
                        coverView.setAlpha(0.0f);
                    }
                }
            });
            String content = "";
            if (!TextUtils.isEmpty(dayInfo.title)) {
                content = dayInfo.title;
            }
            // Short text that fits on one line is aligned to the right
            int width = measureTextWidth(contentText.getPaint(), content);
            if ((AppPaths.screenWidth - UiUtils.dipToPx(context, 60.0f)) > width) {
                contentText.setGravity(Gravity.RIGHT);
            } else {
                contentText.setGravity(Gravity.LEFT);
            }
            // The details row appears only when there is an action URL, and its label falls back
            // to the see_details string when actionTitle is empty.
            if (!TextUtils.isEmpty(dayInfo.actionUrl)) {
                detailLayout.setVisibility(View.VISIBLE);
                if (TextUtils.isEmpty(dayInfo.actionTitle)) {
                    detailText.setText(context.getResources().getString(R.string.see_details));
                } else {
                    detailText.setText(dayInfo.actionTitle);
                }
            } else {
                detailLayout.setVisibility(View.GONE);
            }
            contentText.setText(content);

            musicLayout.setVisibility(VISIBLE);
            if (TextUtils.isEmpty(dayInfo.musicName)) {
                musicLayout.setVisibility(View.GONE);
            } else {
                musicLayout.setVisibility(View.VISIBLE);
                musicNameText.setText(dayInfo.musicName);
                // Singer and source are explicitly cleared when they are empty, so text from an
                // earlier bind does not remain.
                if (TextUtils.isEmpty(dayInfo.musicSinger)) {
                    musicSingerText.setText("");
                } else {
                    musicSingerText.setText(dayInfo.musicSinger);
                }
                if (TextUtils.isEmpty(dayInfo.musicFrom)) {
                    musicFromText.setText("");
                } else {
                    musicFromText.setText(dayInfo.musicFrom);
                }

                // INVISIBLE keeps the play control's space in the row when none of the three music
                // sources is set.
                if (TextUtils.isEmpty(dayInfo.music) && TextUtils.isEmpty(dayInfo.musicSourceUrl) && TextUtils.isEmpty(dayInfo.musicUrlAction)) {
                    playLayout.setVisibility(View.INVISIBLE);
                } else {
                    playLayout.setVisibility(View.VISIBLE);
                }
            }
        } else {
            // Without a bean, only the music and details rows are hidden, and the cover, date and
            // title keep whatever they showed before.
            musicLayout.setVisibility(View.GONE);
            detailLayout.setVisibility(View.GONE);
        }
    }

    public void setViewVisible(int visible) {
    }

    /**
     * Alpha runs from 0 to 255 and maps onto 0 to 1, so 128 gives about 0.502. Below state 11 this
     * call has no effect.
     */
    public void setRefreshAlpha(int alpha) {
        if (AppPaths.state >= 11) {
            coverView.setAlpha(alpha / 255.0f);
            dateLayout.setAlpha(alpha / 255.0f);
            contentText.setAlpha(alpha / 255.0f);
        }
    }

    /**
     * getTextWidths fills one advance width per character, so an empty title measures 0 and always
     * right-aligns.
     */
    private int measureTextWidth(Paint paint, String text) {
        float[] widths = new float[text.length()];
        paint.getTextWidths(text, widths);
        int width = 0;
        for (float w : widths) {
            width += w;
        }
        return width;
    }

    /**
     * This returns the inflated child layout, not the topmost view of the window hierarchy that
     * View.getRootView normally returns.
     */
    @Override
    public View getRootView() {
        return rootView;
    }
}
