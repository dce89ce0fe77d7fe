/*
 * Shows the result of one drawn fortune slip: it reads the slip's text from the almanac database,
 * renders it with the user's chosen topics first, and offers redraw, share and save actions.
 * onCreate reads the intent extras, builds the views and the lunar date text, then loads the slip
 * on a single background thread, which posts MSG_BIND_DATA so the handler fills the text view. A
 * sponsored card and a circle entry come from the ad cache. Scroll polling through the same
 * handler re-checks the card's on-screen position once scrolling settles. Saving writes the whole
 * slip as a calendar record; sharing goes either to a share dialog or to the publish screen.
 */
package cn.ralvitor.ecalendar.tools.wongtaisin;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.WebViewActivity;
import cn.ralvitor.ecalendar.bean.ActionList;
import cn.ralvitor.ecalendar.bean.AdDex24Bean;
import cn.ralvitor.ecalendar.bean.CalendarEvent;
import cn.ralvitor.ecalendar.bean.CalendarRecord;
import cn.ralvitor.ecalendar.bean.FortuneSignBean;
import cn.ralvitor.ecalendar.common.AppPaths;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.MenuPopup;
import cn.ralvitor.ecalendar.common.PeacockEventLogger;
import cn.ralvitor.ecalendar.common.ScreenshotUtil;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.manager.CalendarDatabase;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.manager.HandlerUtils;
import cn.ralvitor.ecalendar.manager.HuangliDatabase;
import cn.ralvitor.ecalendar.manager.RefreshManager;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.tools.dream.DreamButtonView;
import cn.ralvitor.ecalendar.tools.dream.DreamWhiteButtonView;
import cn.ralvitor.ecalendar.tools.life.ETADLayout;
import cn.ralvitor.ecalendar.tools.life.LifePublishActivity;
import cn.ralvitor.ecalendar.tools.life.bean.ShareInfo;
import cn.ralvitor.ecalendar.tools.share.ShareDialog;
import cn.ralvitor.ecalendar.view.ETScrollView;
import cn.ralvitor.eloader.image.ETImageView;
import cn.psea.sdk.PeacockManager;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Random;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Also serves as the click listener for the redraw and share buttons and as the message listener
 * for its own WeakHandler, so every view update after the background load arrives through
 * handlerMessage.
 */
public class ResultActivity extends EFragmentActivity implements View.OnClickListener, HandlerUtils.MessageListener {
    /**
     * Formats today's date as eight digits for the gl parameter of the share link.
     */
    private DateFormat  dateFormat             = new SimpleDateFormat("yyyyMMdd");
    private Context     context;
    /**
     * Created in onCreate as a single-thread executor and shut down in onDestroy; the cast there
     * relies on it being an ExecutorService.
     */
    private Executor    executor;
    /** 摇到的签的ID */
    private int         qianId;
    /** 是否显示分享签文入口（1 为是） */
    private int         isNeedShare;
    /**
     * Built once by initLunarDate before the slip is loaded, so both bindQianData and saveQian can
     * read it.
     */
    private String      lunarDateText;
    /**
     * Milliseconds from the intent; 0 or less means the current time is used for the date line.
     */
    private long        time;
    /**
     * Filled on the executor thread and read on the handler side only after MSG_BIND_DATA is
     * posted; shares and saves before that read its empty fields.
     */
    private FortuneSignBean qianData      = new FortuneSignBean();
    /**
     * Replaced in onCreate by the intent's array, which may be null; when non-null it needs at
     * least four entries, indexed 0 career, 1 marriage, 2 health, 3 wealth, as bindQianData reads
     * them.
     */
    private boolean[] selectStatus = new boolean[4];
    private TextView tvQianTitle;
    private TextView tvQianNumber;
    private TextView tvQianTime;
    private TextView tvContent;
    private ETADLayout adLayout;
    private ETNetworkImageView adCover;
    private TextView adTitle;
    private TextView adDesc;
    private TextView adLook;
    private RelativeLayout layoutOneMore;
    private RelativeLayout layoutShareQian;
    private TextView tvOneMore;
    private TextView tvShareQian;
    private ETIconButtonTextView btnMore;
    private ShareDialog shareDialog;
    private PeacockManager peacockManager;
    private ETScrollView scrollView;
    private String[] menuItems;
    /**
     * Null or empty means redraws and shares fall back to the default wording.
     */
    private String title; // 传入的标题，再次抽签时传回

