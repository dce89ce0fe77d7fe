/*
 * Records microphone audio to MP3 files in a fragment and allows pausing and resuming. Each start
 * opens a new time-stamped file through RecMicToMp3 on a background thread, and each pause adds
 * that file to segmentPaths; finishing joins the segments into one file with mergeSegments when
 * there is more than one. A Timer counts elapsed seconds and passes them to timeHandler for the
 * time label, while stateHandler receives the recorder's status codes, resets the UI on failures
 * and, on the size-limit code, closes the current recording, reports it and starts a new one. The
 * RecordListener hears finished recordings, limit roll-overs and stops caused by errors.
 */
package cn.ralvitor.ecalendar.tools.notebook;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.AppPaths;
import cn.ralvitor.ecalendar.common.BaseFragment;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.common.libs.RecMicToMp3;
import cn.ralvitor.ecalendar.manager.UiUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 录音
 *
 */
public class AudioRecordFragment extends BaseFragment implements OnClickListener {
    private ImageButton recordButton;
    private ImageView playingIcon;
    /**
     * Set in startRecording; mergeSegments writes its output here, so at least one start must come
     * before a merge.
     */
    private File recordDir;
    /**
     * The segment being recorded, or after a merge the merged file.
     */
    private File currentFile;
    public boolean recording = false;
    /**
     * seconds and minutes hold the elapsed time across pauses; the timer thread advances them and
     * only the limit roll-over resets them.
     */
    private int seconds = 0;
    private int minutes = 0;
    private TextView timeView;
    private TextView statusView;
    private ETIconButtonTextView completeButton;
    private final String fileExtension = ".mp3";
    private Timer timer;
    /**
     * Path of the latest segment or merged file; this is the path the listener receives.
     */
    private String currentPath = "";
    private View rootView;
    private RecMicToMp3 recorder = null;

    public static interface RecordListener {
        /**
         * 录音完成回调
         *
         * @param datapath
         * @param time_length 秒
         */
        void onRecordFinished(String datapath, int time_length);

        /**
         * 录音中途回调
         *
         * @param datapath
         * @param time_length 秒
         */
        void onRecordLimitReached(String datapath, int time_length);

        /**
         * 录音停止
         */
        void onRecordStopped();
    }

    private RecordListener listener = null;

    public void setListener(RecordListener l) {
        listener = l;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.notebook_recodeview, null);
        recordButton = (ImageButton) rootView.findViewById(R.id.button1);
        playingIcon = (ImageView) rootView.findViewById(R.id.iv_play);
        recordButton.setOnClickListener(this);
        statusView = (TextView) rootView.findViewById(R.id.tv_record);
        timeView = (TextView) rootView.findViewById(R.id.tv_record_time);

        completeButton = (ETIconButtonTextView) rootView.findViewById(R.id.btn_complete);
        completeButton.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onClick(View v) {
        if (v == recordButton) {
            toggleRecording();
        } else if (v == completeButton) {
            finishRecording();
        }
    }

    /**
     * Stops an active segment, merges when the segment count is not exactly one, and reports
     * currentPath with the elapsed time in seconds, never less than 1. With one segment
     * currentPath is already that file; with several, mergeSegments points currentPath at the
     * merged file. Example: 2 minutes 5 seconds reports 125.
     */
    public void finishRecording() {
        if (recording) {
            recording = false;
            recordButton.setImageResource(R.drawable.btn_details_record_play);
            ((AnimationDrawable) playingIcon.getDrawable()).stop();
            stopRecorder();
            segmentPaths.add(currentPath);
        }
        if (segmentPaths.size() != 1) {
            mergeSegments();
        }
        if (listener != null) {
            listener.onRecordFinished(currentPath, Math.max(minutes * 60 + seconds, 1));
        }
    }

    /**
     * Pausing stops the recorder and timer, stores the segment and adds its file length to
     * recordedBytes; resuming opens a new segment file while the time counters carry on from where
     * they stopped.
     */
    public void toggleRecording() {
        if (recording) {
            recording = false;
            recordButton.setImageResource(R.drawable.btn_details_record_play);
            if (getActivity() != null)
                statusView.setText(getActivity().getApplicationContext().getString(R.string.pause_record));
            ((AnimationDrawable) playingIcon.getDrawable()).stop();
            stopRecorder();
            segmentPaths.add(currentPath);
            // Running byte total of earlier segments, handed to the next RecMicToMp3 constructor.
            recordedBytes += currentFile.length();
        } else {
            recording = true;
            if (getActivity() != null)
                statusView.setText(getActivity().getApplicationContext().getString(R.string.recording));
            ((AnimationDrawable) playingIcon.getDrawable()).start();
            recordButton.setImageResource(R.drawable.btn_details_record_suspend);
            startRecording();
        }
    }

