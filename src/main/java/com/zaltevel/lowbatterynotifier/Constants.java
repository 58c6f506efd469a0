/*
 * Holds fixed settings as static strings: the OAuth client values, the requested scope, the
 * callback URI, and the authorize and token endpoints. It also holds the base URL that
 * UpdateFitBitAsyncTask gives its Retrofit client.
 */
package com.zaltevel.lowbatterynotifier;

public class Constants {
    public final static String CLIENT_ID = "YOUR_CLIENT_ID";
    public final static String CLIENT_SECRET = "YOUR_CLIENT_SECRET";
    /**
     * The value is stored percent-encoded, with %20 standing for the space between the two scope
     * names.
     */
    public final static String SCOPE = "profile%20settings";
    public final static String CALLBACK_URL = "lowbatterynotifier://logincallback";
    /**
     * The system property fitbit.base.url points the app at another server, such as the stand-in.
     */
    public final static String BASE_URL = System.getProperty("fitbit.base.url", "https://api.fitbit.com/");
    public final static String AUTHORIZE_URL = "https://www.fitbit.com/oauth2/authorize";
    public final static String ACCESS_TOKEN_URL = "https://api.fitbit.com/oauth2/token";
    public final static String EXPIRES_IN = "31536000";
}
