/*
 * Stand-in for the support library's CustomTabsServiceConnection (customtabs), which no registry
 * reachable here serves: a ServiceConnection that hands the bound service on as a CustomTabsClient.
 */
package android.support.customtabs;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

public abstract class CustomTabsServiceConnection implements ServiceConnection {

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        onCustomTabsServiceConnected(name, new CustomTabsClient(service));
    }

    public abstract void onCustomTabsServiceConnected(ComponentName name, CustomTabsClient client);
}
