/*
 * Adds the app's sync account and links it to a content authority for automatic and five-minute
 * periodic syncing, then asks for one sync at once; requestSync can also be called alone.
 */
package cn.ralvitor.ecalendar.keeplive.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Bundle;

public class AccountSyncManager {

    public static void addSyncAccount(Context context) {
        Account mAccount = GenericAccountService.getAccount("cn.ralvitor.ecalendar.account");
        AccountManager accountManager = (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);
        // addAccountExplicitly returns false when the account already exists or cannot be added,
        // so the sync settings and the first sync happen only on first creation.
        boolean newAccount = accountManager.addAccountExplicitly(mAccount, null, null);
        if (newAccount) {
            ContentResolver.setIsSyncable(mAccount, "cn.ralvitor.calendar.play.account.provider", 1);
            ContentResolver.setSyncAutomatically(mAccount, "cn.ralvitor.calendar.play.account.provider", true);
            // The period is in seconds: 5 * 60 is 300 s.
            ContentResolver.addPeriodicSync(mAccount, "cn.ralvitor.calendar.play.account.provider", new Bundle(), 5 * 60);
        } else {
            newAccount = false;
        }
        if (newAccount) {
            requestSync();
        }
    }

    public static void requestSync() {
        Bundle bundle = new Bundle();
        // The manual and expedited flags ask the sync manager to run this sync now, even with
        // automatic sync off.
        bundle.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
        bundle.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
        ContentResolver.requestSync(GenericAccountService.getAccount("cn.ralvitor.ecalendar.account"), "cn.ralvitor.calendar.play.account.provider", bundle);
    }
}
