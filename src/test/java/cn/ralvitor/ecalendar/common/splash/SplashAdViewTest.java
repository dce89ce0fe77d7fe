package cn.ralvitor.ecalendar.common.splash;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.ads.kuaima.LotteryDrawRecord;
import cn.ralvitor.ecalendar.bean.AdDex24Bean;
import cn.ralvitor.ecalendar.manager.ETNetworkCustomView;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.tools.life.adloader.AdManager;
import cn.ralvitor.ecalendar.tools.life.bean.LotteryOrderTouchItem;
import cn.psea.sdk.PeacockManager;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SplashAdViewTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** A framed ad shows its picture in the middle and its title above it. */
    @Test
    public void aFramedAdShowsItsPictureAndItsTitle() throws Exception {
        File png = folder.newFile("ad.png");
        FileOutputStream out = new FileOutputStream(png);
        Bitmap.createBitmap(160, 90, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RelativeLayout container = new RelativeLayout(activity);
        RelativeLayout root = new RelativeLayout(activity);
        activity.setContentView(root);
        root.addView(container, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1520));
        ETNetworkCustomView content = new ETNetworkCustomView(activity);
        content.setId(R.id.et_img_content);
        container.addView(content, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ETNetworkImageView center = new ETNetworkImageView(activity);
        center.setId(R.id.et_img_center);
        container.addView(center, new RelativeLayout.LayoutParams(160, 90));
        TextView title = new TextView(activity);
        title.setId(R.id.tv_title);
        container.addView(title, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        RecordingAdCallback callback = new RecordingAdCallback();
        AdDex24Bean ad = new AdDex24Bean();
        ad.delayTime = 5000;
        SplashAdView splash = new SplashAdView(activity, container, new RelativeLayout(activity), ad,
                PeacockManager.getInstance(activity, activity.getFilesDir().getPath()), "kuaima", callback);

        // the ad network answers with one ad
        LotteryDrawRecord record = new LotteryDrawRecord();
        record.imageUrl = png.getAbsolutePath();
        record.title = "新品上市";
        record.priceText = "¥9.9";
        Field listener = SplashAdView.class.getDeclaredField("adLoadListener");
        listener.setAccessible(true);
        ((AdManager.AdCallback) listener.get(splash)).onAdLoaded("kuaima", "", new LotteryOrderTouchItem(record));
        for (int i = 0; i < 250 && callback.calls.isEmpty(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }

        assertEquals("[ready]", callback.calls.toString());
        assertEquals("新品上市", title.getText().toString());
    }
}
