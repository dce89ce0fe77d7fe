/*
 * Shows a long screenshot, taken from the "image_url" intent extra, over a blurred copy of itself,
 * with a row of channel buttons that share it. onCreate registers the screen with TaskExecutor,
 * then initViews binds the views and builds a ShareDialog on TaskExecutor's activity.
 * loadScreenImage then gives that dialog the image and a random tip. If there is no activity or
 * the URL is empty, the screen finishes at once. Tapping a channel hands its code to
 * ShareDialog.shareState and closes; every exit goes through the overridden finish.
 */
package cn.ralvitor.ecalendar.tools.share;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.common.BitmapUtils;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.tools.life.BlurUtils;

/**
 * 长截屏分享
 */
public class ShareScreenImageActivity extends EFragmentActivity implements View.OnClickListener {

    private ETNetworkImageView screenImage;
    private ETIconButtonTextView closeButton;
    private TextView titleView;
    private String[] tipsArray;
    /**
     * Used both as the network image URL and as the source passed to decodeSampledBitmap for the
     * blurred background.
     */
    private String imageUrl;
    private RelativeLayout rootLayout;
    private RelativeLayout bgLayout;
    /**
     * Assigned in initViews only when TaskExecutor has an activity, and before loadScreenImage
     * runs there, so shareText has a dialog to call.
     */
    private ShareDialog shareDialog;

    // 短信
    public LinearLayout smsLayout;
    // 微信好友
    public LinearLayout wxpyLayout;
    // 微信朋友圈
    public LinearLayout wxPyqLayout;
    // 新浪
    public LinearLayout sinaLayout;
    // QQ
    public LinearLayout qqLayout;
    // QQ空间
    public LinearLayout qzoneLayout;
    // 通用（导流到其他）
    public LinearLayout otherLayout;
    // 微生活
    public LinearLayout lifeLayout;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_screen_image_activity);
        // Registration comes before initViews, which asks TaskExecutor.getActivity() whether the
        // screen can continue.
        TaskExecutor.register(this);
        // Read before initViews because loadScreenImage, reached from there, checks it first.
        imageUrl = getIntent().getStringExtra("image_url");
        initViews();
    }

    /**
     * Returns false to the EFragmentActivity hook for screenshot sharing.
     */
    @Override public boolean isScreenshotShare() {
        return false;
    }

    @Override public boolean isUseGestureView() {
        return false;
    }

    private void initViews() {
        rootLayout = (RelativeLayout) findViewById(R.id.rl_root);
        setThemeAttr(rootLayout);
        bgLayout = (RelativeLayout) findViewById(R.id.rl_bg);
        titleView = (TextView) findViewById(R.id.tv_title);
        closeButton = (ETIconButtonTextView) findViewById(R.id.btn_close);
        UiUtils.applyTitleTheme(closeButton, getApplicationContext());
        UiUtils.applyTitleTheme(titleView, getApplicationContext());
        closeButton.setOnClickListener(this);
        screenImage = (ETNetworkImageView) findViewById(R.id.et_screen);
        smsLayout    = (LinearLayout) findViewById(R.id.ll_sms);
        wxpyLayout   = (LinearLayout) findViewById(R.id.ll_wxpy);
        wxPyqLayout  = (LinearLayout) findViewById(R.id.ll_wx_pyq);
        sinaLayout   = (LinearLayout) findViewById(R.id.ll_sina);
        qqLayout     = (LinearLayout) findViewById(R.id.ll_qq);
        qzoneLayout  = (LinearLayout) findViewById(R.id.ll_qzone);
        otherLayout  = (LinearLayout) findViewById(R.id.ll_other);
        lifeLayout  = (LinearLayout) findViewById(R.id.ll_life);
        smsLayout.setOnClickListener(this);
        wxpyLayout.setOnClickListener(this);
        wxPyqLayout.setOnClickListener(this);
        sinaLayout.setOnClickListener(this);
        qqLayout.setOnClickListener(this);
        qzoneLayout.setOnClickListener(this);
        otherLayout.setOnClickListener(this);
        lifeLayout.setOnClickListener(this);
        tipsArray = getResources().getStringArray(R.array.share_tips_array);
        // With no activity the screen finishes, and shareDialog is never built or used.
        if (TaskExecutor.getActivity() == null) {
            finish();
        } else {
            // The dialog is configured, dismissed and prepared, and is never shown here; this
            // screen's own channel rows trigger sharing in onClick.
            shareDialog = new ShareDialog(TaskExecutor.getActivity());
            shareDialog.enableAllChannels();
            shareDialog.setLifeCircleMode(true);
            shareDialog.dismiss();
            shareDialog.prepareShow();
            // Runs last, because it needs both tipsArray and shareDialog set.
            loadScreenImage();
        }
    }

    public void loadScreenImage() {
        // An empty URL finishes the screen and returns before the load, share text and blur
        // run.
        if (TextUtils.isEmpty(imageUrl)) {
            finish();
            return;
        }
        // The visible image loads from the URL while the background below is built from the same
        // source.
        screenImage.loadImage(imageUrl, -1);
        // Picks a tip index from 0 to length minus 1; for example, with 5 tips a random value of
        // 0.73 gives 3.65, truncated to 3.
        int position = (int) (Math.random() * tipsArray.length);
        shareDialog.shareText("", tipsArray[position], imageUrl, "");
        try {
            BitmapUtils bu = new BitmapUtils();
            // The sampled bitmap is decoded with 720 and 1920 as bounds, shrunk by scaleDown with
            // 10, then blurred by fastBlur with 8 and true.
            Bitmap decodeSampledBitmap = bu.decodeSampledBitmap(imageUrl, 720.0F, 1920.0F);
            decodeSampledBitmap = BlurUtils.scaleDown(decodeSampledBitmap, 10);
            Bitmap b = BlurUtils.fastBlur(decodeSampledBitmap, 8, true);
            // setBackground exists from API 16; older versions use setBackgroundDrawable, with the
            // same drawable in both branches.
            if (Build.VERSION.SDK_INT >= 16) {
                BitmapDrawable bd = new BitmapDrawable(b);
                bgLayout.setBackground(bd);
            } else {
                BitmapDrawable bd = new BitmapDrawable(b);
                bgLayout.setBackgroundDrawable(bd);
            }
        } catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Each channel row passes its own integer code to shareTo and then closes; for example, ll_sms
     * sends 9 and ll_qq sends 4. btn_close and any other id only close.
     */
    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_close:
                close();
                break;
            case R.id.ll_life:
                ShareDialog.shareState.shareTo(8);
                close();
                break;
            case R.id.ll_wxpy:
                ShareDialog.shareState.shareTo(1);
                close();
                break;
            case R.id.ll_wx_pyq:
                ShareDialog.shareState.shareTo(2);
                close();
                break;
            case R.id.ll_sina:
                ShareDialog.shareState.shareTo(3);
                close();
                break;
            case R.id.ll_qq:
                ShareDialog.shareState.shareTo(4);
                close();
                break;
            case R.id.ll_qzone:
                ShareDialog.shareState.shareTo(5);
                close();
                break;
            case R.id.ll_other:
                ShareDialog.shareState.shareTo(7);
                close();
                break;
            case R.id.ll_sms:
                ShareDialog.shareState.shareTo(9);
                close();
                break;
            default:
                close();
                break;
        }
    }

    @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only a back key press-down is consumed and finishes the screen; every other key goes to
        // the default handling.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            this.finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override public void finish() {
        super.finish();
        // This runs on every finish, including the early exits in initViews and loadScreenImage,
        // and passes -1 for both transition animations.
        overridePendingTransition(-1, -1);
    }

}
