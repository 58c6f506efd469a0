/*
 * Shows a welcome dialog that cannot be cancelled and, once the user confirms, opens the
 * authorization page in a Chrome Custom Tab. The page asks for the token directly in the redirect
 * through "response_type=token". The Custom Tabs service is bound first so Chrome can warm up, and
 * the connection callback stores the client and session. If authorization is already saved,
 * confirming just closes the activity. The binding is released in onDestroy.
 */
package com.zaltevel.lowbatterynotifier.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.customtabs.CustomTabsClient;
import android.support.customtabs.CustomTabsIntent;
import android.support.customtabs.CustomTabsServiceConnection;
import android.support.customtabs.CustomTabsSession;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.zaltevel.lowbatterynotifier.Constants;
import com.zaltevel.lowbatterynotifier.QuickPreferences;
import com.zaltevel.lowbatterynotifier.R;

public class RequestAuthorizationActivity extends AppCompatActivity {
    private static final String TAG = "MainActivity";
    /**
     * Assigned asynchronously in the service connection callback.
     */
    private CustomTabsSession mCustomTabsSession;
    private CustomTabsClient mClient;
    private CustomTabsServiceConnection mCustomTabsServiceConnection;
    private static final String CUSTOM_TAB_PACKAGE_NAME = "com.android.chrome";
    private Context mContext = this;
    /**
     * Read once in onCreate and checked by requestToken.
     */
    private Boolean haveToken;
    private CustomTabsIntent customTabsIntent;
    private SharedPreferences sharedPreferences;

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, otherwise Android throws.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        requestWindowFeature(Window.FEATURE_PROGRESS);
        setContentView(R.layout.request_auth);

        // Must run before bindCustomTabsService so that a non-null connection object is passed to
        // it.
        speedUpChromeTabs();

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);

        // Binding is asynchronous; the connection callback runs later on the main thread.
        CustomTabsClient.bindCustomTabsService(mContext, CUSTOM_TAB_PACKAGE_NAME, mCustomTabsServiceConnection);

        // Built once here and reused by requestToken when the user confirms.
        customTabsIntent = new CustomTabsIntent.Builder(mCustomTabsSession)
                .setToolbarColor(ContextCompat.getColor(mContext, R.color.primary))
                .setShowTitle(true)
                .build();

        haveToken = sharedPreferences.getBoolean(QuickPreferences.HAVE_AUTHORIZATION, false);

        // Because the dialog cannot be cancelled, the positive button is its only exit, and that
        // button calls requestToken.
        new MaterialDialog.Builder(this)
                .title(R.string.authorization_welcome_diag_title)
                .content(R.string.authorization_welcome_diag_body)
                .positiveText(R.string.ok_continue)
                .positiveColor(ContextCompat.getColor(mContext, R.color.primaryDark))
                .cancelable(false)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick( @NonNull MaterialDialog dialog, @NonNull DialogAction which ) {
                        requestToken();
                    }
                })
                .show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the bind in onCreate.
        unbindCustomTabsService();
    }

    /**
     * Creates the Custom Tabs service connection that warms up Chrome so the tab loads faster
     */
    private void speedUpChromeTabs() {
        mCustomTabsServiceConnection = new CustomTabsServiceConnection() {
            @Override
            public void onCustomTabsServiceConnected( ComponentName componentName, CustomTabsClient customTabsClient ) {
                mClient = customTabsClient;
                // Asks the browser to preload before the tab is opened; 0 means no flags.
                mClient.warmup(0L);
                // Passing null means no navigation callback is registered for the session.
                mCustomTabsSession = mClient.newSession(null);
            }

            @Override
            public void onServiceDisconnected( ComponentName name ) {
                mClient = null;
            }
        };
    }

    public void unbindCustomTabsService() {
        // The connection is non-null only after speedUpChromeTabs has run.
        if (mCustomTabsServiceConnection != null) {
            unbindService(mCustomTabsServiceConnection);
            mClient = null;
            mCustomTabsSession = null;
        }
    }

    private void requestToken() {
        if (!haveToken) {
            // Produces
            // AUTHORIZE_URL?response_type=token&client_id=…&expires_in=…&scope=…&redirect_uri=…&prompt=login;
            // prompt=login asks the server to show its login form even if a session already
            // exists.
            String url = Constants.AUTHORIZE_URL + "?response_type=token&client_id=" + Constants.CLIENT_ID
                    + "&expires_in=" + Constants.EXPIRES_IN + "&scope=" + Constants.SCOPE
                    + "&redirect_uri=" + Constants.CALLBACK_URL + "&prompt=login";
            customTabsIntent.launchUrl(this, Uri.parse(url));
            // Closing right after launch means this screen is not under the tab when the user
            // returns through the redirect.
            finish();
        } else {
            finish();
        }
    }
}
