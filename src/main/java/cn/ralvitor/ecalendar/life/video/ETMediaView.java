/*
 * Shows one video card: a cover image, title and play button that, once played, draw the video on
 * a TextureView through the shared MediaPlayerManager player. setMediaData binds the url and
 * labels, and a tap on the play button or on the video starts playback. The manager then calls
 * back through PlaybackListener, and this view hides the loading bar, starts the player and begins
 * a 200 ms progress loop on messageHandler. Which views are shown depends on whether the manager's
 * current url equals this card's url, so many cards can share one player while only the playing
 * card shows video. Full-screen changes go to the manager's screen mode and out as a
 * ScreenModeEvent on the default EventBus.
 */
package cn.ralvitor.ecalendar.life.video;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.os.Build;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import de.greenrobot.event.EventBus;
import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.common.PeacockEventLogger;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.manager.HandlerUtils;
import cn.ralvitor.ecalendar.manager.UiUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 定义一个视频播放view
 */
@TargetApi(14)
public class ETMediaView extends RelativeLayout implements TextureView.SurfaceTextureListener, View.OnClickListener, SeekBar.OnSeekBarChangeListener, PlaybackListener, HandlerUtils.MessageListener {
    /**
     * Handler message that refreshes the time labels and seek bar, then reposts itself every 200
     * ms until it is removed.
     */
    private static int MSG_UPDATE_PROGRESS = 1000;
    /**
     * Handler message, sent with a 2000 ms delay, that hides the controller overlay and the small
     * title.
     */
    private static int MSG_HIDE_CONTROLLER = 1001;
    private TextureView textureView;
    /**
     * Overlay holding the controller; its visibility is what taps on the video toggle and what the
     * hide message clears.
     */
    private RelativeLayout contentLayout;
    private ImageView playButton;
    private LinearLayout controllerLayout;
    private LinearLayout fullScreenTitleLayout;
    private ImageView fullBackButton;
    private TextView fullTitleText;
    private ImageView statusButton;
    private ImageView fullscreenButton;
    private ETNetworkImageView coverImage;
    private TextView titleText;
    private TextView subtitleText;
    private TextView currentTimeText;
    private TextView durationText;
    private SeekBar progressSeekBar;
    private ProgressBar loadingBar;
    /**
     * Delivers both MSG_ codes to handlerMessage; the constructor receives this view as its
     * listener.
     */
    private HandlerUtils.WeakHandler messageHandler;
    /**
     * The url this card plays; comparing it with the manager's current url tells whether this card
     * owns the shared player. When empty, taps go to the detail listener instead.
     */
    private String mediaUrl;
    private int mediaIndex;
    /**
     * Surface wrapping the TextureView's texture; null until onSurfaceTextureAvailable and again
     * after onSurfaceTextureDestroyed, and it is handed to the manager on every play.
     */
    private Surface mediaSurface;
    private OnJumpToDetailListener jumpToDetailListener;
    /**
     * A value of -1 skips the play event when playback starts; cardClickStatId works the same way
     * for the card click event.
     */
    private int playStatId = -1;
    private int cardClickStatId = -1;
    private String playStatExtra = "";
    private String playStatSource = "";
    private String playStatTag = "";
    private String cardClickStatTag = "";
    private String subtitle = "";

    public ETMediaView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    public ETMediaView(Context context) {
        this(context, null);
    }

