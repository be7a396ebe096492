/*
 * Process-wide wrapper around the SharedPreferences file named by SHARED_PREFERENCE_NAME, opened
 * in private mode from the application context. The single instance and the SharedPreferences
 * handle are static, so every caller shares one store; getInstance only needs a Context the first
 * time. Each put method commits synchronously and discards the success flag, while getters return
 * the supplied default when the key is absent. The string constants are keys other code reads and
 * writes, such as DOWNLOAD_SELECT, which picks a download location.
 */
package com.elnelio.unity;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceUtil {

    public static final String FIRST_TIME = "first_time";
    public static final String OFFICE_NOTIFY = "office_notify";
    public static final String FIRST_VIEW = "first_view_2.1";
    public static final String BOOK_LIGHT_NUM = "book_light_num";
    public static final String IS_BOOK_NEW_BUY = "is_book_new_buy";
    public static final String IS_WIFI_DOWNLOAD = "is_wifi_download";
    public static final String IS_NIGHT_MODE = "is_night_mode";

    public static final String DOWNLOAD_SELECT = "download_select";
    private static PreferenceUtil instance = null;
    /**
     * Static so all callers share it; getInstance refills it if it is ever null.
     */
    private static SharedPreferences mPreference;

    private static final String SHARED_PREFERENCE_NAME = "elnelio";

    private PreferenceUtil(Context mContext) {
        mPreference = getSharedPreferences(mContext);
    }

    public static synchronized PreferenceUtil getInstance(Context mContext) {

        if (instance == null) {
            instance = new PreferenceUtil(mContext);
        }
        if (mPreference == null) {
            mPreference = getSharedPreferences(mContext);
        }
        return instance;
    }

    private static SharedPreferences getSharedPreferences(Context mContext) {
        // The application context is used, so the passed Context itself is never kept.
        return mContext.getApplicationContext().getSharedPreferences(SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Returns a fresh editor; changes on it are saved only when the caller commits or applies
     * them.
     */
    public SharedPreferences.Editor getEditor() {
        return mPreference.edit();
    }

    public void putString(String key, String value) {
        mPreference.edit().putString(key, value).commit();
    }

    public String getString(String key, String defValue) {
        return mPreference.getString(key, defValue);
    }

    public void putInt(String key, int defValue) {
        mPreference.edit().putInt(key, defValue).commit();
    }

    public int getInt(String key, int defValue) {
        return mPreference.getInt(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        mPreference.edit().putBoolean(key, value).commit();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return mPreference.getBoolean(key, defValue);
    }

    public void putLong(String key, long defValue) {
        mPreference.edit().putLong(key, defValue).commit();
    }

    public Long getLong(String key, long defValue) {
        return mPreference.getLong(key, defValue);
    }

    public void putFloat(String key, float defValue) {
        mPreference.edit().putFloat(key, defValue).commit();
    }

    public float getFloat(String key, float defValue) {
        return mPreference.getFloat(key, defValue);
    }

    public boolean contain(String key) {
        return mPreference.contains(key);
    }

    public void clear() {
        mPreference.edit().clear().commit();
    }
}
