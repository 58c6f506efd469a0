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

import com.zaltevel.lowbatterynotifier.Preferences;
import com.zaltevel.lowbatterynotifier.util.SharedFunctions;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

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
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void launchGoesToSignInThenDeviceChoiceThenStaysWithSettings() {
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
        SharedFunctions.showDialog(main, "Title", "Message", "Button");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Title", shadowOf(dialog).getTitle().toString());
        assertEquals("Message", shadowOf(dialog).getMessage().toString());
        assertEquals("Button", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
    }
}
