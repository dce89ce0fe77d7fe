/*
 * Receives broadcasts and does nothing with them, because onReceive has an empty body.
 */
package cn.ralvitor.ecalendar.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MyReceiver1 extends BroadcastReceiver {

  @Override
  public void onReceive(Context context, Intent intent) {
  }

}
