package com.zaltevel.lowbatterynotifier;

/**
 * Key names for the stored OAuth values. UpdateFitBitAsyncTask reads the authorization flag and
 * the full authorization header through them.
 */
public class QuickPreferences {
    public static final String HAVE_AUTHORIZATION="accessTokenExists";
    public static final String FULL_AUTHORIZATION="fullAuthorizationToken";
    public static final String ACCESS_TOKEN="accessToken";
    public static final String USER_ID="clientID";
    public static final String TOKEN_TYPE="tokenType";
}
