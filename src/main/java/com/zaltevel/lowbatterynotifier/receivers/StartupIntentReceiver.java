/*
 * When the receiver gets a broadcast, it reapplies the saved schedule. If auto update is on, it
 * sets the alarm with the saved interval through PreferencesActivity; otherwise it cancels the
 * alarm.
 */
package com.zaltevel.lowbatterynotifier.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.zaltevel.lowbatterynotifier.Preferences;
import com.zaltevel.lowbatterynotifier.ui.PreferencesActivity;

public class StartupIntentReceiver extends BroadcastReceiver {

    private static final String TAG = "StartupIntentReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {

        if (Preferences.getInstance(context).getAutoUpdateEnabled()) {

            // If no interval was ever saved, Preferences returns the default of 720.
            int mInterval = Preferences.getInstance(context).getUpdateInterval();

            PreferencesActivity.setAlarm(context, mInterval);

            Log.i(TAG, "Alarm set!");
        } else {
            // Cancelling runs even when no alarm was set before.
            PreferencesActivity.cancelAlarm(context);

            Log.i(TAG, "Alarm cancelled!");
        }
    }
}
