/*
 * Runs one compose screen for three kinds of submission, chosen by the "flag" extra: 0 publishes a
 * post to a circle, 1 sends feedback and 3 posts a comment on an existing post. onCreate reads the
 * extras first, because initViews and initPictures branch on publishType. A delayed runnable then
 * measures the window and sends message 6000 to size the editor. A tap on OK validates the input
 * and starts publishLife or publishFeedback on a worker thread, which uploads local pictures,
 * calls the network helper and reports through numbered messages to the main-thread handler. The
 * handler shows toasts, hides the loading view and closes the screen on success; picturePaths,
 * isSubmitting and the location fields are shared between the UI thread and these workers.
 */
package cn.ralvitor.ecalendar.tools.life;

import de.greenrobot.event.EventBus;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.bean.City;
import cn.ralvitor.ecalendar.bean.UserInfo;
import cn.ralvitor.ecalendar.bean.net.CycleListResponseBean;
import cn.ralvitor.ecalendar.event.ThreadsChangedEvent;
import cn.ralvitor.ecalendar.event.TextHolder;
import cn.ralvitor.ecalendar.common.AppPaths;
import cn.ralvitor.ecalendar.common.BitmapUtils;
import cn.ralvitor.ecalendar.common.CalendarSettings;
import cn.ralvitor.ecalendar.common.CityLocator;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.LoadingView;
import cn.ralvitor.ecalendar.common.NoticeDialog;
import cn.ralvitor.ecalendar.common.PeacockEventLogger;
import cn.ralvitor.ecalendar.common.RenameDialog;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.common.customviews.imageviewer.ImageViewer;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.manager.HistoryCacheManager;
import cn.ralvitor.ecalendar.manager.ImageUploader;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.settings.FeedBackListActivity;
import cn.ralvitor.ecalendar.settings.FeedbackTypeView;
import cn.ralvitor.ecalendar.sync.AccountPreferences;
import cn.ralvitor.ecalendar.sync.RegistAndLoginActivity;
import cn.ralvitor.ecalendar.sync.SyncSettings;
import cn.ralvitor.ecalendar.sync.account.AccountHelper;
import cn.ralvitor.ecalendar.sync.account.LoginStateChecker;
import cn.ralvitor.ecalendar.sync.account.OauthManagerActivity;
import cn.ralvitor.ecalendar.sync.account.SnsAccountManager;
import cn.ralvitor.ecalendar.tools.life.bean.ShareInfo;
import cn.ralvitor.ecalendar.tools.life.bean.pure.CycleItemBean;
import cn.ralvitor.ecalendar.tools.life.cycle.LifeCycleView;
import cn.ralvitor.ecalendar.tools.life.cycle.LifePublishSelectCycleActivity;
import cn.ralvitor.ecalendar.tools.notebook.AddressSelectActivity;
import cn.ralvitor.ecalendar.tools.notebook.FeedbackManager;
import cn.ralvitor.ecalendar.tools.notebook.ImageItemView;
import cn.ralvitor.ecalendar.tools.notebook.MediaPathResolver;
import cn.ralvitor.ecalendar.tools.notebook.NotebookDataFetcher;
import cn.ralvitor.ecalendar.tools.notebook.PicturesView;
import cn.ralvitor.ecalendar.tools.notebook.imagelvjing.DealImageActivity;
import cn.ralvitor.ecalendar.tools.pubnotice.LoginPromptDialog;
import cn.ralvitor.ecalendar.tools.share.ShareDialog;
import cn.ralvitor.ecalendar.tools.share.WeiBoShareActivity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds all compose state in fields, so every path starts from the values loadArguments and
 * initCircle set in onCreate and that onActivityResult later changes.
 */
public class LifePublishActivity extends EFragmentActivity {
    /**
     * Cache key under which the feedback type list is stored in HistoryCacheManager;
     * loadFeedbackTypes reads it at start and requestFeedbackTypes overwrites it when the network
     * list arrives.
     */
    private final String feedbackTypeListKey = "feedbacktypelist";
    /**
     * Message code for the reward toast: publishLife sends it with the credit count in arg1 and
     * arg2 and the task name in obj, only when the server reports more than zero credits.
     */
    private final int signTaskWhat = 6001;

    /**
     * Writes the topic under the same keys loadArguments reads. A non-empty topic_name makes
     * publishLife send the text as "#name#text" and drops the minimum-length rule for posts.
     */
    public static void putTopicExtras(Intent intent, String topicId, String topicName){
        intent.putExtra("topic_id", topicId);
        intent.putExtra("topic_name", topicName);
    }
    private Context appContext;
    private HistoryCacheManager cacheManager;
    private CalendarSettings locationHelper;
    private ETIconButtonTextView backButton;
    private TextView okButton;
    private EditText contentEdit;
    private TextView addressView;
    private TextView titleView;
    private RelativeLayout addressLayout;
    private RelativeLayout shareLayout;
    private RelativeLayout feedPhoneLayout;
    private PicturesView picturesView;
    private LinearLayout picturesLayout;
    private ImageUploader imageUploader;
    private LoadingView loadingView;

    private boolean statusBarVisible;

    /**
     * Address shown under the editor, filled from a located city or a chosen place; empty until
     * one of those arrives.
     */
    private String addressText = "";
    /**
     * City key of the located or chosen place; publishLife uses addressText, latitude and
     * longitude only when this is non-empty, and otherwise reads the stored location JSON.
     */
    private String cityKeyText = "";
    /**
     * Only applies to posts (type 0) that have no topic and at most the placeholder picture; the
     * feedback check uses its own literal 10.
     */
    private final int minTextLength = 10;
    /**
     * Request codes for the picker, viewer, address and circle screens; onActivityResult tells
     * results apart by these, and the account-binding screen uses the literal 1002.
     */
    private final int requestPicture = 1000;
    private final int requestImageViewer = 1005;
    private final int requestAddress = 1001;
    private final int requestCycle = 2000;
    /**
     * Picked images in display order plus one trailing empty string that PicturesView shows as the
     * add cell, so the image count is size minus one. For example, two photos give ["a.jpg",
     * "b.jpg", ""], size 3, and the upload loop runs twice.
     */
    private ArrayList<String> picturePaths = new ArrayList<>();
    private final int pictureColumns = 5;
    /**
     * Upper limit handed to PicturesView; the picker screen is told the literal 9 separately.
     */
    private final int maxPictures = 9;
    /**
     * Size handed to MediaPathResolver when a picked image is a remote URL that is fetched into
     * the icon directory.
     */
    private int imageMaxSize = 320;
    /**
     * True from the OK tap until the handler gets a result code; while set, further OK taps,
     * address changes and opening the picker do nothing.
     */
    private boolean isSubmitting = false;
    /**
     * Set by the image-copying worker and cleared by handler message 10, so the add cell cannot
     * open a second picker while copies are still being made.
     */
    private boolean isImageLoading = false;

    private FeedbackManager feedbackTypeManager;

