/*
 * Turns the sync service's completion broadcast into EventBus events: a positive download count
 * posts ReminderItem(1), and a positive upload count posts ReminderItem(11). Both can be posted
 * for one broadcast.
 */
package cn.ralvitor.ecalendar.sync;

import de.greenrobot.event.EventBus;
import cn.ralvitor.ecalendar.event.ReminderItem;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 接收登录、手动同步哪些数据的广播
 */
public class SynReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if ("cn.ralvitor.ecalendar.play_SynService_Complete".equals(intent.getAction())) {
			// Missing extras default to -1, so nothing is posted for them.
			int download = intent.getIntExtra("download", -1);
			int upload = intent.getIntExtra("upload", -1);
			if (download > 0) {// 成功下载某些类型数据
				EventBus.getDefault().post(new ReminderItem(1));
			}
			if (upload > 0) {// 成功上传某些类型数据
				EventBus.getDefault().post(new ReminderItem(11));
			}

		}

	}

}
