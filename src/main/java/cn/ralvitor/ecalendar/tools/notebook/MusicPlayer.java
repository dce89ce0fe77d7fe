/*
 * Drives one MediaPlayer behind a music button, moving between play, pause and release, and shows
 * the state with a play/pause icon and a spinning disc animation. A click with no player picks a
 * source: a cached copy in the record directory if one exists, otherwise the resource URL, with a
 * confirmation dialog when Wi-Fi is off. Play then builds a player and prepares it asynchronously.
 * onPrepared sets isFirst and starts playback, so later clicks pause or resume, while a click
 * before that releases the player. Completion, error and isOver all release the player and reset
 * the views, and an optional ProgressListener receives positions in seconds.
 */
package cn.ralvitor.ecalendar.tools.notebook;

import android.app.Activity;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.common.AppPaths;
import cn.ralvitor.ecalendar.common.NoticeDialog;
import cn.ralvitor.ecalendar.common.StatisticsHelper;
import cn.ralvitor.ecalendar.manager.FileCache;
import cn.ralvitor.ecalendar.manager.HttpRequestManager;
import cn.ralvitor.ecalendar.manager.UiUtils;

public class MusicPlayer implements OnBufferingUpdateListener, OnCompletionListener, OnPreparedListener, OnClickListener {

	private MediaPlayer mediaPlayer;
	private RelativeLayout mMusicBtn;
	private ImageView mIv_playing, mIv_switch_disc;
	private Animation rotate;
	/**
	 * resUrl holds the source given to setresUrl. fileUrl is the source actually played and is
	 * replaced by a cached path when one exists. dataUrl records the last source passed to Play.
	 */
	private String dataUrl = "", resUrl = "", fileUrl = "";
	/**
	 * True only between onPrepared and the next Play. While it is false, a click on an existing
	 * player releases the player instead of pausing it.
	 */
	private boolean isFirst = false;
	private Activity activity;
	private NoticeDialog mWifiDialog, mMusicDialog;
	/**
	 * Gates the dialog in pause. It is set whenever playback is reset or paused by a click, and
	 * cleared once the dialog has been shown, so pause shows the dialog at most once per playing
	 * stretch.
	 */
	private boolean mp3Playing = false;

	public MusicPlayer(Activity activity, RelativeLayout musicButton, ImageView ivPlaying, ImageView ivSwitchDisc) {
		this.activity = activity;
		this.mMusicBtn = musicButton;
		this.mIv_playing = ivPlaying;
		this.mIv_switch_disc = ivSwitchDisc;
		mp3Playing = true;
		rotate = AnimationUtils.loadAnimation(this.activity, R.anim.rotate_cycle);
		LinearInterpolator mLin = new LinearInterpolator();
		rotate.setInterpolator(mLin);
		// A repeat count of -1 is Animation.INFINITE, so the disc spins until clearAnimation is
		// called.
		rotate.setRepeatCount(-1);
		mMusicBtn.setOnClickListener(this);
	}

	/**
	 * Listens on the new button and leaves the player untouched, so later icon and animation
	 * updates reach only the new views.
	 */
	public void setViews(RelativeLayout musicButton, ImageView ivPlaying, ImageView ivSwitchDisc) {
		this.mMusicBtn = musicButton;
		this.mIv_playing = ivPlaying;
		this.mIv_switch_disc = ivSwitchDisc;
		musicButton.setOnClickListener(this);
	}

	/**
	 * Also resets fileUrl, so the next click that starts a player looks up the cache for this URL
	 * rather than for an earlier cached path.
	 */
	public void setresUrl(String mUrl) {
		this.resUrl = mUrl;
		fileUrl = resUrl;
	}

	@Override
	public void onClick(View v) {
		if (v == mMusicBtn) {
			onclick();
		}
	}

