/*
 * Hosts a sync adapter that the system binds to. One adapter is built under a lock on the first
 * onCreate and shared by every service instance. Each sync it runs only posts a change
 * notification for EcalendarAccountProvider.CONTENT_URI.
 */
package cn.ralvitor.ecalendar.keeplive.account;

import android.accounts.Account;
import android.app.Service;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.os.Bundle;
import android.os.IBinder;

public class SyncAccountService extends Service {

    private static final Object syncLock = new Object();
    private static SyncAdapter syncAdapter = null;

    @Override
    public void onCreate() {
        synchronized (syncLock) {
            if (syncAdapter == null) {
                syncAdapter = new SyncAdapter(getApplicationContext(), true);
            }
        }
    }

    static class SyncAdapter extends AbstractThreadedSyncAdapter {

        public SyncAdapter(Context context, boolean autoInitialize) {
            super(context, autoInitialize);
        }

        @Override
        public void onPerformSync(Account account, Bundle bundle, String s, ContentProviderClient contentProviderClient, SyncResult syncResult) {
            // A null observer excludes no listener, and false keeps the notification from
            // requesting a network sync of its own.
            getContext().getContentResolver().notifyChange(EcalendarAccountProvider.CONTENT_URI, null, false);

        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Android calls onCreate before onBind, so syncAdapter is set by the time this runs.
        return syncAdapter.getSyncAdapterBinder();
    }
}
