/*
 * Shows the three settings for the automatic battery check and keeps the repeating alarm in step
 * with them. Each widget opens with the value the Preferences singleton holds and writes every
 * change straight back. The auto update box and the interval spinner also arm, re-arm or cancel
 * the alarm through setAlarm and cancelAlarm. Both alarm methods are static, and the tests call
 * them with only an application context. Both build their PendingIntent through getAlarmIntent,
 * which is what lets a later call replace or cancel the alarm an earlier one set.
 */
package com.zaltevel.lowbatterynotifier.ui;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;

import com.zaltevel.lowbatterynotifier.Preferences;
import com.zaltevel.lowbatterynotifier.R;
import com.zaltevel.lowbatterynotifier.receivers.RepeatingAlarmReceiver;

import java.util.Arrays;

public class PreferencesActivity extends AppCompatActivity {
    private static final String TAG = "PreferencesActivity";
    /**
     * The anonymous listeners below use this field as the Context for the alarm calls.
     */
    private Context mContext;
    private Preferences mPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.preferences);
        mContext = this;
        mPreferences = Preferences.getInstance(mContext);

        // Auto update: on arms the alarm with the stored interval, off cancels it
        CheckBox cbAutoUpdate = (CheckBox) findViewById(R.id.cbAutoUpdate);
        cbAutoUpdate.setChecked(mPreferences.getAutoUpdateEnabled());
        cbAutoUpdate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mPreferences.setAutoUpdateEnabled(isChecked);
                if (isChecked) {
                    setAlarm(mContext, mPreferences.getUpdateInterval());
                } else {
                    cancelAlarm(mContext);
                }
            }
        });

        // Update interval: re-arms the alarm when auto update is on
        final String[] intervals = getResources().getStringArray(R.array.update_intervals);
        Spinner spUpdateInterval = (Spinner) findViewById(R.id.spUpdateInterval);
        spUpdateInterval.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, intervals));
        // The stored interval is turned into text and looked up among the array's entries, so it
        // must match one of them exactly; indexOf gives -1 when none matches.
        spUpdateInterval.setSelection(Arrays.asList(intervals).indexOf(String.valueOf(mPreferences.getUpdateInterval())));
        spUpdateInterval.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Spinner entries are minute counts held as text, e.g. "60" parses to 60; an entry
                // that is not a number would throw NumberFormatException here.
                int interval = Integer.parseInt(intervals[position]);
                // The spinner also reports the stored value it opened with
                if (interval == mPreferences.getUpdateInterval()) return;
                mPreferences.setUpdateInterval(interval);
                // While auto update is off, a new interval is only stored; the checkbox listener
                // arms with it once the box is turned on again.
                if (mPreferences.getAutoUpdateEnabled()) {
                    setAlarm(mContext, interval);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        CheckBox cbOnlyCheckOnWifi = (CheckBox) findViewById(R.id.cbOnlyCheckOnWifi);
        cbOnlyCheckOnWifi.setChecked(mPreferences.getOnlyCheckOnWifi());
        cbOnlyCheckOnWifi.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mPreferences.setOnlyCheckOnWifi(isChecked);
            }
        });
    }

    /**
     * Arms the repeating battery check, replacing any earlier one
     *
     * @param interval minutes between two checks
     */
    public static void setAlarm(Context context, int interval) {
        // interval * 60 is worked out in int, and the 1000L then widens the product to long, e.g.
        // 720 gives 43,200 and then 43,200,000 ms.
        long intervalMillis = interval * 60 * 1000L;
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP wakes the device for the alarm. The first check falls one whole interval
        // after now rather than at once. Because the PendingIntent is equal each time,
        // setRepeating replaces any alarm armed earlier.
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
        // Every call uses the same receiver class, request code and flag, so each PendingIntent
        // equals the earlier ones; cancel and setRepeating depend on that equality to find the
        // existing alarm.
        return PendingIntent.getBroadcast(context, RepeatingAlarmReceiver.ALARM_REQUEST_CODE, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
