/*
 * Lets a signed-in user fill in email, nickname, city, trade and company, and choose whether to
 * subscribe, then sends the whole profile to the account service. At start, initViews loads every
 * stored field from AccountPreferences into one UserInfo object and shows the non-empty ones. Text
 * fields are edited in a shared EditDialog, while city and trade come back from child activities
 * through onActivityResult. Each edit updates userInfo and sets a change flag. The Next button
 * checks the email and then runs upload on a worker thread; its callback saves the preferences and
 * reports back through a WeakHandler, so all view changes happen in handlerMessage on the UI
 * thread.
 */
package cn.ralvitor.ecalendar.sync;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.greenrobot.event.EventBus;
import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.MainActivity;
import cn.ralvitor.ecalendar.bean.UserInfo;
import cn.ralvitor.ecalendar.common.CalendarPreferences;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.EditDialog;
import cn.ralvitor.ecalendar.common.LoadingView;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.manager.HandlerUtils;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.settings.ConfigSyncManager;
import cn.ralvitor.ecalendar.sync.account.AccountHelper;
import cn.ralvitor.ecalendar.sync.account.LoginStateChecker;
import cn.ralvitor.ecalendar.sync.model.SyncRequestId;
import cn.ralvitor.ecalendar.tools.almanac.UserProfile;
import cn.ralvitor.ecalendar.tools.weather.ChooseCityActivity;

import java.io.UnsupportedEncodingException;

/**
 * 完善信息
 */

