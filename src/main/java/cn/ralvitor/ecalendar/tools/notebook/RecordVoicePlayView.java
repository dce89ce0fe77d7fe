/*
 * Plays one recorded voice clip inside a row that switches between a name panel and a player panel
 * with a seek bar and elapsed and total times. playVoice resolves the clip's path through
 * FileCache, builds and synchronously prepares a MediaPlayer, and reports failure to the
 * RecordVoicePlayListener; togglePlay then starts or pauses it. While playing, a Timer posts a
 * message to the Handler once per second, and the Handler makes all view updates for progress,
 * times and panel switching. The player, timer and isPlaying flag are shared state: playVoice and
 * stopPlayback release the player, while completion and the complete button only cancel the timer
 * and rewind. The inflated layout is not added to this LinearLayout; callers take it from getRoot.
 */
package cn.ralvitor.ecalendar.tools.notebook;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.manager.FileCache;
import cn.ralvitor.ecalendar.manager.UiUtils;

import java.util.Timer;
import java.util.TimerTask;

public class RecordVoicePlayView extends LinearLayout implements MediaPlayer.OnBufferingUpdateListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, View.OnClickListener {

	/**
	 * Callbacks to the host: onLoadFailed is raised whenever playVoice gets a new path and then
	 * returns false, onLoadSuccess when FileCache calls downloadCallback with a ready URL, and
	 * onDeleteClicked from the delete button.
	 */
	public interface RecordVoicePlayListener {
		void onLoadSuccess(String url);
		void onLoadFailed();
		void onDeleteClicked();
	}
	
	private View rootView;
	private LinearLayout playVoiceLayout;
	private RelativeLayout showVoiceLayout;
	private Button deleteButton;
	private TextView voiceNameView;
	private ImageButton startStopButton;
	private Button completeButton;
	private SeekBar mSeekBar;
	private TextView currentTimeView, durationView;

	/**
	 * Holds the path last requested, which is then replaced by the path FileCache returns;
	 * playVoice compares against it to ignore a repeated request.
	 */
	private String playingPath = "";
	private MediaPlayer mediaPlayer;
	private Timer timer;
	public boolean isPlaying = false;
	private boolean startWhenPrepared = false;
	/**
	 * Set by onPrepared and cleared by preparePlayer; the timer task posts progress updates only
	 * while it is true.
	 */
	private boolean prepared = false;

	private RecordVoicePlayListener listener = null;
	private String voiceName = "";
	private boolean showDelete = false;

	/**
	 * Builds no child views; setData must run before playback, because the Handler's panel
	 * messages use the layouts without null checks.
	 */
	public RecordVoicePlayView(Context context) {
		super(context);
		this.context = context;
	}

