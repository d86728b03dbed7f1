/*
 * Reads and writes typed values in the app's private shared preferences file "slitte", fetched
 * from the given context on each call. Writes use apply, so later reads in this process see them
 * at once while the disk write happens in the background. Reading a key through a getter of a type
 * other than the one it was stored with throws ClassCastException.
 */
package com.Renrivo.android.slitte.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored settings. Setting a String to null removes it.
 */
public class Preferences {

    private static SharedPreferences get(Context _context) {
        // The tests open the same file name directly, so renaming it separates them from the app's
        // store.
        return _context.getSharedPreferences("slitte", Context.MODE_PRIVATE);
    }

    public static int getPreference(Context _context, String _key, int _default) {
        // Gives _default only when the key is absent.
        return get(_context).getInt(_key, _default);
    }

    public static long getPreference(Context _context, String _key, long _default) {
        return get(_context).getLong(_key, _default);
    }

    public static boolean getPreference(Context _context, String _key, boolean _default) {
        return get(_context).getBoolean(_key, _default);
    }

    public static String getPreference(Context _context, String _key, String _default) {
        return get(_context).getString(_key, _default);
    }

    /**
     * Visible to the next read at once, even before the file is written.
     */
    public static void setPreference(Context _context, String _key, int _value) {
        get(_context).edit().putInt(_key, _value).apply();
    }

    public static void setPreference(Context _context, String _key, long _value) {
        get(_context).edit().putLong(_key, _value).apply();
    }

    public static void setPreference(Context _context, String _key, String _value) {
        get(_context).edit().putString(_key, _value).apply();
    }
}
