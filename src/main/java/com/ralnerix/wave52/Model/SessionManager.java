/*
 * Wraps the app's "Wave52" SharedPreferences file so callers store and read typed values under the
 * key constants declared here. The constructor opens the file and creates one Editor that every
 * setter reuses. Each setter writes one key and commits synchronously, while clearAll erases every
 * key asynchronously with apply.
 */
package com.ralnerix.wave52.Model;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences helper class to manage SharedPreference values through out app
 */

public class SessionManager {
    public static final String PREF_NAME = "Wave52";
    // Shared Preferences
    private SharedPreferences pref;
    private SharedPreferences.Editor editor;
    // Shared pref mode
    private final int PRIVATE_MODE = 0;

    public static final String IS_LOGIN = "isLogin";

    public static final String ACCESS_TOKEN = "accessToken";


    public static final String POOF_TIME = "poofTime";


    public static final String LOGIN_USER = "loginUser";
    public static final String MEMBER_ID = "memberId";

    public static final String CURRENT_CHAT_USER = "currentChatUser";

    public static final String CONTACT_LIST = "ContactList";

    public static final String MEMBER_PROFILE = "memberProf";


    public SessionManager(Context context) {


        pref = context.getSharedPreferences(SessionManager.PREF_NAME, PRIVATE_MODE);
        editor = pref.edit();
    }

    public void setStringPref(String key, String value) {
        editor.putString(key, value);
        editor.commit();
    }

    public void setIntPref(String key, int value) {
        editor.putInt(key, value);
        editor.commit();
    }

    public void setBooleanPref(String key, Boolean value) {
        editor.putBoolean(key, value);
        editor.commit();
    }

    /**
     * Missing keys read as "", 0 or false, so a stored empty string, zero or false cannot be told
     * apart from an absent key.
     */
    public String getStringPref(String key) {
        return pref.getString(key, "");
    }

    public int getIntPref(String key) {
        return pref.getInt(key, 0);
    }

    public Boolean getBooleanPref(String key) {
        return pref.getBoolean(key, false);
    }

    public void clearAll() {
        editor.clear().apply();
    }
}
