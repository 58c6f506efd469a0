/*
 * Stand-in for the support library's ContextCompat (support-v4), which no registry reachable here
 * serves: the one call the app makes, on the framework's Context.
 */
package android.support.v4.content;

import android.content.Context;

public class ContextCompat {

    public static int getColor(Context context, int id) {
        // Context.getColor exists only from API 23; the library's ContextCompat falls back below
        // it.
        return context.getColor(id);
    }
}
