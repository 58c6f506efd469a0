/*
 * Checks how the device selection screen stores the tracker to watch. open builds the screen and
 * runs the main looper until the screen either finishes or shows a dialog, the two ends of its
 * device request. The tests then read the stored device id, the toast and the alarm's interval. A
 * single device is taken without asking, several are offered in a list, and an empty list or a
 * refused token finishes the screen.
 */
package com.zaltevel.lowbatterynotifier.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.zaltevel.lowbatterynotifier.FitbitTestServer;
import com.zaltevel.lowbatterynotifier.Preferences;
import com.zaltevel.lowbatterynotifier.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class SelectDevicesActivityTest {
    /**
     * Two devices, so the screen has to ask; each list label combines the device's type and id.
     */
    static final String TWO_DEVICES = "[{\"id\":\"111\",\"type\":\"TRACKER\",\"battery\":\"High\"},"
            + "{\"id\":\"222\",\"type\":\"WATCH\",\"battery\":\"Low\"}]";
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

    @Before
    public void resetPreferences() {
        ReflectionHelpers.setStaticField(Preferences.class, "mInstance", null);
    }

    private SelectDevicesActivity open(Intent intent) throws Exception {
        final SelectDevicesActivity activity = Robolectric.buildActivity(SelectDevicesActivity.class, intent).setup().get();
        FitbitTestServer.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing() || ShadowAlertDialog.getLatestAlertDialog() != null;
            }
        });
        return activity;
    }

    private void assertAlarmEvery720Minutes() {
        // 720 minutes in ms, i.e. 43,200,000, which is the interval a chosen device arms.
        assertEquals(720 * 60 * 1000L, alarms.getNextScheduledAlarm().getIntervalMs());
    }

    @Test
    public void startWithOneDeviceSavesItAndArmsTheAlarm() throws Exception {
        FitbitTestServer.serve(app, "[{\"id\":\"123\",\"type\":\"TRACKER\",\"battery\":\"High\"}]", true);
        // MainActivity with a token but no device records a start of the selection screen, and
        // that recorded intent is what gets opened.
        Robolectric.buildActivity(MainActivity.class).setup();
        Intent selectDevices = shadowOf(app).getNextStartedActivity();

        assertTrue(open(selectDevices).isFinishing());
        assertEquals("123", Preferences.getInstance(app).getDeviceID());
        assertEquals(app.getString(R.string.device_selected_toast), ShadowToast.getTextOfLatestToast());
        assertAlarmEvery720Minutes();
    }

    @Test
    public void severalDevicesOfferAChoiceAndNoDeviceOrARefusalSavesNothing() throws Exception {
        FitbitTestServer.serve(app, TWO_DEVICES, true);
        SelectDevicesActivity activity = open(null);
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        ListView items = menu.getListView();
        assertEquals("Fitbit TRACKER (ID: 111)", items.getAdapter().getItem(0).toString());
        assertEquals("Fitbit WATCH (ID: 222)", items.getAdapter().getItem(1).toString());
        // Tapping the second entry stores 222, arms the alarm and finishes the screen.
        shadowOf(menu).clickOnItem(1);
        assertEquals("222", Preferences.getInstance(app).getDeviceID());
        assertAlarmEvery720Minutes();
        assertTrue(activity.isFinishing());

        // The id is cleared so the next two opens can show that they store nothing.
        Preferences.getInstance(app).setDeviceID("");
        FitbitTestServer.serve(app, "[]", true);
        assertTrue(open(null).isFinishing());
        FitbitTestServer.serve(app, TWO_DEVICES, false);
        assertTrue(open(null).isFinishing());
        assertEquals("", Preferences.getInstance(app).getDeviceID());
    }
}