public class CompleteInfoActivity extends EFragmentActivity implements View.OnClickListener,HandlerUtils.MessageListener{
    /**
     * Holds the working copy of the profile. All edits go here first, and the preferences are
     * written only after a successful upload.
     */
    private UserInfo userInfo;
    private AccountPreferences settings;
    private String[] tradeList;
    /**
     * Edit types for showEditDialog and getTitleRes. They pick the validation branch and the
     * dialog title.
     */
    private final int TYPE_EMAIL=1;
    private final int TYPE_NAME=2;
    private final int TYPE_COMPANY=3;
    /**
     * Request codes that onActivityResult uses to tell the city picker result from the trade
     * picker result.
     */
    private final int REQUEST_CITY=1000;
    private final int REQUEST_TRADE=1001;
    private HandlerUtils.WeakHandler handler;
    private UserProfile syncInfo;
    /**
     * Message codes sent from the upload thread and read in handlerMessage.
     */
    private final int MSG_SUCCESS=100;
    private final int MSG_ERROR=101;
    private final int MSG_RELOGIN=102;
    private LinearLayout rootLayout; private ETIconButtonTextView backButton; private LoadingView progressView; private LinearLayout emailLayout;
    private LinearLayout nameLayout; private LinearLayout addressLayout; private LinearLayout tradeLayout; private LinearLayout companyLayout;
    private TextView emailText;  private TextView nameText; private TextView addressText; private TextView tradeText;
    private TextView companyText; private CheckBox checkBox; private Button nextButton;
    private EditDialog inputDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_complete_info);
        initViews();
    }

    private void initViews() {
        // The handler is created first because the upload callback later posts every result
        // through it.
        handler = new HandlerUtils.WeakHandler(this);
        // Each trade entry is read as "id-label" text that fillUserInfo splits on the hyphen.
        tradeList = getResources().getStringArray(R.array.str_trade_list);
        settings = AccountPreferences.getInstance(this);
        userInfo=new UserInfo();
        rootLayout= (LinearLayout) findViewById(R.id.ll_root);
        setTheme(rootLayout);
        progressView= (LoadingView) findViewById(R.id.ll_progress);
        backButton= (ETIconButtonTextView) findViewById(R.id.btn_back);
        emailLayout= (LinearLayout) findViewById(R.id.ll_email);
        nameLayout= (LinearLayout) findViewById(R.id.ll_name);
        addressLayout= (LinearLayout) findViewById(R.id.ll_address);
        tradeLayout= (LinearLayout) findViewById(R.id.ll_trade);
        companyLayout= (LinearLayout) findViewById(R.id.ll_company);
        emailText= (TextView) findViewById(R.id.tv_email);
        nameText= (TextView) findViewById(R.id.tv_name);
        addressText=(TextView)findViewById(R.id.tv_address);
        tradeText=(TextView)findViewById(R.id.tv_trade);
        companyText= (TextView) findViewById(R.id.tv_company);
        nextButton= (Button) findViewById(R.id.btn_next);
        checkBox= (CheckBox) findViewById(R.id.checkBox);
        // The listener is attached before fillUserInfo runs. If fillUserInfo changes the check
        // state, userInfo.isSubscribe is rewritten as 1 or 0.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                userInfo.isSubscribe =b?1:0;
            }
        });
        emailLayout.setOnClickListener(this);
        nameLayout.setOnClickListener(this);
        addressLayout.setOnClickListener(this);
        tradeLayout.setOnClickListener(this);
        companyLayout.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        // Runs last, after every view and the listener have been bound.
        fillUserInfo();
    }

    private void fillUserInfo(){
        // Copies every stored profile field, not only the ones this screen edits, because upload
        // passes the whole userInfo to AccountHelper.updateUserInfo.
        userInfo.account=SyncSettings.getInstance(this).getAccount();
        userInfo.token=settings.getUserAccessToken();
        userInfo.mobilePhone=settings.getUserPhone();
        userInfo.uid=settings.getUserUid();
        userInfo.realName=settings.getUserName();
        userInfo.birth=settings.getUserBirth();
        userInfo.email=settings.getUserEmail();
        userInfo.signature=settings.getSignature();
        userInfo.address=settings.getUserAddress();
        userInfo.avatar= settings.getUserLogo();
        userInfo.level= settings.getLevel();
        userInfo.score= settings.getScore();
        userInfo.nickName= settings.getUserNick();
        userInfo.sex= settings.getUserSex();
        userInfo.birthTime= settings.getBirthTime();
        userInfo.job=settings.getJob();
        userInfo.school=settings.getSchool();
        userInfo.company=settings.getCompany();
        userInfo.isSubscribe=settings.getSubscribe();
        userInfo.profession=settings.getProfession();
        // Empty values leave the layout's default text in place.
        if(!TextUtils.isEmpty(userInfo.email)){
            emailText.setText(userInfo.email);
        }
        if(!TextUtils.isEmpty(userInfo.nickName)){
            nameText.setText(userInfo.nickName);
        }
        if(!TextUtils.isEmpty(userInfo.address)){
            addressText.setText(userInfo.address);
        }

        // Finds the trade label by matching the id in front of the hyphen against profession as a
        // string. For example, an entry "12-Label" shows "Label" when profession is 12. An entry
        // with no hyphen throws an index error, which is caught so the screen still opens.
        try{
            for (int i = 0; i < tradeList.length; i++) {
                String[] tradeStrArr = tradeList[i].split("-");
                String tradeIdStr = tradeStrArr[0];
                if (tradeIdStr.equals(userInfo.profession+"")) {
                    tradeText.setText(tradeStrArr[1]);
                    break;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        if(!TextUtils.isEmpty(userInfo.company)){
            companyText.setText(userInfo.company);
        }
        // A stored value of -1 shows the box as checked. Any other value shows it checked only
        // when the value is 1.
        if (userInfo.isSubscribe == -1) {
            checkBox.setChecked(true);
        } else {
            checkBox.setChecked(userInfo.isSubscribe == 1);
        }
    }
    @Override
    public void onClick(View view) {
        // Views are matched by reference. The three text rows open the edit dialog with the
        // current value, and city and trade open picker activities for a result.
        if(view==emailLayout){
            showEditDialog(TYPE_EMAIL,userInfo.email);
        }else if(view==nameLayout){
            showEditDialog(TYPE_NAME,userInfo.nickName);
        }else if(view==companyLayout){
            showEditDialog(TYPE_COMPANY,userInfo.company);
        }else if(view==addressLayout){
            Intent cityIntent = new Intent(this, ChooseCityActivity.class);
            // The pickers get their extras here. fromType 2 goes to the city screen, and the
            // current profession id goes to SelectTradeActivity, presumably so it can mark the
            // current choice.
            cityIntent.putExtra("fromType", 2);
            startActivityForResult(cityIntent,REQUEST_CITY);
        }else if(view==backButton){
            close();
        }else if(view==tradeLayout){
            Intent intent=new Intent(this,SelectTradeActivity.class);
            intent.putExtra("id",userInfo.profession);
            startActivityForResult(intent,REQUEST_TRADE);
        }else if(view==nextButton){
            // The email is the only required field. The progress view is shown and the upload is
            // started only when the email is present and passes UiUtils.isEmail.
            if (TextUtils.isEmpty(userInfo.email)) {
                UiUtils.showToast(this,"邮箱不能为空");
            } else if (!UiUtils.isEmail(userInfo.email)) {
                UiUtils.showToast(this,"邮箱格式错误");
            }else {
                progressView.setVisibility(View.VISIBLE);
                upload();
            }
        }
    }

    private void showEditDialog(final int type ,String name) {
        // The dialog is created once and reused. Its text, title and callback are replaced on
        // every call, so the callback always sees the type of the row that was tapped.
        if(inputDialog==null){
            inputDialog=new EditDialog(this);
        }
        inputDialog.setInputType(0);
        inputDialog.setText(name);
        inputDialog.setTitle(getTitleRes(type));
        inputDialog.setCallback(new EditDialog.EditCallback() {

            @Override
            public void onCancel() {

            }

            // Every rejection shows an error and sets the static EditDialog.keepOpen to true.
            // Every accepted value sets it back to false.
            @Override
            public void onConfirm(String name) {
                // Length is counted in GBK bytes. If the encoding is unavailable, it stays 0 and
                // the byte limit is skipped.
                int length = 0;
                try {
                    length = name.getBytes("gbk").length;
                } catch (UnsupportedEncodingException e1) {
                    e1.printStackTrace();
                }
                switch (type) {
                    case TYPE_EMAIL:
                        if (TextUtils.isEmpty(name)) {
                            inputDialog.setErrorText(getResources().getString(R.string.canNotNull));
                            EditDialog.keepOpen = true;
                            return;
                        }
                        // A field is written, and its has flag set, only when the new value
                        // differs from the current one. Re-entering the same text changes nothing.
                        if (!TextUtils.equals(userInfo.email, name)) {
                            userInfo.hasEmail = true;
                            userInfo.email = name;
                            emailText.setText(name);
                        }
                        EditDialog.keepOpen = false;
                        break;
                    case TYPE_NAME:
                        // More than 16 GBK bytes is rejected. For example, 9 Chinese characters
                        // take 18 bytes and fail, while 16 ASCII letters pass. The check for 20 or
                        // more characters only takes effect when the byte count stayed 0. An empty
                        // name passes both checks and is caught by the third one.
                        if (length != 0 && length > 16) {
                            inputDialog.setErrorText(getString(R.string.too_long_nick_name));
                            EditDialog.keepOpen = true;
                            return;
                        } else if (name.length() >= 20) {
                            inputDialog.setErrorText(getResources().getString(R.string.wrongName));
                            EditDialog.keepOpen = true;
                            return;
                        } else if (TextUtils.isEmpty(name)) {
                            inputDialog.setErrorText(getResources().getString(R.string.canNotNull));
                            EditDialog.keepOpen = true;
                            return;
                        }
                        if (!TextUtils.equals(userInfo.nickName, name)) {
                            userInfo.hasNickName = true;
                            userInfo.nickName = name;
                            nameText.setText(name);
                        }
                        EditDialog.keepOpen = false;
                        break;
                    // Company has no change flag. It is saved only through settings.setCompany
                    // after a successful upload.
                    case TYPE_COMPANY:
                        if (TextUtils.isEmpty(name)) {
                            inputDialog.setErrorText(getResources().getString(R.string.canNotNull));
                            EditDialog.keepOpen = true;
                            return;
                        }
                        if (!TextUtils.equals(userInfo.company, name)) {
                            userInfo.company = name;
                            companyText.setText(name);
                        }
                        EditDialog.keepOpen = false;
                        break;
                    default:
                        break;
                }
            }
        });
        inputDialog.show();
    }
    private int getTitleRes(int type) {
        // Any type not listed falls back to the menu_settings string.
        int titleId = R.string.menu_settings;

        switch (type) {
            case TYPE_EMAIL:
                titleId = R.string.user_email;
                break;
            case TYPE_NAME:
                titleId = R.string.name;
                break;
            case TYPE_COMPANY:
                titleId = R.string.str_company;
                break;
            default:
                break;
        }

        return titleId;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled pickers are ignored, so the data intent is read only when the result is
        // RESULT_OK.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CITY:
                    String name = data.getStringExtra("cityname");
                    String province = data.getStringExtra("province");
                    // Province and city are joined with a space unless they are the same. For
                    // example, "Guangdong" and "Shenzhen" give "Guangdong Shenzhen", while a
                    // province equal to the city gives just the city.
                    if (!TextUtils.isEmpty(province) && !TextUtils.equals(province, name)) {
                        name = province + " " + name;
                    }
                    // The address is compared and stored trimmed, and hasAddress is set only on a
                    // real change.
                    if (!TextUtils.equals(userInfo.address, name.trim())) {
                        userInfo.hasAddress = true;
                        userInfo.address = name.trim();
                        addressText.setText(userInfo.address);
                    }
                    break;
                case REQUEST_TRADE:
                    try {
                        String id=data.getStringExtra("id");
                        String tradeName=data.getStringExtra("name");
                        // An empty id or the current id leaves the trade unchanged. A non-numeric
                        // id makes parseInt throw, which is caught after the label has already
                        // been set.
                        if (!TextUtils.isEmpty(id) && !id.equals(userInfo.profession + "")) {
                            tradeText.setText(tradeName);
                            userInfo.profession = Integer.parseInt(id);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }

    private void upload() {
        // The network call runs off the main thread. The callback posts its outcome to the handler
        // instead of touching views directly.
        new Thread() {
            public void run() {
                super.run();
                final AccountHelper.LoginCallback uploadCallback = new AccountHelper.LoginCallback() {
                    @Override
                    public void onSuccess() {
                        // The local almanac profile is rebuilt whenever nickname, sex, birth or
                        // address was flagged. Both branches fill the same fields. Birth dates
                        // lose their hyphens, so "1990-01-02" becomes "19900102".
                        if (userInfo.hasNickName || userInfo.hasSex || userInfo.hasBirth) {
                            if (syncInfo == null) {
                                syncInfo = new UserProfile();
                            }
                            syncInfo.name = userInfo.nickName;
                            syncInfo.avatar = userInfo.avatar;
                            syncInfo.birthDate = userInfo.birth.replace("-", "");
                            syncInfo.sex = userInfo.sex;
                            syncInfo.address = userInfo.address;
                            syncInfo.birthTime = userInfo.birthTime;
                            saveSyncInfo();
                        }else if (userInfo.hasBirth || userInfo.hasAddress){
                            if (syncInfo == null) {
                                syncInfo = new UserProfile();
                            }
                            syncInfo.name = userInfo.nickName;
                            syncInfo.avatar = userInfo.avatar;
                            syncInfo.birthDate = userInfo.birth.replace("-", "");
                            syncInfo.sex = userInfo.sex;
                            syncInfo.address = userInfo.address;
                            syncInfo.birthTime = userInfo.birthTime;
                            saveSyncInfo();
                        }
                        // The flags are cleared only after they have been used to decide on the
                        // profile save. Then the edited fields are written to preferences, before
                        // the success message is sent.
                        userInfo.resetFlags();
                        settings.setUserEmail(userInfo.email);
                        settings.setUserNick(userInfo.nickName);
                        settings.setUserAddress(userInfo.address);
                        settings.setProfession(userInfo.profession);
                        settings.setCompany(userInfo.company);
                        settings.setSubscribe(userInfo.isSubscribe);
                        handler.sendEmptyMessage(MSG_SUCCESS);
                    }

                    @Override
                    public void onError(String error) {
                        // Error code "1004" triggers a relogin dialog instead of a toast.
                        if (error.equals("1004")) {
                            handler.sendEmptyMessage(MSG_RELOGIN);
                        } else {
                            Message msg = Message.obtain();
                            msg.what = MSG_ERROR;
                            // The raw error text is passed along in obj for handlerMessage to
                            // show.
                            msg.obj = error;
                            handler.sendMessage(msg);
                        }
                    }
                };
                // The activity is passed along with userInfo and the callback, which reports only
                // through onSuccess or onError.
                AccountHelper.updateUserInfo(userInfo, uploadCallback,CompleteInfoActivity.this);
            }
        }.start();
    }
    /**
     * Saves the profile JSON locally every time. The config upload runs on the UI thread and
     * happens only when LoginStateChecker reports the user as logged in.
     */
    private void saveSyncInfo() {
        final String json;
        if (syncInfo != null) {
            // The JSON is built once and used for both the local save and the upload, so the two
            // hold the same content.
            json = syncInfo.toJson();
            CalendarPreferences.getInstance(this).setHuangLiFeedInfoNew(json);
            if (LoginStateChecker.isLoggedIn(this)) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ConfigSyncManager.getInstance().uploadConfig("huangli",json);
                    }
                });
            }
        }
    }

    @Override
    public void handlerMessage(Message msg) {
        // Each case hides the progress view first, so the screen is never left showing the spinner
        // after a result.
        switch (msg.what) {
            case MSG_SUCCESS:
                progressView.setVisibility(View.GONE);
                // On success, listeners are told about the change by a broadcast and a
                // SyncRequestId(2) event. The screen then opens MainActivity and closes itself.
                sendBroadcast(new Intent("cn.ralvitor.ecalendar.play_CN_ETOUCH_USERINFO_CHANGED"));
                EventBus.getDefault().post(new SyncRequestId(2));
                Intent intent = new Intent(this, MainActivity.class);
                startActivity(intent);
                close();
                break;
            case MSG_ERROR:
                progressView.setVisibility(View.GONE);
                String error = (String) msg.obj;
                // An empty or null error text falls back to the generic uploaderr message.
                if (TextUtils.isEmpty(error)) {
                    UiUtils.showToast(this,getString(R.string.uploaderr));
                } else {
                    UiUtils.showToast(this,error);
                }
                break;
            case MSG_RELOGIN:
                progressView.setVisibility(View.GONE);
                AccountHelper.showReloginDialog(this);
                break;
        }
    }

    /**
     * Turns off the gesture view from EFragmentActivity for this screen.
     */
    @Override
    public boolean isUseGestureView() {
        return false;
    }
}
