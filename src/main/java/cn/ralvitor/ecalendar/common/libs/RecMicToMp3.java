package cn.ralvitor.ecalendar.common.libs;

import android.media.MediaRecorder;
import android.os.Handler;

import java.io.File;
import java.io.IOException;

/**
 * 麦克风录音到文件。
 * 录音段以 AMR 写出（文件头 6 字节 "#!AMR\n"，AudioRecordFragment 合并各段时去掉的正是这 6 字节），
 * 各段可首尾相接。状态经 setHandle 给的 Handler 以 what 报出：
 * 0 开始，1 停止，3 不能建文件，4 不能开始录音，9 所有段合计达到大小上限。
 */
public class RecMicToMp3 {

    public static final int MSG_REC_STARTED = 0;
    public static final int MSG_REC_STOPPED = 1;
    public static final int MSG_ERROR_CREATE_FILE = 3;
    public static final int MSG_ERROR_REC_START = 4;
    public static final int MSG_REC_LIMIT = 9;

    /** 所有段合计的字节上限 */
    private static final long MAX_BYTES = 5L * 1024 * 1024;

    private final String filePath;
    private final int sampleRate;
    private final long recordedBytes;
    private Handler handler;
    private MediaRecorder recorder;
    private boolean recording = false;

    /**
     * @param recordedBytes 之前各段已有的字节数，计入上限
     */
    public RecMicToMp3(String filePath, int sampleRate, long recordedBytes) {
        this.filePath = filePath;
        this.sampleRate = sampleRate;
        this.recordedBytes = recordedBytes;
    }

    public void setHandle(Handler handler) {
        this.handler = handler;
    }

    /**
     * 开始录音；不能开始时报 3 或 4 并抛出异常。
     */
    public synchronized void start() throws IOException {
        if (recording) {
            return;
        }
        File file = new File(filePath);
        try {
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            file.createNewFile();
        } catch (IOException e) {
            send(MSG_ERROR_CREATE_FILE);
            throw e;
        }
        recorder = new MediaRecorder();
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            // AMR-NB 只有 8000Hz，更高的采样率由编码器降到 8000Hz
            recorder.setAudioSamplingRate(Math.min(sampleRate, 8000));
            recorder.setOutputFile(filePath);
            recorder.setMaxFileSize(Math.max(MAX_BYTES - recordedBytes, 1));
            recorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
                @Override
                public void onInfo(MediaRecorder mr, int what, int extra) {
                    if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED) {
                        send(MSG_REC_LIMIT);
                    }
                }
            });
            recorder.prepare();
            recorder.start();
        } catch (IOException | RuntimeException e) {
            recorder.release();
            recorder = null;
            send(MSG_ERROR_REC_START);
            throw e;
        }
        recording = true;
        send(MSG_REC_STARTED);
    }

    public synchronized void stop() {
        if (recorder == null) {
            return;
        }
        try {
            if (recording) {
                recorder.stop();
            }
        } catch (RuntimeException e) {
            // 刚开始就停止时没有数据，文件留空
            e.printStackTrace();
        }
        recorder.release();
        recorder = null;
        if (recording) {
            recording = false;
            send(MSG_REC_STOPPED);
        }
    }

    private void send(int what) {
        if (handler != null) {
            handler.sendEmptyMessage(what);
        }
    }
}
