/*
 * Wraps one private SharedPreferences file, named HealthWorks and reached through the
 * HealthWorksApp instance, behind typed static getters and setters. Each call looks the file up
 * again; while the application instance is null, reads return the given default (or null for
 * string sets) and writes, removals and clears silently do nothing.
 */
package com.privilia.healthworks.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.privilia.healthworks.HealthWorksApp;

import java.util.Set;

public final class SharedPrefHelper {

    private static SharedPreferences.Editor getEditor() {
        SharedPreferences pref = getPreferences();
        SharedPreferences.Editor edit = null;
        if (pref != null) {
            edit = pref.edit();
        }
        return edit;
    }

    /**
     * Every other method depends on this null check, which lets the helper be called before the
     * application instance exists.
     */
    private static SharedPreferences getPreferences() {
        if (HealthWorksApp.getInstance() == null) {
            return null;
        }
        return HealthWorksApp.getInstance().getSharedPreferences("HealthWorks", Context.MODE_PRIVATE);
    }

    /**
     * The overload is chosen by the default's type, so it must match how the key was written:
     * reading an int-stored key with a long default such as 0L throws ClassCastException.
     */
    public static int getPref(String key, int defValue) {
        SharedPreferences pref = getPreferences();
        if (pref == null) {
            return defValue;
        } else {
            return pref.getInt(key, defValue);
        }
    }

    public static long getPref(String key, long defValue) {
        SharedPreferences pref = getPreferences();
        if (pref == null) {
            return defValue;
        } else {
            return pref.getLong(key, defValue);
        }
    }

    public static String getPref(String key, String defValue) {
        SharedPreferences pref = getPreferences();
        if (pref == null) {
            return defValue;
        } else {
            return pref.getString(key, defValue);
        }
    }

    public static boolean getPref(String key, boolean defValue) {
        SharedPreferences pref = getPreferences();
        if (pref == null) {
            return defValue;
        } else {
            return pref.getBoolean(key, defValue);
        }
    }

    /**
     * Returns null both when the file is unavailable and when the key is absent.
     */
    public static Set<String> getPref(String key) {
        SharedPreferences pref = getPreferences();
        if (pref == null) {
            return null;
        } else {
            return pref.getStringSet(key, null);
        }
    }

    /**
     * Setters use commit, which writes synchronously on the calling thread; its success result is
     * ignored.
     */
    public static void putPref(String key, int value) {
        SharedPreferences.Editor edit = getEditor();
        if (edit != null) {
            edit.putInt(key, value);
            edit.commit();
        }
    }

    public static void putPref(String key, long value) {
        SharedPreferences.Editor edit = getEditor();
        if (edit != null) {
            edit.putLong(key, value);
            edit.commit();
        }
    }

    public static void putPref(String key, String value) {
        SharedPreferences.Editor edit = getEditor();
        if (edit != null) {
            edit.putString(key, value);
            edit.commit();
        }
    }

    public static void putPref(String key, Set<String> valueSet) {
        SharedPreferences.Editor edit = getEditor();
        if (edit != null) {
            edit.putStringSet(key, valueSet);
            edit.commit();
        }
    }

    public static void putPref(String key, boolean value) {
        SharedPreferences.Editor edit = getEditor();
        if (edit != null) {
            edit.putBoolean(key, value);
            edit.commit();
        }
    }

    public static void removePref(String key) {
        SharedPreferences.Editor edit = getEditor();
        if (edit != null) {
            edit.remove(key);
            edit.commit();
        }
    }

    public static boolean containsPref(String key) {
        SharedPreferences pref = getPreferences();
        return pref != null && pref.contains(key);
    }

    /**
     * Unlike the setters this uses apply: the in-memory values are cleared at once, so reads right
     * after see them gone, while the disk write happens in the background.
     */
    public static void clearAll() {
        SharedPreferences.Editor edit = getEditor();
        if (edit != null) {
            edit.clear();
            edit.apply();
        }
    }
}
