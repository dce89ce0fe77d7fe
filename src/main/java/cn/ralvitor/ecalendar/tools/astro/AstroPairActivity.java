/*
 * Lets the user pick two horoscopes on two wheels, with an optional name and round avatar for each
 * side, and opens AstroPairNextActivity with the chosen pair. It also lists sample pairs loaded
 * from a server. On start, the two sides are filled in one of two ways: with type 1, from a
 * "userInfo" JSON extra plus the logged-in account; otherwise, from the last pair saved in
 * CalendarPreferences. The sample list is then drawn from the history cache and refreshed over the
 * network. Worker threads for the list fetch and the avatar upload never touch views; they post
 * numbered messages to AstroPairHandler, which updates fields and views on the main thread.
 * Changing an avatar is a chain: pick (request 0), crop into photoPath (request 1), upload, then
 * message 4 stores the returned URL on the side named by uploadTarget.
 */
package cn.ralvitor.ecalendar.tools.astro;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.bean.CoupleBean;
import cn.ralvitor.ecalendar.bean.CoupleDetailBean;
import cn.ralvitor.ecalendar.common.AppPaths;
import cn.ralvitor.ecalendar.common.CalendarPreferences;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.PeacockEventLogger;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.common.libs.LoadingProgressDialog;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.manager.HistoryCacheManager;
import cn.ralvitor.ecalendar.manager.HttpRequestManager;
import cn.ralvitor.ecalendar.manager.ImageUploader;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.nongliManager.CnNongLiManager;
import cn.ralvitor.ecalendar.sync.AccountPreferences;
import cn.ralvitor.ecalendar.sync.account.LoginStateChecker;
import cn.ralvitor.ecalendar.tools.astro.wheelview.WheelView;
import cn.ralvitor.ecalendar.tools.notebook.imagelvjing.DealImageActivity;
import cn.ralvitor.eloader.image.ETImageView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AstroPairActivity extends EFragmentActivity implements View.OnClickListener {
    /**
     * Also the key under which the sample list JSON is saved to and read from HistoryCacheManager,
     * so changing it leaves the cached list unread.
     */
    private final String TAG = "AstroPairActivity";
    private ETIconButtonTextView backButton, shareButton;
    private RelativeLayout rootLayout, leftHead, rightHead;
    private ETNetworkImageView leftImage, rightImage;
    private EditText leftEdit, rightEdit;
    private Button pairButton;
    private LinearLayout pairLayout;
    private LoadingProgressDialog loadingDialog;
    /**
     * Stays -1 until a head is first tapped; message 4 with any value other than 0 or 1 shows the
     * success toast but changes neither side.
     */
    private int uploadTarget = -1;// 0,左侧上传；1右侧上传
    /**
     * Regenerated on every pick; the crop writes to it and uploadImage reads it, so it must not
     * change between those two steps.
     */
    private String photoPath = ""; // 裁剪后头像保存路径
    /**
     * Avatar URLs or empty strings; they are passed to the next screen and saved with the pair.
     */
    private String leftAvatar = "", rightAvatar = "";
    private final int sexLeft = 0, sexRight = 1;
    private WheelView leftWheel, rightWheel;
    private AstroPairAdapter leftAdapter, rightAdapter;
    /**
     * Replaced as a whole by message 1; item views store their position as a tag, which stays
     * valid because renderPairList redraws every item after each replacement.
     */
    private ArrayList<CoupleDetailBean> pairList;
    private LinearLayout.LayoutParams itemParams;
    private LayoutInflater inflater;
    private ImageView switchButton;
    /**
     * Wheel positions used to index horoscopeKeys; they are copied from the wheels only on a pair
     * tap or a swap, and set directly by fillFromUserInfo and restorePairData.
     */
    private int leftIndex, rightIndex;
    /**
     * Keys, names and dates are parallel arrays: the wheels show names and dates and get
     * horoscopeNames.length items, and a wheel position indexes horoscopeKeys, so all three must
     * keep the same order and keys must be at least as long.
     */
    private String[] horoscopeKeys;
    private String[] horoscopeNames;
    private String[] horoscopeDates;
    private AstroPairHandler handler;

    /**
     * Read from the "type" extra; only 1 selects fillFromUserInfo, and any other value restores
     * the saved pair.
     */
    private int pageType = 0; // 0默认页面，1我的星座页面

    /**
     * Static with a weak reference, so queued messages do not hold the activity; each case checks
     * get() for null. Codes: 1 new list, 2 hide list, 3 show upload dialog, 4 upload succeeded
     * with URL in obj, 5 upload failed.
     */
    private static class AstroPairHandler extends Handler {
        private WeakReference<AstroPairActivity> activityRef;

        public AstroPairHandler(AstroPairActivity act) {
            activityRef = new WeakReference<AstroPairActivity>(act);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    if (activityRef.get() != null) {
                        // obj is the list built in parsePairList; pairList is only replaced here,
                        // on the main thread.
                        activityRef.get().pairList = (ArrayList<CoupleDetailBean>) msg.obj;
                        activityRef.get().renderPairList();
                    }
                    break;
                case 2:
                    if (activityRef.get() != null) {// 服务器数据获取失败，隐藏列表
                        activityRef.get().pairLayout.setVisibility(View.GONE);
                    }
                    break;
                case 3:
                    if (activityRef.get() != null) {// 显示loadingDialog
                        activityRef.get().loadingDialog.show();
                    }
                    break;
                case 4:
                    if (activityRef.get() != null) {
                        activityRef.get().loadingDialog.dismiss();
                        activityRef.get().showToast(R.string.uploadsuccess_photo);
                        String url = (String) msg.obj;
                        if (activityRef.get().uploadTarget == 0) {// 为左侧上传
                            activityRef.get().leftImage.loadImage(url, R.drawable.blank);
                            activityRef.get().leftAvatar = url;
                        } else if (activityRef.get().uploadTarget == 1) {// 为右侧上传
                            activityRef.get().rightImage.loadImage(url, R.drawable.blank);
                            activityRef.get().rightAvatar = url;
                        }
                    }
                    break;
                case 5:
                    if (activityRef.get() != null) {
                        activityRef.get().loadingDialog.dismiss();
                        activityRef.get().showToast(R.string.uploadlogoerr);
                    }
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.layout_astro_pair);

        pageType = getIntent().getIntExtra("type", 0);

        // Must run first: fillFromUserInfo and restorePairData write into the views and wheels and
        // read horoscopeKeys.
        initViews();

        // 1显示用户星座信息，否则读取保存的配对信息
        if (pageType == 1) {
            fillFromUserInfo();
        } else {
            restorePairData();
        }

        // The cache is shown first; the network result then posts its own message 1, which
        // replaces it. A failed fetch sends message 2, which hides the list, including cached
        // items.
        loadCache();
        fetchPairList();
    }

    private void initViews() {
        loadingDialog = UiUtils.createLoadingDialog(this, getString(R.string.uploading_photo), true);
        // Full width and 1dp tall; reused for every dash line between list items.
        itemParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, UiUtils.dipToPx(this, 1.0f));
        pairList = new ArrayList<CoupleDetailBean>();
        horoscopeKeys = getResources().getStringArray(R.array.astro_key);
        horoscopeNames = getResources().getStringArray(R.array.astro_name);
        horoscopeDates = getResources().getStringArray(R.array.astro_date_2);
        inflater = LayoutInflater.from(getApplicationContext());
        handler = new AstroPairHandler(this);

        rootLayout = (RelativeLayout) findViewById(R.id.root_layout);
        setThemeAttr(rootLayout);

        leftWheel = (WheelView) findViewById(R.id.left_wheelView);
        rightWheel = (WheelView) findViewById(R.id.right_wheelView);

        leftAdapter = new AstroPairAdapter(this);
        leftAdapter.setData(horoscopeNames, horoscopeDates);
        leftWheel.setAdapter(leftAdapter, horoscopeNames.length);

        rightAdapter = new AstroPairAdapter(this);
        rightAdapter.setData(horoscopeNames, horoscopeDates);
        rightWheel.setAdapter(rightAdapter, horoscopeNames.length);

        backButton = (ETIconButtonTextView) findViewById(R.id.button_back);
        shareButton = (ETIconButtonTextView) findViewById(R.id.btn_share);

        leftHead = (RelativeLayout) findViewById(R.id.rl_left_head);
        rightHead = (RelativeLayout) findViewById(R.id.rl_right_head);
        leftImage = (ETNetworkImageView) findViewById(R.id.img_astro_left);
        rightImage = (ETNetworkImageView) findViewById(R.id.img_astro_right);
        leftImage.setDisplayMode(ETImageView.DisplayMode.CIRCLE);
        rightImage.setDisplayMode(ETImageView.DisplayMode.CIRCLE);

        leftEdit = (EditText) findViewById(R.id.edit_left);
        rightEdit = (EditText) findViewById(R.id.edit_right);
        pairButton = (Button) findViewById(R.id.btn_pair);
        pairLayout = (LinearLayout) findViewById(R.id.layout_pair);
        switchButton = (ImageView) findViewById(R.id.image_switch);

        switchButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        leftHead.setOnClickListener(this);
        rightHead.setOnClickListener(this);
        pairButton.setOnClickListener(this);
    }

    /**
     * Inflated without a parent, so the item root's own layout attributes are dropped and addView
     * gives it the LinearLayout defaults.
     */
    private View newPairItemView() {
        return inflater.inflate(R.layout.layout_astro_pair_item, null);
    }

    private View newDashLine() {
        View v = new View(this);
        v.setBackgroundResource(R.drawable.astro_dash_line_bg);
        // setLayerType exists only from API 11, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            v.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        return v;
    }

    @Override
    protected void onResume() {
        super.onResume();
        PeacockEventLogger.logEvent("page_view", -4, 5, 0, "", "");
    }

    @Override
    public void onClick(View v) {
        // Only list items carry a tag (set in renderPairList), so the tag is tested before
        // comparing v with the buttons.
        if (v.getTag() != null) {// 星座配对结果列表
            try {
                int idx = (Integer) v.getTag();
                CoupleDetailBean pair = pairList.get(idx);

                Intent intent = new Intent(this, AstroPairNextActivity.class);

                // The intent is built but nothing is launched when either partner is missing.
                if (pair.partnerA == null || pair.partnerB == null) {
                    return;
                }

                AstroPairNextActivity.putPairExtras(intent, pair.partnerA.horoscope, pair.partnerA.sex, pair.partnerA.name,
                        pair.partnerA.avatar, pair.partnerB.horoscope, pair.partnerB.sex, pair.partnerB.name,
                        pair.partnerB.avatar);

                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (v == backButton) {
            close();
        } else if (v == pairButton) {
            PeacockEventLogger.logEvent("click", -4001, 5, 0, "", "");
            // Positions are read at tap time and saved before launching, so the next default-mode
            // start restores this pair. The left side is always sent with sex "1" and the right
            // side with sex "0", as in savePairData.
            leftIndex = leftWheel.getCurrentItem();
            rightIndex = rightWheel.getCurrentItem();

            savePairData();

            UiUtils.hideKeyboard(leftEdit);
            Intent intent = new Intent(this, AstroPairNextActivity.class);

            AstroPairNextActivity.putPairExtras(intent, horoscopeKeys[leftIndex], "1", leftEdit.getText()
                    .toString().trim(), leftAvatar, horoscopeKeys[rightIndex], "0", rightEdit.getText()
                    .toString().trim(), rightAvatar);

            startActivity(intent);
        } else if (v == leftHead) {
            // uploadTarget is set before the pick because message 4 reads it later to choose the
            // side.
            uploadTarget = 0;
            pickAvatarImage();
        } else if (v == rightHead) {
            uploadTarget = 1;
            pickAvatarImage();
        } else if (v == switchButton) {// 置换
            swapPair();
        }
    }

    /**
     * A missing or malformed "userInfo" leaves name and avatar empty and horoscope -1, which falls
     * back to the default wheel positions: 7 on the left, 5 on the right.
     */
    private void fillFromUserInfo() {
        String userInfo = getIntent().getStringExtra("userInfo");
        String name = "";
        String avatar = "";
        int horoscope = -1;
        int sex = -1;
        if (!TextUtils.isEmpty(userInfo)) {
            try {
                JSONObject object = new JSONObject(userInfo);
                name = object.optString("name");
                avatar = object.optString("avatar");
                horoscope = object.optInt("astroPosition", -1);
                // optInt returns 0 when "sex" is absent, so a missing sex is treated as 0.
                sex = object.optInt("sex");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Logged in: the account user takes the right side when their sex is 0 and the left side
        // otherwise; the "userInfo" person takes the opposite side.
        if (LoginStateChecker.isLoggedIn(this)) {
            AccountPreferences ap = AccountPreferences.getInstance(this);
            int loginSex = ap.getUserSex();
            String loginName = ap.getUserNick();
            String birthDate = ap.getUserBirth();
            String loginAvatar = ap.getUserLogo();
            int lunarCal = ap.getUserNormal();
            int loginHoroscope = -1;
            try {
                if (!TextUtils.isEmpty(birthDate)) {
                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                    df.parse(birthDate);

                    // parse has just set the formatter's calendar, so the fields are read back
                    // from it; for example, "1990-03-21" gives MONTH 2, which becomes month 3.
                    Calendar c = df.getCalendar();
                    int year = c.get(Calendar.YEAR);
                    int month = c.get(Calendar.MONTH) + 1;// 通过此函数获取到月份时，要加1
                    int date = c.get(Calendar.DAY_OF_MONTH);
                    // When getUserNormal is 1, the date is used as it stands. Otherwise it goes
                    // through nongliToGongli, and elements 0, 1 and 2 of the result are read as
                    // year, month and day. A horoscope is computed only if isValidYear accepts
                    // that year; otherwise it stays -1.
                    if (lunarCal == 1) {
                        if (UiUtils.isValidYear(year)) {// 如果年份包含在只能计算的年份段内
                            loginHoroscope = UiUtils.getAstroIndex(month, date);
                        }
                    } else {
                        CnNongLiManager nonglimanager = new CnNongLiManager();

                        long[] gongliday = nonglimanager.nongliToGongli(year, month, date, false);
                        if (UiUtils.isValidYear((int) gongliday[0])) {
                            loginHoroscope = UiUtils.getAstroIndex((int) gongliday[1], (int) gongliday[2]);
                        }
                    }
                }
            } catch (Exception e) {

            }

            if (loginSex == 0) {// 登录用户为女性
                rightEdit.setText(loginName);
                this.rightAvatar = loginAvatar;
                rightImage.loadImage(loginAvatar, R.drawable.blank);
                if (loginHoroscope == -1) {
                    rightIndex = 5;
                } else {
                    rightIndex = loginHoroscope;
                }

                leftEdit.setText(name);
                this.leftAvatar = avatar;
                leftImage.loadImage(avatar, R.drawable.blank);
                if (horoscope == -1) {
                    leftIndex = 7;
                } else {
                    leftIndex = horoscope;
                }
            } else {// 登录用户为男性
                leftEdit.setText(loginName);
                this.leftAvatar = loginAvatar;
                leftImage.loadImage(loginAvatar, R.drawable.blank);
                if (loginHoroscope == -1) {
                    leftIndex = 7;
                } else {
                    leftIndex = loginHoroscope;
                }

                rightEdit.setText(name);
                this.rightAvatar = avatar;
                rightImage.loadImage(avatar, R.drawable.blank);
                if (horoscope == -1) {
                    rightIndex = 5;
                } else {
                    rightIndex = horoscope;
                }
            }
        } else {// 没登录
            // Not logged in: sex 0 puts the "userInfo" person on the right, and the left keeps
            // position 7 with no name or avatar. Any other sex puts them on the left, and the
            // right gets position 5.
            if (sex == 0) {// 左侧为男性
                rightEdit.setText(name);
                this.rightAvatar = avatar;
                rightImage.loadImage(avatar, R.drawable.blank);
                if (horoscope == -1) {
                    rightIndex = 5;
                } else {
                    rightIndex = horoscope;
                }

                leftIndex = 7;
            } else {
                leftEdit.setText(name);
                this.leftAvatar = avatar;
                leftImage.loadImage(avatar, R.drawable.blank);
                if (horoscope == -1) {
                    leftIndex = 7;
                } else {
                    leftIndex = horoscope;
                }

                rightIndex = 5;
            }
        }

        // Runs after every branch; the cursor is then moved to the end of each name.
        leftWheel.setCurrentItem(leftIndex);
        rightWheel.setCurrentItem(rightIndex);

        leftEdit.setSelection(leftEdit.getText().toString().length());
        rightEdit.setSelection(rightEdit.getText().toString().length());

    }

    /**
     * Reads the current wheel positions rather than leftIndex and rightIndex, which may be stale.
     * Example: left "X" at 3 and right "Y" at 8 become left "Y" at 8 and right "X" at 3. Names are
     * trimmed on the way.
     */
    private void swapPair() {
        // 交换数据
        String cache;
        cache = leftEdit.getText().toString().trim();
        int cacheIndex = leftWheel.getCurrentItem();
        String cacheAvatar = leftAvatar;
        leftEdit.setText(rightEdit.getText().toString().trim());
        leftAvatar = rightAvatar;
        leftImage.loadImage(leftAvatar, R.drawable.blank);
        leftIndex = rightWheel.getCurrentItem();

        rightEdit.setText(cache);
        rightAvatar = cacheAvatar;
        rightImage.loadImage(rightAvatar, R.drawable.blank);
        rightIndex = cacheIndex;

        leftWheel.setAdapter(leftAdapter, horoscopeNames.length);
        rightWheel.setAdapter(rightAdapter, horoscopeNames.length);

        leftWheel.setCurrentItem(leftIndex);
        rightWheel.setCurrentItem(rightIndex);

        leftEdit.setSelection(leftEdit.getText().toString().length());
        rightEdit.setSelection(rightEdit.getText().toString().length());
    }

    /**
     * Reads the JSON written by savePairData. With no saved string, the defaults 7 and 5 are used.
     */
    public void restorePairData() {
        try {
            String astroPairJsonStr = CalendarPreferences.getInstance(AstroPairActivity.this).getAstroPairString();
            if (!TextUtils.isEmpty(astroPairJsonStr)) {
                JSONObject object = new JSONObject(astroPairJsonStr);
                CoupleBean coupleBean = new CoupleBean();
                coupleBean.parseJson(object);

                leftEdit.setText(coupleBean.nameA);
                for (int i = 0; i < horoscopeKeys.length; i++) {
                    // Keys match case-insensitively. If no key matches, the index keeps its
                    // current value; a null stored horoscope throws here, and the outer catch then
                    // skips positioning the wheels.
                    if (horoscopeKeys[i].toLowerCase().equals(coupleBean.horoscopeA.toLowerCase())) {
                        leftIndex = i;
                        break;
                    }
                }

                rightEdit.setText(coupleBean.nameB);
                for (int i = 0; i < horoscopeKeys.length; i++) {
                    if (horoscopeKeys[i].toLowerCase().equals(coupleBean.horoscopeB.toLowerCase())) {
                        rightIndex = i;
                        break;
                    }
                }

                leftAvatar = coupleBean.avatarA;
                rightAvatar = coupleBean.avatarB;
                leftImage.loadImage(coupleBean.avatarA, R.drawable.blank);
                rightImage.loadImage(coupleBean.avatarB, R.drawable.blank);
            } else {
                leftIndex = 7;
                rightIndex = 5;
            }

            leftWheel.setCurrentItem(leftIndex);
            rightWheel.setCurrentItem(rightIndex);

            leftEdit.setSelection(leftEdit.getText().toString().length());
            rightEdit.setSelection(rightEdit.getText().toString().length());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Only the first row is used, and its column 2 is parsed as the list JSON. needSave is false,
     * so cached text is not written back.
     */
    private void loadCache() {
        try {
            HistoryCacheManager cacheManager = HistoryCacheManager.getInstance(this);
            Cursor c = cacheManager.queryHistory(TAG);
            if (c != null) {
                if (c.moveToNext()) {// 查到了，正常返回
                    String data = c.getString(2);
                    parsePairList(data, false);
                }
                c.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The network check runs on the main thread. With no network, a toast appears and any cached
     * list stays visible.
     */
    private void fetchPairList() {
        if (!UiUtils.isNetworkAvailable(this)) {
            UiUtils.showToast(this, R.string.checknet);
            return;// 没有网络直接结束请求
        }

        new Thread() {
            @Override
            public void run() {
                try {
                    String url = "http://calendar-api.example/Ecalender/api/horoscopeShili";
                    String result = "";
                    result = HttpRequestManager.getInstance().getString(url);
                    // Request failures and exceptions thrown while parsing both reach the catch
                    // and send message 2.
                    parsePairList(result, true);
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(2);
                }
            }
        }.start();
    }

    /**
     * Synchronized because it runs on the main thread from loadCache and on a worker thread from
     * fetchPairList, and both build a new list that message 1 hands to pairList. The view is built
     * only on the main thread, through message 1.
     */
    private synchronized void parsePairList(String jsonStr, boolean needSave) throws JSONException {
        // An empty response also hides the list.
        if (!TextUtils.isEmpty(jsonStr)) {
            JSONObject object = new JSONObject(jsonStr);
            int status = object.optInt("status");
            // Only status 1000 counts as success; any other value hides the list.
            if (status == 1000) {
                JSONArray array = object.optJSONArray("data");
                ArrayList<CoupleDetailBean> list = new ArrayList<CoupleDetailBean>();
                // Items keep the server order, one bean per array element.
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.optJSONObject(i);
                    CoupleDetailBean pair = new CoupleDetailBean();
                    pair.parseJson(obj);
                    list.add(pair);
                }
                // Only network results (needSave true) are stored, with the current time, under
                // TAG.
                if (needSave) {
                    HistoryCacheManager cacheManager = HistoryCacheManager.getInstance(this);
                    cacheManager.saveHistory(TAG, jsonStr, System.currentTimeMillis());
                }
                // The list is handed to the main thread; pairList itself is not touched on this
                // thread.
                handler.sendMessage(handler.obtainMessage(1, list));
            } else {
                handler.sendEmptyMessage(2);
            }
        }else {
            handler.sendEmptyMessage(2);
        }
    }

    private void renderPairList() {
        // Made visible again because an earlier message 2 may have hidden it. The old items are
        // cleared so that cache and network results do not stack.
        pairLayout.setVisibility(View.VISIBLE);
        pairLayout.removeAllViews();
        for (int i = 0; i < pairList.size(); i++) {
            CoupleDetailBean pairBean = pairList.get(i);

            View v = newPairItemView();
            // The position is the tag that onClick uses to look the pair up in pairList.
            v.setTag(i);
            v.setOnClickListener(this);
            TextView nameLeft = (TextView) v.findViewById(R.id.tv_pair_name_left);
            TextView nameRight = (TextView) v.findViewById(R.id.tv_pair_name_right);
            // A missing partner leaves that name at the item layout's default text.
            if (pairBean.partnerA != null) {
                nameLeft.setText(pairBean.partnerA.name);
            }
            if (pairBean.partnerB != null) {
                nameRight.setText(pairBean.partnerB.name);
            }

            pairLayout.addView(v);
            // Lines go only between items, so 3 items get 2 lines.
            if (i != pairList.size() - 1) {
                View lineView = newDashLine();
                pairLayout.addView(lineView, itemParams);
            }
        }
    }

    private void showToast(int strId) {
        UiUtils.showToast(this, getString(strId));
    }

    /**
     * 保存星座配对信息(用json字符串的保存方式)
     */
    private void savePairData() {
        try {
            // The stored JSON keys (aSex, aName, aHoroscope, aAvatar and the b* fields) are what
            // CoupleBean.parseJson reads back in restorePairData.
            JSONObject array = new JSONObject();
            // Sex is fixed per side, matching what the pair button passes. leftIndex and
            // rightIndex must be valid indexes into horoscopeKeys at this point.
            array.put("aSex", "1");
            array.put("aName", leftEdit.getText().toString().trim());
            array.put("aHoroscope", horoscopeKeys[leftIndex]);
            array.put("aAvatar", leftAvatar);

            array.put("bSex", "0");
            array.put("bName", rightEdit.getText().toString().trim());
            array.put("bHoroscope", horoscopeKeys[rightIndex]);
            array.put("bAvatar", rightAvatar);
            String value = array.toString();

            // Read back by restorePairData on the next start that is not type 1.
            CalendarPreferences.getInstance(AstroPairActivity.this).setAstroPairString(value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 选择头像图片，并准备裁剪后的保存路径
     */
    protected void pickAvatarImage() {
        try {
            // A timestamped name gives each crop its own output file; missing parent directories
            // are created next.
            photoPath = AppPaths.TEMP_DIR + System.currentTimeMillis() + ".jpg";

            File file = new File(photoPath);
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }

            // The result comes back as request 0, with the chosen files in the "pictures" string
            // list.
            Intent intent = new Intent(this, DealImageActivity.class);
            intent.putExtra("actionType", 2);
            intent.putExtra("only", true);
            startActivityForResult(intent, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK, such as a cancel, ends the avatar chain without
        // uploading.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 0:// 选择图片完成，进行裁剪
                    if (data != null) {
                        ArrayList<String> pictureList = data.getStringArrayListExtra("pictures");
                        // Only the first chosen picture is cropped.
                        if (pictureList != null && pictureList.size() > 0) {
                            String screenShotUrl = pictureList.get(0);
                            cropImage(screenShotUrl);
                        }
                    }
                    break;
                case 1:// 裁剪图片完成，请求上传头像
                    // The crop result data is not read; the upload uses the file at photoPath.
                    uploadImage();
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void cropImage(String uriPath) {
        try {
            // Asks for a square crop scaled to 400x400 and written to photoPath; with return-data
            // false, the image arrives only as that file. If no app handles the action, the
            // exception is printed and the chain stops.
            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.setDataAndType(Uri.parse("file://" + uriPath), "image/*");
            intent.putExtra("crop", "true");
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            intent.putExtra("outputX", 400);
            intent.putExtra("outputY", 400);
            intent.putExtra("output", Uri.parse("file://" + photoPath));
            intent.putExtra("noFaceDetection", true);
            intent.putExtra("return-data", false);
            startActivityForResult(intent, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Message 3 shows the dialog first. Every later outcome sends 4 or 5, and both dismiss it.
     */
    private void uploadImage() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    handler.sendEmptyMessage(3);
                    File photo = new File(photoPath);
                    if (photo.exists()) {
                        ImageUploader iu = new ImageUploader(AstroPairActivity.this);
                        JSONObject object = iu.upload(photoPath);
                        // getString coerces a numeric status to text, so either form of 1000
                        // matches.
                        if (object.has("status") && object.getString("status").equals("1000")) {
                            String url = object.getString("url");
                            Message msg = Message.obtain();
                            msg.what = 4;
                            msg.obj = url;
                            handler.sendMessage(msg);
                        } else {
                            handler.sendEmptyMessage(5);
                        }
                    } else {
                        handler.sendEmptyMessage(5);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(5);
                }
            }
        }.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops queued messages so none are handled after the activity is destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onBeforeClose() {
        super.onBeforeClose();

        // The keyboard is hidden while the activity closes.
        UiUtils.hideKeyboard(leftEdit);
    }
}
