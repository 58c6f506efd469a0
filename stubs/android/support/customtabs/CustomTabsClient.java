/*
 * Stand-in for the support library's CustomTabsClient (customtabs), which no registry reachable
 * here serves. It binds to the named browser's custom tabs service; the browser is a host program
 * and is not rebuilt, so its service is only held and pinged.
 */
package android.support.customtabs;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public class CustomTabsClient {
    static final String ACTION_CUSTOM_TABS_CONNECTION = "android.support.customtabs.action.CustomTabsService";

    private final IBinder mService;

    CustomTabsClient(IBinder service) {
        mService = service;
    }

    public static boolean bindCustomTabsService(Context context, String packageName,
            CustomTabsServiceConnection connection) {
        Intent intent = new Intent(ACTION_CUSTOM_TABS_CONNECTION);
        intent.setPackage(packageName);
        return context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    /**
     * @return whether the browser's service answers
     */
    public boolean warmup(long flags) {
        // Ignores flags and only pings; the library asks the browser to warm up.
        return mService != null && mService.pingBinder();
    }

    public CustomTabsSession newSession(Object callback) {
        return new CustomTabsSession(mService);
    }
}
