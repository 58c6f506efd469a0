/*
 * Main screen that shows the tracker's battery level and last sync time, and sends the user
 * through setup when needed. Each onStart checks for saved authorization and opens
 * RequestAuthorizationActivity if there is none. Only when authorization exists does it check for
 * a saved device ID, opening SelectDevicesActivity if that is empty. Results carrying a device ID
 * extra arrive either on the launching intent or as a MANUAL_UPDATE_BROADCAST while the activity
 * is started, and both go through processUpdateResult. The check-now button starts
 * UpdateFitBitService with the manual-update flag.
 */
package com.zaltevel.lowbatterynotifier.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltevel.lowbatterynotifier.Preferences;
import com.zaltevel.lowbatterynotifier.QuickPreferences;
import com.zaltevel.lowbatterynotifier.R;
import com.zaltevel.lowbatterynotifier.UpdateFitBitService;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class MainActivity extends AppCompatActivity {
  private static final String TAG = "MainActivity";
  /**
   * These extra keys appear both on the intent sent to UpdateFitBitService and on the result
   * intents that processUpdateResult reads.
   */
  public static final String INTENT_EXTRA_BATTERYLEVEL = "intent_extra_batterylevel";
  public static final String INTENT_EXTRA_LASTSYNCED = "intent_extra_lastsynced";
  public static final String INTENT_EXTRA_DEVICEID = "intent_extra_deviceid";
  public static final String INTENT_EXTRA_DEVICETYPE = "intent_extra_devicetype";
  /**
   * Action the receiver listens for, registered in onStart.
   */
  public static final String MANUAL_UPDATE_BROADCAST = "manual_update_broadcast";
  static final boolean PRO_FEATURES_ENABLED = true;
  /**
   * Created in onCreate, registered in onStart and unregistered in onStop, so broadcasts only
   * update the views while the activity is started.
   */
  private BroadcastReceiver manualUpdateReceiver;

  /**
   * Item id for the settings action, matched in onOptionsItemSelected.
   */
  private static final int MENU_SETTINGS = Menu.FIRST;
  private Context mContext;

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    menu.add(0, MENU_SETTINGS, 0, getText(R.string.main_ab_menu_settings))
        .setIcon(R.drawable.ic_ab_settings)
        .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean returnVal = true;

    switch (item.getItemId()) {
      case MENU_SETTINGS:
        showSettings();
        break;
      default:
        // Returning false for unknown ids leaves those items to the framework's default handling.
        returnVal = false;
    }
    return returnVal;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.main);
    mContext = this;

    // Button that triggers a manual battery check through the background service
    final Button btnCheckNow = (Button) findViewById(R.id.btnCheckNow);
    btnCheckNow.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Log.i(TAG, "Manual refresh request launched...");

        // The device ID is read at click time, so a device chosen later in SelectDevicesActivity
        // is used without restarting this screen.
        String mDeviceID = Preferences.getInstance(mContext).getDeviceID();

        Intent svc = new Intent(mContext, UpdateFitBitService.class);
        svc.putExtra(INTENT_EXTRA_DEVICEID, mDeviceID);
        svc.putExtra(UpdateFitBitService.INTENT_EXTRA_MANUAL_UPDATE, true);
        startService(svc);
      }
    });

    manualUpdateReceiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        // Only intents carrying a device ID extra count as update results; any other broadcast
        // with this action is ignored.
        if (intent.hasExtra(INTENT_EXTRA_DEVICEID)) { processUpdateResult(intent); }
      }
    };
  }

  @Override
  public void onStart() {
    super.onStart();

    // Check if we have access token saved
    if (checkForSavedCredentials()) {
      // Check if we have device IDs saved
      checkForSavedDeviceIDs();
    }

    // Check if we are receiving any calls from the background service
    if (getIntent().hasExtra(INTENT_EXTRA_DEVICEID)) {
      // getIntent() keeps returning the launching intent, so a result delivered that way is drawn
      // again each time the activity restarts.
      processUpdateResult(getIntent());
    }

    IntentFilter filter = new IntentFilter();
    filter.addAction(MANUAL_UPDATE_BROADCAST);
    // Must stay paired with unregisterReceiver in onStop, which throws if the receiver is not
    // registered.
    registerReceiver(manualUpdateReceiver, filter);
  }

  @Override
  protected void onStop() {
    super.onStop();
    unregisterReceiver(manualUpdateReceiver);
  }

  /**
   * Check if we have the Authorization token already saved
   *
   * @return boolean if token exists or not
   */
  private boolean checkForSavedCredentials() {
    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
    // AccessTokenReceiverActivity sets this flag after a successful sign-in; the false default
    // sends a fresh install to authorization, and returning false skips the device check.
    boolean token = sharedPreferences.getBoolean(QuickPreferences.HAVE_AUTHORIZATION, false);
    if (!token) {
      startActivity(new Intent(this, RequestAuthorizationActivity.class));
      return false;
    }
    return true;
  }

  /**
   * Check if we have device IDs saved on preferences
   *
   * @return boolean if we have device ID or not
   */
  private boolean checkForSavedDeviceIDs() {
    String deviceID = Preferences.getInstance(mContext).getDeviceID();

    // An empty ID means no device has been chosen yet.
    if (deviceID.equals("")) {
      startActivity(new Intent(this, SelectDevicesActivity.class));
      return false;
    }
    return true;
  }

  private void showSettings() {
    startActivity(new Intent(this, PreferencesActivity.class));
  }

  private void processUpdateResult(Intent mIntent) {
    // Find views in the Activity
    ImageView ivBatteryStatus = (ImageView) findViewById(R.id.ivBatteryStatus);
    TextView tvBatteryStatus = (TextView) findViewById(R.id.tvBatteryStatus);
    TextView tvLastSynced = (TextView) findViewById(R.id.tvLastSynced);

    // Get the current last synced date to date format to display
    String lastSynced = mIntent.getExtras().getString(INTENT_EXTRA_LASTSYNCED);
    // The DateTime constructor parses ISO 8601 text, and the formatter prints it as month/day/year
    // with 24-hour time.
    DateTime mLocalDateTime = new DateTime(lastSynced);
    DateTimeFormatter dateTimeFormatter = DateTimeFormat.forPattern("MM/dd/yyyy, HH:mm");
    String dateStr = dateTimeFormatter.print(mLocalDateTime);
    tvLastSynced.setText(getString(R.string.main_last_synced) + " " + dateStr);

    // Get the received battery level and display the proper message and image
    String mBatteryLevel = mIntent.getExtras().getString(INTENT_EXTRA_BATTERYLEVEL);
    // The level is compared with "Full", "High", "Medium" and "Low"; any other value leaves the
    // previous text and image in place.
    if (mBatteryLevel.equals("Full")) {
      Log.i(TAG, "Battery FULL");
      tvBatteryStatus.setText(R.string.main_battery_full);
      ivBatteryStatus.setImageResource(R.drawable.main_battery_full);
    }
    if (mBatteryLevel.equals("High")) {
      Log.i(TAG, "Battery HIGH");
      tvBatteryStatus.setText(R.string.main_battery_high);
      ivBatteryStatus.setImageResource(R.drawable.main_battery_high);
    }
    if (mBatteryLevel.equals("Medium")) {
      Log.i(TAG, "Battery MEDIUM");
      tvBatteryStatus.setText(R.string.main_battery_medium);
      ivBatteryStatus.setImageResource(R.drawable.main_battery_medium);
    }
    if (mBatteryLevel.equals("Low")) {
      Log.i(TAG, "Battery LOW");
      tvBatteryStatus.setText(R.string.main_battery_low);
      ivBatteryStatus.setImageResource(R.drawable.main_battery_low);
    }

    LinearLayout llBatteryContainer = (LinearLayout) findViewById(R.id.llBatteryContainer);
    // The container is shown and the sink_in animation replayed every time a result is processed.
    llBatteryContainer.setVisibility(View.VISIBLE);
    Animation animation = AnimationUtils.loadAnimation(this, R.anim.sink_in);
    llBatteryContainer.startAnimation(animation);
  }
}
