package com.zaltevel.lowbatterynotifier.ui;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.zaltevel.lowbatterynotifier.receivers.RepeatingAlarmReceiver;

public class PreferencesActivity extends AppCompatActivity {
    private static final String TAG = "PreferencesActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Arms the repeating battery check, replacing any earlier one
     *
     * @param interval minutes between two checks
     */
    public static void setAlarm(Context context, int interval) {
        long intervalMillis = interval * 60 * 1000L;
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + intervalMillis,
                intervalMillis, getAlarmIntent(context));
        Log.i(TAG, "Alarm set every " + interval + " minutes");
    }

    public static void cancelAlarm(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(getAlarmIntent(context));
    }

    private static PendingIntent getAlarmIntent(Context context) {
        Intent intent = new Intent(context, RepeatingAlarmReceiver.class);
        return PendingIntent.getBroadcast(context, RepeatingAlarmReceiver.ALARM_REQUEST_CODE, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
