/*
 * Tests both ends of sign-in. One end is the welcome screen that sends the user to the Fitbit
 * authorization page. The other is the activity that receives the callback URL and stores the
 * token from it. openWelcome starts RequestAuthorizationActivity and checks its welcome dialog.
 * The callback test checks that the URL reaches AccessTokenReceiverActivity through intent
 * resolution and that each fragment field lands under its preference key.
 */
package com.zaltevel.lowbatterynotifier.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.zaltevel.lowbatterynotifier.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private AlertDialog openWelcome(ActivityController<RequestAuthorizationActivity> controller) {
        controller.setup();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.authorization_welcome_diag_title), shadowOf(dialog).getTitle().toString());
        assertEquals(app.getString(R.string.authorization_welcome_diag_body), shadowOf(dialog).getMessage().toString());
        // The dialog is not cancelable, so it can only be left through its button.
        assertFalse(shadowOf(dialog).isCancelable());
        return dialog;
    }

    @Test
    public void welcomeButtonOpensFitbitSignInOrOnlyFinishesWithAToken() {
        ActivityController<RequestAuthorizationActivity> controller = Robolectric.buildActivity(RequestAuthorizationActivity.class);
        AlertDialog dialog = openWelcome(controller);
        // Opening the welcome screen starts a service in a browser package.
        assertEquals("com.android.chrome", shadowOf(app).getNextStartedService().getPackage());
        // A stop and restart of the screen leave the same dialog and its button label in place.
        controller.pause().stop().restart().resume();
        assertEquals(app.getString(R.string.ok_continue), dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());

        // Without a token, the button opens a view intent on the authorization page, asking for a
        // token in the response, and finishes the screen.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent browser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertTrue(browser.getDataString().startsWith("https://www.fitbit.com/oauth2/authorize?response_type=token"));
        assertTrue(controller.get().isFinishing());
        controller.pause().stop().destroy();
        // After destroy, the shadow lists one connection that was unbound.
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());

        // With the token flag set, the same button starts nothing and only finishes the screen.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("accessTokenExists", true).apply();
        controller = Robolectric.buildActivity(RequestAuthorizationActivity.class);
        openWelcome(controller).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void callbackStoresTheTokenAndOpensMain() {
        // A denied sign-in stores no token flag but still opens the main screen.
        Intent denied = new Intent(Intent.ACTION_VIEW, Uri.parse("lowbatterynotifier://logincallback?error=access_denied"));
        assertTrue(Robolectric.buildActivity(AccessTokenReceiverActivity.class, denied).setup().get().isFinishing());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).contains("accessTokenExists"));
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // The token arrives in the URL fragment after #, not in the query.
        Intent callback = new Intent(Intent.ACTION_VIEW, Uri.parse("lowbatterynotifier://logincallback"
                + "#access_token=abc&user_id=U1&scope=settings&token_type=Bearer&expires_in=31536000"));
        // Adding BROWSABLE, as a browser does, means resolution only matches an activity whose
        // filter accepts that category.
        callback.addCategory(Intent.CATEGORY_BROWSABLE);
        ComponentName receiver = callback.resolveActivity(app.getPackageManager());
        assertEquals(AccessTokenReceiverActivity.class.getName(), receiver.getClassName());

        assertTrue(Robolectric.buildActivity(AccessTokenReceiverActivity.class, callback).setup().get().isFinishing());
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // access_token, user_id and token_type land under accessToken, clientID and tokenType. The
        // full value joins type and token with a space, e.g. "Bearer abc".
        assertTrue(prefs.getBoolean("accessTokenExists", false));
        assertEquals("abc", prefs.getString("accessToken", null));
        assertEquals("U1", prefs.getString("clientID", null));
        assertEquals("Bearer", prefs.getString("tokenType", null));
        assertEquals("Bearer abc", prefs.getString("fullAuthorizationToken", null));
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
