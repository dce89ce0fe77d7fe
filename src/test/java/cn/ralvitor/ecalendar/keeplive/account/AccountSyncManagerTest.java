package cn.ralvitor.ecalendar.keeplive.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountSyncManagerTest {
    private static final String AUTHORITY = EcalendarAccountProvider.AUTHORITY;

    @Test
    public void theAccountIsAddedOnceWithAPeriodicSyncAndTheSyncNotifiesTheProvider() {
        Context context = RuntimeEnvironment.getApplication();
        AccountSyncManager.addSyncAccount(context);
        AccountSyncManager.addSyncAccount(context);

        Account[] accounts = AccountManager.get(context).getAccountsByType(GenericAccountService.ACCOUNT_TYPE);
        assertEquals(1, accounts.length);
        Account account = accounts[0];
        assertEquals(1, ContentResolver.getIsSyncable(account, AUTHORITY));
        assertTrue(ContentResolver.getSyncAutomatically(account, AUTHORITY));
        assertEquals(300, ContentResolver.getPeriodicSyncs(account, AUTHORITY).get(0).period);
        // The first sync is asked for only when the account was new.
        assertEquals(1, ShadowContentResolver.getStatus(account, AUTHORITY).syncRequests);

        new SyncAccountService.SyncAdapter(context, true)
                .onPerformSync(account, new Bundle(), AUTHORITY, null, new SyncResult());
        ShadowContentResolver resolver = shadowOf(context.getContentResolver());
        assertEquals(EcalendarAccountProvider.CONTENT_URI, resolver.getNotifiedUris().get(0).uri);
    }
}