    private ImageView weiboButton;
    private ImageView qzoneButton;
    private AccountPreferences syncManager;
    /**
     * Set only by a success message; onBeforeClose reads it on the way out.
     */
    private boolean isPublished = false;
    //0发布动态，1意见反馈，3评论
    private int publishType = 0;
    /**
     * For feedback only: 0 opens the feedback list after sending, 1 returns RESULT_OK to the
     * caller instead.
     */
    private int fromSource = 0;
    private boolean isOauthBound;
    private String postId = "";
    private String replyToCommentId = "";
    private String replyToNick = "";
    /**
     * Link to the commented post, added to the Weibo text and used as the QZone target in
     * shareComment.
     */
    private String shareLink = "";
    /**
     * Passed unchanged to the comment request together with postId and replyToCommentId.
     */
    private String baseCommentId = "";
    private boolean shareToWeibo = false;
    private boolean shareToQzone = false;
    private boolean isLifeShare = false;
    private String shareContent = "";
    private String shareImagePath = "";
    private ShareDialog shareDialog;
    private String latitude;
    private String longitude;
    //0使用定位地址，1不显示地址，其他为选择的具体位置
    private int addressFlag = 0;
    private String topicId = "";
    private String topicName = "";
    /**
     * Circle the post goes to; when it is empty after loadArguments, initCircle fills it from the
     * stored default or last selected circle.
     */
    private String circleId;
    private String circleName;
    /**
     * City key of a city circle, sent as a separate argument from the location city key built
     * inside publishLife; initCircle resets it to "" for non-city circles.
     */
    private String cityKey;
    private int isCityCircle;
    //为1时使用默认圈子
    private int skipFlag = 0;
    /**
     * Above zero, the caller passed a share card in "shareJson"; the card replaces the picture row
     * and its JSON is sent with the post.
     */
    private int innerShareType = 0;
    private String defaultShareContent;
    private ShareInfo innerShareBean;
    private LinearLayout innerShareLayout;
    private ETNetworkImageView innerShareImage;
    private TextView innerShareTitle;
    private TextView innerShareDesc;
    private LinearLayout titleLayout;
    private LoginPromptDialog noticeDialog;
    /**
     * One listener serves every clickable view, telling them apart by reference comparison with
     * the stored fields.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == backButton) {
                UiUtils.hideKeyboard(contentEdit);
                showExitDialog();
            } else if(v == titleLayout){
                UiUtils.hideKeyboard(contentEdit);
                Intent cIntent = new Intent(appContext, LifePublishSelectCycleActivity.class);
                cIntent.putExtra("type", 1);
                startActivityForResult(cIntent, requestCycle);
                overridePendingTransition(R.anim.dialog_enter_anim, R.anim.dialog_exit_anim);
            } else if (v == okButton) {
                // isSubmitting is set to true on the UI thread before the worker thread starts, so
                // a second tap is stopped by this check.
                if (isSubmitting) {
                    return;
                }
                PeacockEventLogger.logEvent("click", -10321,7,0,"","");
                // Feedback can be sent without an account; posts and comments first show the login
                // prompt, whose confirm button opens the login screen.
                if (!LoginStateChecker.isLoggedIn(getApplicationContext()) && publishType != 1) {
                    if (noticeDialog == null) {
                        noticeDialog = new LoginPromptDialog(LifePublishActivity.this);
                        noticeDialog.setConfirmListener(new LoginPromptDialog.ConfirmCallback() {
                            @Override
                            public void onConfirm() {
                                startActivity(new Intent(getApplicationContext(), RegistAndLoginActivity.class));
                            }
                        });
                    }
                    noticeDialog.setContentType(2);
                    noticeDialog.show();
                } else {
                    String content = contentEdit.getText().toString().trim();
                    // Feedback needs at least 10 characters after trimming; comments only need
                    // some text.
                    if(publishType == 1 && content.length() < 10){
                        UiUtils.showToast(appContext, getResources().getString(R.string.feed_back_error));
                    } else if (publishType == 3 && TextUtils.isEmpty(content)) {
                        UiUtils.showToast(appContext, getString(R.string.canNotNull));
                    } else {
                        // These length rules only apply when the list holds just the placeholder,
                        // so any attached image lets a post through with short text. Example: a
                        // post with no picture, no topic and 5 characters stops at the second
                        // check with the life_publish_error toast.
                        if (picturePaths.size() <= 1 && publishType != 3) {
                            // With a topic the text is still required, even though the topic tag
                            // alone would be sent.
                            if(TextUtils.isEmpty(content) && !TextUtils.isEmpty(topicName)) {
                                UiUtils.showToast(appContext, getResources().getString(R.string.canNotNull));
                                return;
                            }
                            if(content.length() < minTextLength && publishType == 0 && TextUtils.isEmpty(topicName)) {
                                UiUtils.showToast(appContext, getResources().getString(R.string.life_publish_error));
                                return;
                            }
                        }
                        // Without a network, message 1003 shows the check-network toast and
                        // isSubmitting stays false, so the user can tap again.
                        if (!UiUtils.isNetworkAvailable(appContext)) {
                            handler.sendEmptyMessage(1003);
                        } else {
                            UiUtils.hideKeyboard(contentEdit);
                            // Flag is raised here on the UI thread before the worker starts, so
                            // the check at the top of this branch blocks a second tap.
                            if (publishType == 0 || publishType == 3) {
                                isSubmitting = true;
                                publishLife();
                            } else if (publishType == 1) {
                                isSubmitting = true;
                                publishFeedback();
                            }
                        }
                    }
                }
            } else if (v == addressLayout) {
                if (isSubmitting) {
                    return;
                }
                UiUtils.hideKeyboard(contentEdit);
                Intent addressIntent = new Intent(getApplicationContext(), AddressSelectActivity.class);
                // Tells the address screen which mode is active now so it can mark it; the result
                // arrives in onActivityResult under requestAddress.
                addressIntent.putExtra("life_flag", 1);
                addressIntent.putExtra("address_flag", addressFlag);
                startActivityForResult(addressIntent, requestAddress);
            } else if (v == weiboButton) {
                // Without a stored Weibo token the tap starts the binding screen; its RESULT_OK
                // turns sharing on and marks the account bound, so the next taps only toggle.
                if (!isOauthBound) {
                    UiUtils.hideKeyboard(contentEdit);
                    Intent oauthIntent = new Intent(LifePublishActivity.this, OauthManagerActivity.class);
                    oauthIntent.putExtra("oauthType", 1);
                    startActivityForResult(oauthIntent, 1002);
                } else {
                    shareToWeibo = shareToWeibo ? false : true;
                    updateShareIcons();
                }
            } else if (v == qzoneButton) {
                // QZone needs no binding here and just flips; both choices are only acted on after
                // a comment succeeds.
                shareToQzone = shareToQzone ? false : true;
                updateShareIcons();
            }
        }
    };

    private EditText phoneEdit;

    private LinearLayout feedbackTypeLayout;

    private FeedbackTypeView feedbackTypeView;
    private ArrayList<FeedbackManager.FeedbackTopic> feedbackTypes;

    private boolean hasFeedbackTypes = false; //判断是否有反馈分类数据，网络和本地取出来的

    /**
     * Brings both icons in line with the two share flags; call it after every change to either
     * flag.
     */
    private void updateShareIcons() {
        if (shareToWeibo) {
            weiboButton.setImageResource(R.drawable.iv_weibo_sel);
        } else {
            weiboButton.setImageResource(R.drawable.iv_weibo);
        }
        if (shareToQzone) {
            qzoneButton.setImageResource(R.drawable.iv_qzone_sel);
        } else {
            qzoneButton.setImageResource(R.drawable.iv_qzone);
        }
    }

    /**
     * Runs from the success message of a comment. The text is the share title plus the typed
     * comment. Weibo gets the description, link and a tag added and opens its share screen with a
     * default icon file. QZone builds a ShareDialog, prepares and dismisses it so its shared state
     * is set up, then shares through ShareDialog.shareState.
     */
    private void shareComment() {
        String filePath = AppPaths.ROOT_DIR + "wnlIcon4shareN.jpg";
        String content = getString(R.string.city_share_title) + contentEdit.getText().toString();
        if (shareToWeibo) {
            content = content + "\n" + getString(R.string.comment_share_desc) + shareLink + " @SampleOfficial";
            WeiBoShareActivity.start(this, content, filePath);
        }
        if (shareToQzone) {
            shareDialog = new ShareDialog(this);
            shareDialog.prepareShow();
            shareDialog.dismiss();
            shareDialog.resetShareState();
            // The first picture replaces the default icon only if at least one was attached; after
            // a successful upload that entry already holds the uploaded URL, because publishLife
            // wrote it back into picturePaths.
            if (picturePaths != null && picturePaths.size() > 1) {
                filePath = picturePaths.get(0);
            }
            shareDialog.shareWithType(content, getString(R.string.comment_share_desc) + shareLink, R.drawable.share_comment, shareLink);
            if (!TextUtils.isEmpty(filePath)) {
                ShareDialog.shareState.setImagePath(filePath);
            }
            ShareDialog.shareState.shareTo(5);
        }
    }

