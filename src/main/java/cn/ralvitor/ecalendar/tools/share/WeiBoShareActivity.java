/*
 * Shares text and an image to Weibo through the Weibo SDK and reports the result to a static
 * listener. start() packs "text" and "img" extras. onCreate shows a LoadingView, reads
 * "key_share_type" (default 1), creates and registers the API, and then calls loadImageAndShare.
 * That method treats "img" as either a remote URL, which is fetched through ImageCacheManager, or
 * a local file path, and then calls shareWithBitmap, which builds and sends the request. Weibo's
 * reply comes back through onNewIntent to handleWeiboResponse and onResponse, which shows a toast,
 * notifies shareCallback once and finishes.
 */
package cn.ralvitor.ecalendar.tools.share;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.common.AppPaths;
import cn.ralvitor.ecalendar.common.BitmapUtils;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.LoadingView;
import cn.ralvitor.ecalendar.manager.ImageCacheManager;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.tools.share.channel.ShareListener;
import cn.ralvitor.eloader.core.LoadError;
import cn.ralvitor.eloader.core.LoadRequest;
import cn.ralvitor.eloader.image.ImageLoader;

import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;

public class WeiBoShareActivity extends EFragmentActivity implements View.OnClickListener, IWeiboHandler.Response {
    private IWeiboShareAPI shareApi = null;
    /**
     * Only the value 1 makes shareWithBitmap actually send the request.
     */
    private int shareType = 1;
    private String imagePath;
    private String text;
    private String imageUrl;
    /**
     * Static, so it is set from outside before the share. onResponse clears it after each result,
     * so a listener hears at most one outcome.
     */
    public static ShareListener shareCallback = null;

    public LoadingView loadingView;

    public static void start(Activity context, String text, String img) {
        Intent starter = new Intent(context, WeiBoShareActivity.class);
        starter.putExtra("text", text);
        starter.putExtra("img", img);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadingView = new LoadingView(this, null);
        setContentView(loadingView);
        loadingView.setOnClickListener(this);
        shareType = getIntent().getIntExtra("key_share_type", 1);
        shareApi = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
        shareApi.registerApp();
        if (savedInstanceState != null) {
            // When the activity is recreated from saved state, the intent that started it is also
            // checked for a Weibo response before sharing again.
            shareApi.handleWeiboResponse(getIntent(), this);
        }
        loadImageAndShare();
    }

    private void loadImageAndShare() {
        String mUrl = getIntent().getStringExtra("img");
        if(!TextUtils.isEmpty(mUrl) && (mUrl.startsWith("http://") || mUrl.startsWith("https://"))){
            imageUrl = mUrl;
        }else{
            imagePath = mUrl;
        }
        text = getIntent().getStringExtra("text");
        if (!TextUtils.isEmpty(imagePath)) {
            // The bitmap argument is null here because shareWithBitmap decodes imagePath itself.
            shareWithBitmap(null);
            loadingView.setVisibility(View.GONE);
        } else if (TextUtils.isEmpty(imageUrl) == false) {
            ImageCacheManager.getInstance(this).getLoader().load(imageUrl, new ImageLoader.ImageListener() {
                @Override
                public void onError(LoadError error) {
                    close();
                }

                @Override
                public void onResponse(final ImageLoader.ImageContainer image, boolean isInstance) {
                    // A response delivered during the load call is reposted to the view's queue
                    // and replayed as a later one. A later response with a null bitmap does
                    // nothing, so the loading view stays.
                    if (isInstance) {
                        loadingView.post(new Runnable() {
                            @Override
                            public void run() {
                                onResponse(image, false);
                            }
                        });
                    } else if (image.getBitmap() != null) {
                        loadingView.setVisibility(View.GONE);
                        shareWithBitmap(image.getBitmap());
                    }
                }
            }, AppPaths.screenWidth, LoadRequest.Mode.AUTO, false, false);
        } else {
            // With neither a path nor a URL, the share goes out with a null bitmap and only the
            // text, if any.
            shareWithBitmap(null);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The reply is handled first, so onResponse sees it before close() runs.
        shareApi.handleWeiboResponse(intent, this);
        close();
    }

    /**
     * 接收微客户端博请求的数据。
     * 当微博客户端唤起当前应用程序并进行分享时，该方法被调用。
     *
     * @param response  微博请求数据对象
     * @see com.sina.weibo.sdk.api.share.IWeiboHandler.Response
     */
    @Override
    public void onResponse(BaseResponse response) {
        if (response != null) {
            // 0 is reported as success, and 1 (cancel) and 2 (failure) both as onResult(-1, "").
            // Any other code clears the listener without notifying it; a null response goes
            // straight to finish.
            switch (response.errCode){
                case 0:
                    UiUtils.showToast(this, R.string.share_success);
                    if(shareCallback != null){
                        shareCallback.onSuccess();
                        shareCallback = null;
                    }
                    break;
                case 1:
                    UiUtils.showToast(this, R.string.share_cancel);
                    if(shareCallback != null){
                        shareCallback.onResult(-1, "");
                        shareCallback = null;
                    }
                    break;
                case 2:
                    UiUtils.showToast(this, getString(R.string.share_fail) + "Error Message: " + response.errMsg);
                    if(shareCallback != null){
                        shareCallback.onResult(-1, "");
                        shareCallback = null;
                    }
                    break;
                default:
                    shareCallback = null;
                    break;
            }
        }
        finish();
    }

    @Override
    public void onClick(View v) {
        // Tapping the loading view abandons the share.
        finish();
    }

    private void shareWithBitmap(Bitmap bitmap) {
        WeiboMultiMessage message = new WeiboMultiMessage();
        if (TextUtils.isEmpty(text) == false) {
            TextObject textObject = new TextObject();
            textObject.text = text;
            message.textObject = textObject;
        }

        BitmapUtils bu = new BitmapUtils();
        // imageObject is always created; it holds the decoded file when there is a path, and
        // otherwise the passed bitmap, which may be null.
        if (!TextUtils.isEmpty(imagePath)) {
            message.imageObject = new ImageObject();
            Bitmap b = BitmapFactory.decodeFile(imagePath);
            message.imageObject.setImageObject(b);
        }else{
            message.imageObject = new ImageObject();
            message.imageObject.setImageObject(bitmap);
        }

        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        // The current time in milliseconds serves as the transaction id, so requests sent in
        // different milliseconds get different ids.
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = message;

        if (shareType == 1) {
            try {
                shareApi.sendRequest(this, request);
            } catch (Exception e) {
                close();
                UiUtils.showToast(this, R.string.share_fail);
            }
        }
    }
}
