/*
 * Receives the sign-in callback URI, pulls the access token, user ID and token type out of its
 * text with regular expressions, and stores them in the default shared preferences. It then hands
 * control back to MainActivity and closes. When no access token is found, nothing is saved, so
 * MainActivity's credential check sends the user back to authorization.
 */
package com.zaltevel.lowbatterynotifier.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.zaltevel.lowbatterynotifier.QuickPreferences;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AccessTokenReceiverActivity extends AppCompatActivity {
    private static final String TAG = "AccessTokenReceiverA";
    private String intentDataString;

    @Override
    protected void onNewIntent(Intent intent) {
        // Called directly from onCreate so that the launching intent's data string is stored in
        // the field before any parsing starts.
        intentDataString = intent.getDataString();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        onNewIntent(getIntent());

        // Extract the token fields from the callback URI
        Pattern pAccessToken = Pattern.compile("(?<=access_token=)(.*?)(?=&)");
        // Each pattern takes the shortest text between "key=" and the next "&", so a value is
        // found only when an "&" follows it; for example "access_token=abc&user_id=42&" yields
        // "abc".
        Matcher mAccessToken = pAccessToken.matcher(intentDataString);
        if (!mAccessToken.find()) {
            // Sign-in was denied or failed: there is no token to save
            startActivity(new Intent(this, MainActivity.class));
            finish();
            return;
        }
        String accessToken = mAccessToken.group(1);

        Pattern pUserId = Pattern.compile("(?<=user_id=)(.*?)(?=&)");
        Matcher mUserId = pUserId.matcher(intentDataString);
        mUserId.find();
        String userId = mUserId.group(1);

        Pattern pTokenType = Pattern.compile("(?<=token_type=)(.*?)(?=&)");
        Matcher mTokenType = pTokenType.matcher(intentDataString);
        mTokenType.find();
        String tokenType = mTokenType.group(1);

        Log.i(TAG, userId);
        Log.i(TAG, tokenType);

        // Save our received token for later use
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        sharedPreferences.edit().putBoolean(QuickPreferences.HAVE_AUTHORIZATION, true).apply();
        sharedPreferences.edit().putString(QuickPreferences.ACCESS_TOKEN, accessToken).apply();
        sharedPreferences.edit().putString(QuickPreferences.USER_ID, userId).apply();
        sharedPreferences.edit().putString(QuickPreferences.TOKEN_TYPE, tokenType).apply();
        // Joins type and token with a space, so "Bearer" and "abc" give "Bearer abc";
        // SelectDevicesActivity sends this value with its getDevices request.
        sharedPreferences.edit().putString(QuickPreferences.FULL_AUTHORIZATION, tokenType + " " + accessToken).apply();

        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        // Finishing removes this handler from the back stack, so Back from MainActivity does not
        // land here again.
        finish();
    }
}
