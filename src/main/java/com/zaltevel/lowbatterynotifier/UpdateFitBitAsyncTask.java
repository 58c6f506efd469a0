/*
 * Fetches the account's devices from the Fitbit API and acts on the battery state of the requested
 * ones. The single parameter is a list whose first element is a Context, followed by device ID
 * strings and, optionally, the marker "manual_update". doInBackground removes the context and the
 * marker, reads the stored authorization header and queues an asynchronous Retrofit call. The
 * callback matches the requested IDs against the returned devices. For each match, a manual
 * request broadcasts the device's details to MainActivity, while an automatic one posts a
 * notification only when the battery reads "Low".
 */
package com.zaltevel.lowbatterynotifier;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.zaltevel.lowbatterynotifier.models.Device;
import com.zaltevel.lowbatterynotifier.ui.MainActivity;

import java.util.ArrayList;
import java.util.List;

import retrofit.Call;
import retrofit.Callback;
import retrofit.GsonConverterFactory;
import retrofit.Response;
import retrofit.Retrofit;

public class UpdateFitBitAsyncTask extends AsyncTask<Object, Object, Integer> {

    private static final String TAG = "UpdateFitBitAsyncTask";

    private FitBitEndpointInterface apiService;
    /**
     * Filled from the response body; each task instance starts with an empty list.
     */
    private ArrayList<Device> myDevices = new ArrayList<>();

    private Context mContext;

    /**
     * Set only when the marker is in the input, and read later from the network callback in
     * processResult.
     */
    private boolean manualUpdateRequest = false;
    /**
     * Every notification uses this one ID, so a new low-battery notification replaces the previous
     * one instead of adding another.
     */
    private static int BATTERY_STATUS_NOTIFICATION_ID = 200304;

    @Override
    protected Integer doInBackground(Object... params) {

        //noinspection unchecked
        final ArrayList<Object> deviceList = (ArrayList<Object>) params[0];

        mContext = (Context) deviceList.get(0);
        // The context is removed so that every remaining element is a device ID string, because
        // the match loop casts each element to String.
        deviceList.remove(0);

        if(deviceList.contains("manual_update")){
            Log.i(TAG, "Manual update request");
            // remove(Object) removes only the first occurrence of the marker.
            deviceList.remove("manual_update");
            manualUpdateRequest = true;
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        boolean hasAccessTokenStored = prefs.getBoolean(QuickPreferences.HAVE_AUTHORIZATION, false);
        // Without the stored flag the task returns 0 and makes no network call.
        if (!hasAccessTokenStored) {
            Log.i(TAG, "No access token present, returning...");
            return 0;
        }
        // Passed to getDevices unchanged, even if it is null.
        String fullAuthToken = prefs.getString(QuickPreferences.FULL_AUTHORIZATION, null);

        // A new Retrofit client is built on every run, using Constants.BASE_URL.
        initRetrofit();

        Call<List<Device>> call = apiService.getDevices(fullAuthToken);
        // enqueue() returns at once, so doInBackground finishes before any result arrives. Its
        // return value of 1 only means the request was queued.
        call.enqueue(new Callback<List<Device>>() {
            @Override
            public void onResponse(Response<List<Device>> response, Retrofit retrofit) {
                Log.i(TAG, response.message());

                // Error responses (e.g. expired token) carry no body
                if (response.body() == null) {
                    Log.e(TAG, "Error retrieving devices: " + response.message());
                    return;
                }

                for(Device device: response.body()){
                    myDevices.add(device);
                }

                // Each requested ID is compared with every returned device. For example, the input
                // ["abc"] and the devices {abc: Low} and {xyz: High} give a single processResult
                // call, for abc. A duplicated ID in the input is processed twice.
                for(int i = 0; i < deviceList.size(); i++) {
                    String deviceId = (String) deviceList.get(i);
                    for (Device device : myDevices) {
                        if (deviceId.equals(device.getId())) {

                            // Only the exact string "Low" counts as low battery here and in
                            // processResult. Any other value is logged as OK.
                            if(device.getBattery().equals("Low")){
                                Log.i(TAG, "BATTERY LOW! Device: " + device.getId());
                            }
                            else {
                                Log.i(TAG, "BATTERY OK! Device: " + device.getId());
                            }

                            processResult(device);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Throwable t) {
                Log.e(TAG, "Error retrieving devices: " + t.getLocalizedMessage());
            }
        });

        return 1;
    }

    private void initRetrofit() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Constants.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        apiService = retrofit.create(FitBitEndpointInterface.class);
    }


    @Override
    protected void onPostExecute(Integer result) {

    }

    /**
     * A manual request broadcasts the device details whatever the battery level. An automatic
     * check notifies only when the battery is "Low" and stays silent otherwise.
     */
    private void processResult(Device mDevice) {

        if(manualUpdateRequest){
            Log.i(TAG, "Manual update! Sending intent....");
            Intent mManualUpdateResultIntent = new Intent();
            mManualUpdateResultIntent.setAction(MainActivity.MANUAL_UPDATE_BROADCAST);
            mManualUpdateResultIntent.putExtra(MainActivity.INTENT_EXTRA_DEVICEID, mDevice.getId());
            mManualUpdateResultIntent.putExtra(MainActivity.INTENT_EXTRA_DEVICETYPE, mDevice.getType());
            mManualUpdateResultIntent.putExtra(MainActivity.INTENT_EXTRA_BATTERYLEVEL, mDevice.getBattery());
            mManualUpdateResultIntent.putExtra(MainActivity.INTENT_EXTRA_LASTSYNCED, mDevice.getLastSyncTime());
            mContext.sendBroadcast(mManualUpdateResultIntent);
        }
        else {
            if (mDevice.getBattery().equals("Low")) {
                showNotification(mDevice);
            }
        }
    }

    private void showNotification(Device mDevice) {

        Log.i(TAG, "Showing notification for device: "+mDevice.getId());

        // The tap intent targets MainActivity explicitly and carries the same action and extras as
        // the manual-update broadcast, so the opened activity receives the same fields.
        Intent mUpdateResultIntent = new Intent(mContext, MainActivity.class);
        mUpdateResultIntent.setAction(MainActivity.MANUAL_UPDATE_BROADCAST);
        mUpdateResultIntent.putExtra(MainActivity.INTENT_EXTRA_DEVICEID, mDevice.getId());
        mUpdateResultIntent.putExtra(MainActivity.INTENT_EXTRA_DEVICETYPE, mDevice.getType());
        mUpdateResultIntent.putExtra(MainActivity.INTENT_EXTRA_BATTERYLEVEL, mDevice.getBattery());
        mUpdateResultIntent.putExtra(MainActivity.INTENT_EXTRA_LASTSYNCED, mDevice.getLastSyncTime());

        // An existing PendingIntent for the same intent gets this device's extras
        PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0, mUpdateResultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // With auto-cancel set, tapping the notification dismisses it.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext)
                .setAutoCancel(true)
                .setTicker(mContext.getString(R.string.low_battery_notification_title))
                .setContentTitle(mContext.getString(R.string.low_battery_notification_title))
                .setContentText(mContext.getString(R.string.low_battery_notification_body))
                .setSmallIcon(R.drawable.statusbar_icon)
                .setContentIntent(contentIntent)
                .setNumber(100)
                .setWhen(System.currentTimeMillis());
        Notification notification = builder.build();

        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(BATTERY_STATUS_NOTIFICATION_ID, notification);
    }
}
