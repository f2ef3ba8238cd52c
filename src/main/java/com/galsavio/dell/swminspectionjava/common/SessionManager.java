package com.galsavio.dell.swminspectionjava.common;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

import java.util.Iterator;

/**
 * The login reply, the picked place ids and every module's answers, kept in SharedPreferences so
 * that they outlive the app process. logoutUser clears them all.
 */
public class SessionManager {

    private static final String PREF_NAME = "swm_session";
    private static final String IS_LOGIN = "swm_is_logged_in";
    private SharedPreferences pref;

    public SessionManager(Context context) {
        pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Stores every key of the server's reply under its own name as a string; a JSON null becomes
     * "null".
     */
    public void createLoginSession(JSONObject reply) {
        SharedPreferences.Editor editor = pref.edit();
        Iterator<String> keys = reply.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            editor.putString(key, String.valueOf(reply.opt(key)));
        }
        editor.putBoolean(IS_LOGIN, true);
        editor.apply();
    }

    public boolean isLoggedIn() {
        return pref.getBoolean(IS_LOGIN, false);
    }

    public void storeVal(String key, String value) {
        pref.edit().putString(key, value).apply();
    }

    /**
     * Gives "" for a key never stored, never null.
     */
    public String getStrVal(String key) {
        String value = pref.getString(key, "");
        return value == null ? "" : value;
    }

    public boolean hasVal(String key) {
        return pref.contains(key);
    }

    public void logoutUser() {
        pref.edit().clear().apply();
    }
}
