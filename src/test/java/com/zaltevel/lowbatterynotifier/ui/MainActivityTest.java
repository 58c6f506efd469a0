/*
 * Checks MainActivity's routing and its check-now flow under Robolectric. launch builds the
 * activity from the real launcher intent, and nextStarted reports which screen it asked for. The
 * check tests serve a device list through FitbitTestServer, tap the button, and run the recorded
 * service by hand. They then wait on the main looper for the status views to fill. Each test first
 * clears the Preferences singleton so stored settings do not carry over.
 */
package com.zaltevel.lowbatterynotifier.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltevel.lowbatterynotifier.FitbitTestServer;
import com.zaltevel.lowbatterynotifier.Preferences;
import com.zaltevel.lowbatterynotifier.R;
import com.zaltevel.lowbatterynotifier.UpdateFitBitService;
import com.zaltevel.lowbatterynotifier.util.SharedFunctions;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void resetPreferences() {
        ReflectionHelpers.setStaticField(Preferences.class, "mInstance", null);
    }

    private MainActivity launch() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
    }

    private String nextStarted() {
        Intent next = shadowOf(app).getNextStartedActivity();
        // Null when the activity started no other screen.
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void launchGoesToSignInThenDeviceChoiceThenStaysWithSettings() {
        // With no token flag, launch sends the user to sign-in. With a token but no device id, it
        // goes to device choice. With both, main stays open and its first menu item opens the
        // settings.
        launch();
        assertEquals(RequestAuthorizationActivity.class.getName(), nextStarted());

        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("accessTokenExists", true).apply();
        launch();
        assertEquals(SelectDevicesActivity.class.getName(), nextStarted());

        Preferences.getInstance(app).setDeviceID("42");
        MainActivity main = launch();
        assertNull(nextStarted());
        assertFalse(main.isFinishing());
        shadowOf(main).clickMenuItem(Menu.FIRST);
        assertEquals(PreferencesActivity.class.getName(), nextStarted());
    }

    @Test
    public void showDialogShowsTitleTextAndButton() {
        MainActivity main = launch();
        // showDialog runs on a live activity, and the assertions read the title, message and
        // positive button text of the latest dialog.
        SharedFunctions.showDialog(main, "Title", "Message", "Button");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Title", shadowOf(dialog).getTitle().toString());
        assertEquals("Message", shadowOf(dialog).getMessage().toString());
        assertEquals("Button", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
    }

    /** Taps Check now and runs the service the tap started, as the host would. */
    private void checkNow(MainActivity main) {
        main.findViewById(R.id.btnCheckNow).performClick();
        // Robolectric only records the service start, so the recorded intent is run here with
        // create and a single startCommand.
        Intent service = shadowOf(app).getNextStartedService();
        Robolectric.buildService(UpdateFitBitService.class, service).create().startCommand(0, 1);
    }

    private void assertShows(final MainActivity main, final String level, int text, int image) throws Exception {
        FitbitTestServer.serve(app, "[{\"id\":\"42\",\"type\":\"TRACKER\",\"battery\":\"" + level
                + "\",\"lastSyncTime\":\"2026-12-11T20:15:00.000\"}]", true);
        final TextView status = (TextView) main.findViewById(R.id.tvBatteryStatus);
        // Emptying the status first lets the wait below detect the new result rather than text
        // left by the previous check.
        status.setText("");
        checkNow(main);
        FitbitTestServer.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return status.getText().length() > 0;
            }
        });
        assertEquals(main.getString(text), status.getText().toString());
        // The icon is compared by the drawable resource it was created from, e.g. main_battery_low
        // for "Low".
        assertEquals(image, shadowOf(((ImageView) main.findViewById(R.id.ivBatteryStatus))
                .getDrawable()).getCreatedFromResId());
        assertEquals(main.getString(R.string.main_last_synced) + " 12/11/2026, 20:15",
                ((TextView) main.findViewById(R.id.tvLastSynced)).getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.llBatteryContainer).getVisibility());
    }

    @Test
    public void checkNowShowsTheBatteryLevel() throws Exception {
        Preferences.getInstance(app).setDeviceID("42");
        FitbitTestServer.serve(app, "[]", true);
        MainActivity main = launch();
        // Low and then Full on the same screen show that the views follow each new answer.
        assertShows(main, "Low", R.string.main_battery_low, R.drawable.main_battery_low);
        assertShows(main, "Full", R.string.main_battery_full, R.drawable.main_battery_full);
    }

    @Test
    public void checkNowShowsNothingOnARefusedTokenAndAsksNothingWithoutOne() throws Exception {
        Preferences.getInstance(app).setDeviceID("42");
        // A refused token makes the task log the server's Unauthorized reply.
        FitbitTestServer.serve(app, "[{\"id\":\"42\",\"battery\":\"Low\"}]", false);
        MainActivity main = launch();
        checkNow(main);
        FitbitTestServer.awaitTaskLog("Error retrieving devices: Unauthorized");

        // Clearing the token flag makes the next check log that no token is present, and the
        // battery container stays GONE.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("accessTokenExists", false).apply();
        checkNow(main);
        FitbitTestServer.awaitTaskLog("No access token present, returning...");
        assertEquals(View.GONE, main.findViewById(R.id.llBatteryContainer).getVisibility());
    }
}