    /**
     * Concatenates each existing segment into a new file in recordDir, the first whole and later
     * ones after their leading bytes, then deletes the segment files in the background. A segment
     * that fails to open or read is skipped and the merge goes on; if the output cannot be opened
     * the method returns and deletes nothing.
     */
    private void mergeSegments() {
        // Names come from the time to the second, so a merge started in the same second as the
        // last segment would reuse its name; a suffix is added while the name is taken.
        String filename = newFileName();

        currentFile = new File(recordDir, filename + fileExtension);
        while (currentFile.exists()) {
            filename = filename + "_";
            currentFile = new File(recordDir, filename + fileExtension);
        }
        currentPath = currentFile.getPath();
        FileOutputStream writer = null;
        try {
            writer = new FileOutputStream(currentFile);
        } catch (IOException e1) {
            e1.printStackTrace();
            return;
        }
        for (int i = 0;i<segmentPaths.size();i++){
            File seg = new File(segmentPaths.get(i));
            if (seg.exists()) {
                FileInputStream reader = null;
                try {
                    reader = new FileInputStream(seg);

                    // Each segment is read into one buffer sized from available(), so one read
                    // normally copies the whole file.
                    byte[] bytes = new byte[reader.available()];
                    int length = bytes.length;
                    if (i == 0){
                        // length > 0 keeps an empty first segment from looping, because read into
                        // a zero-length buffer returns 0, never -1.
                        while (length > 0 && reader.read(bytes) != -1) {
                            writer.write(bytes, 0, length);
                        }
                    }else {
                        // later segments skip their first 6 bytes
                        while (reader.read(bytes) != -1) {
                            // Example: a later segment of 1000 bytes contributes bytes 6 to 999,
                            // that is 994 bytes.
                            writer.write(bytes, 6, length-6);
                        }
                    }
                    writer.flush();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (reader != null) {
                        try {
                            reader.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        if (writer != null){
            try {
                writer.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Only the segment files are deleted; currentPath now names the merged file and is kept.
        deleteSegments(false);
    }

    /**
     * Deletes files on a new thread from a copy of segmentPaths, so the list can be changed or
     * cleared right after the call. With self true, currentPath is added and deleted too,
     * discarding the recording; the list itself is not cleared.
     */
    public void deleteSegments(final boolean self){
        if (self) {
            segmentPaths.add(currentPath);
        }
        final ArrayList<String> paths = new ArrayList<>(segmentPaths);
        new Thread(){
            @Override
            public void run() {
                super.run();
                for(int i = 0;i<paths.size();i++) {
                    File part = new File(paths.get(i));
                    if(part.exists()){
                        part.delete();
                    }
                }
            }
        }.start();
    }

    /**
     * Starts the second counter and a new segment file, then runs recorder.start on its own
     * thread. The timer waits 1000 ms before its first tick, so a segment shorter than a second
     * adds nothing to the elapsed time.
     */
    private void startRecording() {

        // Handle the re-render of the seconds
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer thread, so the values are sent to timeHandler as message
                // arguments rather than written to views here; 59 seconds rolls to 0 and adds a
                // minute.
                seconds += 1;
                if (seconds >= 60) {
                    seconds = 0;
                    minutes += 1;
                }
                Message msg = new Message();
                msg.what = 1;
                msg.arg1 = minutes;
                msg.arg2 = seconds;
                timeHandler.sendMessage(msg);            }
        };
        timer = new Timer();
        timer.schedule(task, 1000, 1000);


        String filename = newFileName();

        recordDir = new File(AppPaths.RECORD_DIR);

        if (!recordDir.exists()) {
            // Creates the record directory and any missing parents on first use.
            recordDir.mkdirs();
        }
        currentFile = new File(recordDir, filename + fileExtension);
        currentPath = currentFile.getPath();

        // The recorder gets the target path and recordedBytes; its status codes come back through
        // stateHandler.
        recorder = new RecMicToMp3(currentPath, 44100, recordedBytes);
        recorder.setHandle(stateHandler);
        if (recorder != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        recorder.start();
                    } catch (Exception e) {
                        // On a start failure the state is cleared here, and the UI reset, toast
                        // and listener call are posted to timeHandler so they run on its looper
                        // thread.
                        recording = false;
                        recorder.stop();
                        timeHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                resetRecordingUi();
                                UiUtils.showToast(ApplicationManager.appContext, R.string.record_error);
                                if (listener != null) {
                                    listener.onRecordStopped();
                                }
                            }
                        });
                    }
                }
            }).start();

        }
    }

    /**
     * Returns the controls to the paused look and stops recorder and timer, without adding the
     * current segment to segmentPaths.
     */
    private void resetRecordingUi() {
        recording = false;
        recordButton.setImageResource(R.drawable.btn_details_record_play);
        if (getActivity() != null)
            statusView.setText(getActivity().getApplicationContext().getString(R.string.pause_record));
        ((AnimationDrawable) playingIcon.getDrawable()).stop();
        stopRecorder();
    }

    /**
     * Formats arg1 and arg2 as mm:ss; sendEmptyMessage leaves both at 0, which shows 00:00.
     */
    Handler timeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String minute = formatTime(msg.arg1);
            String second = formatTime(msg.arg2);
            timeView.setText(minute + ":" + second);
        }
    };

    /**
     * Both stops are guarded for null, so this can run before any recording started, as from
     * onDestroy.
     */
    private void stopRecorder() {
        if (recorder != null)
            recorder.stop();
        if (timer != null)
            timer.cancel();
    }

    /**
     * Pads 0 to 9 with a leading zero: 5 gives 05, 12 stays 12; negatives and values above 9 pass
     * through unchanged.
     */
    private String formatTime(int time) {
        String mTime = String.valueOf(time);
        if (time >= 0 && time <= 9) {
            mTime = "0" + String.valueOf(time);
        }
        return mTime;
    }

    /**
     * Fourteen digits from year down to second, so two calls within the same second return the
     * same name.
     */
    private String newFileName() {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        return format.format(new Date(System.currentTimeMillis()));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops recorder and timer when the fragment is destroyed; segments are neither merged nor
        // deleted here.
        stopRecorder();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Paths of stored segments in recording order; mergeSegments writes them in this order.
     */
    private ArrayList<String> segmentPaths = new ArrayList<>();
    private long recordedBytes = 0;
    // status codes sent by the recorder
    Handler stateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Messages arriving after the fragment is detached are dropped, since each case
            // touches views or the activity.
            if (isDetached())
                return;
            // Codes 2 to 8 each show their message and reset the UI, leaving the interrupted
            // segment out of segmentPaths; 9 rolls the recording over.
            switch (msg.what) {
                case 2:
                    if (getActivity() != null)
                        Toast.makeText(getActivity().getApplicationContext(), "获取录音数据失败", Toast.LENGTH_LONG).show();
                    resetRecordingUi();
                    break;
                case 3:
                    if (getActivity() != null)
                        Toast.makeText(getActivity().getApplicationContext(), "生成录音文件错误", Toast.LENGTH_LONG).show();
                    resetRecordingUi();
                    break;
                case 4:
                    if (getActivity() != null)
                        Toast.makeText(getActivity().getApplicationContext(), "无法开始录音", Toast.LENGTH_LONG).show();
                    resetRecordingUi();
                    break;
                case 5:
                    if (getActivity() != null)
                        Toast.makeText(getActivity().getApplicationContext(), "解码失败", Toast.LENGTH_LONG).show();
                    resetRecordingUi();
                    break;
                case 6:
                    if (getActivity() != null)
                        Toast.makeText(getActivity().getApplicationContext(), "解码失败", Toast.LENGTH_LONG).show();
                    resetRecordingUi();
                    break;
                case 7:
                    if (getActivity() != null)
                        Toast.makeText(getActivity().getApplicationContext(), "不能写文件", Toast.LENGTH_LONG).show();
                    resetRecordingUi();
                    break;
                case 8:
                    if (getActivity() != null)
                        Toast.makeText(getActivity().getApplicationContext(), "不能关闭文件", Toast.LENGTH_LONG).show();
                    resetRecordingUi();
                    break;
                case 9:
                    if (getActivity() != null)
                        Toast.makeText(getActivity().getApplicationContext(), "录音文件达到上限", Toast.LENGTH_LONG).show();

                    // Pausing stores the last segment; then segments are merged if needed, the
                    // list and byte total are cleared, the finished file is reported, the clock is
                    // zeroed and a fresh recording is started by the second toggle.
                    toggleRecording();

                    if (segmentPaths.size()!=1) {
                        mergeSegments();
                    }
                    segmentPaths.clear();
                    recordedBytes = 0;

                    if (listener != null) {
                        // Elapsed time is read before it is zeroed below; at least 1 second is
                        // reported.
                        listener.onRecordLimitReached(currentPath, Math.max(minutes*60+seconds,1));
                    }

                    seconds = 0;
                    minutes = 0;
                    timeHandler.sendEmptyMessage(1);
                    toggleRecording();
                    break;
                default:
                    break;
            }
        }
    };
}
