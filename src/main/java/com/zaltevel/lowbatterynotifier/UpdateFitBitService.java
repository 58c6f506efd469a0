/*
 * Turns a start request into one run of UpdateFitBitAsyncTask. It reads a device ID and a
 * manual-update flag from the intent extras and packs them, together with the service as the
 * Context, into the list layout the task expects. It then starts the task and returns
 * START_NOT_STICKY, doing no work of its own.
 */
package com.zaltevel.lowbatterynotifier;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import java.util.ArrayList;

public class UpdateFitBitService extends Service {

    private static final String TAG = "UpdateFitBitService";

    //Extras
    public static final String INTENT_EXTRA_DEVICEID = "intent_extra_deviceid";
    public static final String INTENT_EXTRA_MANUAL_UPDATE = "intent_extra_manual_update";

    // Need the mContext
    private final Context mContext = this;

    // Variable to store DeviceID received from the Intent
    private String mDeviceID = "";

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        //DEVICEID
        mDeviceID = intent.getExtras().getString(INTENT_EXTRA_DEVICEID);

        //MANUAL UPDATE
        boolean mManualUpdate = intent.getExtras().getBoolean(INTENT_EXTRA_MANUAL_UPDATE);

        //Process the REQUEST
        Log.i(TAG, "Processing battery status request...");

        //Create List and populate with relevant info
        ArrayList<Object> mDeviceList = new ArrayList<>();
        // The order must match what the task expects: the Context first, then the device ID, then
        // the optional marker appended last.
        mDeviceList.add(mContext);
        mDeviceList.add(mDeviceID);

        Log.i(TAG, "DEVICEID: " + mDeviceID);

        if(mManualUpdate) mDeviceList.add("manual_update");

        //Process Action
        processAction(mDeviceList);

        return Service.START_NOT_STICKY;
    }

    private void processAction(ArrayList<Object> deviceList) {

        //Create instance of AsyncTask
        UpdateFitBitAsyncTask mTask = new UpdateFitBitAsyncTask();

        //Execute AsyncTask
        mTask.execute(deviceList);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "Stopping Service...");
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