	/**
	 * The branch depends on whether mediaPlayer is null: with no player a new one is started,
	 * otherwise the existing one is paused, resumed or released.
	 */
	public void onclick() {
		String url = "";
		if (mediaPlayer == null) {
			StatisticsHelper.trackHome(activity, "fullPic", "click2play");
			// A non-empty result is a local copy of fileUrl in the record directory and is played
			// directly, with no network check.
			url = FileCache.getCachedImagePath(fileUrl, AppPaths.RECORD_DIR);
			if (!TextUtils.isEmpty(url)) {
				fileUrl = url;
			} else {
				fileUrl = resUrl;
				// without wifi, ask before streaming
				if (!HttpRequestManager.isWifiConnected(activity)) {
					// An http source with no network at all only gets a toast. Any other case
					// without Wi-Fi reaches the dialog, whose OK button calls Play.
					if (!TextUtils.isEmpty(fileUrl) && fileUrl.startsWith("http")) {
						if (!HttpRequestManager.isNetworkConnected(activity)) {
							UiUtils.showToast(activity, R.string.syn_nonetwork);
							return;
						}
					}
					playToast();
					return;
				}
				// The download is skipped while the URL is in FileCache.pendingUrls. Its callback
				// only rewrites fileUrl, and Play below uses the URL held now.
				if (!FileCache.pendingUrls.contains(fileUrl)) {
					FileCache.downloadToCache(fileUrl, AppPaths.RECORD_DIR, new FileCache.PathCallback() {
						@Override public void onPathReady(String path) {
							fileUrl = path;
						}
					});
				}
			}
			Play(fileUrl);
		} else {
			// A true isFirst means the player is prepared and can be paused or resumed. Before
			// that, a click stops and releases the player.
			if (isFirst) {
				if (mediaPlayer.isPlaying()) {
					StatisticsHelper.trackHome(activity, "fullPic", "click2pause");
					if (mProgressListener != null) {
						UiUtils.log("tester--->mMediaPlayer.getCurrentPosition():" + mediaPlayer.getCurrentPosition());
						// Reports the position in whole seconds, e.g. 65432 ms becomes 65.
						mProgressListener.onProgress(mediaPlayer.getCurrentPosition() / 1000);
					}
					// Rewinding before the pause makes the next resume start from the beginning.
					mediaPlayer.seekTo(0);
					mediaPlayer.pause();
					mIv_playing.setImageResource(R.drawable.ic_music_play);
					mIv_switch_disc.clearAnimation();
					mp3Playing = true;
				} else {
					try {
						StatisticsHelper.trackHome(activity, "fullPic", "click2play");
						mediaPlayer.start();
						mIv_playing.setImageResource(R.drawable.ic_music_pause);
						mIv_switch_disc.startAnimation(rotate);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else {
				StatisticsHelper.trackHome(activity, "fullPic", "click2pause");
				mediaPlayer.stop();
				mediaPlayer.release();
				mediaPlayer = null;
				mIv_playing.setImageResource(R.drawable.ic_music_play);
				mIv_switch_disc.clearAnimation();
			}
		}
	}

	/**
	 * The dialog is built once and reused. Its OK button plays whatever fileUrl holds at the
	 * moment of the click, and the cancel handler does nothing.
	 */
	private void playToast() {
		if (mWifiDialog == null) {
			mWifiDialog = new NoticeDialog(activity);
			mWifiDialog.setMessageRes(R.string.disable_wifi_music_play);
			mWifiDialog.setPositiveButtonRes(R.string.btn_ok, new OnClickListener() {
				@Override public void onClick(View v) {
					Play(fileUrl);
				}
			});
			mWifiDialog.setNegativeButtonRes(R.string.btn_cancel, new OnClickListener() {
				@Override public void onClick(View v) {
				}
			});
		}
		mWifiDialog.show();
	}

	/**
	 * Built once and reused. Continue leaves playback running; pause reports the full duration in
	 * seconds and then releases the player through isOver.
	 */
	public void playingToast() {
		if (mMusicDialog == null) {
			mMusicDialog = new NoticeDialog(activity);
			mMusicDialog.setMessageRes(R.string.music_play_or_pause);
			mMusicDialog.setPositiveButtonRes(R.string.continue_play_music, new OnClickListener() {

				@Override public void onClick(View v) {
				}
			});
			mMusicDialog.setNegativeButtonRes(R.string.pause_play_music, new OnClickListener() {

				@Override public void onClick(View v) {
					if (mProgressListener != null && mediaPlayer != null) {
						mProgressListener.onProgress(mediaPlayer.getDuration() / 1000);
					}
					isOver();
				}
			});
		}
		mMusicDialog.show();
	}

	/**
	 * Overwrites mediaPlayer without releasing an earlier player. onclick reaches it only when
	 * mediaPlayer is null.
	 */
	private void Play(String dataSource) {
		isFirst = false;
		dataUrl = dataSource;
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mediaPlayer.setOnBufferingUpdateListener(MusicPlayer.this);
		mediaPlayer.setOnPreparedListener(MusicPlayer.this);
		mediaPlayer.setOnCompletionListener(MusicPlayer.this);
		mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			public boolean onError(MediaPlayer mp, int what, int extra) {
				isOver();
				UiUtils.showToast(activity, R.string.music_play_error);
				// Handled here: isOver has already nulled mediaPlayer, so onCompletion must not
				// follow.
				return true;
			}
		});
		try {
			mediaPlayer.reset();
			mediaPlayer.setDataSource(dataSource);
			mediaPlayer.prepareAsync();//prepare之后自动播放 
		} catch (Exception e) {
			e.printStackTrace();
			// A failed setDataSource or prepareAsync drops the player, so the next click starts
			// again from onclick's first branch.
			if (mediaPlayer != null) {
				try {
					mediaPlayer.stop();
				} catch (IllegalStateException ignored) {
				}
				mediaPlayer.release();
				mediaPlayer = null;
			}
		} finally {
			// Runs even when setDataSource fails, so the playing state is shown only while a
			// player remains.
			if (mediaPlayer != null) {
				mIv_playing.setImageResource(R.drawable.ic_music_pause);
				mIv_switch_disc.startAnimation(rotate);
			}
		}
	}

	@Override
	public void onBufferingUpdate(MediaPlayer arg0, int bufferingProgress) {

	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// Skips a prepare callback that arrives after isOver has nulled the field.
		if (mediaPlayer != null) {
			isFirst = true;
			try {
				mediaPlayer.start();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		UiUtils.log("complete................");
		UiUtils.log("tester--->mMediaPlayer.getDuration():" + mediaPlayer.getDuration());
		// Reports the full duration in seconds, e.g. 180500 ms as 180, before isOver releases the
		// player.
		if (mProgressListener != null) {
			mProgressListener.onProgress(mediaPlayer.getDuration() / 1000);
		}
		mediaPlayer.seekTo(0);
		isOver();
	}

	/**
	 * With no player it only resets the icon and the disc.
	 */
	public void isOver() {
		mIv_playing.setImageResource(R.drawable.ic_music_play);
		mIv_switch_disc.clearAnimation();
		mp3Playing = true;
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	/**
	 * Only switches the icon and starts the disc; the player itself is not touched.
	 */
	public void start() {
		mIv_playing.setImageResource(R.drawable.ic_music_pause);
		mIv_switch_disc.startAnimation(rotate);
	}

	public boolean isPlaying() {
		return mediaPlayer != null && mediaPlayer.isPlaying();
	}

	/**
	 * The first call while audio plays shows the continue/pause dialog and clears mp3Playing, so
	 * repeated calls during the same playback do nothing. If the player is not playing, it is
	 * released only when it has not finished preparing.
	 */
	public void pause() {
		if (mediaPlayer != null) {
			if (mediaPlayer.isPlaying() && mp3Playing) {
				playingToast();
				mp3Playing = false;
			} else {
				if (!isFirst) {
					isOver();
				}
			}
		}
	}

	private ProgressListener mProgressListener;

	public void setProgressListener(ProgressListener listener) {
		mProgressListener = listener;
	}

	public interface ProgressListener {
		void onProgress(int progress);
	}
}
