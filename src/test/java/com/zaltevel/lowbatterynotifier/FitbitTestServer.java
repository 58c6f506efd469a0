package com.zaltevel.lowbatterynotifier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;

import fitbit.FitbitApiStandIn;

import org.robolectric.shadows.ShadowLog;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.Callable;

/**
 * Starts the Fitbit Web API stand-in from stubs/ on 127.0.0.1, port 0, once per Robolectric
 * sandbox, and points Constants.BASE_URL at it before the app first reads it.
 */
public final class FitbitTestServer {
    public static final String TOKEN = "abc";
    private static final Path DEVICES;

    static {
        try {
            DEVICES = Files.createTempFile("devices", ".json");
            FitbitApiStandIn standIn = new FitbitApiStandIn(0, DEVICES, TOKEN);
            // Port 0 lets the system pick a free port; the URL carries the one actually bound.
            System.setProperty("fitbit.base.url", "http://127.0.0.1:" + standIn.getPort() + "/");
        } catch (Exception e) {
            // A failed start surfaces as a class load error in the first test touching this class.
            throw new ExceptionInInitializerError(e);
        }
    }

    /** Serves this JSON as the device list and stores a token (TOKEN when valid) as sign-in would. */
    public static void serve(Context context, String devicesJson, boolean validToken) throws Exception {
        Files.write(DEVICES, devicesJson.getBytes(StandardCharsets.UTF_8));
        // Same keys sign-in writes; apply updates the in-memory values at once, so the next read
        // sees them.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean(QuickPreferences.HAVE_AUTHORIZATION, true)
                .putString(QuickPreferences.FULL_AUTHORIZATION, "Bearer " + (validToken ? TOKEN : "expired"))
                .apply();
    }

    /** Runs the main looper until the condition holds, for five seconds at most. */
    public static void await(Callable<Boolean> condition) throws Exception {
        // 250 rounds of 20 ms make the five seconds; each round idles the looper so posted results
        // run.
        for (int i = 0; i < 250 && !condition.call(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails the test if the condition is still false after the last round.
        assertTrue(condition.call());
    }

    /** Runs the main looper until UpdateFitBitAsyncTask has logged this message. */
    public static void awaitTaskLog(final String message) throws Exception {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UpdateFitBitAsyncTask")) {
                    if (item.msg.equals(message)) return true;
                }
                return false;
            }
        });
    }
}
