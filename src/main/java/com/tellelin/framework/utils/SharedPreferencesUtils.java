/*
 * Stores and reads app-wide settings and session values (counters, login fields, token, splash
 * data, city id, one-shot flags) as key/value pairs in one private preferences file. Each value
 * has a keep method and a read method that must use the same literal key and type; a read before
 * any keep, or after clear, returns its default. Every write commits synchronously, so a read
 * right after a keep sees the new value.
 */
package com.tellelin.framework.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class SharedPreferencesUtils {

    /**
     * Every method opens this same file in MODE_PRIVATE, so all keys live together and clear wipes
     * them all at once.
     */
    private static final String PREFERENCES_NAME = "com.miderex.bx";

    /**
     * Removes every key, including token and login fields; afterwards reads give 0, "", "210200"
     * or false.
     */
    public static void clear(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        Editor edit = sp.edit();
        edit.clear();
        // commit writes to disk on the calling thread before returning; its boolean result is
        // ignored here, as in every keep method.
        edit.commit();
    }

    /**
     * Stores the value as given; unlike the cart counters, negatives are not clamped.
     */
    public static void keepRead(Context context, int is) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        Editor edit = sp.edit();
        edit.putInt("read", is);
        edit.commit();
    }

    public static int readRead(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        // Reading a key with a different type than it was written with makes getInt throw
        // ClassCastException, so keep each key's type fixed.
        return sp.getInt("read", 0);
    }

    public static void keepUnread(Context context, int is) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        Editor edit = sp.edit();
        edit.putInt("unread", is);
        edit.commit();
    }

    public static int readUnread(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        return sp.getInt("unread", 0);
    }


    /**
     * Negative counts are clamped: -3 is stored as 0, 5 as 5.
     */
    public static void keepCartUnread(Context context, int unread) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        Editor edit = sp.edit();
        edit.putInt("cartunread", unread < 0 ? 0 : unread);
        edit.commit();
    }

    public static int readCartUnread(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        return sp.getInt("cartunread", 0);
    }

    /**
     * Same clamp as keepCartUnread, but under its own key, so the two counters are independent.
     */
    public static void keepHcCartUnread(Context context, int unread) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        Editor edit = sp.edit();
        edit.putInt("hccartunread", unread < 0 ? 0 : unread);
        edit.commit();
    }

    public static int readHcCartUnread(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        return sp.getInt("hccartunread", 0);
    }



    /**
     * The whole status is kept as one string; readListCheckedStatus returns "" when nothing was
     * saved.
     */
    public static void keepListCheckedStatus(Context context, String listcheckedstatus) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        Editor edit = sp.edit();
        edit.putString("listcheckedstatus", listcheckedstatus);
        edit.commit();
    }

    public static String readListCheckedStatus(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        return sp.getString("listcheckedstatus", "");
    }

    public static void keepText(Context context, String is) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        Editor edit = sp.edit();
        edit.putString("text", is);
        edit.commit();
    }

    public static String readText(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        return sp.getString("text", "");
    }

    /**
     * Key is "user2", which readUser must match; a different literal would silently read the
     * default.
     */
    public static void keepUser(Context context, String is) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        Editor edit = sp.edit();
        edit.putString("user2", is);
        edit.commit();
    }

    public static String readUser(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        return sp.getString("user2", "");
    }

    /**
     * Read back by readPwd under the same "pwd" key; passing null removes the key instead of
     * storing a value.
     */
    public static void keepPwd(Context context, String is) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        Editor edit = sp.edit();
        edit.putString("pwd", is);
        edit.commit();
    }

    /**
     * Paired with readMemId under "memid"; an empty string is the read default.
     */
    public static void keepMemId(Context context, String is) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        Editor edit = sp.edit();
        edit.putString("memid", is);
        edit.commit();
    }

    public static String readMemId(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        return sp.getString("memid", "");
    }

    public static String readPwd(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        return sp.getString("pwd", "");
    }

    /**
     * readToken returns "" both when no token was saved and after clear.
     */
    public static void keepToken(Context context, String is) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        Editor edit = sp.edit();
        edit.putString("token", is);
        edit.commit();
    }

    public static String readToken(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        return sp.getString("token", "");
    }

    /**
     * splash_img_md5
     */
    public static void keepSplashMd5(Context context, String is) {
        // Key "splash_md5" pairs with readSplashMd5; its value is whatever string the caller
        // passes.
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        Editor edit = sp.edit();
        edit.putString("splash_md5", is);
        edit.commit();
    }

    public static String readSplashMd5(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        return sp.getString("splash_md5", "");
    }

    public static void keepCityId(Context context, String cityid) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        Editor edit = sp.edit();
        edit.putString("cityid", cityid);
        edit.commit();
    }

    /**
     * Unlike the other string reads, defaults to "210200" rather than "", so a missing city yields
     * that id.
     */
    public static String readCityId(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        return sp.getString("cityid", "210200");
    }

    /**
     * splash_img
     */
    public static void keepSplash(Context context, String is) {
        // Pairs with readSplash under "splash", defaulting to "".
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        Editor edit = sp.edit();
        edit.putString("splash", is);
        edit.commit();
    }

    public static String readSplash(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        return sp.getString("splash", "");
    }

    /**
     * keep newbie
     */
    public static void keepNewbie(Context context) {
        // Only ever writes true; nothing here writes false, so readNewbie goes back to false only
        // after clear.
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        Editor edit = sp.edit();
        edit.putBoolean("newbie2", true);
        edit.commit();
    }

    public static boolean readNewbie(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        // False until keepNewbie has run, since the key is absent before then.
        return sp.getBoolean("newbie2", false);
    }

    /**
     * keep info
     */
    public static void keepInfo(Context context) {
        // Like keepNewbie, a one-way flag under "info" that only clear resets.
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        Editor edit = sp.edit();
        edit.putBoolean("info", true);
        edit.commit();
    }

    public static boolean readInfo(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        return sp.getBoolean("info", false);
    }

}
