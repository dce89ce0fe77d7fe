package cn.ralvitor.ecalendar.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.IBinder;
import android.os.Vibrator;
import android.text.TextUtils;

import cn.ralvitor.ecalendar.common.CalendarSettings;

/**
 * 提醒响铃：AlarmRemindActivity 弹出时启动，关闭或稍后提醒时 stopService。
 * isNotice=true（日程、节日等提醒）：系统通知音响一次，按设置振动；
 * isNotice=false（闹钟）：ringPath 指定的铃声（空则系统闹钟铃声）循环播放，ringState 为 2 时同时振动。
 */
public class RingService extends Service {
    private static final long[] VIBRATE_PATTERN = {500, 1000};

    private MediaPlayer player;
    private Vibrator vibrator;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        stopRing();
        boolean isNotice = intent == null || intent.getBooleanExtra("isNotice", true);
        boolean vibrate;
        Uri uri;
        if (isNotice) {
            uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            vibrate = CalendarSettings.getInstance(this).isVibrateEnabled();
        } else {
            String ringPath = intent.getStringExtra("ringPath");
            uri = TextUtils.isEmpty(ringPath) ? RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)
                    : Uri.parse(ringPath);
            vibrate = intent.getIntExtra("ringState", 1) == 2;
        }
        play(uri, !isNotice);
        if (vibrate) {
            vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator != null) {
                vibrator.vibrate(VIBRATE_PATTERN, isNotice ? -1 : 0);
            }
        }
        return START_NOT_STICKY;
    }

    private void play(Uri uri, boolean looping) {
        if (uri == null) {
            return;
        }
        player = new MediaPlayer();
        try {
            player.setDataSource(this, uri);
            player.setAudioStreamType(looping ? AudioManager.STREAM_ALARM : AudioManager.STREAM_NOTIFICATION);
            player.setLooping(looping);
            player.prepare();
            player.start();
        } catch (Exception e) {
            // A ring that cannot be opened (deleted file, no default ringtone) stays silent.
            e.printStackTrace();
            player.release();
            player = null;
        }
    }

    private void stopRing() {
        if (player != null) {
            try {
                player.stop();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            player.release();
            player = null;
        }
        if (vibrator != null) {
            vibrator.cancel();
            vibrator = null;
        }
    }

    @Override
    public void onDestroy() {
        stopRing();
        super.onDestroy();
    }
}
