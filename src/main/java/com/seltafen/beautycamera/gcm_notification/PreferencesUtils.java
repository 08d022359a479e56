/*
 * Keeps one shared wrapper around the application's default SharedPreferences and rebuilds it when
 * asked with a different Application context.
 */
package com.seltafen.beautycamera.gcm_notification;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Reads the app's default shared preferences.
 */
public class PreferencesUtils {
    private static PreferencesUtils instance;
    /**
     * The application context the wrapper was built with, compared by identity in getInstance.
     */
    private final Context context;
    private final SharedPreferences preferences;

    private PreferencesUtils(Context context) {
        this.context = context;
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static PreferencesUtils getInstance(Context context) {
        // A new Application (a new process, or each Robolectric test) gets its own instance, so
        // a stale one never reads another application's preferences.
        if (instance == null || instance.context != context.getApplicationContext()) {
            // Stores the application context rather than the caller's, so an Activity passed in is
            // not kept alive.
            instance = new PreferencesUtils(context.getApplicationContext());
        }
        return instance;
    }

    /** Returns "" when the key is absent. */
    public String getPrefString(String key) {
        return preferences.getString(key, "");
    }
}
