/*
 * Reads and writes strings and ints in one private SharedPreferences file, through a thin wrapper
 * that each call of with() creates.
 */
package product.clicklabs.jugnoo.driver.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class Prefs {
    private final SharedPreferences preferences;

    private Prefs(Context context) {
        // The application context is used, so the wrapper holds no reference to an activity passed
        // in.
        preferences = context.getApplicationContext().getSharedPreferences("driver_prefs", Context.MODE_PRIVATE);
    }

    public static Prefs with(Context context) {
        return new Prefs(context);
    }

    public void save(String key, String value) {
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // get right after sees the new value.
        preferences.edit().putString(key, value).apply();
    }

    public void save(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public int getInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }
}
