/*
 * Wraps one private SharedPreferences file behind typed getters and setters for a few app values.
 * These are active tasks, app state, favorites, a checked flag and an amSent string. A single
 * instance is created by the first caller, whose activity and package name fix the file. Each
 * setter commits at once, so a value is stored before the call returns.
 */
package app.runtime;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class AppPreferences {

    private static String keyPrefix = "";

    private static AppPreferences instance;

    /**
     * These keys are built when the class loads, before the constructor assigns keyPrefix, so that
     * later assignment does not change them.
     */
    private static String keyActiveTasks = keyPrefix + "activeTasks";
    private static String keyAppState = keyPrefix + "appState";
    private static String keyFavorites = keyPrefix + "favorites";
    private static String keyReal = keyPrefix + "real";

    private static String keyChecked = keyPrefix + "checked";
    private static String keyAmSent = keyPrefix + "amSent";

    SharedPreferences prefs;

    private AppPreferences(Activity context, String pack) {
        keyPrefix = pack;

        // The file name is the package name followed by "prefs"; MODE_PRIVATE limits access to
        // this app.
        prefs = context.getSharedPreferences(pack + "prefs", Context.MODE_PRIVATE);
    }

    /**
     * synchronized so two threads cannot both create an instance; later arguments are ignored.
     */
    public static synchronized AppPreferences getInstance(Activity context, String packageName) {
        if (instance == null)
            instance = new AppPreferences(context, packageName);
        return instance;
    }

    public String getActiveTasks() {
        return prefs.getString(keyActiveTasks, null);
    }

    public void setChecked(boolean isChecked) {
        // commit writes synchronously; its boolean result is not checked here.
        prefs.edit().putBoolean(keyChecked, isChecked).commit();
    }

    public void setAppState(int state) {
        prefs.edit().putInt(keyAppState, state).commit();
    }

    public void setActiveTasks(String tasks) {
        prefs.edit().putString(keyActiveTasks, tasks).commit();
    }

    /**
     * Returns 0 when no state has been stored yet.
     */
    public int getAppState() {
        return prefs.getInt(keyAppState, 0);
    }

    public void setFavorites(String favorites) {
        prefs.edit().putString(keyFavorites, favorites).commit();
    }

    /**
     * Defaults to an empty string rather than null, unlike getActiveTasks and getAmSent.
     */
    public String getFavorites() {
        return prefs.getString(keyFavorites, "");
    }

    public void setAmSent(String amSent) {
        prefs.edit().putString(keyAmSent, amSent).commit();
    }

    public boolean isChecked() {
        return prefs.getBoolean(keyChecked, false);
    }

    public String getAmSent() {
        return prefs.getString(keyAmSent, null);
    }
}
