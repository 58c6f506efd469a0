/*
 * Stand-in for the support library's CustomTabsSession (customtabs), which no registry reachable
 * here serves: the browser's service binder that a custom tab intent names.
 */
package android.support.customtabs;

import android.os.IBinder;

public final class CustomTabsSession {
    final IBinder mBinder;

    CustomTabsSession(IBinder binder) {
        mBinder = binder;
    }
}