    /** 圈子相关 */
    private AdDex24Bean circleItem;
    private final String shareImageUrl = "http://static.fortune.example/apps/imgs/futureshare.png";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wongtaisin_result);
        // Defaults to -1 when the extra is missing; the same value drives the database query, the
        // share link and the deep link.
        qianId = getIntent().getIntExtra("qianId", -1);
        isNeedShare = getIntent().getIntExtra("is_need_share", 0);
        selectStatus = getIntent().getBooleanArrayExtra("selectStatus");
        time = getIntent().getLongExtra("time", 0);
        title = getIntent().getStringExtra("title");
        context = this;
        // A single thread keeps database reads off the main thread and in submission order.
        executor = Executors.newSingleThreadExecutor();
        // initViews must run before initLunarDate and loadQianData, because the posted bind writes
        // into the views it looks up.
        initViews();
        initLunarDate();
        loadQianData();
    }

    @Override
    public void handlerMessage(Message msg) {
        switch (msg.what) {
            // Runs on the handler side after the background query has copied the row into
            // qianData.
            case MSG_BIND_DATA:
                bindQianData();
                break;
            // Polls until the scroll position stops changing: if the view is at y=300 on this
            // check and lastScrollY is 0, it stores 300 and checks again 500 ms later; if it is
            // still 300, lastScrollY goes back to 0 and the ad position is re-checked.
            case MSG_CHECK_SCROLL:
                int y = scrollView.getScrollY();
                if (y == lastScrollY) {
                    // Resetting to 0 lets the next scroll event start a new poll; while it is
                    // non-zero, scroll events queue no more messages.
                    lastScrollY = 0;
                    updateAdSize();
                } else {
                    lastScrollY = y;
                    handler.sendEmptyMessageDelayed(MSG_CHECK_SCROLL, 500);
                }
                break;
        }
    }
    
    /**
     * Produces the share page address with gl set to today's yyyyMMdd date and id set to qianId,
     * so the page can show the same slip.
     */
    public String buildShareUrl(){
        String shareDate = "gl="+dateFormat.format(Calendar.getInstance().getTime());
        String qianIdS = "&id="+qianId;
        String url = "http://share.fortune.example/chouqian/index.html?" + shareDate + qianIdS;
        return url;
    }

    /**
     * Queries the row for qianId on the executor and copies columns 2 to 16 into qianData; columns
     * 7 to 16 fill the ten slot texts in order. Nothing is bound when the cursor is null or empty,
     * so the views keep their layout text.
     */
    private void loadQianData() {
        executor.execute(new Runnable() {

            @Override
            public void run() {
                HuangliDatabase db = HuangliDatabase.getInstance(context);
                Cursor c = db.queryDaXianQian(qianId + "");
                if (c != null && c.moveToFirst()) {
                    qianData.id = c.getString(2);
                    qianData.name = c.getString(3);
                    qianData.number = c.getString(4);
                    qianData.detail = c.getString(5);
                    qianData.category = c.getString(6);
                    qianData.slots[0] = c.getString(7);
                    qianData.slots[1] = c.getString(8);
                    qianData.slots[2] = c.getString(9);
                    qianData.slots[3] = c.getString(10);
                    qianData.slots[4] = c.getString(11);
                    qianData.slots[5] = c.getString(12);
                    qianData.slots[6] = c.getString(13);
                    qianData.slots[7] = c.getString(14);
                    qianData.slots[8] = c.getString(15);
                    qianData.slots[9] = c.getString(16);
                    qianData.slotCount = qianId;
                    // Handing the bind to the handler keeps view changes out of the executor
                    // thread.
                    handler.sendEmptyMessage(MSG_BIND_DATA);
                }
                // Closed whether or not a row was found, but only when the query returned a
                // cursor.
                if (c != null) {
                    c.close();
                }
            }
        });
    }

    /**
     * Looks up the views, wires the title bar buttons and scroll listener, sets the share button
     * by isNeedShare, and loads the ad and circle data.
     */
    private void initViews() {
        setTheme((RelativeLayout) findViewById(R.id.layout_wongtaisin_result));
        ETIconButtonTextView backBtn = (ETIconButtonTextView) findViewById(R.id.btn_back);
        backBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        btnMore = (ETIconButtonTextView) findViewById(R.id.btn_more);
        btnMore.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The labels are rebuilt on each tap, and the popup's click listener reads
                // menuItems, so its bound check always matches the shown items.
                menuItems = new String[] { getString(R.string.btn_share), getString(R.string.wongtaisin_save) };
                new MenuPopup(ResultActivity.this, menuItems, menuItemClickListener).showAt(btnMore);

            }
        });
        scrollView = (ETScrollView) findViewById(R.id.content);
        scrollView.setScrollViewListener(new ETScrollView.ScrollListener() {

            @Override
            public void onScrollChanged4(int x, int y, int oldX, int oldY) {
                // Only starts a poll when none is running (lastScrollY is 0) and the position
                // actually moved.
                if (lastScrollY == 0 && y != oldY) {
                    handler.sendEmptyMessage(MSG_CHECK_SCROLL);
                }
            }
        });

        tvQianTitle = (TextView) findViewById(R.id.qian);
        tvQianNumber = (TextView) findViewById(R.id.tv_qian_number);
        tvQianTime = (TextView) findViewById(R.id.qian_time);
        tvContent = (TextView) findViewById(R.id.tv_content);

        adLayout = (ETADLayout) findViewById(R.id.et_ad);

        adCover = (ETNetworkImageView) findViewById(R.id.iv_ad_cover);
        adCover.setDisplayMode(ETImageView.DisplayMode.CIRCLE);
        adTitle = (TextView) findViewById(R.id.tv_ad_title);
        adDesc = (TextView) findViewById(R.id.tv_ad_desc);
        adLook = (TextView) findViewById(R.id.tv_ad_look);
        adLook.setTextColor(AppPaths.COLOR_PRIMARY);
        UiUtils.applyThemeBackground(adLook);
        layoutOneMore = (RelativeLayout) findViewById(R.id.rl_one_more);
        DreamWhiteButtonView dreamWhiteButtonView = new DreamWhiteButtonView(this);
        layoutOneMore.addView(dreamWhiteButtonView.getRootView());
        layoutShareQian = (RelativeLayout) findViewById(R.id.rl_share_qian);
        DreamButtonView dreamButtonView = new DreamButtonView(this);
        layoutShareQian.addView(dreamButtonView.getRootView());
        tvOneMore = (TextView) findViewById(R.id.tv_one_more);
        tvOneMore.setOnClickListener(this);
        tvOneMore.setTextColor(AppPaths.COLOR_PRIMARY);
        tvShareQian = (TextView) findViewById(R.id.tv_share_qian);
        tvShareQian.setOnClickListener(this);
        RelativeLayout rlOneMorePara = (RelativeLayout) findViewById(R.id.rl_one_more_);
        // With the share extra equal to 1 the button shares the slip and the redraw row is shown;
        // any other value turns it into a link back to the draw screen and hides that row.
        if (isNeedShare == 1) {
            tvShareQian.setText(R.string.share_qian_think);
            rlOneMorePara.setVisibility(View.VISIBLE);
        } else {
            tvShareQian.setText(R.string.look_my_qian);
            rlOneMorePara.setVisibility(View.GONE);
        }
        // loadAd must come before loadCircle, since loadCircle uses the peacockManager that loadAd
        // assigns.
        loadAd();
        loadCircle();
        UiUtils.applyTitleTheme(backBtn, this);
        UiUtils.applyTitleTheme(btnMore, this);
        UiUtils.applyTitleTheme((TextView) findViewById(R.id.title), this);
    }

    /**
     * Rebuilds the result text from qianData: fixed heading sections first, then the topics marked
     * in selectStatus in red, then the remaining sections in the usual colour, where each selected
     * topic is left out so no topic appears twice.
     */
    private void bindQianData() {
        tvQianTitle.setText(qianData.name + "签");
        tvQianNumber.setText(String.format(getString(R.string.qian_num), qianData.id));
        tvQianTime.setText(lunarDateText);
        // Clearing first means a second bind replaces the text instead of adding to it.
        tvContent.setText("");
        tvContent.append(Html.fromHtml("<font color=\"#a9692d\">签题：</font>"));
        tvContent.append("\n");
        tvContent.append(Html.fromHtml("<font color=\"#a9692d\">" + qianData.number + " </font>"));
        tvContent.append("\n");
        tvContent.append(Html.fromHtml("<font color=\"#a9692d\">签词：</font>"));
        tvContent.append("\n");
        tvContent.append(Html.fromHtml("<font color=\"#a9692d\">" + qianData.detail + " </font>"));
        tvContent.append("\n");
        tvContent.append(Html.fromHtml("<font color=\"#a9692d\">签解：</font>"));
        tvContent.append("\n" + qianData.category + "\n");
        
        // Index 0 maps to the career text in slots[1]; index 3 to the wealth text in slots[2].
        if(selectStatus!=null && selectStatus[0]){//流年的事业
            tvContent.append(Html.fromHtml("<font color=\"#d22c2c\">事业：</font>"));
            tvContent.append("\n");
            tvContent.append(Html.fromHtml("<font color=\"#d22c2c\">" + qianData.slots[1] + " </font>"));
            tvContent.append("\n");
        }
        if(selectStatus!=null && selectStatus[3]){//流年的财富
            tvContent.append(Html.fromHtml("<font color=\"#d22c2c\">财富：</font>"));
            tvContent.append("\n");
            tvContent.append(Html.fromHtml("<font color=\"#d22c2c\">" + qianData.slots[2] + " </font>"));
            tvContent.append("\n");
        }
        // Index 1 maps to the marriage text in slots[5]; index 2 to the health text in slots[8].
        if(selectStatus!=null && selectStatus[1]){
            tvContent.append(Html.fromHtml("<font color=\"#d22c2c\">姻缘：</font>"));
            tvContent.append("\n");
            tvContent.append(Html.fromHtml("<font color=\"#d22c2c\">" + qianData.slots[5] + " </font>"));
            tvContent.append("\n");
        }
        if(selectStatus!=null && selectStatus[2]){
            tvContent.append(Html.fromHtml("<font color=\"#d22c2c\">健康：</font>"));
            tvContent.append("\n");
            tvContent.append(Html.fromHtml("<font color=\"#d22c2c\">" + qianData.slots[8] + " </font>"));
            tvContent.append("\n");
        }
        
        tvContent.append(Html.fromHtml("<font color=\"#a9692d\">流年：</font>"));
        tvContent.append("\n" + qianData.slots[0] + "\n");
        // A null selectStatus counts as nothing selected, so every topic is printed here in the
        // standard colour.
        if(selectStatus==null || !selectStatus[0]){//流年的事业
            tvContent.append(Html.fromHtml("<font color=\"#a9692d\">事业：</font>"));
            tvContent.append("\n" + qianData.slots[1] + "\n");
        }
        if(selectStatus==null || !selectStatus[3]){//流年的财富
            tvContent.append(Html.fromHtml("<font color=\"#a9692d\">财富：</font>"));
            tvContent.append("\n" + qianData.slots[2] + "\n");
        }
        tvContent.append(Html.fromHtml("<font color=\"#a9692d\">自身：</font>"));
        tvContent.append("\n" + qianData.slots[3] + "\n");
        tvContent.append(Html.fromHtml("<font color=\"#a9692d\">家庭：</font>"));
        tvContent.append("\n" + qianData.slots[4] + "\n");
        if(selectStatus==null || !selectStatus[1]){
            tvContent.append(Html.fromHtml("<font color=\"#a9692d\">姻缘：</font>"));
            tvContent.append("\n" + qianData.slots[5] + "\n");
        }
        tvContent.append(Html.fromHtml("<font color=\"#a9692d\">移居：</font>"));
        tvContent.append("\n" + qianData.slots[6] + "\n");
        tvContent.append(Html.fromHtml("<font color=\"#a9692d\">命运：</font>"));
        tvContent.append("\n" + qianData.slots[7] + "\n");
        if(selectStatus==null || !selectStatus[2]){
            tvContent.append(Html.fromHtml("<font color=\"#a9692d\">健康：</font>"));
            tvContent.append("\n" + qianData.slots[8] + "\n");
        }
        tvContent.append(Html.fromHtml("<font color=\"#a9692d\">友谊：</font>"));
        tvContent.append("\n" + qianData.slots[9] + "\n");
    }

    /**
     * Saves the slip as a calendar record timed at the current moment; num becomes the record's
     * catId, and the menu passes -1.
     */
    private void saveQian(int num) {
        CalendarRecord dbRe = new CalendarRecord();
        Calendar c = Calendar.getInstance();
        dbRe.catId = num;

        dbRe.syear = c.get(Calendar.YEAR);
        // Calendar.MONTH starts at 0, so adding 1 stores months as 1 to 12.
        dbRe.smonth = c.get(Calendar.MONTH) + 1;
        dbRe.sdate = c.get(Calendar.DAY_OF_MONTH);
        dbRe.shour = c.get(Calendar.HOUR_OF_DAY);
        dbRe.sminute = c.get(Calendar.MINUTE);

        // The n-fields copy the s-fields, giving the record the same date and time on both sets.
        dbRe.nyear = dbRe.syear;
        dbRe.nmonth = dbRe.smonth;
        dbRe.ndate = dbRe.sdate;
        dbRe.nhour = dbRe.shour;
        dbRe.nminute = dbRe.sminute;
        dbRe.remindTime = c.getTimeInMillis();
        dbRe.updateTime = System.currentTimeMillis();
        dbRe.isNormal = 1;
        dbRe.subCatId = 0;
        dbRe.isRing = 0;
        // A null or empty slip title is stored as an empty string.
        dbRe.title = TextUtils.isEmpty(qianData.number) ? "" : qianData.number;

        // The note holds every section of the slip joined by <br> breaks, including all ten slot
        // texts regardless of selectStatus.
        dbRe.note = "黄大仙灵签" + "  " + "第" + qianData.id + " " + lunarDateText + "<br><br>第" + qianData.id + " "
                + qianData.name + "签<br><br>签题：" + qianData.number + "<br>签词：" + qianData.detail + "<br>签文背景："
                + qianData.category + "<br>流年：" + qianData.slots[0] + "<br>事业：" + qianData.slots[1] + "<br>财富："
                + qianData.slots[2] + "<br>自身：" + qianData.slots[3] + "<br>家庭：" + qianData.slots[4] + "<br>姻缘："
                + qianData.slots[5] + "<br>移居：" + qianData.slots[6] + "<br>命运：" + qianData.slots[7] + "<br>健康："
                + qianData.slots[8] + "<br>友谊：" + qianData.slots[9];
        insertRecord(dbRe);
    }

    /**
     * Inserts the record tagged for this feature, and only when the insert returns a row id other
     * than -1 stores that id, notifies RefreshManager and shows the success toast; a failed insert
     * produces no message.
     */
    private void insertRecord(CalendarRecord dbRe) {
        CalendarDatabase db = CalendarDatabase.getInstance(getApplicationContext());
        dbRe.lineType = 5;
        dbRe.isSyn = 0;
        dbRe.data = dbRe.toJson2();
        dbRe.tag = "huangdaxianqian";
        long recid = db.insertEvent(dbRe);
        if (recid != -1) {
            // The long row id is narrowed to int to match the record's id field.
            dbRe.id = (int) recid;
            RefreshManager.getInstance(getApplicationContext()).notifyChange(dbRe.id, dbRe.flag, dbRe.lineType, dbRe.subCatId);
            UiUtils.showToast(getApplicationContext(), "灵签保存到记录成功");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ((ExecutorService) executor).shutdown();
        // Only launches from the home screen log a return event, using md (default 1), c_id
        // (default -1) and the pos JSON or an empty string.
        boolean isFromHome = getIntent().getBooleanExtra("isFromHome", false);
        if (isFromHome) {
            int md = getIntent().getIntExtra("md", 1);
            int catId = getIntent().getIntExtra("c_id", -1);
            String jsonData = getIntent().getStringExtra("pos");
            PeacockEventLogger.logEvent("return", catId, md, 0, TextUtils.isEmpty(jsonData)?"":jsonData, "");
        }
    }

    /**
     * Builds the date line from the solar date of time, or of now when time is not positive,
     * followed by the lunar text that CalendarEvent derives from it.
     */
    private void initLunarDate() {
        Calendar c = Calendar.getInstance();
        if (time > 0) {
            c.setTimeInMillis(time);
        }
        CalendarEvent lunar = new CalendarEvent();
        lunar.syear = c.get(Calendar.YEAR);
        lunar.smonth = c.get(Calendar.MONTH) + 1;
        lunar.sdate = c.get(Calendar.DAY_OF_MONTH);
        lunar.isNormal = 1;
        lunarDateText = lunar.getDateText() + " 农历" + lunar.getLunarText();
    }

    /**
     * Handles the More popup: position 0 shares the slip through a dialog, position 1 saves it as
     * a calendar record.
     */
    private AdapterView.OnItemClickListener menuItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
            if (position < menuItems.length) {
                switch (position) {
                    case 0:
                        // The dialog is created once and reused on later shares, keeping its event
                        // parameters.
                        if (shareDialog == null) {
                            shareDialog = new ShareDialog(ResultActivity.this);
                            shareDialog.setShareEventParams("share", -15121, 2);
                        }
                        // The screenshot is delayed 100 ms and posted to the handler, so it runs
                        // after this click handler returns.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ScreenshotUtil.captureActivity(ResultActivity.this);
                            }
                        }, 100);

                        StringBuilder builder = new StringBuilder();
                        builder.append("黄大仙灵签  " + "第" + qianData.id + " " + qianData.name + "签\n");
                        builder.append("签题" + qianData.number + "\n");
                        builder.append("签词" + qianData.detail);
                        shareDialog.shareText(getString(R.string.huangdaxian_share_title), builder.toString(), shareImageUrl, buildShareUrl());
                        shareDialog.setShareDescription(getString(R.string.huangdaxian_share_title));
                        shareDialog.show();
                        break;
                    case 1:
                        saveQian(-1);
                        break;
                }
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_one_more:
                Intent intent = new Intent(context, WongTaiSinActivity.class);
                if (!TextUtils.isEmpty(title)) {
                    intent.putExtra("title", title);
                }
                intent.putExtra("fromType", 1);
                startActivity(intent);
                PeacockEventLogger.logEvent("click", -15122, 2, 0, "", "");
                break;
            case R.id.tv_share_qian:
                if(isNeedShare==1){
                    String[] tips = getResources().getStringArray(R.array.qian_share_tips);
                    Random rand = new Random();
                    // Picks one preset tip at random; only tips 0 and 1 take the slip title as a
                    // format argument, and the rest are used as written.
                    int index = rand.nextInt(tips.length);
                    String tip = tips[index];
                    if(index==0 || index==1){
                        tip = String.format(tip, qianData.number);
                    }
                    ShareInfo shareInfo = new ShareInfo();
                    // The shared title starts with the passed title when there is one, otherwise
                    // with the default string, then the slip number and name.
                    if (!TextUtils.isEmpty(title)) {
                        shareInfo.title = title + " 第" + qianData.id + " " + qianData.name + "签";
                    } else {
                        shareInfo.title = getString(R.string.wongtaisin) + " 第" + qianData.id + " " + qianData.name + "签";
                     }
                    shareInfo.description = qianData.number +" " + qianData.detail;
                    shareInfo.imageUrl = shareImageUrl;
                    // The link carries qianId so opening it leads back to the same slip.
                    shareInfo.link = "zhwnl://tools/fortunetelling?num="+qianId;
                    intent = new Intent(context, LifePublishActivity.class);
                    intent.putExtra("flag", 0);
                    intent.putExtra("innerShareType", 2);
                    intent.putExtra("shareJson", shareInfo.toJson() + "");
                    intent.putExtra("defaultShareContent", tip);
                    if(circleItem!=null){
                        intent.putExtra("circle_id", circleItem.actionUrl);
                        intent.putExtra("circle_name",circleItem.title);
                    }
                    startActivity(intent);
                    PeacockEventLogger.logEvent("click", -15123, 2, 0, "", "");
                }else{
                    intent = new Intent(context, WongTaiSinActivity.class);
                    if (!TextUtils.isEmpty(title)) {
                        intent.putExtra("title", title);
                    }
                    startActivity(intent);
                }
                break;
        }
    }

    /**
     * Shows the first cached entry for this page as the sponsored card; with no entry the card's
     * visibility is left unchanged.
     */
    private void loadAd(){
        peacockManager = PeacockManager.getInstance(this, AppPaths.EXIT_PAGE_DIR);
        String data = peacockManager.getCommonADJSONData(this, 54, "lingqian");
        ActionList list = ActionList.parseList(data, skinHelper);
        if(list!=null && list.items.size()>0){
            final AdDex24Bean item = list.items.get(0);
            adLayout.setVisibility(View.VISIBLE);
            adLayout.setAdParams(item.id, 2, item.isAnchor);
            adLayout.setAdPosition("","-3.1","");
            adCover.loadImage(item.iconUrl, R.drawable.blank);
            adTitle.setText(item.title);
            adDesc.setText(item.desc);
            adLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both the card and its look button open the entry the same way: the URL
                    // handler is tried first, the web view is used when it declines, and a click
                    // is tracked only when actionUrl is non-empty.
                    if(!TextUtils.isEmpty(item.actionUrl)){
                        if(!UiUtils.handleUrl(context, item.actionUrl)){
                            Intent intent = new Intent(context, WebViewActivity.class);
                            intent.putExtra("webUrl", item.actionUrl);
                            intent.putExtra("webTitle", item.title);
                            startActivity(intent);
                        }
                        adLayout.trackClick();
                    }
                }
            });
            adLook.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!TextUtils.isEmpty(item.actionUrl)){
                        if(!UiUtils.handleUrl(context, item.actionUrl)){
                            Intent intent = new Intent(context, WebViewActivity.class);
                            intent.putExtra("webUrl", item.actionUrl);
                            intent.putExtra("webTitle", item.title);
                            startActivity(intent);
                        }
                        adLayout.trackClick();
                    }
                }
            });
            // Checks the card's position once right after it is shown, without waiting for a
            // scroll.
            updateAdSize();
        }
    }
    
    /**
     * Marks the resume that follows onCreate.
     */
    private boolean firstResume = true;
    @Override
    protected void onResume() {
        super.onResume();
        // Each resume logs the page view, plus view events for each action button that is visible,
        // the share one only when sharing is on.
        PeacockEventLogger.logEvent("page_view", -1512, 2, 0, "", "");
        if(tvOneMore.getVisibility()==View.VISIBLE){
            PeacockEventLogger.logEvent("view", -15122, 2, 0, "", "");
        }
        if(tvShareQian.getVisibility()==View.VISIBLE && isNeedShare==1){
            PeacockEventLogger.logEvent("view", -15123, 2, 0, "", "");
        }
        if(firstResume){
            firstResume = false;
        }else{
            updateAdSize();
        }        
        updateAdSize();
    }
    
    /**
     * Passes adLayout a band from the status bar height minus 46 dp to the screen height minus 50
     * dp; with a 72 px status bar at density 3 and a 2340 px screen, that is top -66 and bottom
     * 2190.
     */
    private void updateAdSize(){
        int top = UiUtils.getStatusBarHeight(context)-UiUtils.dipToPx(context, 46);
        int bottom = AppPaths.screenHeight-UiUtils.dipToPx(context, 50);
        adLayout.checkAndTrackView(top,bottom);
    }
    
    /**
     * Keeps only the first circle entry; with none, circleItem stays null and shares go out
     * without circle extras.
     */
    private void loadCircle(){
        //加载圈子广告
        String circleData = peacockManager.getCommonADJSONData(this, 54, "lingqian_circle");
        ActionList circleList = ActionList.parseList(circleData, skinHelper);
        if(circleList!=null && circleList.items.size()>0){
            circleItem = circleList.items.get(0);
        }
    }
    
    private final int MSG_BIND_DATA = 100;
    /**
     * Holds the activity through HandlerUtils.WeakHandler and passes each message to
     * handlerMessage.
     */
    private HandlerUtils.WeakHandler handler = new HandlerUtils.WeakHandler(this);
    /**
     * 0 means no scroll poll is running; any other value is the position seen at the last check.
     */
    private int lastScrollY;
    private final int MSG_CHECK_SCROLL = 200;
}
