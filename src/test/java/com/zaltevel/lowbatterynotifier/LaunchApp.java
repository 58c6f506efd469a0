/*
 * Walks through the screens the app opens in sequence. It starts from the launcher intent or, when
 * the callback system property is set, from a view intent for that URL. For up to five screens it
 * resolves the recorded intent, builds the activity, runs the main looper until the screen
 * finishes or about three seconds pass, prints the outcome and saves the window as a PNG. The next
 * screen is whatever start the current one recorded.
 */
package com.zaltevel.lowbatterynotifier;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app in its host, Robolectric, as a launcher tap would (README: mvn test -Dtest=LaunchApp),
 * or as the browser's return from sign-in would with -Dcallback=<callback URL>. Each screen the app
 * opens in turn is started, given a few seconds for its network answers, and saved to target/<name>.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String callback = System.getProperty("callback");
        Intent next = callback == null
                ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                : new Intent(Intent.ACTION_VIEW, Uri.parse(callback));
        for (int i = 0; i < 5 && next != null; i++) {
            ComponentName component = next.resolveActivity(app.getPackageManager());
            // The walk stops when the intent resolves to nothing or to an activity in another
            // package, such as a browser.
            if (component == null || !component.getPackageName().equals(app.getPackageName())) {
                System.out.println("The app opens, outside itself: " + next);
                return;
            }
            Class<? extends Activity> screenClass = Class.forName(component.getClassName()).asSubclass(Activity.class);
            Activity screen = Robolectric.buildActivity(screenClass, next).setup().get();
            // 150 rounds of 20 ms give each screen about three seconds for background answers
            // posted to the main looper.
            for (int wait = 0; wait < 150 && !screen.isFinishing(); wait++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            System.out.println(screenClass.getSimpleName() + (screen.isFinishing() ? " opened and finished" : " is on screen"));
            save(screen.getWindow().getDecorView(), "target/" + screenClass.getSimpleName() + ".png");
            // Null when the screen started nothing, which ends the loop before five rounds.
            next = shadowOf(app).getNextStartedActivity();
        }
    }

    private static void save(View view, String file) throws Exception {
        // The bitmap takes the view's laid-out size, and createBitmap throws if the width or
        // height is zero. The quality of 100 is ignored because PNG is lossless.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
