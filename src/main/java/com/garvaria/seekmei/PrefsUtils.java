/*
 * Stores a log text and a bind flag in the app's default SharedPreferences, and reads string
 * meta-data from the app manifest. Writes use commit(), which saves synchronously before
 * returning.
 */
package com.garvaria.seekmei;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;

/*
 * 应用设置存取工具类
 */
public final class PrefsUtils {
    public PrefsUtils() {
    }

    public static String pushLogText = "";

    public static void setLogText(Context context, String text) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putString("log_text", text);
        editor.commit();
    }

    public static String getLogText(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Gives "" when no text was ever stored.
        return prefs.getString("log_text", "");
    }

    public static void setBindFlag(Context context, boolean flag) {
        // Stored as the string "ok" or "not" rather than a boolean, so readers must compare
        // strings.
        String sFlag = flag ? "ok" : "not";

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putString("bind_flag", sFlag);
        editor.commit();
    }

    /**
     * Returns null for a null context or key, a missing key, or a value that is not a string,
     * since Bundle.getString returns null for other types.
     */
    public static String getMetaData(Context context, String key) {
        String val = null;
        if (context != null && key != null) {
            try {
                ApplicationInfo appInfo = context.getPackageManager()
                        .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                Bundle metaData = appInfo != null ? appInfo.metaData : null;
                if (metaData != null) {
                    val = metaData.getString(key);
                }
            }
            catch (PackageManager.NameNotFoundException e) {
            }
        }
        return val;
    }
}
