/*
 * Stand-in for the support library's AppCompatActivity (appcompat-v7), which no registry reachable
 * here serves. The app's theme gives the framework action bar, so the plain Activity does the work.
 */
package android.support.v7.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {
}
