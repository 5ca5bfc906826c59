/*
 * Tests NotificationHelp's local notifications. Each message gets its own elapsed-realtime alarm.
 * When an alarm fires, the notification must carry the app name as title, the message as text, the
 * silhouette icon and an intent that opens pet_android. Cancelling removes all pending alarms and
 * also silences direct Notif calls. The sound is either a file from the assets or the system
 * default.
 */
package com.dravitia.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.SystemClock;
import android.provider.Settings;

import com.dravitia.pet.AppTest;
import com.dravitia.pet.pet_android;
import com.ixtelio.pq.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest extends AppTest {

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    private ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @Test
    public void delayedNotificationsFireSeparately() {
        launch();
        // A delay of 2.9 seconds gives a trigger 2000 ms ahead, so the delay is cut to whole
        // seconds.
        NotificationHelp.localNotification("Your pet is hungry", 2.9);
        NotificationHelp.localNotification("Your pet is bored", 60);
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms().getScheduledAlarms();
        // Two messages give two separate alarms, not one replacing the other.
        assertEquals(2, scheduled.size());
        ShadowAlarmManager.ScheduledAlarm first = alarms().peekNextScheduledAlarm();
        assertEquals(AlarmManager.ELAPSED_REALTIME, first.getType());
        assertEquals(SystemClock.elapsedRealtime() + 2000, first.getTriggerAtMs());

        for (String expected : new String[]{"Your pet is hungry", "Your pet is bored"}) {
            // Each pass fires the earliest alarm, so "hungry" comes first; both are read as
            // notification id 0, the second taking the first one's place.
            alarms().fireAlarm(alarms().peekNextScheduledAlarm());
            // Running the main looper delivers the fired alarm's work, after which the
            // notification exists.
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Notification shown = notifications().getNotification(0);
            assertEquals(app.getString(R.string.app_name), shown.extras.getString(Notification.EXTRA_TITLE));
            assertEquals(expected, shown.extras.getString(Notification.EXTRA_TEXT));
            assertEquals(R.drawable.icon_silhouette, shown.getSmallIcon().getResId());
            assertEquals(pet_android.class.getName(),
                    shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
        }
    }

    @Test
    public void cancelledNotificationsStaySilent() {
        pet_android activity = launch().get();
        NotificationHelp.localNotification("Your pet is hungry", 2.9);
        NotificationHelp.localNotification("Your pet is bored", 60);
        NotificationHelp.cancelLocalNotification();
        assertTrue(alarms().getScheduledAlarms().isEmpty());

        // After cancelling, even a direct Notif call must show nothing.
        NotificationHelp.Notif(activity, "Your pet is hungry", null);
        assertEquals(0, notifications().size());
    }

    @Test
    public void soundNamedOrDefault() {
        pet_android activity = launch().get();
        NotificationHelp.Notif(activity, "Purr", "purr.mp3");
        // A named sound resolves to that file under the assets' Sound folder.
        assertEquals("file:///android_asset/Sound/purr.mp3", notifications().getNotification(0).sound.toString());
        NotificationHelp.Notif(activity, "Purr", null);
        assertEquals(Settings.System.DEFAULT_NOTIFICATION_URI, notifications().getNotification(0).sound);
    }
}
