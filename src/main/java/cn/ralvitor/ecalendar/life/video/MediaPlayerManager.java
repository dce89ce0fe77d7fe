/*
 * Holds the single MediaPlayer shared by all ETMediaView cards, so at most one video plays at a
 * time. A card calls play with its url and surface; play resets the player, which returns the
 * previous card to idle, then prepares asynchronously. The player's callbacks move playState and
 * go to the one registered PlaybackListener. Cards read playState, currentUrl and screenMode to
 * pick their controls, and release tears the player down so the next getInstance builds a new one.
 */
package cn.ralvitor.ecalendar.life.video;

import android.annotation.TargetApi;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.Surface;

import cn.ralvitor.ecalendar.manager.UiUtils;

/**
 * 视频播放管理器,管理多个video view同时调用mediaPlayer时的显示问题,保证同时只有一个视频在播放.
 * 同时也负责播放状态的管理和维护,根据不同的播放状态展现对应的界面.<br>
 */
@TargetApi(14)
public class MediaPlayerManager implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener {
    /**
     * Created on first getInstance and cleared by release.
     */
    private static MediaPlayerManager instance;
    private MediaPlayer mediaPlayer;
    // 1: stopped, 2: preparing/buffering, 3: playing, 4: paused
    private int playState = 1;
    /**
     * "-1" marks that no url is loaded; reset, release and a failed play all set it back.
     */
    private String currentUrl = "-1";
    private int currentMediaIndex = -1;
    /**
     * Public, and also written through setScreenMode; the cards read it through getScreenMode.
     */
    public int screenMode = 0;//大屏还是小屏 (0: 小屏, 1: 大屏)
    private int bufferPercent;
    /**
     * The card that owns the player; reset returns it to idle and drops it.
     */
    private ETMediaView currentView;
    /**
     * A single listener; each card sets itself before playing, so only the last one set receives
     * callbacks.
     */
    private PlaybackListener playbackListener;

    private MediaPlayerManager() {
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnCompletionListener(this);// 设置播放完毕事件监听器。
        mediaPlayer.setOnInfoListener(this);// 设置缓冲监听器
        mediaPlayer.setOnPreparedListener(this);// 预加载事件监听器
        mediaPlayer.setOnBufferingUpdateListener(this);// 设置网络流更新事件监听器。
    }

    /**
     * Synchronized so that two threads cannot both create a player on first use.
     */
    public synchronized static MediaPlayerManager getInstance() {
        if (instance == null) {
            instance = new MediaPlayerManager();
        }
        return instance;
    }

    /**
     * 开始播放
     *
     * @param url
     * @param mediaIndex
     * @param mediaSurface
     * @param view
     */
    public void play(final String url, final int mediaIndex, final Surface mediaSurface, final ETMediaView view) {
        try {
            // Reset runs before currentView is set, so its idle call reaches the previous card,
            // not the new one; it also returns the player to the idle state that setDataSource
            // needs.
            reset();
            this.currentUrl = url;
            this.currentMediaIndex = mediaIndex;
            this.currentView = view;
            mediaPlayer.setSurface(mediaSurface);
            mediaPlayer.setDataSource(currentUrl);
            // State 2 lasts until onPrepared, after which the card's onMediaPrepared starts
            // playback.
            playState = 2;
            mediaPlayer.prepareAsync();
        } catch (Exception ex) {
            // On failure the tracking fields are cleared as reset does, the card goes idle and the
            // listener hears onMediaError.
            ex.printStackTrace();
            playState = 1;
            currentUrl = "-1";
            currentMediaIndex = -1;
            currentView = null;
            if (view != null) {
                view.showIdleState();
            }
            if (playbackListener != null) {
                playbackListener.onMediaError();
            }
        }
    }

    public void setSurface(Surface surface) {
        mediaPlayer.setSurface(surface);
    }