	public RecordVoicePlayView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initViews();
	}
	
	/**
	 * Rebuilds the whole layout on each call, so the caller must fetch getRoot again afterwards;
	 * showDelete is read inside initViews, so it must be stored first.
	 */
	public void setData(boolean showDelete) {
		this.showDelete = showDelete;
		initViews();
	}

	public void setRecordVoicePlayListener(RecordVoicePlayListener listener) {
		this.listener = listener;
	}

	private void initViews() {
		rootView = LayoutInflater.from(context).inflate(R.layout.record_voice_play, null);
		startStopButton = ((ImageButton) rootView.findViewById(R.id.button_start_stop));
		mSeekBar = ((SeekBar) rootView.findViewById(R.id.seekBar1));
		currentTimeView = (TextView) rootView.findViewById(R.id.textView1);
		durationView = (TextView) rootView.findViewById(R.id.textView2);
		startStopButton.setOnClickListener(this);

		playVoiceLayout = (LinearLayout) rootView.findViewById(R.id.ll_play_voice);
		showVoiceLayout = (RelativeLayout) rootView.findViewById(R.id.rl_show_voice);
		deleteButton = (Button) rootView.findViewById(R.id.btn_delete_voice);
		deleteButton.setOnClickListener(this);
		if (showDelete) {
			deleteButton.setVisibility(View.VISIBLE);
		} else {
			deleteButton.setVisibility(View.GONE);
		}
		voiceNameView = (TextView) rootView.findViewById(R.id.text_voice_name);
		mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			int pro = 0;

			// Converts the bar position to milliseconds, e.g. duration 60000 ms, progress 50 and
			// max 100 give 30000. The seek waits until the finger lifts, so dragging does not seek
			// over and over.
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (mediaPlayer != null) {
					pro = mediaPlayer.getDuration() * progress / seekBar.getMax();
				}
			}

			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			public void onStopTrackingTouch(SeekBar seekBar) {
				if (mediaPlayer != null) {
					mediaPlayer.seekTo(pro);
				}
			}
		});
		completeButton = (Button) rootView.findViewById(R.id.btn_complete);
		// Ends playback without releasing the player: it stops the ticks, returns to the name
		// panel, and rewinds then pauses, so togglePlay can replay the same clip from the start.
		completeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (timer != null) {
					timer.cancel();
				}
				isPlaying = false;
				handler.sendEmptyMessage(1);
				startStopButton.setImageResource(R.drawable.audio_play);
				if (mediaPlayer != null) {
					mediaPlayer.seekTo(0);
					mediaPlayer.pause();
				}
			}
		});
	}

	public View getRoot() {
		
		return rootView;
	}

	/**
	 * Returns true only when a new path yields a prepared MediaPlayer. Any previous timer and
	 * player are torn down and the display is zeroed before the new clip is checked, so even a
	 * failed call stops the old clip.
	 */
	public boolean playVoice(String path, String name) {

		if (playingPath != null && playingPath.equals(path)) {
			return false;
		}
		playingPath = path;
		if (timer != null) {
			timer.cancel();
		}
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		isPlaying = false;
		if (mSeekBar != null)
			mSeekBar.setProgress(0);
		if (currentTimeView != null)
			currentTimeView.setText("00:00");
		if (durationView != null)
			durationView.setText("00:00");

		// A path still listed in FileCache.pendingUrls is reported as failed without asking
		// FileCache again.
		if (FileCache.pendingUrls.contains(path)) {
			if (listener != null) {
				listener.onLoadFailed();
			}
			return false;
		}
		// The returned path replaces the requested one; a null result is reported as a load
		// failure.
		playingPath = FileCache.getOrDownloadImage(path, downloadCallback);

		if (playingPath != null) {
			voiceName = name;
			// Message 1 shows the name panel with voiceName, which must be set just before because
			// the Handler reads the field later.
			handler.sendEmptyMessage(1);
			preparePlayer(playingPath);
			// preparePlayer leaves mediaPlayer null when setting the source or preparing throws.
			if (mediaPlayer == null) {
				if (listener != null) {
					listener.onLoadFailed();
				}
				return false;
			}
			return true;
		} else {
			if (listener != null) {
				listener.onLoadFailed();
			}
			return false;
		}

	}

	FileCache.UrlCallback downloadCallback = new FileCache.UrlCallback() {

		@Override
		public void onUrlReady(String url, String filepath) {
			if (listener != null) {
				listener.onLoadSuccess(url);
			}
		}
	};

	@Override
	public void onClick(View v) {
		if (v == startStopButton) {
			togglePlay();
		} else if (v == deleteButton) {
			if (listener != null) {
				listener.onDeleteClicked();
			}
		}
	}

	/**
	 * Does nothing until playVoice has prepared a player. Starting shows the player panel (message
	 * 2) and creates a fresh Timer, because a cancelled Timer cannot be rescheduled; pausing
	 * cancels that Timer and keeps the position.
	 */
	public void togglePlay() {

		if (mediaPlayer != null) {
			if (isPlaying) {
				timer.cancel();
				mediaPlayer.pause();
				isPlaying = false;
				startStopButton.setImageResource(R.drawable.audio_play);
			} else {
				try {
					handler.sendEmptyMessage(2);
					timer = new Timer();
					TimerTask task = new TimerTask() {
						public void run() {
							if (mediaPlayer != null && prepared) {
								handler.sendEmptyMessage(0);
							}
						}
					};
					// Fires at once and then every second on the Timer's own thread, so it only
					// posts message 0 and leaves view changes to the Handler.
					timer.schedule(task, 0L, 1000L);
					mediaPlayer.start();
					isPlaying = true;
					startStopButton.setImageResource(R.drawable.audio_stop);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Runs on the thread that created the view. Message 0 refreshes the seek bar and times from
	 * the player, 1 shows the name panel and 2 shows the player panel.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (mediaPlayer != null) {
					int currentPos = mediaPlayer.getCurrentPosition();
					int allDuration = mediaPlayer.getDuration();
					if (allDuration > 0 && mSeekBar != null) {
						// Scales the position to the bar range, e.g. max 100 and position 30000 of
						// 60000 ms give 50; the duration check avoids dividing by zero.
						long pos = mSeekBar.getMax() * currentPos / allDuration;
						mSeekBar.setProgress((int) pos);
					}
					// Splits whole seconds into minutes and seconds, e.g. 75000 ms is 75 s, which
					// gives 1 and 15 for UiUtils.formatTwoDigits.
					int currentTime = currentPos / 1000;
					int allTime = allDuration / 1000;
					if (currentTimeView != null) {
						currentTimeView.setText(UiUtils.formatTwoDigits(currentTime / 60) + ":" + UiUtils.formatTwoDigits(currentTime % 60));
					}
					if (durationView != null) {
						durationView.setText(UiUtils.formatTwoDigits(allTime / 60) + ":" + UiUtils.formatTwoDigits(allTime % 60));
					}
				}
				break;
			case 1:
				playVoiceLayout.setVisibility(View.GONE);
				showVoiceLayout.setVisibility(View.VISIBLE);
				voiceNameView.setText(voiceName);
				break;
			case 2:
				playVoiceLayout.setVisibility(View.VISIBLE);
				showVoiceLayout.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}
	};
	private Context context;

	/**
	 * Prepares synchronously, so on return the player is ready and message 0 can show the duration
	 * at once. On any exception the half-built player is released and the field is nulled, which
	 * playVoice reads as failure.
	 */
	private void preparePlayer(String path) {
		prepared = false;
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mediaPlayer.setOnBufferingUpdateListener(this);
		mediaPlayer.setOnPreparedListener(this);
		mediaPlayer.setOnCompletionListener(this);

		try {
			mediaPlayer.reset();
			mediaPlayer.setDataSource(path);
			mediaPlayer.prepare();
			handler.sendEmptyMessage(0);
		} catch (Exception e) {
			e.printStackTrace();
			if (mediaPlayer != null) {
				try {
					// stop throws IllegalStateException in states where it is not allowed; that is
					// ignored so release still runs.
					mediaPlayer.stop();
				} catch (IllegalStateException ignored) {
				}
				mediaPlayer.release();
				mediaPlayer = null;
			}
		}
	}

	/**
	 * Sets the flag that the timer task checks; auto-start happens only when startWhenPrepared is
	 * set.
	 */
	@Override
	public void onPrepared(MediaPlayer mp) {
		prepared = true;
		if (startWhenPrepared) {
			mp.start();
			isPlaying = true;
			startStopButton.setImageResource(R.drawable.audio_stop);
		}
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		mSeekBar.setSecondaryProgress(percent);
	}

	/**
	 * At the end of the clip it stops the ticks, rewinds, refreshes the display once to show the
	 * start position and returns to the name panel; the player is kept for replay.
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {

		if (timer != null) {
			timer.cancel();
		}
		mediaPlayer.seekTo(0);
		handler.sendEmptyMessage(0);
		startStopButton.setImageResource(R.drawable.audio_play);
		isPlaying = false;
		handler.sendEmptyMessage(1);
	}

	/**
	 * Acts only while playing. It also releases the player, so togglePlay stays inert until
	 * playVoice prepares another clip.
	 */
	public void stopPlayback() {

		if (isPlaying) {
			if (timer != null) {
				timer.cancel();
			}
			isPlaying = false;
			startStopButton.setImageResource(R.drawable.audio_play);
			if (mediaPlayer != null) {
				mediaPlayer.stop();
				mediaPlayer.release();
				mediaPlayer = null;
			}

		}
	}

}