    public ETMediaView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initViews(Context context) {
        messageHandler = new HandlerUtils.WeakHandler(this);
        // Inflating with this as root attaches the layout as children, so the findViewById calls
        // made without view search the same tree.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_et_media_view, this);
        textureView = (TextureView) view.findViewById(R.id.textureView);
        contentLayout = (RelativeLayout) view.findViewById(R.id.rl_all);
        playButton = (ImageView) view.findViewById(R.id.img_play);
        controllerLayout = (LinearLayout) view.findViewById(R.id.layout_controller);
        fullScreenTitleLayout = (LinearLayout) view.findViewById(R.id.ll_full_screen_title);
        fullBackButton = (ImageView) view.findViewById(R.id.img_full_back);
        fullTitleText = (TextView) findViewById(R.id.tv_full_title);
        statusButton = (ImageView) view.findViewById(R.id.img_status);
        fullscreenButton = (ImageView) view.findViewById(R.id.img_small_fullscreen);
        coverImage = (ETNetworkImageView) view.findViewById(R.id.img_bg);
        titleText = (TextView) findViewById(R.id.tv_title);
        subtitleText = (TextView) findViewById(R.id.tv_time);
        currentTimeText = (TextView) findViewById(R.id.tv_currentTime);
        durationText = (TextView) findViewById(R.id.tv_length);
        progressSeekBar = (SeekBar) findViewById(R.id.media_progress);
        loadingBar = (ProgressBar) view.findViewById(R.id.loading);

        // On KitKat and later the top padding adds the status bar height so the full-screen title
        // sits below the status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            fullScreenTitleLayout.setPadding(UiUtils.dipToPx(context, 16.0F), UiUtils.dipToPx(context, 10.0F) + UiUtils.getStatusBarHeight(context), UiUtils.dipToPx(context, 16.0F), UiUtils.dipToPx(context, 10.0F));
        } else {
            fullScreenTitleLayout.setPadding(UiUtils.dipToPx(context, 16.0F), UiUtils.dipToPx(context, 10.0F), UiUtils.dipToPx(context, 16.0F), UiUtils.dipToPx(context, 10.0F));
        }

        playButton.setOnClickListener(this);