    public void startPlayback() {
        try {
            // Keep-screen-on is set on the card while playing and cleared on pause, reset and
            // release.
            playState = 3;
            mediaPlayer.start();
            if (currentView != null) {
                currentView.setKeepScreenOn(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (currentView != null) {
                currentView.showIdleState();
            }
            if (playbackListener != null) {
                playbackListener.onMediaError();
            }
        }
    }

    /**
     * True for playing and paused (3 and 4); otherwise the getters below return -1 duration, 0
     * position and 0 buffer.
     */
    public boolean isPlayable() {
        if (mediaPlayer == null || playState == 1 || playState == 2) {
            return false;
        } else {
            return true;
        }
    }

    public int getDuration() {
        if (isPlayable()) {
            return mediaPlayer.getDuration();
        } else {
            return -1;
        }
    }

    public int getCurrentPosition() {
        if (isPlayable()) {
            return mediaPlayer.getCurrentPosition();
        } else {
            return 0;
        }
    }

    public int getBufferPercent() {
        if (isPlayable()) {
            return bufferPercent;
        } else {
            return 0;
        }
    }

    public void seekTo(int time) {
        if (isPlayable()) {
            mediaPlayer.seekTo(time);
        }
    }

    public void pausePlayback() {
        try {
            playState = 4;
            mediaPlayer.pause();
            if (currentView != null) {
                currentView.setKeepScreenOn(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (currentView != null) {
                currentView.showIdleState();
            }
            if (playbackListener != null) {
                playbackListener.onMediaError();
            }
        }
    }

    /**
     * Clears the tracking fields, returns the player to its idle state and the owning card to
     * idle; called from play, onCompletion and the card's onMediaError.
     */
    public void reset() {
        try {
            UiUtils.log("hanmo reset mediaPlayer");
            playState = 1;
            currentUrl = "-1";
            currentMediaIndex = -1;
            bufferPercent = 0;
            mediaPlayer.reset();
            if (currentView != null) {
                currentView.showIdleState();
                currentView.setKeepScreenOn(false);
                currentView = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (currentView != null) {
                currentView.showIdleState();
            }
            if (playbackListener != null) {
                playbackListener.onMediaError();
            }
        }
    }

    /**
     * After this mediaPlayer is null and instance is cleared, so callers must fetch a fresh
     * instance through getInstance.
     */
    public void release() {
        try {
            playState = 1;
            currentUrl = "-1";
            currentMediaIndex = -1;
            bufferPercent = 0;
            mediaPlayer.release();
            mediaPlayer = null;
            instance = null;
            if (currentView != null) {
                currentView.showIdleState();
                currentView.setKeepScreenOn(false);
                currentView = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (currentView != null) {
                currentView.showIdleState();
            }
            if (playbackListener != null) {
                playbackListener.onMediaError();
            }
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        if (playbackListener != null) {
            playbackListener.onMediaPrepared();
        }
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
            playState = 2;
            if (playbackListener != null) {
                playbackListener.onBufferingStart();
            }
        } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
            playState = 3;
            if (playbackListener != null) {
                playbackListener.onBufferingEnd();
            }
        }
        return false;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        reset();
        if (playbackListener != null) {
            playbackListener.onMediaCompletion();
        }
    }


    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        // Percent as the player reports it; read through getBufferPercent only while playable.
        bufferPercent = percent;
    }

    public int getPlayState() {
        return playState;
    }

    public String getCurrentUrl() {
        return currentUrl;
    }

    public int getScreenMode() {
        return screenMode;
    }

    public int getVideoWidth() {
        int videoWidth = 0;
        try {
            // If the player throws, the width stays 0; getVideoHeight works the same way.
            videoWidth = mediaPlayer.getVideoWidth();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return videoWidth;
    }

    public int getVideoHeight() {
        int videoHeight = 0;
        try {
            videoHeight = mediaPlayer.getVideoHeight();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return videoHeight;
    }

    public void setScreenMode(int mode) {
        this.screenMode = mode;
    }

    public void setPlaybackListener(PlaybackListener playbackListener) {
        this.playbackListener = playbackListener;
    }
}