    /**
     * Worker thread for posts and comments. It shows the loading view through 1004, uploads each
     * local picture, builds the image list, picks the location fields, calls the post or comment
     * request and maps the reply status to a handler message. Every exit path sends one message,
     * apart from a reply that parses but has no "status".
     */
    public void publishLife() {
        new Thread() {
            @Override
            public void run() {
                try {
                    handler.sendEmptyMessage(1004);
                    isSubmitting = true;
                    String imageList = "";
                    String imageUrl = "";
                    String imageWidth = "";
                    String imageheight = "";
                    // Minus one for the trailing add placeholder; with only the placeholder the
                    // upload block is skipped and imageList stays "".
                    int imageCount = picturePaths.size() - 1;
                    if (imageCount > 0) {
                        try {
                            JSONObject imgUrlJson = null;
                            JSONArray imgUrlArr = new JSONArray();
                            for (int i = 0; i < imageCount; i++) {
                                String path = picturePaths.get(i);
                                if (!path.startsWith("http://")) {
                                    imgUrlJson = imageUploader.upload(picturePaths.get(i));
                                    // An upload counts only with status 1000 and a non-empty url;
                                    // any other reply sends 1002, the server-error toast, and
                                    // stops the whole submission. Entries uploaded before that
                                    // keep their URL in picturePaths.
                                    if (imgUrlJson.has("status") && imgUrlJson.getInt("status") == 1000) {
                                        if (imgUrlJson.has("url") && !TextUtils.isEmpty(imgUrlJson.getString("url"))) {
                                            // The first picture's URL, width and height become the
                                            // separate cover fields of the request.
                                            if (i == 0) {
                                                imageUrl = imgUrlJson.getString("url");
                                                imageheight = imgUrlJson.optString("height");
                                                imageWidth = imgUrlJson.optString("width");
                                            }
                                            imgUrlArr.put(imgUrlJson.getString("url"));
                                            // Writes the URL back over the local path, so
                                            // shareComment later sees the uploaded address.
                                            picturePaths.set(i, imgUrlJson.getString("url"));
                                        } else {
                                            handler.sendEmptyMessage(1002);
                                            return;
                                        }
                                    } else {
                                        handler.sendEmptyMessage(1002);
                                        return;
                                    }
                                }
                            }
                            // Comments send a bare array such as ["u1","u2"]; posts wrap it as
                            // {"img":["u1","u2"]}.
                            if (publishType == 3) {
                                imageList = imgUrlArr.toString();
                            } else {
                                JSONObject imagJson = new JSONObject();
                                imagJson.put("img", imgUrlArr);
                                imageList = imagJson.toString();
                            }
                        } catch (Exception e) {
                            handler.sendEmptyMessage(1001);
                            e.printStackTrace();
                            return;
                        }
                    }
                    String addressNear = "";
                    String addressUser = "";
                    String cityKey = "";
                    String lat = "";
                    String lon = "";
                    // No picked or located city key: posts and feedback fall back to the stored
                    // location JSON, while comments send all location fields empty.
                    if (TextUtils.isEmpty(cityKeyText)) {
                        if (publishType == 0 || publishType == 1) {
                            JSONObject json = locationHelper.getLocationJson();
                            // With address flag 1 the visible address is left blank, but the
                            // user's address is still sent.
                            if (addressFlag != 1) {
                                addressNear = json.optString("address");
                            }
                            addressUser = json.optString("address");
                            cityKey = json.optString("cityKey2");
                            lat = json.optString("lat");
                            lon = json.optString("lon");
                        }
                    } else {
                        if (addressFlag != 1) {
                            addressNear = addressText;
                        }
                        addressUser = addressText;
                        cityKey = cityKeyText;
                        lat = latitude;
                        lon = longitude;
                    }
                    String str = "";
                    if(publishType == 3){
                        // The comment request gets the trimmed text, the post and item ids, the
                        // reply target (empty when none), the image array and the location fields.
                        str = LifeContentHelper.getInstance().sendCommentWithLocation(appContext, contentEdit.getText().toString().trim(), postId,
                                TextUtils.isEmpty(replyToCommentId) ? "" : replyToCommentId, imageList, lat, lon, addressUser, addressNear, cityKey, baseCommentId, itemId);
                    } else {
                        //组装分享信息
                        String shareJson = "";
                        // Share data is sent only for an inner-share card that parsed into a bean;
                        // otherwise the argument is "".
                        if (innerShareType > 0 && innerShareBean != null) {
                            shareJson = shareJson + innerShareBean.toJson();
                        }
                        // With a topic the text gets the tag in front: topic "Travel" and text
                        // "hello" are sent as "#Travel#hello". The circle's city key goes as the
                        // last-but-one argument, apart from the location city key.
                        str = NotebookDataFetcher.getInstance().publishPhotoThread(LifePublishActivity.this, imageList,
                                imageUrl, imageWidth, imageheight, TextUtils.isEmpty(topicId) ? contentEdit.getText().toString().trim() : "#" + topicName + "#" + contentEdit.getText().toString().trim(),
                                lat, lon, addressUser, addressNear, cityKey, topicId, circleId, LifePublishActivity.this.cityKey, shareJson);
                    }
                    UiUtils.log("demo--->str:"+str);
                    // An empty reply is treated as a network problem (1003); statuses 1000 and
                    // 4000 to 4003 have their own messages and any other status gives 1001.
                    if (!TextUtils.isEmpty(str)) {
                        JSONObject json = new JSONObject(str);
                        if (json.has("status")) {
                            if (json.getInt("status") == 1000) {
                                handler.sendEmptyMessage(1000);
                                JSONObject data = json.optJSONObject("data");
                                if (data != null) {
                                    String taskName = data.optString("task_name");
                                    int credits = data.optInt("credits");
                                    // A reward with, say, 5 credits sends message 6001 with arg1 =
                                    // 5, and the handler shows the task name, a fixed string, 5
                                    // and the coin suffix.
                                    if (credits > 0) {
                                        handler.obtainMessage(signTaskWhat, credits, credits, taskName).sendToTarget();
                                    }
                                }
                            } else if (json.getInt("status") == 4000) {
                                handler.sendEmptyMessage(4000);
                            } else if (json.getInt("status") == 4001) {
                                handler.sendEmptyMessage(4001);
                            } else if (json.getInt("status") == 4002) {
                                handler.sendEmptyMessage(4002);
                            } else if (json.getInt("status") == 4003) {
                                handler.sendEmptyMessage(4003);
                            } else {
                                handler.sendEmptyMessage(1001);
                            }
                        }
                    } else {
                        handler.sendEmptyMessage(1003);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(1001);
                }

            }
        }.start();
    }

    /**
     * Sent by publishFeedback when no feedback type is selected; the loading view was never shown
     * in that branch, so it only resets the flag and shows a toast.
     */
    private final int feedChooseWhat = 4004;
    /**
     * Created with the activity on the main thread, so the workers route every UI change through
     * these codes: 1000 success, 1001 to 1003 failures, 1004 loading, 2 and 3 address text, 10
     * picture rebuild, 4000 to 4003 server refusals, 6000 layout sizing, plus the feedback-type
     * and reward codes.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1000:
                    // isPublished makes onBeforeClose post a ThreadsChangedEvent when the screen
                    // closes.
                    isPublished = true;
                    isSubmitting = false;
                    loadingView.setVisibility(View.GONE);
                    // For a post the result is RESULT_OK, and the circle id goes out on the
                    // EventBus in a TextHolder.
                    if (publishType == 0) {
                        setResult(RESULT_OK);
                        TextHolder data = new TextHolder();
                        data.setText(circleId);
                        EventBus.getDefault().post(data);
                        UiUtils.showToast(appContext, getResources().getString(R.string.life_publish_success));
                    } else if (publishType == 1) {
                        if (fromSource == 0) {
                            Intent intent = new Intent(appContext, FeedBackListActivity.class);
                            startActivity(intent);
                        } else if (fromSource == 1) {
                            setResult(RESULT_OK);
                        }
                        UiUtils.showToast(appContext, getResources().getString(R.string.feed_back_success));
                    } else if (publishType == 3) {
                        UiUtils.showToast(appContext, getResources().getString(R.string.life_msg_reply_success));
                        // The share runs only after the comment is stored, so nothing is shared
                        // for a failed comment.
                        if (shareToWeibo || shareToQzone) {
                            shareComment();
                        }
                        setResult(RESULT_OK);
                    }
                    // close runs onBeforeClose, which posts the change event because isPublished
                    // was just set.
                    close();
                    break;
                case 1001:
                    isSubmitting = false;
                    loadingView.setVisibility(View.GONE);
                    UiUtils.showToast(appContext, getResources().getString(R.string.life_publish_fail));
                    break;
                case 1002:
                    isSubmitting = false;
                    loadingView.setVisibility(View.GONE);
                    UiUtils.showToast(appContext, getResources().getString(R.string.server_error));
                    break;
                case 1003:
                    isSubmitting = false;
                    loadingView.setVisibility(View.GONE);
                    UiUtils.showToast(appContext, getResources().getString(R.string.checknet));
                    break;
                // Loading text follows the type; the view is shown here and hidden by every result
                // code except the reward one.
                case 1004:
                    if (publishType == 0 || publishType == 3) {
                        loadingView.setText(getResources().getString(R.string.life_publish_loading));
                    } else if (publishType == 1) {
                        loadingView.setText(getResources().getString(R.string.feed_back_loading));
                    }
                    loadingView.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    addressView.setText(addressText);
                    break;
                case 3:
                    addressView.setText(getResources().getString(R.string.findLocretry));
                    break;
                // Rebuilds the picture grid from scratch from the current picturePaths after an
                // add or delete, and clears isImageLoading so the add cell works again.
                case 10:
                    isImageLoading = false;
                    picturesLayout.setVisibility(View.VISIBLE);
                    //Remove the old views
                    picturesLayout.removeAllViews();
                    //Create new view
                    picturesView = new PicturesView(LifePublishActivity.this);
                    picturesLayout.addView(picturesView.getRecordsPicturesView());
                    picturesView.setPictures(pictureColumns, picturePaths, maxPictures, true);
                    picturesView.setRecordsPicturesListener(picturesListener);
                    break;
                case 4000:
                    isSubmitting = false;
                    loadingView.setVisibility(View.GONE);
                    if (publishType == 0) {
                        UiUtils.showToast(appContext, getResources().getString(R.string.life_publish_error_1));
                    } else if (publishType == 1) {
                        UiUtils.showToast(appContext, getResources().getString(R.string.feed_back_error_1));
                    } else if (publishType == 3) {
                        UiUtils.showToast(appContext, getResources().getString(R.string.city_life_publish_error_1));
                    }
                    break;
                case 4001:
                    isSubmitting = false;
                    loadingView.setVisibility(View.GONE);
                    UiUtils.showToast(appContext, getResources().getString(R.string.life_publish_error_2));
                    break;
                case 4002:
                    isSubmitting = false;
                    loadingView.setVisibility(View.GONE);
                    UiUtils.showToast(appContext, getResources().getString(R.string.life_publish_error_3));
                    break;
                case 4003:
                    isSubmitting = false;
                    loadingView.setVisibility(View.GONE);
                    if (publishType == 0) {
                        UiUtils.showToast(appContext, getResources().getString(R.string.life_publish_error_4));
                    } else if (publishType == 1) {
                        UiUtils.showToast(appContext, getResources().getString(R.string.feed_back_error_4));
                    } else if (publishType == 3) {
                        UiUtils.showToast(appContext, getResources().getString(R.string.city_life_publish_error_4));
                    }
                    break;
                case feedChooseWhat:
                    isSubmitting = false;
                    UiUtils.showToast(appContext, getString(R.string.feed_choose_toast));
                    break;
                // obj is the usable height from initViews. A picture row is (screenWidth - 32dp) /
                // 5 + 8 px; on a 1080 px screen at density 3 that is (1080 - 96) / 5 + 8 = 204. A
                // comment then gets height - 204 - 98dp, so 1800 - 204 - 294 = 1302, which the
                // clamp below cuts to 200dp = 600 px.
                case 6000:
                    int editHeight = (int) msg.obj;
                    picturesLayout.setVisibility(View.VISIBLE);
                    int imgItemHeight = ((AppPaths.screenWidth - UiUtils.dipToPx(appContext, 32.0f)) / pictureColumns) + 8;
                    if (publishType == 3) {
                        editHeight = editHeight - imgItemHeight - UiUtils.dipToPx(appContext, 98.0f);
                        addressLayout.setVisibility(View.VISIBLE);
                        shareLayout.setVisibility(View.VISIBLE);
                    } else if (publishType == 1) {
                        addressLayout.setVisibility(View.GONE);
                        shareLayout.setVisibility(View.GONE);
                        // Feedback uses a fixed 80dp editor and shows the phone field instead of
                        // address and share rows.
                        editHeight = UiUtils.dipToPx(appContext, 80);
						feedPhoneLayout.setVisibility(View.VISIBLE);
                    } else {
                        addressLayout.setVisibility(View.VISIBLE);
                        shareLayout.setVisibility(View.GONE);
                        // A share card takes 68dp and hides the picture row; otherwise the picture
                        // row and a 53dp strip, or 80dp with a topic line, are taken off.
                        if (innerShareType > 0 && innerShareBean != null) {
                            editHeight = editHeight - UiUtils.dipToPx(appContext, 68.0f);
                            //需要展示内部分享信息，则不展示图片
                            picturesLayout.setVisibility(View.GONE);
                            innerShareLayout.setVisibility(View.VISIBLE);
                            innerShareTitle.setText(innerShareBean.title);
                            innerShareDesc.setText(innerShareBean.description);
                            if (!TextUtils.isEmpty(innerShareBean.imageUrl)) {
                                innerShareImage.loadImage(innerShareBean.imageUrl, R.drawable.icon);
                            } else {
                                innerShareImage.setImageResource(R.drawable.icon);
                            }
                        } else {
                            //不需要展示内部分享信息，则不展示分享区
                            if (!TextUtils.isEmpty(topicName)) {
                                editHeight = editHeight - imgItemHeight - UiUtils.dipToPx(appContext, 80.0f);
                            } else {
                                editHeight = editHeight - imgItemHeight - UiUtils.dipToPx(appContext, 53.0f);
                            }
                            picturesLayout.setVisibility(View.VISIBLE);
                            innerShareLayout.setVisibility(View.GONE);
                        }
                    }
                    // Keeps the minimum editor height between 80dp and 200dp whatever the window
                    // height gives.
                    if (editHeight < UiUtils.dipToPx(appContext, 80)) {
                        editHeight = UiUtils.dipToPx(appContext, 80);
                    } else if (editHeight > UiUtils.dipToPx(appContext, 200)) {
                        editHeight = UiUtils.dipToPx(appContext, 200);
                    }
                    contentEdit.setMinHeight(editHeight);
                    break;
                case signTaskWhat:
                    UiUtils.showToast(appContext, msg.obj + getString(R.string.sign_task_complete) + msg.arg1 + getString(R.string.sign_coins));
                    break;
                default:
                    break;
            }
        }
    };
    private String itemId;

    /**
     * Registered in initPictures, and again when the user goes back to the located address.
     * Updates keep the city key and coordinates that publishLife prefers; a selected city sets the
     * shown address, but only posts and comments refresh the address line.
     */
    CityLocator.LocationCallback locationListener = new CityLocator.LocationCallback() {
        @Override
        public void onLocationUpdated(String addressName, String cityName, String districtName, String cityKey, String lat, String lon, String adCode) {
            cityKeyText = cityKey;
            latitude = lat;
            longitude = lon;
        }

        @Override
        public void onCitySelected(City city) {
            if (city != null) {
                // Shown address is province followed by city name; an empty result shows the retry
                // text through message 3.
                addressText = city.province + city.name;
                if (publishType == 0 || publishType == 3) {
                    if (!TextUtils.isEmpty(addressText)) {
                        handler.sendEmptyMessage(2);
                    } else {
                        handler.sendEmptyMessage(3);
                    }
                }
            }
        }

        @Override
        public void onFailed() {
            if (publishType == 0 || publishType == 3) {
                handler.sendEmptyMessage(3);
            }
        }
    };
    /**
     * onPictureOperate drops the entry at the given index. onPictureDelete is the tap handler: an
     * empty path means the add cell and opens the picker, and a real path opens the viewer.
     */
    PicturesView.PicturesListener picturesListener = new PicturesView.PicturesListener() {

        @Override
        public void onPictureOperate(String imagePath, ImageItemView iconView, int position) {
            if (picturePaths != null) {
                picturePaths.remove(position);
            }
        }

        @Override
        public void onPictureDelete(String imagesPath, ImageItemView view) {
            if (TextUtils.isEmpty(imagesPath)) {
                // Picker is blocked during a submission or while a previous pick is still being
                // copied; it receives the current image count so it can limit the new selection.
                if (!isSubmitting && !isImageLoading) {
                    UiUtils.hideKeyboard(contentEdit);
                    int imagesNum = picturePaths.size() - 1;
                    Intent intent = new Intent(LifePublishActivity.this, DealImageActivity.class);
                    intent.putExtra("actionType", 2);
                    intent.putExtra("imagesNum", imagesNum);
                    intent.putExtra("canselectPicNums", 9);
                    startActivityForResult(intent, requestPicture);
                }
            } else if (picturePaths != null) {
                // Viewer gets only the real images, without the placeholder; the tapped one is
                // found by substring match and the last match wins. For ["a.jpg","b.jpg",""] and a
                // tap on "b.jpg", paths has 2 items and position is 1.
                String[] paths = new String[picturePaths.size() - 1];
                int position = -1;
                for (int i = 0; i < paths.length; i++) {
                    paths[i] = picturePaths.get(i);
                    if (paths[i].contains(imagesPath)) {
                        position = i;
                    }
                }
                if (position != -1) {
                    UiUtils.hideKeyboard(contentEdit);
                    Intent intentPicture = new Intent(LifePublishActivity.this, ImageViewer.class);
                    intentPicture.putExtra("pic_paths", paths);
                    intentPicture.putExtra("isAddData", true);
                    intentPicture.putExtra("position", position);
                    startActivityForResult(intentPicture, requestImageViewer);
                }
            }
        }
    };

    /**
     * Reads the caller's extras. String fields go through UiUtils.getBundleString, while circle id
     * and name come straight from the bundle and are null when missing. The inner-share values are
     * read from getIntent(), which in onCreate carries the same extras.
     */
    public void loadArguments(Bundle bundle) {
        topicId = UiUtils.getBundleString(bundle, "topic_id");
        topicName = UiUtils.getBundleString(bundle, "topic_name");
        publishType = bundle.getInt("flag", 0);
        fromSource = bundle.getInt("from", 0);
        postId = UiUtils.getBundleString(bundle, "post_id");
        itemId = UiUtils.getBundleString(bundle, "item_id");
        replyToCommentId = UiUtils.getBundleString(bundle, "reply_to_comment_id");
        replyToNick = UiUtils.getBundleString(bundle, "reply_to_nick");
        shareLink = UiUtils.getBundleString(bundle, "share_link");
        baseCommentId = UiUtils.getBundleString(bundle, "base_comment_id");
        isLifeShare = bundle.getBoolean("isLifeShare", false);
        if (isLifeShare) {
            shareContent = UiUtils.getBundleString(bundle, "shareContent");
            shareImagePath = UiUtils.getBundleString(bundle, "shareImgPath");
        }
        circleId = bundle.getString("circle_id");
        circleName = bundle.getString("circle_name");
        isCityCircle = bundle.getInt("is_city_circle");
        skipFlag = bundle.getInt("isSkip");
        innerShareType = getIntent().getIntExtra("innerShareType", 0);
        if (innerShareType > 0) {
            defaultShareContent = getIntent().getStringExtra("defaultShareContent");
            String shareStr = getIntent().getStringExtra("shareJson");
            if (!TextUtils.isEmpty(shareStr)) {
                try {
                    // Bean is created before parsing, so it is set even when the JSON throws part
                    // way.
                    innerShareBean = new ShareInfo();
                    innerShareBean.parseJson(new JSONObject(shareStr));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Order matters here: loadArguments must fill publishType before initViews branches on it, and
     * initPictures needs picturesLayout from initViews. The nickname check is delayed 500 ms
     * through the handler.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                loadArguments(bundle);
            }
        }
        // Whether a Weibo token exists decides if the Weibo button starts binding or just toggles.
        isOauthBound = new SnsAccountManager(this).isAuthorized(SnsAccountManager.SINA_TOKEN_KEY);
        setContentView(R.layout.life_publish_activity);
        appContext = getApplicationContext();
        locationHelper = CalendarSettings.getInstance(appContext);
        imageUploader = new ImageUploader(appContext);
        syncManager = AccountPreferences.getInstance(this);
        cacheManager = HistoryCacheManager.getInstance(appContext);

        initViews();
        initPictures();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                maybeSyncNickname();
            }
        }, 500);
    }

    /**
     * A shared image, when present, becomes the first picture, then the add placeholder is
     * appended. The location callback is registered under the class name, the same key
     * onActivityResult uses again.
     */
    private void initPictures() {
        if (isLifeShare) {
            picturePaths.add(shareImagePath);
        }
        picturePaths.add("");
        //Remove the old views
        picturesLayout.removeAllViews();
        //Create new view
        picturesView = new PicturesView(LifePublishActivity.this);
        picturesLayout.addView(picturesView.getRecordsPicturesView());
        picturesView.setPictures(pictureColumns, picturePaths, maxPictures, true);
        picturesView.setRecordsPicturesListener(picturesListener);
        CityLocator.getInstance(appContext).registerCallback(this.getClass().getName(), locationListener);
    }

    /**
     * Finds and themes the views, then sets them up per type: circle header and hints for posts,
     * type picker for feedback, reply hint for comments. A default share text overrides any
     * earlier text, and a delayed measure triggers the layout pass.
     */
    private void initViews() {
        statusBarVisible = statusBarTranslucent;
        setTheme((RelativeLayout) findViewById(R.id.ll_root));

        TextView tv_topic = (TextView) findViewById(R.id.tv_topic);
        if (TextUtils.isEmpty(topicName)) {
            tv_topic.setVisibility(View.GONE);
        } else {
            tv_topic.setTextColor(AppPaths.COLOR_PRIMARY);
            tv_topic.setText("#" + topicName + "#");
            tv_topic.setVisibility(View.VISIBLE);
        }

        backButton = (ETIconButtonTextView) findViewById(R.id.btn_back);
        UiUtils.applyTitleTheme(backButton, appContext);
        backButton.setOnClickListener(clickListener);
        okButton = (TextView) findViewById(R.id.btn_ok);
        UiUtils.applyTitleTheme(okButton, appContext);
        okButton.setOnClickListener(clickListener);
        contentEdit = (EditText) findViewById(R.id.editText_content);
        picturesLayout = (LinearLayout) findViewById(R.id.ll_detials_picture);
        picturesLayout.setVisibility(View.GONE);
        addressView = (TextView) findViewById(R.id.text_address);
        addressView.setText(getString(R.string.findLocing));
        titleView = (TextView) findViewById(R.id.tv_title);
        UiUtils.applyTitleTheme(titleView, appContext);
        addressLayout = (RelativeLayout) findViewById(R.id.ll_address);
        addressLayout.setVisibility(View.GONE);
        addressLayout.setOnClickListener(clickListener);
        shareLayout = (RelativeLayout) findViewById(R.id.rl_share);
        loadingView = (LoadingView) findViewById(R.id.loadingView);
        loadingView.setOnClickListener(null);

        weiboButton = (ImageView) findViewById(R.id.iv_weibo);
        qzoneButton = (ImageView) findViewById(R.id.iv_qzone);
        weiboButton.setOnClickListener(clickListener);
        qzoneButton.setOnClickListener(clickListener);
        feedPhoneLayout = (RelativeLayout) findViewById(R.id.rl_feed_phone);
        feedbackTypeLayout = (LinearLayout) findViewById(R.id.ll_feed_type);
        phoneEdit = (EditText) findViewById(R.id.et_feed_phone);
        innerShareLayout = (LinearLayout) findViewById(R.id.ll_inner_share);
        innerShareImage = (ETNetworkImageView) findViewById(R.id.iv_inner_share_img);
        innerShareTitle = (TextView) findViewById(R.id.tv_inner_share_title);
        innerShareDesc = (TextView) findViewById(R.id.tv_inner_share_desc);
        //初始化动态
        if (publishType == 0) {
            if (isLifeShare) {
                contentEdit.setText(shareContent);
                // Cursor goes to the end of the trimmed text, which is not past its full length
                // only because the trim makes it shorter or equal.
                contentEdit.setSelection(shareContent.trim().length());
            }
            titleLayout = (LinearLayout) findViewById(R.id.ll_title);
            TextView tv_firstTag = (TextView) findViewById(R.id.tv_publish_to);
            UiUtils.applyTitleTheme(tv_firstTag, appContext);
            ETIconButtonTextView tv_arrow = (ETIconButtonTextView) findViewById(R.id.tv_arrow_down);
            UiUtils.applyTitleTheme(tv_arrow, appContext);
            titleLayout.setOnClickListener(clickListener);
            tv_firstTag.setVisibility(View.VISIBLE);
            tv_arrow.setVisibility(View.VISIBLE);
            initCircle();
        } else if (publishType == 1) { //初始化反馈
            feedbackTypeManager = FeedbackManager.getInstance();
            titleView.setText(getString(R.string.settings_feedback_title));
            contentEdit.setHint(R.string.settings_feedback_edit_hint);

            feedbackTypeView = new FeedbackTypeView(appContext);
            // Cached types are shown first and the network request replaces them when it answers.
            loadFeedbackTypes();
            requestFeedbackTypes();
            feedbackTypeLayout.addView(feedbackTypeView.getRoot());
        } else if (publishType == 3) { //初始化评论
            String[] infoArray = getResources().getStringArray(R.array.life_comment_arr);
            titleView.setText(getString(R.string.comment));
            if (!TextUtils.isEmpty(replyToNick)) {
                contentEdit.setHint(getString(R.string.life_msg_reply) + replyToNick);
            } else {
                // Without a reply target a random hint from the comment array is used.
                contentEdit.setHint(infoArray[new Random().nextInt(infoArray.length)]);
            }
        }
        if (innerShareType > 0 && !TextUtils.isEmpty(defaultShareContent)) {
            contentEdit.setText(defaultShareContent);
            contentEdit.setSelection(defaultShareContent.length());
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Rect rect = new Rect();
                getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
                int screenHeight = rect.bottom;
                // Frame bottom can be 0 before layout, in which case the screen width is used as a
                // rough height.
                if (screenHeight <= 0) {
                    screenHeight = AppPaths.screenWidth;
                }
                // Available height is the frame bottom minus the 46dp title bar, minus the status
                // bar only when it is translucent.
                handler.obtainMessage(6000, screenHeight - UiUtils.dipToPx(appContext, 46.0f) - (statusBarVisible ? UiUtils.getStatusBarHeight(appContext) : 0)).sendToTarget();
            }
        }, 400);
    }

    /**
     * Chooses the target circle and the hints. Without a circle id it reads a stored circle JSON
     * from skinHelper: "default" when a topic or the skip flag is set, otherwise "select", falling
     * back to "default". It then sets the title, "city·name" for city circles. It runs again after
     * the circle screen returns.
     */
    private void initCircle() {
        String defaultHint = "";
        if (TextUtils.isEmpty(topicName)) {
            String[] infoArray = getResources().getStringArray(R.array.life_publish_arr);
            // Math.random() is in [0, 1), so the cast gives 0 to length-1; with four hints it
            // gives 0, 1, 2 or 3.
            int position = (int) (Math.random() * infoArray.length);
            defaultHint = infoArray[position];
            contentEdit.setHint(defaultHint);
        }
        if (TextUtils.isEmpty(circleId)) {
            isCityCircle = 0;
            String circleBean = "";
            if (!TextUtils.isEmpty(topicId) || skipFlag == 1) {
                //有话题或跳转标识时使用默认圈子
                circleBean = this.skinHelper.getStringByKey("default");
            } else {
                circleBean = this.skinHelper.getStringByKey("select");
                if (TextUtils.isEmpty(circleBean)) {
                    circleBean = this.skinHelper.getStringByKey("default");
                }
            }
            if (!TextUtils.isEmpty(circleBean)) {
                Gson gson = new Gson();
                CycleItemBean item = gson.fromJson(circleBean, CycleItemBean.class);
                if (item != null) {
                    isCityCircle = item.is_city_circle;
                    circleId = item.id;
                    circleName = item.name;
                    if (TextUtils.isEmpty(topicName)) {
                        try {
                            // Circle-specific hints replace the generic one; the empty catch
                            // leaves the previous hint if the stored data is malformed.
                            if (item.contents != null && item.contents.size() > 0) {
                                int position = (int) (Math.random() * item.contents.size());
                                defaultHint = item.contents.get(position);
                                contentEdit.setHint(defaultHint);
                            }
                        } catch (Exception e) {
                        }
                    }
                }
            }
        } else {
            if (TextUtils.isEmpty(topicName)) {
                loadCircleHint(circleId);
            }
        }

        // The city circle key is cached in skinHelper. When it is missing it is taken from the
        // location JSON's first city, then from calendarSettings tags, and written back once
        // found.
        if (isCityCircle == 1) {
            cityKey = skinHelper.getStringByKey("cityKey");
            String cityName = skinHelper.getStringByKey("name");
            if (TextUtils.isEmpty(cityKey)) {
                JSONObject locatJson = this.calendarSettings.getLocationJson();
                if (null != locatJson) {
                    cityKey = locatJson.optString("cityKey1", "");
                    cityName = locatJson.optString("city1", "");
                }
                if (TextUtils.isEmpty(cityKey)) {
                    cityKey = calendarSettings.getSecondTag();
                    cityName = calendarSettings.getFirstTag();
                }
                if (!TextUtils.isEmpty(cityKey)) {
                    skinHelper.setStringValue("cityKey", cityKey);
                    skinHelper.setStringValue("name", cityName);
                }
            }

            if (TextUtils.isEmpty(circleName)) {
                titleView.setText(cityName + "·" + getResources().getString(R.string.post_city_circle));
            } else {
                titleView.setText(cityName + "·" + circleName);
            }
        } else {
            cityKey = "";
            if (TextUtils.isEmpty(circleId) || TextUtils.isEmpty(circleName)) {
                titleView.setText(getResources().getString(R.string.post_default_circle));
            } else {
                titleView.setText(circleName);
            }
        }
    }

    /**
     * Looks the circle up in the cached circle list, whose JSON is in the cursor's third column,
     * and searches from the end. A random hint from its contents is shown; a missing cache, an
     * unknown id or any exception leaves the current hint.
     */
    private void loadCircleHint(String circleId) {
        try {
            CycleListResponseBean responseBean = null;
            Cursor cursor = HistoryCacheManager.getInstance(appContext).queryHistory(LifeCycleView.cacheKey);
            if (cursor != null) {
                if(cursor.moveToFirst()) {
                    String jsonDataStr = cursor.getString(2);
                    Gson gson = new Gson();
                    responseBean = gson.fromJson(jsonDataStr, CycleListResponseBean.class);
                }
                cursor.close();
            }
            if (responseBean != null && responseBean.data != null && responseBean.data.size() > 0) {
                for (int i = responseBean.data.size() - 1; i >= 0; i--) {
                    CycleItemBean item = responseBean.data.get(i);
                    if (TextUtils.equals(circleId, item.id)) {
                        if (item.contents != null && item.contents.size() > 0) {
                            int position = (int) (Math.random() * item.contents.size());
                            String defaultHint = item.contents.get(position);
                            contentEdit.setHint(defaultHint);
                        }
                        break;
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * 发布 反馈的线程
     */
    private void publishFeedback() {
        new Thread() {
            @Override
            public void run() {
                try {
                    int selectType = feedbackTypeView.getSelect();

                    if (selectType == -1) {
                        handler.sendEmptyMessage(feedChooseWhat);
                    } else {
                        handler.sendEmptyMessage(1004);
                        isSubmitting = true;
                        String imageList = "";
                        String imageUrl = "";
                        String imageWidth = "";
                        String imageheight = "";
                        int imageCount = picturePaths.size() - 1;
                        if (imageCount > 0) {
                            try {
                                JSONObject imgUrlJson = null;
                                JSONArray imgUrlArr = new JSONArray();
                                for (int i = 0; i < imageCount; i++) {
                                    String path = picturePaths.get(i);
                                    if (!path.startsWith("http://")) {
                                        imgUrlJson = imageUploader.upload(picturePaths.get(i));
                                        if (imgUrlJson.has("status") && imgUrlJson.getInt("status") == 1000) {
                                            if (imgUrlJson.has("url") && !TextUtils.isEmpty(imgUrlJson.getString("url"))) {
                                                if (i == 0) {
                                                    imageUrl = imgUrlJson.getString("url");
                                                    imageheight = imgUrlJson.optString("height");
                                                    imageWidth = imgUrlJson.optString("width");
                                                }
                                                imgUrlArr.put(imgUrlJson.getString("url"));
                                                picturePaths.set(i, imgUrlJson.getString("url"));
                                            } else {
                                                handler.sendEmptyMessage(1002);
                                                return;
                                            }
                                        } else {
                                            handler.sendEmptyMessage(1002);
                                            return;
                                        }
                                    }
                                }
                                JSONObject imagJson = new JSONObject();
                                imagJson.put("img", imgUrlArr);
                                imageList = imagJson.toString();
                            } catch (Exception e) {
                                handler.sendEmptyMessage(1001);
                                e.printStackTrace();
                                return;
                            }
                        }
                        // Phone number is optional and sent trimmed; the empty argument before the
                        // type is a fixed blank.
                        String mobileNumber = phoneEdit.getText().toString().trim();
                        UiUtils.log(imageList + " " + contentEdit.getText().toString().trim());
                        String str = feedbackTypeManager.submitFeedback(appContext, contentEdit.getText().toString().trim(), imageUrl, imageWidth, imageheight, imageList, "", selectType, mobileNumber);
                        if (!TextUtils.isEmpty(str)) {
                            JSONObject json = new JSONObject(str);
                            if (json.has("status")) {
                                if (json.getInt("status") == 1000) {
                                    handler.sendEmptyMessage(1000);
                                } else if (json.getInt("status") == 4000) {
                                    handler.sendEmptyMessage(4000);
                                } else if (json.getInt("status") == 4001) {
                                    handler.sendEmptyMessage(4001);
                                } else if (json.getInt("status") == 4002) {
                                    handler.sendEmptyMessage(4002);
                                } else if (json.getInt("status") == 4003) {
                                    handler.sendEmptyMessage(4003);
                                } else {
                                    handler.sendEmptyMessage(1001);
                                }
                            }
                        } else {
                            handler.sendEmptyMessage(1003);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(1001);
                }
            }
        }.start();
    }

    /**
     * Reads the cached type list from the first cached row. Cached data sets hasFeedbackTypes so a
     * later network failure does not hide the row; an empty entry hides it. Exceptions are only
     * logged and the cursor is closed in every case.
     */
    private void loadFeedbackTypes() {
        Cursor cursor = null;
        try {
            cursor = cacheManager.queryHistory(feedbackTypeListKey);
            if (null != cursor && cursor.moveToNext()) {
                String data = cursor.getString(2);
                if (!TextUtils.isEmpty(data)) {
                    Gson gson = new Gson();
                    feedbackTypes = gson.fromJson(data, new TypeToken<ArrayList<FeedbackManager.FeedbackTopic>>() {
                    }.getType());
                    feedbackTypeView.setType(feedbackTypes);
                    hasFeedbackTypes = true;
                    feedbackTypeLayout.setVisibility(View.VISIBLE);
                } else {
                    hasFeedbackTypes = false;
                    feedbackTypeLayout.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

    }

    /**
     * Network types replace whatever the cache showed and are saved back with the current time, so
     * the next screen starts from them.
     */
    private void requestFeedbackTypes() {
        feedbackTypeManager.loadFeedbackTypes(appContext, new FeedbackManager.FeedbackTopicListener() {
            @Override
            public void onLoaded(ArrayList<FeedbackManager.FeedbackTopic> list) {
                if (!hasFeedbackTypes) {
                    hasFeedbackTypes = true;
                }
                feedbackTypeLayout.setVisibility(View.VISIBLE);

                feedbackTypes = list;
                feedbackTypeView.setType(feedbackTypes);
                Gson gson = new Gson();
                String strs = gson.toJson(feedbackTypes);
                cacheManager.saveHistory(feedbackTypeListKey, strs, System.currentTimeMillis());
            }

            @Override
            public void onEmpty() {
                // On an empty or failed load the row is hidden only if no cached types were shown;
                // the network-error toast appears either way.
                if (!hasFeedbackTypes) {
                    feedbackTypeLayout.setVisibility(View.GONE);
                }
                UiUtils.showToast(appContext, getString(R.string.net_error));
            }
        });
    }

    /**
     * Only RESULT_OK results are handled; a cancelled screen leaves the state as it was.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == requestPicture) {
                ArrayList<String> tempPaths = data.getStringArrayListExtra("pictures");
                ArrayList<Integer> orientations = data.getIntegerArrayListExtra("orientation");
                int actionType = data.getIntExtra("actionType", 0);
                addSelectedImages(tempPaths, orientations, actionType);
            } else if (requestCode == requestImageViewer) {
                ArrayList<Integer> delPositionArray1 = data.getIntegerArrayListExtra("DelPositionArray");
                if (delPositionArray1 != null && delPositionArray1.size() > 0) {
                    for (int i = 0, len = delPositionArray1.size(); i < len; i++) {
                        // The Integer is cast to int so ArrayList.remove(int) removes by index
                        // instead of looking for an equal object; positions are applied in the
                        // order returned.
                        picturePaths.remove((int) delPositionArray1.get(i));
                    }
                    handler.sendEmptyMessage(10);
                }
            } else if (requestCode == requestAddress) {
                // Mode 0 goes back to the located address and registers for location again if none
                // is known yet. Mode 1 hides it. Any other mode stores the chosen place, whose
                // non-empty city key then wins in publishLife.
                addressFlag = data.getIntExtra("address_flag", 0);
                if (addressFlag == 0) {
                    if (!TextUtils.isEmpty(addressText)) {
                        handler.sendEmptyMessage(2);
                    } else {
                        addressView.setText(getString(R.string.findLocing));
                        CityLocator.getInstance(appContext).registerCallback(this.getClass().getName(), locationListener);
                    }
                } else if (addressFlag == 1) {
                    addressView.setText(getResources().getString(R.string.city_no_address));
                } else {
                    addressText = data.getStringExtra("name");
                    cityKeyText = data.getStringExtra("cityKey");
                    latitude = data.getStringExtra("lat");
                    longitude = data.getStringExtra("lon");
                    handler.sendEmptyMessage(2);
                }
            } else if (requestCode == 1002) {
                shareToWeibo = true;
                isOauthBound = true;
                updateShareIcons();
            } else if (requestCode == requestCycle) {
                circleId = data.getStringExtra("circle_id");
                circleName = data.getStringExtra("circle_name");
                // A missing flag reads as 0, a normal circle; initCircle then redraws title and
                // hint for the new choice.
                isCityCircle = data.getIntExtra("is_city_circle", 0);
                initCircle();
            }
        }
    }

    /**
     * Copies new picks on a worker thread. It removes the placeholder, appends each usable path,
     * puts the placeholder back and sends message 10 to redraw. Remote picks are fetched through
     * MediaPathResolver, keeping the URL when nothing comes back; local picks are saved through
     * cacheNotebookPicture with their orientation, and failures are dropped.
     */
    private void addSelectedImages(final ArrayList<String> tempPaths, final ArrayList<Integer> orientations, final int actionType) {
        if (tempPaths != null && tempPaths.size() > 0) {
            new Thread() {
                @Override
                public void run() {
                    isImageLoading = true;
                    BitmapUtils bitmap = new BitmapUtils();
                    if (picturePaths.size() > 0) {
                        picturePaths.remove(picturePaths.size() - 1);
                    }
                    int orientation = 0;
                    for (int i = 0; i < tempPaths.size(); i++) {
                        // A shorter orientation list reuses the last value: orientations [90] for
                        // three picks rotate all three by 90.
                        if (orientations != null && i < orientations.size()) {
                            orientation = orientations.get(i);
                        }
                        String tempPath = tempPaths.get(i);
                        if (!TextUtils.isEmpty(tempPath)) {
                            if (tempPath.startsWith("http")) {
                                String[] path = MediaPathResolver.getInstance().resolvePath(tempPath, AppPaths.ICON_DIR, imageMaxSize);
                                picturePaths.add(path[0] != null && !"".equals(path[0]) ? path[0] : tempPath);
                            } else if (!TextUtils.isEmpty(bitmap.cacheNotebookPicture(tempPath, orientation, false))) {
                                picturePaths.add(bitmap.cacheNotebookPicture(tempPath, orientation, false));
                            }
                        }
                    }
                    picturePaths.add("");
                    handler.sendEmptyMessage(10);
                }
            }.start();
        }
    }

    /**
     * The shared image file passed in for a share post is deleted when the screen goes away.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (isLifeShare && !TextUtils.isEmpty(shareImagePath)) {
            File file = new File(shareImagePath);
            if (file.exists()) {
                file.delete();
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        PeacockEventLogger.logEvent("page_view", -1032,7,0,"","");
        PeacockEventLogger.logEvent("view", -10321,7,0,"","");
        if (publishType == 1) {
            PeacockEventLogger.logEvent("page_view", -3052,15,0,"","");
        }
    }

    /**
     * Back is routed to the same exit check as the back button, so unsaved text asks before
     * closing.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Displays an editingCancel information box
        boolean value = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showExitDialog();
            value = true;
        } else {
            value = super.onKeyDown(keyCode, event);
        }
        return value;
    }

    @Override
    public boolean isUseGestureView() {
        return false;
    }

    @Override
    protected void onBeforeClose() {
        // A successful publish posts a ThreadsChangedEvent on the event bus before the screen closes.
        if (isPublished) {
            EventBus.getDefault().post(new ThreadsChangedEvent());
        }
        UiUtils.hideKeyboard(contentEdit);
        super.onBeforeClose();
    }

    @Override
    protected boolean useTransparentStatusBar() {
        return true;
    }

    /**
     * Closes at once when the text is blank and only the placeholder is in the list; otherwise it
     * asks, and only the exit button closes.
     */
    private void showExitDialog() {
        if (TextUtils.isEmpty(contentEdit.getText().toString().trim()) && picturePaths.size() - 1 <= 0) {
            close();
        } else {
            NoticeDialog cancelDialog = new NoticeDialog(this);
            cancelDialog.setTitleText(getResources().getString(R.string.wenxintishi));
            cancelDialog.setMessageText(getResources().getString(R.string.is_exit_edit));
            cancelDialog.setPositiveButton(getResources().getString(R.string.menu_exit), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    close();
                }
            });
            cancelDialog.setNegativeButton(getResources().getString(R.string.manager_continue), null);
            cancelDialog.show();
        }
    }

    /**
     * Runs only with a signed-in account and not for feedback. The skinHelper flag is cleared
     * before the dialog opens, so it shows at most once per flag setting.
     */
    private void maybeSyncNickname() {
        if (!TextUtils.isEmpty(SyncSettings.getInstance(appContext).getAccount())) {
            //按需弹出修改昵称对话框
            boolean isRenameAccountNameReady = skinHelper.isNeedShowRenameDialog();
            final boolean hasNickName = syncManager.isNickForbidden();
            if (isRenameAccountNameReady && hasNickName && publishType != 1) {
                skinHelper.setNeedShowRenameDialog(false);
                showRenameDialog();
            }
        }
    }

    /**
     * The old nickname is captured before the dialog opens; an unchanged name sends nothing.
     */
    public void showRenameDialog() {
        final String nickname = syncManager.getUserNick();
        RenameDialog dialog = new RenameDialog(this);
        dialog.setListener(new RenameDialog.OnNameConfirmListener() {

            @Override
            public void onNameConfirmed(String newNickname) {
                if (!newNickname.equals(nickname)) {
                    final UserInfo userInfo = new UserInfo();
                    userInfo.hasNickName = true;
                    userInfo.nickName = newNickname;
                    userInfo.uid = syncManager.getUserUid();
                    userInfo.token = syncManager.getUserAccessToken();
                    updateUserName(userInfo);
                }
            }
        });
        dialog.show();
    }

    /**
     * The update runs off the main thread. Both callbacks post their toasts with runOnUiThread; on
     * success the new nickname is stored and the user-info-changed broadcast is sent.
     */
    private void updateUserName(final UserInfo userInfo) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                AccountHelper.updateUserInfo(userInfo, new AccountHelper.LoginCallback() {

                    @Override
                    public void onError(String errorMessage) {
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                UiUtils.showToast(appContext, getString(R.string.net_error));
                            }
                        });
                    }

                    @Override
                    public void onSuccess() {
                        syncManager.setUserNick(userInfo.nickName);
                        LifePublishActivity.this.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                UiUtils.showToast(appContext, getString(R.string.rename_nice_success));
                            }
                        });

                        Intent intent = new Intent(
                                "cn.ralvitor.ecalendar.play_CN_ETOUCH_USERINFO_CHANGED");
                        sendBroadcast(intent);

                    }
                }, appContext);
            }
        }).start();

    }
}
