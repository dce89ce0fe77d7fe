package cn.ralvitor.ecalendar.life.video;

import android.app.Activity;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import cn.ralvitor.calendar.play.R;

import static org.junit.Assert.assertEquals;

/**
 * The inline video: a tap on play prepares and plays it, the status button pauses and resumes it,
 * and a video the player cannot open goes back to the play button.
 */
@RunWith(RobolectricTestRunner.class)
public class ETMediaViewTest {

    private static final String VIDEO = "http://video.example/clip.mp4";

    @After
    public void releasePlayer() {
        MediaPlayerManager.getInstance().release();
    }

    private static ETMediaView show(String url) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ETMediaView view = new ETMediaView(activity);
        activity.setContentView(view);
        view.setMediaData(url, "", "视频", "01:00", 0, true);
        return view;
    }

    @Test
    public void playPauseAndResume() {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(VIDEO), new ShadowMediaPlayer.MediaInfo(60000, 0));
        ETMediaView view = show(VIDEO);
        View play = view.findViewById(R.id.img_play);
        assertEquals(View.VISIBLE, play.getVisibility());

        play.performClick();
        ShadowLooper.idleMainLooper();
        MediaPlayerManager player = MediaPlayerManager.getInstance();
        assertEquals(3, player.getPlayState());
        assertEquals(60000, player.getDuration());
        assertEquals(View.GONE, view.findViewById(R.id.loading).getVisibility());

        view.findViewById(R.id.img_status).performClick();
        assertEquals(4, player.getPlayState());
        view.findViewById(R.id.img_status).performClick();
        assertEquals(3, player.getPlayState());
    }

    @Test
    public void aVideoThatCannotBeOpenedShowsThePlayButtonAgain() {
        ETMediaView view = show("http://video.example/missing.mp4");
        view.findViewById(R.id.img_play).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, MediaPlayerManager.getInstance().getPlayState());
        assertEquals("-1", MediaPlayerManager.getInstance().getCurrentUrl());
        assertEquals(View.VISIBLE, view.findViewById(R.id.img_play).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.loading).getVisibility());
    }
}
