/*
 * Shows a notification for a fired alarm using the intent's "message" extra; the null sound gives
 * the default one.
 */
package com.dravitia.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class DelayNotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationHelp.Notif(context, intent.getStringExtra("message"), null);
    }
}
