/*
 * Posts app notifications immediately and schedules or cancels delayed ones through AlarmManager
 * broadcasts to DelayNotificationReceiver. init stores the activity as the shared static context.
 * The static localNotification and cancelLocalNotification entry points pass that context to the
 * lazily created singleton. The singleton's pendingRequestCode counts scheduled alarms and also
 * serves as the next request code, so live codes run from 0 to count-1 and cancelNotifDelay walks
 * them back down to zero. Notif reads that counter, so whether an immediate notification appears
 * depends on the scheduling state.
 */
package com.dravitia.push;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;

import com.ixtelio.pq.R;
import com.dravitia.pet.pet_android;

public class NotificationHelp {

    private static NotificationHelp mInstance = null;
    /**
     * Scratch reference to the last PendingIntent built by NotifDelay or looked up by
     * cancelNotifDelay; nothing else reads it.
     */
    private PendingIntent pendingIntent = null;
    /**
     * Number of alarms scheduled since construction or the last cancel, and the request code the
     * next alarm will receive.
     */
    private int pendingRequestCode = 0;
    /**
     * Set by init; the static wrappers at the end pass it on, so init must run before them.
     */
    public static Context mContext = null;

    public static void init(pet_android activity) {
        mContext = activity;
    }

    public static NotificationHelp getInstance() {
        if (null == mInstance) {
            mInstance = new NotificationHelp();
        }
        return mInstance;
    }

    /**
     * Since Lollipop the platform draws small icons as alpha masks, so API 21 and later get the
     * silhouette drawable and older versions the full-colour icon.
     */
    public static int getNotifyIcon() {
        boolean useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        return useWhiteIcon ? R.drawable.icon_silhouette : R.drawable.icon;
    }

    @SuppressWarnings("deprecation")
    public static void Notif(Context context, String msg, String soundname) {
        // Notifications show only while delayed ones are pending, none once cancelled; before the first
        // getInstance() call there is no counter, so the notification always shows.
        if (null == mInstance || !getInstance().isPushRequestCanceled()) {
            int icon = getNotifyIcon();
            long when = System.currentTimeMillis();

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            if(soundname!=null && soundname.length()>0) {
                Uri fileuri = Uri.parse("file:///android_asset/Sound/" + soundname);
                if(fileuri.getScheme()!=null) soundUri = fileuri;
            }
            String title = context.getString(R.string.app_name);

            Intent notificationIntent = new Intent(context, pet_android.class);
            // CLEAR_TOP together with SINGLE_TOP brings an existing pet_android instance forward
            // instead of stacking a new one.
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

            PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                    .setAutoCancel(true)
                    .setContentTitle(title)
                    .setContentText(msg)
                    .setContentIntent(contentIntent)
                    .setSmallIcon(icon)
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), icon))
                    .setSound(soundUri)
                    .setWhen(when)
                    .setOngoing(false);

            // The fixed id 0 makes each call replace the notification already shown rather than
            // add another.
            notificationManager.notify(0, builder.build());
        }
    }


    private int getPendingRequestCode() {
        // Post-increment: the first call returns 0 and leaves the counter at 1, so the codes
        // handed out are 0, 1, 2, and so on.
        return pendingRequestCode++;
    }

    //没有待发的延迟通知时为true
    public boolean isPushRequestCanceled() {
        // Zero means nothing has been scheduled since construction or since cancelNotifDelay last
        // ran.
        if (pendingRequestCode == 0) {
            return true;
        }
        return false;
    }

    //nSec(秒)后通知
    public void NotifDelay(Context context, String msg, long nSec) {
        Intent myIntent = new Intent(context, DelayNotificationReceiver.class);
        myIntent.putExtra("message", msg);
        // A fresh code per call keeps each alarm's PendingIntent distinct; reusing a code with
        // FLAG_UPDATE_CURRENT would overwrite the earlier message extra.
        int requestCode = getPendingRequestCode();
        pendingIntent = PendingIntent.getBroadcast(context, requestCode, myIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Example: nSec = 30 sets the trigger 30000 ms past the current elapsed-realtime clock.
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        //Fire the broadcast nSec seconds from now (elapsed realtime based)
        long triggerAtTime = SystemClock.elapsedRealtime() + (nSec * 1000);
        //Set timer. ELAPSED_REALTIME does not wake the device from sleep
        alarmManager.set(AlarmManager.ELAPSED_REALTIME, triggerAtTime, pendingIntent);
    }

    public void cancelNotifDelay(Context context) {
        // Walks codes from count-1 down to 0. The Intent rebuilt here carries no message extra,
        // which still matches because PendingIntent matching ignores extras.
        while (pendingRequestCode > 0) {
            Intent myIntent = new Intent(context, DelayNotificationReceiver.class);
            // request codes were handed out starting at 0
            pendingIntent = PendingIntent.getBroadcast(context, pendingRequestCode - 1, myIntent, PendingIntent.FLAG_NO_CREATE);
            // FLAG_NO_CREATE yields null when no matching PendingIntent exists, so only existing
            // ones are cancelled.
            if (null != pendingIntent) {
                AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                alarmManager.cancel(pendingIntent);
                pendingIntent.cancel();
            }
            // The counter drops even when nothing was found, so the loop always ends at zero and
            // the next NotifDelay restarts at code 0.
            pendingRequestCode--;
        }
    }

    public static void localNotification(String msg, double nsec) {
        // The cast truncates fractional seconds: 2.9 becomes 2.
        getInstance().NotifDelay(mContext, msg, (long)nsec);
    }

    public static void cancelLocalNotification() {
        getInstance().cancelNotifDelay(mContext);
    }

}
