/*
 * Stand-in for the support library's CustomTabsIntent (customtabs), which no registry reachable
 * here serves: an ACTION_VIEW intent of the URL, with the custom tab extras a browser reads.
 */
package android.support.customtabs;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public final class CustomTabsIntent {
    static final String EXTRA_SESSION = "android.support.customtabs.extra.SESSION";
    static final String EXTRA_TOOLBAR_COLOR = "android.support.customtabs.extra.TOOLBAR_COLOR";
    static final String EXTRA_TITLE_VISIBILITY_STATE = "android.support.customtabs.extra.TITLE_VISIBILITY";

    private final Intent mIntent;

    private CustomTabsIntent(Intent intent) {
        mIntent = intent;
    }

    public void launchUrl(Context context, Uri url) {
        mIntent.setData(url);
        context.startActivity(mIntent);
    }

    public static final class Builder {
        private final Intent mIntent = new Intent(Intent.ACTION_VIEW);

        public Builder(CustomTabsSession session) {
            Bundle extras = new Bundle();
            // The binder put here is the browser's service binder that this stub's client kept on
            // connect, whereas the library puts the session's callback binder under this extra.
            extras.putBinder(EXTRA_SESSION, session == null ? null : session.mBinder);
            mIntent.putExtras(extras);
        }

        public Builder setToolbarColor(int color) {
            mIntent.putExtra(EXTRA_TOOLBAR_COLOR, color);
            return this;
        }

        public Builder setShowTitle(boolean showTitle) {
            mIntent.putExtra(EXTRA_TITLE_VISIBILITY_STATE, showTitle ? 1 : 0);
            return this;
        }

        public CustomTabsIntent build() {
            return new CustomTabsIntent(mIntent);
        }
    }
}
