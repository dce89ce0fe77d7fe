/*
 * On the daily ad-update broadcast, fetches common ad JSON on a new background thread and, on the
 * receiver's own thread, stores today's date as the last ad-update date.
 */
package cn.ralvitor.ecalendar.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.ralvitor.ecalendar.common.AdUpdatePrefs;
import cn.ralvitor.ecalendar.common.AppPaths;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.psea.sdk.PeacockManager;

public class AdUpdatePerDayReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("cn.ralvitor.ecalendar.play_ACTION_UPDATE_AD_PER_DAY".equals(action)) {
            final PeacockManager peacockManager = PeacockManager.getInstance(context, AppPaths.EXIT_PAGE_DIR);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    peacockManager.getCommonADJSONDataNet(context, 9);
                }
            }).start();
            int[] nowTime = UiUtils.getCurrentDate();
            // The date is written right away, not after the fetch ends; the parts are joined with
            // hyphens exactly as getCurrentDate returns them, without padding.
            AdUpdatePrefs.getInstance(context).setAdUpdateDate(nowTime[0] + "-" + nowTime[1] + "-" + nowTime[2]);
        }
    }
}
