/*
 * Fetches the user's trackers from the Fitbit web API through Retrofit and stores the chosen
 * device ID in Preferences. GetFitbitDevicesAsyncTask reads the saved authorization and queues the
 * getDevices call, and processDevices handles the reply. With an error or no devices, the activity
 * closes without saving anything. With one device, that device is saved automatically. With
 * several, a context menu on the status text lets the user choose. After a device is saved, the
 * update alarm is scheduled through PreferencesActivity.setAlarm when auto-update is enabled, and
 * the activity finishes.
 */
package com.zaltevel.lowbatterynotifier.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltevel.lowbatterynotifier.Constants;
import com.zaltevel.lowbatterynotifier.FitBitEndpointInterface;
import com.zaltevel.lowbatterynotifier.Preferences;
import com.zaltevel.lowbatterynotifier.QuickPreferences;
import com.zaltevel.lowbatterynotifier.R;
import com.zaltevel.lowbatterynotifier.models.Device;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.GsonConverterFactory;
import retrofit.Response;
import retrofit.Retrofit;

public class SelectDevicesActivity extends AppCompatActivity {
    /**
     * Set by initRetrofit on the background thread just before the request is queued.
     */
    private FitBitEndpointInterface apiService;
    private Context mContext;
    private static final String TAG = "SelectDevicesActivity";
    /**
     * Kept so the context menu callbacks can map item ids, which are list indexes, back to
     * devices; set before the menu opens.
     */
    private List<Device> mDeviceList;

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_devices);
        mContext = this;
        getDevices();
    }

    // Get devices
    private void getDevices() {
        GetFitbitDevicesAsyncTask mTask = new GetFitbitDevicesAsyncTask(mContext);
        mTask.execute();
    }

    private void showDeviceSelectionDialog(List<Device> mArrayList) {
        mDeviceList = mArrayList;

        // View work is posted to the main thread whatever thread the Retrofit callback runs on.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TextView tvGettingDevices = (TextView) findViewById(R.id.tvGettingDevices);
                registerForContextMenu(tvGettingDevices);
                // Opening the context menu from code shows the list without a long press; its
                // items are built in onCreateContextMenu.
                openContextMenu(tvGettingDevices);
            }
        });
    }

    @Override
    public void onCreateContextMenu( ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo ) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(R.string.select_devices_context_menu_title);
        for (int i = 0; i < mDeviceList.size(); i++) {
            String mStr = "Fitbit " + mDeviceList.get(i).getType() + " (ID: " + mDeviceList.get(i).getId() + ")";
            // The item id is the list index, so the third device gets id 2; its title reads
            // "Fitbit <type> (ID: <id>)".
            menu.add(0, i, 0, mStr);
        }
    }

    @Override
    public boolean onContextItemSelected( MenuItem item ) {
        // The selected item's id indexes straight into mDeviceList.
        String deviceID = String.valueOf(mDeviceList.get(item.getItemId()).getId());
        Log.i(TAG, "SELECTED DEVICE ID: " + deviceID);
        Preferences.getInstance(mContext).setDeviceID(deviceID);
        // Start background service if autoupdate is enabled
        boolean autoUpdateEnabled = Preferences.getInstance(mContext).getAutoUpdateEnabled();
        if (autoUpdateEnabled) {
            int currentInterval = Preferences.getInstance(mContext).getUpdateInterval();
            // Same scheduling step as the single-device path in processDevices.
            PreferencesActivity.setAlarm(mContext, currentInterval);
            Log.i(TAG, "Device selection done, Alarm set");
        }

        // Finishing returns to MainActivity, whose next onStart finds the saved ID.
        finish();
        return true;
    }

    private class GetFitbitDevicesAsyncTask extends AsyncTask<Object, Object, Integer> {
        private static final String TAG = "GetFitbitDevicesAT";
        private Context mContext;

        private GetFitbitDevicesAsyncTask( Context context ) {
            this.mContext = context;
        }

        @Override
        protected Integer doInBackground( Object... params ) {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);

            // Check for credentials again
            boolean token = sharedPreferences.getBoolean(QuickPreferences.HAVE_AUTHORIZATION, false);
            if (!token) {
                return 0;
            }

            // A value such as "Bearer abc" saved by AccessTokenReceiverActivity, sent as the
            // request's authorization argument.
            final String fullAuthToken = sharedPreferences.getString(QuickPreferences.FULL_AUTHORIZATION, null);
            initRetrofit();

            apiService.getDevices(fullAuthToken).enqueue(new Callback<List<Device>>() {
                @Override
                public void onResponse( Response<List<Device>> response, Retrofit retrofit ) {
                    Log.i(TAG, response.message());
                    // Error responses (e.g. expired token) carry no body
                    if (response.body() == null) {
                        processDevices(null);
                        return;
                    }
                    // Copied into an ArrayList because processDevices takes that type.
                    ArrayList<Device> devices = new ArrayList<>();
                    for (Device device : response.body()) {
                        devices.add(device);
                    }
                    processDevices(devices);

                }

                @Override
                public void onFailure( Throwable t ) {
                    t.printStackTrace();
                    // A network failure is handled like an empty reply: the activity closes
                    // without saving.
                    processDevices(null);
                }
            });

            return 1;
        }

        private void processDevices( ArrayList<Device> devices ) {
            // Closing without saving leaves the device ID empty, so MainActivity's onStart opens
            // this screen again.
            if (devices == null || devices.size() == 0) {
                SelectDevicesActivity.this.finish();
                return;
            }

            // If user have more than one device show selection dialog
            if (devices.size() > 1) {
                Log.i(TAG, "User has more than one device (" + devices.size() + ")");
                showDeviceSelectionDialog(devices);
            } else {
                // If user has only one device save its id in preferences
                String deviceID = String.valueOf(devices.get(0).getId());
                Log.i(TAG, "User has one device " + devices.size() + " - " + deviceID);
                Preferences.getInstance(mContext).setDeviceID(deviceID);

                // Let user know that a device was automatically selected
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Toasts must be shown from the main thread, hence the runOnUiThread
                        // wrapper.
                        Toast.makeText(getApplicationContext(),
                                getString(R.string.device_selected_toast), Toast.LENGTH_LONG).show();
                    }
                });

                // Start background service if autoupdate is enabled
                boolean autoUpdateEnabled = Preferences.getInstance(mContext).getAutoUpdateEnabled();
                if (autoUpdateEnabled) {
                    int currentInterval = Preferences.getInstance(mContext).getUpdateInterval();
                    PreferencesActivity.setAlarm(mContext, currentInterval);
                    Log.i(TAG, "Device selection done, Alarm set");
                }

                SelectDevicesActivity.this.finish();
            }
        }

        /**
         * Left empty because all result handling happens in the Retrofit callback, not when
         * doInBackground returns.
         */
        @Override
        protected void onPostExecute( Integer result ) {

        }

        private void initRetrofit() {
            // The Gson converter turns the JSON reply into the List<Device> the endpoint returns.
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(Constants.BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();

            apiService = retrofit.create(FitBitEndpointInterface.class);
        }
    }
}
