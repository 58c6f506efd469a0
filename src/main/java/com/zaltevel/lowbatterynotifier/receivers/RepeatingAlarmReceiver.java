/*
 * Handles each repeating-alarm broadcast by starting UpdateFitBitService for the saved device ID.
 * When the user limits checks to Wi-Fi, it first asks ConnectivityManager for the Wi-Fi network.
 * Unless that network is connected, it returns without starting the service. The start carries no
 * manual-update extra, so the service runs an automatic check that notifies only on low battery.
 */
package com.zaltevel.lowbatterynotifier.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.zaltevel.lowbatterynotifier.Preferences;
import com.zaltevel.lowbatterynotifier.UpdateFitBitService;

public class RepeatingAlarmReceiver extends BroadcastReceiver {

    public static final int ALARM_REQUEST_CODE = 3600;

    private static final String TAG = "RepeatingAlarmReceiver";

    private Context mContext;

    @Override
    public void onReceive(Context context, Intent intent) {

        mContext = context;

        Log.i(TAG, "Alarm broadcast received!");

        boolean onlyRefreshOnWifi = Preferences.getInstance(mContext).getOnlyCheckOnWifi();
        if(onlyRefreshOnWifi){
            ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // Null on devices without Wi-Fi, which are then never on Wi-Fi.
            NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if(mWifi == null || !mWifi.isConnected()){
                Log.i(TAG, "Not connected to Wifi (and user selected to only refresh when on Wifi). Aborting battery check");
                return;
            }
        }

        // If no device ID was ever saved, this is the empty default and is passed on unchanged.
        String mDeviceID = Preferences.getInstance(mContext).getDeviceID();

        Intent serviceIntent = new Intent(mContext, UpdateFitBitService.class);
        serviceIntent.putExtra(UpdateFitBitService.INTENT_EXTRA_DEVICEID, mDeviceID);
        // Leaving out INTENT_EXTRA_MANUAL_UPDATE makes the service read the flag as false.
        mContext.startService(serviceIntent);
    }
}
