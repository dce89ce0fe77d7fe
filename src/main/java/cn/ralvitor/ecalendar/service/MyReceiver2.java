/*
 * Receives broadcasts and ignores them, because its onReceive body is empty.
 */
package cn.ralvitor.ecalendar.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MyReceiver2 extends BroadcastReceiver {

  @Override
  public void onReceive(Context context, Intent intent) {
  }

}
