package cn.ralvitor.ecalendar.tools.share;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import cn.ralvitor.ecalendar.tools.share.channel.ShareProcessor;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import java.util.Hashtable;

/**
 * What is being shared and through which channels: ShareDialog fills in the content and binds a
 * processor to each channel slot (1 WeChat friend, 2 moments, 3 Weibo, 4 QQ, 5 Qzone, 6 copy link,
 * 7 other apps, 8 sms or life post, 9 sms in life mode); shareTo starts the slot's processor, which
 * takes its content from here.
 */
public class ShareState {
    private static ShareState instance;

    /** Set when a share went through; whoever acts on it clears it again. */
    public static boolean shareSucceeded = false;
    public static String statsKey = "";
    public static String statsValue = "";

    public Context context;
    public Activity activity;
    public Handler handler;
    public IWXAPI wxApi;
    public Tencent qqApi;
    public final Hashtable<Integer, ShareProcessor> switches = new Hashtable<Integer, ShareProcessor>();
    private ShareProcessor current;

    public String contentTitle;
    public String contentBody;
    public String contentUrl;
    public String contentId;
    public String contentTag;
    /** Short text for Weibo, used in place of the body when set. */
    public String oneMsg;
    public String imagePath;
    public String imageUrl;
    /** Server id of a shared reminder. */
    public String sid;
    public int sourceType;
    public boolean statsPrimary;
    public boolean statsSecondary;
    public boolean shareFlag;
    public int shareIndex;

    private ShareState(Context context) {
        this.context = context.getApplicationContext();
        wxApi = WXAPIFactory.createWXAPI(this.context, "YOUR_WECHAT_APP_ID", true);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
        qqApi = new Tencent();
    }

    public static synchronized ShareState getInstance(Context context) {
        if (instance == null) {
            instance = new ShareState(context);
        }
        return instance;
    }

    public static void setStats(String key, String value) {
        statsKey = key;
        statsValue = value;
    }

    public void putChannel(int slot, ShareProcessor processor) {
        switches.put(slot, processor);
    }

    /** Starts the processor bound to the slot; a slot with none shares nothing. */
    public void shareTo(int slot) {
        ShareProcessor processor = switches.get(slot);
        if (processor != null) {
            processor.startWorker();
        }
    }

    /** The processor now sharing, so that cancelShare reaches it. */
    public void attachProcessor(ShareProcessor processor) {
        current = processor;
    }

    public void cancelShare() {
        if (current != null && current.worker != null) {
            current.worker.cancel();
        }
    }

    public void resetContent() {
        contentTitle = null;
        contentBody = null;
        contentUrl = null;
        contentId = null;
        contentTag = null;
        oneMsg = null;
        imagePath = null;
        imageUrl = null;
        sid = null;
        sourceType = 0;
    }

    public void setContent(String title, String body, String imagePath, String url) {
        contentTitle = title;
        contentBody = body;
        this.imagePath = imagePath;
        contentUrl = url;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getLocalImagePath() {
        return imagePath;
    }
}
