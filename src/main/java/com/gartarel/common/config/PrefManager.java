package com.gartarel.common.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.gartarel.app.R;

/**
 * The user's stored values (token, role, education year) and the school server's address. The
 * address is the string resource host_url; the static getters read it through the application
 * context that the first PrefManager made keeps.
 */
public class PrefManager {

    private static Context appContext;
    private final SharedPreferences pref;

    public PrefManager(Context context) {
        appContext = context.getApplicationContext();
        pref = appContext.getSharedPreferences("gartarel", Context.MODE_PRIVATE);
    }

    public static String GetDefaultHostUrl() {
        return appContext.getString(R.string.host_url);
    }

    public static String GetDefHostUrl() {
        return GetDefaultHostUrl();
    }

    public String UserToken() {
        return pref.getString("UserToken", "");
    }

    public String RoleType() {
        return pref.getString("RoleType", "");
    }

    public String UserEducationYear() {
        return pref.getString("UserEducationYear", "");
    }

    public void SetStringValue(String key, String value) {
        pref.edit().putString(key, value).apply();
    }
}
