/*
 * Plays back one audio file in a fragment, with a play/pause button, a seek bar and labels for
 * elapsed and total time. setAudioPath resolves the given path through FileCache, and when a local
 * file comes back, preparePlayer builds and synchronously prepares a MediaPlayer; togglePlay then
 * starts or pauses it. While playing, a Timer sends a message every second to progressHandler,
 * which reads the position and duration on the fragment's looper thread and redraws the bar and
 * labels. The player is released by the complete button, by setAudioPath on a new path and by
 * onStop, and onResume rebuilds it from filePath. The PlayListener hears stops, finished downloads
 * and errors.
 */
package cn.ralvitor.ecalendar.tools.notebook;

import android.app.Activity;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.common.BaseFragment;
import cn.ralvitor.ecalendar.manager.FileCache;
import cn.ralvitor.ecalendar.manager.UiUtils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 录音播放
 *
 */
public class AudioPlayFragment extends BaseFragment implements
        OnBufferingUpdateListener, OnCompletionListener, OnPreparedListener, OnClickListener {
    private ImageButton playButton;
    private SeekBar seekBar;
    private Button completeButton;
    private MediaPlayer mediaPlayer;
    /**
     * Local file actually played; it is replaced by what FileCache returns, so it can differ from
     * sourcePath, which keeps the path last passed to setAudioPath.
     */
    private String filePath = "";
    private String sourcePath = "";
    /**
     * True only between a start and the next pause, completion or release; togglePlay uses it to
     * choose between pausing and starting.
     */
    public boolean playing = false;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private View rootView;
    /**
     * A new Timer is made on each start and cancelled on pause, completion, stop and the complete
     * button, because a cancelled Timer cannot be scheduled again.
     */
    private Timer progressTimer;
    private boolean startOnPrepare = false;//标识是否准备好后立即播放
    /**
     * Set by onPrepared; the timer task sends no update until it is true.
     */
    private boolean prepared = false;

    public interface PlayListener {
        void onPlayStopped();

        void onFileReady(String path);

        void onPlayError();
    }
    private PlayListener listener = null;
    private Activity activity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    public void setListener(PlayListener l) {
        listener = l;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.notebook_playrecodeview, null);
        playButton = (ImageButton) rootView.findViewById(R.id.button1);
        seekBar = (SeekBar) rootView.findViewById(R.id.seekBar1);
        currentTimeView = (TextView) rootView.findViewById(R.id.textView1);
        totalTimeView = (TextView) rootView.findViewById(R.id.textView2);

        // Converts the bar position to milliseconds while it changes and seeks only when the touch
        // ends, so the player is not sought on every step. Example: with max 100 and a 60000 ms
        // track, progress 25 gives 25 * 60000 / 100 = 15000 ms.
        seekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            // Last target position in milliseconds, not in bar units.
            int progress;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (mediaPlayer != null)
                    this.progress = progress * mediaPlayer.getDuration() / seekBar.getMax();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // seekTo()的参数是相对于影片时间的数字，而不是百分比。
                // 如果seekBar.getMax()是200，那么seekBar的中间值是100
                if (mediaPlayer != null)
                    mediaPlayer.seekTo(progress);
            }
        });
        completeButton = (Button) rootView.findViewById(R.id.btn_complete);
        // Ends playback completely: the player is released and set to null, so togglePlay does
        // nothing afterwards until setAudioPath or onResume creates a new one.
        completeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                if (progressTimer != null) {
                    progressTimer.cancel();
                }
                playing = false;
                playButton.setImageResource(R.drawable.btn_details_record_play);
                if (mediaPlayer != null) {
                    mediaPlayer.stop();
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
                if (listener != null) {
                    listener.onPlayStopped();
                }
            }
        });
        playButton.setOnClickListener(this);
        return rootView;
    }

    /**
     * Called by FileCache when a remote file becomes available; it only forwards the path to the
     * listener and does not prepare a player here.
     */
    FileCache.UrlCallback fetchCallback = new FileCache.UrlCallback() {
        @Override
        public void onUrlReady(String path, String localPath) {
            if (listener != null) {
                listener.onFileReady(path);
            }
        }
    };

    /**
     * Returns true only when a new path ends in a prepared player; an unchanged path returns false
     * and leaves the current player as it is.
     */
    public boolean setAudioPath(String path) {
        boolean pathChanged = false;
        boolean playerPrepared = false;
        // A path counts as unchanged if it equals either the current local file or the source path
        // last given, so passing either form back does nothing; a null filePath always counts as
        // changed.
        if (filePath == null || !(filePath.equals(path) || (path != null && path.equals(sourcePath)))) {
            pathChanged = true;
        }

        if (pathChanged) {
            filePath = path;
            sourcePath = path;

            // The old playback is torn down before switching, so a timer or player left over from
            // the previous file cannot drive the views for the new one.
            if (progressTimer != null) {
                progressTimer.cancel();
            }

            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }

            playing = false;

            if (seekBar != null) {
                seekBar.setProgress(0);
            }
            if (currentTimeView != null) {
                currentTimeView.setText("00:00");
            }
            if (totalTimeView != null) {
                totalTimeView.setText("/00:00");
            }

            // When FileCache lists the path as pending, no player is built and the listener gets
            // onPlayError at once.
            if (FileCache.pendingUrls.contains(filePath)) {
                if (listener != null) {
                    listener.onPlayError();
                }
            } else {
                filePath = FileCache.getOrDownloadImage(path, fetchCallback);
                if (filePath != null) {
                    preparePlayer(filePath);
                    // preparePlayer sets the player to null on any failure, so a non-null player
                    // means preparation succeeded.
                    playerPrepared = mediaPlayer != null;
                }
                if (!playerPrepared) {
                    if (listener != null) {
                        listener.onPlayError();
                    }
                }
            }
        }

        return playerPrepared;
    }

    @Override
    public void onClick(View v) {
        if (v == playButton) {
            togglePlay();
        }
    }

    /**
     * Does nothing when no player exists. Pausing cancels the timer before pausing; starting makes
     * a fresh Timer and then starts the player.
     */
    public void togglePlay() {
        if (mediaPlayer != null) {
            if (playing) {
                progressTimer.cancel();
                mediaPlayer.pause();
                playing = false;
                playButton.setImageResource(R.drawable.btn_details_record_play);
            } else {
                try {
                    progressTimer = new Timer();
                    TimerTask task1 = new TimerTask() {
                        @Override
                        public void run() {
                            if (mediaPlayer != null && prepared) {
                                progressHandler.sendEmptyMessage(0);
                            }
                        }
                    };
                    // A delay of 0 draws the current position at once; after that the task fires
                    // every 1000 ms.
                    progressTimer.schedule(task1, 0, 1000);

                    mediaPlayer.start();
                    playing = true;
                    playButton.setImageResource(R.drawable.btn_details_record_suspend);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Bound to the looper of the thread that built the fragment, so timer ticks from the Timer's
     * own thread reach the views only through here.
     */
    Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (mediaPlayer != null) {
                int pos = mediaPlayer.getCurrentPosition();
                int total = mediaPlayer.getDuration();
                // Skipped while the duration is unknown or zero, which avoids dividing by zero;
                // the time labels are still updated.
                if (total > 0) {
                    if (seekBar != null) {
                        // Example: max 100 at position 30000 ms of a 120000 ms track gives 100 *
                        // 30000 / 120000 = 25.
                        long progress = seekBar.getMax() * pos / total;
                        seekBar.setProgress((int) progress);
                    }
                }

                // Whole seconds shown as mm:ss; 125000 ms gives 125 s, shown as 02:05.
                int posSecond = pos / 1000;
                int totalSecond = total / 1000;
                if (currentTimeView != null) {
                    String position = UiUtils.formatTwoDigits(posSecond / 60) + ":" +
                            UiUtils.formatTwoDigits(posSecond % 60);
                    currentTimeView.setText(position);
                }

                if (totalTimeView != null) {
                    String tot = UiUtils.formatTwoDigits(totalSecond / 60) + ":" +
                            UiUtils.formatTwoDigits(totalSecond % 60);
                    totalTimeView.setText("/" + tot);
                }
            }
        }
    };

    /**
     * Builds a new player for a local path and prepares it synchronously, so the call blocks until
     * the file is ready or fails; on any exception the player is released and left null, which
     * callers read as failure.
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
            mediaPlayer.prepare();//缓冲
            progressHandler.sendEmptyMessage(0);   // 初始progress
        } catch (Exception e) {
            e.printStackTrace();
            if (mediaPlayer != null) {
                try {
                    // stop can throw when the player never reached a playable state; the error is
                    // ignored so that release still runs.
                    mediaPlayer.stop();
                } catch (IllegalStateException ignored) {
                }
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }

    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        if (startOnPrepare) {
            mp.start();
            playing = true;
            playButton.setImageResource(R.drawable.btn_details_record_suspend);
        }
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        // The buffered percentage goes into the secondary progress unscaled, unlike the main
        // progress, which progressHandler scales to getMax.
        seekBar.setSecondaryProgress(percent);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        UiUtils.log("complete................");
        if (progressTimer != null) {
            progressTimer.cancel();
        }
        mediaPlayer.seekTo(0);
        progressHandler.sendEmptyMessage(0);
        playButton.setImageResource(R.drawable.btn_details_record_play);
        playing = false;
        if (listener != null) {
            listener.onPlayStopped();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (progressTimer != null) {
            progressTimer.cancel();
        }
        playing = false;
        playButton.setImageResource(R.drawable.btn_details_record_play);
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // The player exists here when setAudioPath ran before the fragment resumed; reset and
            // prepare reload the same file, leaving it paused at the start.
            if (mediaPlayer != null) {
                mediaPlayer.reset();
                mediaPlayer.setDataSource(filePath);
                mediaPlayer.prepare();//缓冲
                progressHandler.sendEmptyMessage(0);   // 初始progress
            } else {
                // the player was released in onStop
                filePath = FileCache.getOrDownloadImage(filePath, (FileCache.UrlCallback) null);
                // A null or empty path from FileCache means there is nothing to play, so no player
                // is built.
                if (filePath != null && !filePath.equals("")) {
                    preparePlayer(filePath);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the local path FileCache gave, which may differ from the path passed to
     * setAudioPath.
     */
    public String getFilePath() {
        return filePath;
    }
}
