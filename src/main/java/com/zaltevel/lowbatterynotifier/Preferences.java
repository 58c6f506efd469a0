/*
 * Keeps four user settings from the app's default SharedPreferences in fields: the device ID, auto
 * update, update interval and Wi-Fi-only. Getters read only these cached fields. One lazily
 * created instance registers itself as a change listener, so any change to that store reloads all
 * four fields, whether the setters here made it or other code did. The alarm receiver and the
 * startup receiver read their settings through it. SharedPreferences holds its listeners only
 * weakly, and the static instance is what keeps this listener reachable.
 */
package com.zaltevel.lowbatterynotifier;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class Preferences implements SharedPreferences.OnSharedPreferenceChangeListener {

    //DEVICEID
    private static final String PREF_DEVICEID = "deviceid";
    private String mDeviceID;

    //AUTO UPDATE
    private static final String PREF_AUTO_UPDATE = "auto_update";
    private boolean mAutoUpdateEnabled;

    //UPDATE INTERVAL
    private static final String PREF_UPDATE_INTERVAL = "update_interval";
    private int mUpdateInterval;

    //ONLY CHECK ON WIFI
    private static final String PREF_ONLY_CHECK_ON_WIFI = "only_check_on_wifi";
    private boolean mOnlyCheckOnWifi;

    // Singleton instance
    private static Preferences mInstance;

    private SharedPreferences mPref;

    private Preferences(Context context) {
        this.mPref = PreferenceManager.getDefaultSharedPreferences(context);
        this.mPref.registerOnSharedPreferenceChangeListener(this);

        reloadPreferences();
    }

    /**
     * These are the defaults when a key was never saved: the device ID is empty, auto update is
     * on, the interval is 720 and Wi-Fi-only is off.
     */
    private void reloadPreferences() {

        //GET DEVICEID
        mDeviceID = mPref.getString(PREF_DEVICEID, "");

        //GET AUTO UPDATE
        mAutoUpdateEnabled = mPref.getBoolean(PREF_AUTO_UPDATE, true);

        //GET UPDATE INTERVAL
        mUpdateInterval = mPref.getInt(PREF_UPDATE_INTERVAL, 720);

        //GET ONLY CHECK ON WIFI
        mOnlyCheckOnWifi = mPref.getBoolean(PREF_ONLY_CHECK_ON_WIFI, false);
    }

    /**
     * Only the first call's context is used. Later calls return the same instance whatever context
     * they pass.
     */
    public static Preferences getInstance(Context context) {
        if (mInstance == null)
            mInstance = new Preferences(context);

        return mInstance;
    }

    public String getDeviceID() {
        return mDeviceID;
    }

    public boolean getAutoUpdateEnabled() {
        return mAutoUpdateEnabled;
    }

    public int getUpdateInterval() {
        return mUpdateInterval;
    }

    public boolean getOnlyCheckOnWifi() {
        return mOnlyCheckOnWifi;
    }

    /**
     * Each setter updates its field at once and saves through apply(). apply() updates the
     * in-memory store immediately, so the change callback that follows reloads the same new value.
     */
    public void setDeviceID(String newDeviceID) {
        mDeviceID = newDeviceID;
        mPref.edit().putString(PREF_DEVICEID, mDeviceID).apply();
    }

    public void setAutoUpdateEnabled(boolean newAutoUpdate) {
        mAutoUpdateEnabled = newAutoUpdate;
        mPref.edit().putBoolean(PREF_AUTO_UPDATE, mAutoUpdateEnabled).apply();
    }

    /**
     * The Integer is unboxed on assignment, so passing null throws a NullPointerException.
     */
    public void setUpdateInterval(Integer newUpdateInterval) {
        mUpdateInterval = newUpdateInterval;
        mPref.edit().putInt(PREF_UPDATE_INTERVAL, mUpdateInterval).apply();
    }

    public void setOnlyCheckOnWifi(boolean newOnlyCheckOnWifi) {
        mOnlyCheckOnWifi = newOnlyCheckOnWifi;
        mPref.edit().putBoolean(PREF_ONLY_CHECK_ON_WIFI, mOnlyCheckOnWifi).apply();
    }

    /**
     * The key is ignored: any change reloads all four fields.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        reloadPreferences();
    }
}
