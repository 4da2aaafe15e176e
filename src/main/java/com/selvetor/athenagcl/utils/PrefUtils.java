/*
 * Thin wrappers that read and write single values in the default SharedPreferences of a context.
 * Each getter returns the given default when the context is null, and each setter except clearPref
 * does nothing in that case. Writes use commit, so they finish before the call returns.
 */
package com.selvetor.athenagcl.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PrefUtils {

    public static boolean getBooleanPreference(Context context, final String key,
            final boolean defValue) {
        // A value of another type stored under the same key makes the platform getter throw
        // ClassCastException rather than return defValue.
        return context != null ? PreferenceManager.getDefaultSharedPreferences(context).getBoolean(
                key, defValue) : defValue;
    }

    public static void setBooleanPreference(Context context, final String key,
            final boolean value) {
        if (context != null) {
            SharedPreferences options = PreferenceManager.getDefaultSharedPreferences(context);
            // commit writes on the calling thread and returns whether it succeeded; that result is
            // discarded here.
            options.edit().putBoolean(key, value).commit();
        }
    }

    public static int getIntPreference(Context context, String key, int defValue) {
        return context != null ? PreferenceManager.getDefaultSharedPreferences(context).getInt(key,
                defValue) : defValue;
    }

    public static void setIntPreference(Context context, String key, int value) {
        if (context != null) {
            SharedPreferences options = PreferenceManager.getDefaultSharedPreferences(context);
            options.edit().putInt(key, value).commit();
        }
    }

    public static long getLongPreference(Context context, String key, long defValue) {
        return context != null ? PreferenceManager.getDefaultSharedPreferences(context).getLong(
                key, defValue) : defValue;
    }

    public static void setLongPreference(Context context, final String key, final long value) {
        if (context != null) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putLong(key, value)
                    .commit();
        }
    }

    public static String getStringPreference(Context context, String key, String defValue) {
        return context != null ? PreferenceManager.getDefaultSharedPreferences(context).getString(
                key, defValue) : defValue;
    }

    public static void setStringPreference(Context context, String key, String value) {
        if (context != null) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value)
                    .commit();
        }
    }

    /**
     * Removing a key that is not stored has no effect.
     */
    public static void clearPref(Context c, String key) {
        PreferenceManager.getDefaultSharedPreferences(c).edit().remove(key).commit();
    }

}
