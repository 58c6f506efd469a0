/*
 * Drives the automatic check end to end under Robolectric. It covers the settings screen arming
 * and cancelling the alarm, the alarm starting the update service, a low result becoming a
 * notification that opens the main screen, and a boot broadcast restoring or dropping the alarm.
 * Each test clears the Preferences singleton first so settings start from their defaults, and it
 * reads alarms and notifications from the shadow system services. Robolectric only records service
 * and activity starts, so the tests build and run the recorded component themselves and idle the
 * main looper after each step that posts work.
 */
package com.zaltevel.lowbatterynotifier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import com.zaltevel.lowbatterynotifier.ui.MainActivity;
import com.zaltevel.lowbatterynotifier.ui.PreferencesActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AutomaticCheckTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    private final ShadowNotificationManager notifications =
            shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

    @Before
    public void resetPreferences() {
        // Dropping the cached instance makes the next getInstance build a fresh one over this
        // test's application instead of reusing one left by an earlier test.
        ReflectionHelpers.setStaticField(Preferences.class, "mInstance", null);
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private long alarmMinutes() {
        // Converts the next alarm's interval from ms to minutes, e.g. 43,200,000 / 60,000 = 720.
        return alarms.getNextScheduledAlarm().getIntervalMs() / 60000;
    }

    @Test
    public void settingsShowStoredValuesAndArmReArmOrCancelTheAlarm() {
        Preferences.getInstance(app).setOnlyCheckOnWifi(true);
        PreferencesActivity screen = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
        CheckBox autoUpdate = (CheckBox) screen.findViewById(R.id.cbAutoUpdate);
        Spinner interval = (Spinner) screen.findViewById(R.id.spUpdateInterval);
        CheckBox onlyOnWifi = (CheckBox) screen.findViewById(R.id.cbOnlyCheckOnWifi);
        // Only the Wi-Fi flag was stored, so the screen shows auto update on and 720 minutes, and
        // opening it arms no alarm.
        idle();
        assertTrue(autoUpdate.isChecked());
        assertEquals("720", interval.getSelectedItem());
        assertTrue(onlyOnWifi.isChecked());
        assertTrue(alarms.getScheduledAlarms().isEmpty());

        // Index 0 is the 60-minute entry. Because auto update is on, choosing it stores 60 and
        // re-arms the alarm at that interval.
        interval.setSelection(0);
        idle();
        assertEquals(60, Preferences.getInstance(app).getUpdateInterval());
        assertEquals(60, alarmMinutes());

        autoUpdate.performClick();
        assertFalse(Preferences.getInstance(app).getAutoUpdateEnabled());
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        // With auto update off, index 4 (1440 minutes) is stored but arms nothing. Turning the box
        // back on then arms the alarm with the stored 1440.
        interval.setSelection(4);
        idle();
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        autoUpdate.performClick();
        assertEquals(1440, alarmMinutes());

        onlyOnWifi.performClick();
        assertFalse(Preferences.getInstance(app).getOnlyCheckOnWifi());
    }

    private Intent fireAlarm(boolean wifiConnected) {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The last argument sets whether Wi-Fi reports itself connected, which is the condition
        // the second test varies.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, wifiConnected));
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        idle();
        // Null when the fired alarm started no service.
        return shadowOf(app).getNextStartedService();
    }

    @Test
    public void alarmStartsTheCheckUnlessWifiIsRequiredAndMissing() {
        Preferences.getInstance(app).setDeviceID("42");
        Preferences.getInstance(app).setOnlyCheckOnWifi(true);
        PreferencesActivity.setAlarm(app, 720);
        // Wi-Fi is required but not connected, so the alarm starts nothing. Once Wi-Fi is
        // connected, the alarm starts the update service with the stored device id.
        assertNull(fireAlarm(false));
        Intent service = fireAlarm(true);
        assertEquals(UpdateFitBitService.class.getName(), service.getComponent().getClassName());
        assertEquals("42", service.getStringExtra(UpdateFitBitService.INTENT_EXTRA_DEVICEID));
    }

    private void checkAutomatically(String battery, String synced, String expectedLog) throws Exception {
        // Serves a single device with id 42 and the given battery level and sync time, behind a
        // valid token.
        FitbitTestServer.serve(app, "[{\"id\":\"42\",\"type\":\"TRACKER\",\"battery\":\"" + battery
                + "\",\"lastSyncTime\":\"2026-12-11T" + synced + ":00.000\"}]", true);
        Intent intent = new Intent(app, UpdateFitBitService.class).putExtra(UpdateFitBitService.INTENT_EXTRA_DEVICEID, "42");
        // Starts the service directly with the extra the alarm would add, then waits for the async
        // task's log line.
        Robolectric.buildService(UpdateFitBitService.class, intent).create().startCommand(0, 1);
        FitbitTestServer.awaitTaskLog(expectedLog);
    }

    @Test
    public void lowBatteryNotifiesAndItsTapShowsTheResultOtherLevelsDoNot() throws Exception {
        Preferences.getInstance(app).setDeviceID("42");
        checkAutomatically("High", "20:15", "BATTERY OK! Device: 42");
        assertTrue(notifications.getAllNotifications().isEmpty());

        checkAutomatically("Low", "20:15", "BATTERY LOW! Device: 42");
        // Clearing the log keeps the next awaitTaskLog from matching the identical line that the
        // previous check left behind.
        ShadowLog.clear();
        checkAutomatically("Low", "21:30", "BATTERY LOW! Device: 42");
        // The notification's title, text and status bar icon are all compared with the app's own
        // resources.
        Notification notification = notifications.getAllNotifications().get(0);
        assertEquals(app.getString(R.string.low_battery_notification_title),
                shadowOf(notification).getContentTitle().toString());
        assertEquals(app.getString(R.string.low_battery_notification_body),
                shadowOf(notification).getContentText().toString());
        assertEquals(R.drawable.statusbar_icon, notification.getSmallIcon().getResId());

        // Sending the tap's PendingIntent records a MainActivity start, which is then built with
        // that intent. The screen shows the low level and the 21:30 sync time, so it reflects the
        // latest check.
        notification.contentIntent.send();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        assertEquals(app.getString(R.string.main_battery_low),
                ((TextView) main.findViewById(R.id.tvBatteryStatus)).getText().toString());
        assertEquals(app.getString(R.string.main_last_synced) + " 12/11/2026, 21:30",
                ((TextView) main.findViewById(R.id.tvLastSynced)).getText().toString());
    }

    @Test
    public void bootReArmsTheAlarmOrCancelsIt() {
        // Auto update is on by default, so the boot broadcast re-arms the alarm at the stored 180
        // minutes.
        Preferences.getInstance(app).setUpdateInterval(180);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        assertEquals(180, alarmMinutes());

        // With auto update off, an alarm armed by hand is cancelled by the boot broadcast.
        Preferences.getInstance(app).setAutoUpdateEnabled(false);
        PreferencesActivity.setAlarm(app, 180);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }
}