        statusButton.setOnClickListener(this);
        textureView.setOnClickListener(this);
        fullBackButton.setOnClickListener(this);
        // The surface listener is what creates mediaSurface; a play before it fires passes a null
        // surface.
        textureView.setSurfaceTextureListener(this);
        fullscreenButton.setOnClickListener(this);
        progressSeekBar.setOnSeekBarChangeListener(this);
    }

    /**
     * Binds one card's data. With showTitle false the small title is blank while the full-screen
     * title still gets the title. If this url is not the one the manager holds, the card goes to
     * idle state; otherwise each view keeps its present visibility, so a playback already under
     * way is not reset.
     */
    public void setMediaData(String mediaUrl, String mediaImg, String title, String subtitle, int mediaIndex, boolean showTitle) {
        this.mediaUrl = mediaUrl;
        this.mediaIndex = mediaIndex;
        this.subtitle = subtitle;
        titleText.setText(showTitle ? title : "");
        if (!TextUtils.isEmpty(this.subtitle)) {
            subtitleText.setVisibility(VISIBLE);
            subtitleText.setText(this.subtitle);
        } else {
            subtitleText.setVisibility(GONE);
        }

        fullTitleText.setText(title);
        coverImage.loadImage(mediaImg, -1);

        if (!MediaPlayerManager.getInstance().getCurrentUrl().equals(this.mediaUrl)) {
            showIdleState();
        } else {
            coverImage.setVisibility(coverImage.getVisibility());
            playButton.setVisibility(playButton.getVisibility());
            loadingBar.setVisibility(loadingBar.getVisibility());
            contentLayout.setVisibility(contentLayout.getVisibility());
            titleText.setVisibility(titleText.getVisibility());
            subtitleText.setVisibility(subtitleText.getVisibility());
        }
    }

    /**
     * 开始播放
     */
    public void play() {
        // With no url the card cannot play, so the tap goes to the detail listener, if one is set.
        if (TextUtils.isEmpty(mediaUrl)) {
            if (jumpToDetailListener != null) {
                jumpToDetailListener.onJumpToDetail();
            }
        } else {
            playButton.setVisibility(GONE);
            titleText.setVisibility(GONE);
            loadingBar.setVisibility(VISIBLE);
            // The listener is set before play so this card, and not an earlier one, receives the
            // prepared and buffering callbacks for this url.
            MediaPlayerManager.getInstance().setPlaybackListener(this);
            // The manager resets the player first, which returns whichever card was playing to
            // idle state.
            MediaPlayerManager.getInstance().play(mediaUrl, mediaIndex, mediaSurface, this);
        }
    }

    /**
     * 空闲状态,该状态下用户可看到播放按钮
     */
    public void showIdleState() {
        coverImage.setVisibility(VISIBLE);
        playButton.setVisibility(VISIBLE);
        titleText.setVisibility(VISIBLE);
        if (!TextUtils.isEmpty(subtitle)) {
            subtitleText.setVisibility(VISIBLE);
            subtitleText.setText(subtitle);
        } else {
            subtitleText.setVisibility(GONE);
        }
        // The overlay and spinner are hidden so that only the cover and play button are visible.
        contentLayout.setVisibility(GONE);
        loadingBar.setVisibility(GONE);
    }

    @Override
    public void onClick(View v) {
        if (v == playButton) {
            if (TextUtils.isEmpty(mediaUrl)) {
                if (jumpToDetailListener != null) {
                    jumpToDetailListener.onJumpToDetail();
                }
            } else {
                playButton.setVisibility(GONE);
                titleText.setVisibility(GONE);
                loadingBar.setVisibility(VISIBLE);
                MediaPlayerManager.getInstance().setPlaybackListener(this);
                MediaPlayerManager.getInstance().play(mediaUrl, mediaIndex, mediaSurface, this);
                // Events are logged after play is requested; a logging failure is printed and does
                // not propagate out of the click.
                try {
                    if (playStatId != -1)
                        PeacockEventLogger.logEvent("play", playStatId, 1, 0, playStatSource, playStatTag, playStatExtra);
                    if (cardClickStatId != -1)
                        PeacockEventLogger.logEvent("card_click", cardClickStatId, 1, 0, cardClickStatTag, "");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (v == statusButton) {
            // 3: playing, 4: paused
            if (MediaPlayerManager.getInstance().getPlayState() == 3) {
                // Pausing cancels a pending hide so the controls stay visible while paused;
                // resuming restarts the 2000 ms hide timer.
                MediaPlayerManager.getInstance().pausePlayback();
                messageHandler.removeMessages(MSG_HIDE_CONTROLLER);
            } else if (MediaPlayerManager.getInstance().getPlayState() == 4) {
                MediaPlayerManager.getInstance().startPlayback();
                messageHandler.removeMessages(MSG_HIDE_CONTROLLER);
                messageHandler.sendEmptyMessageDelayed(MSG_HIDE_CONTROLLER, 2000);
            }
            updateControlViews();
        } else if (v == textureView) {
            if (TextUtils.isEmpty(mediaUrl)) {
                if (jumpToDetailListener != null) {
                    jumpToDetailListener.onJumpToDetail();
                }
            } else {
                // The manager's current url decides what a tap means: if this card is the one
                // loaded, the tap toggles the overlay, otherwise it starts this card as the play
                // button does.
                updateControlViews();
                if (MediaPlayerManager.getInstance().getCurrentUrl().equals(mediaUrl)) {
                    // Only in playing or paused state (3 or 4) does the tap toggle the overlay;
                    // while stopped or preparing it does nothing here.
                    if (MediaPlayerManager.getInstance().isPlayable()) {
                        if (contentLayout.getVisibility() == VISIBLE) {
                            messageHandler.removeMessages(MSG_HIDE_CONTROLLER);
                            contentLayout.setVisibility(GONE);
                            titleText.setVisibility(GONE);
                        } else {
                            contentLayout.setVisibility(VISIBLE);
                            messageHandler.removeMessages(MSG_HIDE_CONTROLLER);
                            // Auto-hide is armed only while playing, so a paused video keeps its
                            // controls until the next tap.
                            if (MediaPlayerManager.getInstance().getPlayState() == 3) {
                                messageHandler.sendEmptyMessageDelayed(MSG_HIDE_CONTROLLER, 2000);
                            }

                            // In full screen the full-screen title bar takes the place of the
                            // small title.
                            if (MediaPlayerManager.getInstance().getScreenMode() == 1) {
                                fullScreenTitleLayout.setVisibility(VISIBLE);
                                titleText.setVisibility(GONE);
                            } else {
                                titleText.setVisibility(VISIBLE);
                                fullScreenTitleLayout.setVisibility(GONE);
                            }
                        }
                    }
                } else {
                    playButton.setVisibility(GONE);
                    titleText.setVisibility(GONE);
                    loadingBar.setVisibility(VISIBLE);
                    MediaPlayerManager.getInstance().setPlaybackListener(this);
                    MediaPlayerManager.getInstance().play(mediaUrl, mediaIndex, mediaSurface, this);
                    try {
                        if (playStatId != -1)
                            PeacockEventLogger.logEvent("play", playStatId, 1, 0, playStatSource, playStatTag, playStatExtra);
                        if (cardClickStatId != -1)
                            PeacockEventLogger.logEvent("card_click", cardClickStatId, 1, 0, cardClickStatTag, "");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } else if (v == fullscreenButton) {
            // The event carries this view and the target mode so a subscriber on the default
            // EventBus can move the view. The manager's mode is set before posting, so
            // updateControlViews reads the new mode.
            final ScreenModeEvent event = new ScreenModeEvent();
            event.mediaView = this;
            // 0: normal, 1: full screen
            if (MediaPlayerManager.getInstance().getScreenMode() == 0) {
                event.screenMode = 1;
                MediaPlayerManager.getInstance().setScreenMode(1);
                fullScreenTitleLayout.setVisibility(VISIBLE);
                titleText.setVisibility(GONE);

            } else if (MediaPlayerManager.getInstance().getScreenMode() == 1) {
                event.screenMode = 0;
                MediaPlayerManager.getInstance().setScreenMode(0);
            }
            EventBus.getDefault().post(event);
            updateControlViews();
        } else if (v == fullBackButton) {
            // Back only acts in full screen; in small mode the tap just refreshes the controls.
            if (MediaPlayerManager.getInstance().getScreenMode() == 1) {
                final ScreenModeEvent event = new ScreenModeEvent();
                event.mediaView = this;
                event.screenMode = 0;
                MediaPlayerManager.getInstance().setScreenMode(0);
                EventBus.getDefault().post(event);
            }
            updateControlViews();
        }
    }

    /**
     * Called by the page once it has put this view back into its row: the mode goes back to small
     * and the controls follow.
     */
    public void exitFullScreen() {
        MediaPlayerManager.getInstance().setScreenMode(0);
        updateControlViews();
    }

    /**
     * Restyles the controls from the manager's screen mode and play state. In small mode the
     * status icon shows play only when paused (4), while in full screen it shows stop only when
     * playing (3). The small title follows the overlay's visibility.
     */
    public void updateControlViews() {
        if (MediaPlayerManager.getInstance().getScreenMode() == 0) {
            fullScreenTitleLayout.setVisibility(GONE);
            titleText.setVisibility(contentLayout.getVisibility());
            fullscreenButton.setImageResource(R.drawable.img_news_list_small_full_screen);
            controllerLayout.setBackgroundColor(getResources().getColor(R.color.trans));
            if (MediaPlayerManager.getInstance().getPlayState() == 4) {
                statusButton.setImageResource(R.drawable.img_news_list_play);
            } else {
                statusButton.setImageResource(R.drawable.img_news_list_stop);
            }
        } else if (MediaPlayerManager.getInstance().getScreenMode() == 1) {
            controllerLayout.setBackgroundColor(getResources().getColor(R.color.black_80));
            fullscreenButton.setImageResource(R.drawable.icon_fullscreen_exit);
            if (MediaPlayerManager.getInstance().getPlayState() == 3) {
                statusButton.setImageResource(R.drawable.img_news_list_stop);
            } else {
                statusButton.setImageResource(R.drawable.img_news_list_play);
            }
        }
    }

    /**
     * Called once prepareAsync finishes. The cover, spinner and subtitle go away, the player is
     * started here, the progress loop is restarted (removing first so that only one loop runs),
     * and the video is fitted now that its size is known.
     */
    @Override
    public void onMediaPrepared() {
        UiUtils.log("hanmo onMediaPrepared");
        loadingBar.setVisibility(GONE);
        coverImage.setVisibility(GONE);
        subtitleText.setVisibility(GONE);
        MediaPlayerManager.getInstance().startPlayback();
        messageHandler.removeMessages(MSG_UPDATE_PROGRESS);
        messageHandler.sendEmptyMessage(MSG_UPDATE_PROGRESS);
        adjustVideoMatrix();
    }

    /**
     * The manager resets before calling this, so the card is already idle and currentUrl is
     * cleared. Here the progress loop is stopped and full screen is left through a
     * ScreenModeEvent.
     */
    @Override
    public void onMediaCompletion() {
        UiUtils.log("hanmo onMediaCompletion");
        messageHandler.removeMessages(MSG_UPDATE_PROGRESS);
        if (MediaPlayerManager.getInstance().getScreenMode() == 1) {
            final ScreenModeEvent event = new ScreenModeEvent();
            event.mediaView = this;
            event.screenMode = 0;
            MediaPlayerManager.getInstance().setScreenMode(0);
            EventBus.getDefault().post(event);
            updateControlViews();
        }
    }

    /**
     * Buffering hides the overlay and title and shows the spinner; onBufferingEnd only hides the
     * spinner, leaving the overlay for the next tap.
     */
    @Override
    public void onBufferingStart() {
        loadingBar.setVisibility(VISIBLE);
        contentLayout.setVisibility(GONE);
        titleText.setVisibility(GONE);
    }

    @Override
    public void onBufferingEnd() {
        loadingBar.setVisibility(GONE);
    }

    /**
     * Any player error resets the shared player, which also returns the playing card to idle.
     */
    @Override
    public void onMediaError() {
        UiUtils.log("hanmo onMediaError");
        MediaPlayerManager.getInstance().reset();
    }

    /**
     * Duration is -1 unless the player is playing or paused, so nothing is drawn before prepare
     * finishes. Example: position 30000 ms of 120000 ms gives 30000*100/120000 = 25 percent.
     * Exceptions are printed and that refresh is skipped.
     */
    private void updateProgress() {
        try {
            int current;
            int length = MediaPlayerManager.getInstance().getDuration();
            if (length != -1) {
                current = MediaPlayerManager.getInstance().getCurrentPosition();
                currentTimeText.setText(formatTime(current));
                durationText.setText(formatTime(length));
                updateSeekBar(current * 100 / length, MediaPlayerManager.getInstance().getBufferPercent());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clamps both values to 0..100, the percent scale used by updateProgress and
     * onProgressChanged; for example, a buffer report of 105 is drawn as 100.
     */
    public void updateSeekBar(int percent, int bufferPercent) {
        if (percent < 0) {
            percent = 0;
        }
        if (percent > 100) {
            percent = 100;
        }
        if (bufferPercent < 0) {
            bufferPercent = 0;
        }
        if (bufferPercent > 100) {
            bufferPercent = 100;
        }
        progressSeekBar.setProgress(percent);
        progressSeekBar.setSecondaryProgress(bufferPercent);
    }

    /**
     * Formats milliseconds as minutes and seconds: 125000 ms is 125 s, shown as 02:05. Minutes do
     * not roll into hours, so 3725000 ms shows as 62:05.
     */
    private String formatTime(final long millis) {
        final long totalSeconds = millis / 1000;
        return String.format("%02d:%02d", totalSeconds / 60, totalSeconds % 60);
    }

    @Override
    public void handlerMessage(Message msg) {
        // The progress message reposts itself, so the loop runs until onMediaPrepared or
        // onMediaCompletion removes MSG_UPDATE_PROGRESS.
        if (msg.what == MSG_UPDATE_PROGRESS) {
            updateProgress();
            messageHandler.sendEmptyMessageDelayed(MSG_UPDATE_PROGRESS, 200);
        } else if (msg.what == MSG_HIDE_CONTROLLER) {
            contentLayout.setVisibility(GONE);
            titleText.setVisibility(GONE);
        }
    }

    /**
     * Only user drags seek, so the setProgress calls from updateSeekBar do not loop back into
     * seekTo. Example: progress 25 of a 120000 ms duration seeks to 30000 ms. When nothing is
     * playable, seekTo ignores the call.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            int time = MediaPlayerManager.getInstance().getDuration() * progress / 100;
            MediaPlayerManager.getInstance().seekTo(time);
            updateProgress();
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Only one listener is held; a later call replaces it.
     */
    public void setOnJumpToDetailListener(OnJumpToDetailListener jumpToDetailListener) {
        this.jumpToDetailListener = jumpToDetailListener;
    }

    /**
     * Receives taps on cards that have no media url.
     */
    public interface OnJumpToDetailListener {
        void onJumpToDetail();
    }

    /**
     * 根据视频分辨率和容器分辨率适配视频的大小
     */
    private void adjustVideoMatrix() {
        try {
            int videoWidth = MediaPlayerManager.getInstance().getVideoWidth();
            int videoHeight = MediaPlayerManager.getInstance().getVideoHeight();

            int containerWidth;
            int containerHeight;
            // The longer side of this view is always taken as the width, whatever its orientation.
            if (this.getWidth() >= this.getHeight()) {
                containerWidth = this.getWidth();
                containerHeight = this.getHeight();
            } else {
                containerWidth = this.getHeight();
                containerHeight = this.getWidth();
            }

            //获取竖直和水平的比例尺
            float ratioWidth = (float) containerWidth / videoWidth;
            float ratioHeight = (float) containerHeight / videoHeight;

            //计算指定的矩形中心点的x，y坐标
            int px = containerWidth / 2;
            int py = containerHeight / 2;

            //调用postScale设置缩放比例
            Matrix matrix = new Matrix();//一个矩阵 含有九个点值的 3*3 的 float数组
            //将图片显示区域 移动到 宽度和高度的中间
            matrix.preTranslate((containerWidth - videoWidth) / 2, (containerHeight - videoHeight) / 2);
            //等比例缩放 参数分别是 xy 轴上所有像素×缩放值
            matrix.preScale(videoWidth / (float) containerWidth, videoHeight / (float) containerHeight);
            // The smaller ratio is used so that the whole frame fits; the other axis is left with
            // bars.
            if (ratioWidth >= ratioHeight) {
                matrix.postScale(ratioHeight, ratioHeight, px, py);
            } else {
                matrix.postScale(ratioWidth, ratioWidth, px, py);
            }
            textureView.setTransform(matrix);//setTransform用来更改转换关联到这段纹理
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A new texture gets a new Surface. If this card's url is the current one, the player moves
     * onto the new surface and the video is refitted, so playback under way shows here again;
     * otherwise the card goes idle.
     */
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        mediaSurface = new Surface(surface);
        if (!MediaPlayerManager.getInstance().getCurrentUrl().equals(mediaUrl)) {
            showIdleState();
        } else {
            coverImage.setVisibility(coverImage.getVisibility());
            playButton.setVisibility(playButton.getVisibility());
            titleText.setVisibility(titleText.getVisibility());
            subtitleText.setVisibility(subtitleText.getVisibility());
            loadingBar.setVisibility(loadingBar.getVisibility());
            contentLayout.setVisibility(contentLayout.getVisibility());
            MediaPlayerManager.getInstance().setSurface(mediaSurface);
            adjustVideoMatrix();
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // The Surface is released and dropped; a play before the next onSurfaceTextureAvailable
        // passes null.
        if (mediaSurface != null) {
            mediaSurface.release();
        }
        mediaSurface = null;
        // Returning true lets the TextureView release the SurfaceTexture.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }
}
