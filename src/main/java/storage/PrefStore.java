/*
 * Reads and writes strings in one private preferences file named after the package. apply()
 * updates memory at once and writes to disk in the background. Because of the "" default, an unset
 * key can't be told from one stored as "".
 */
package storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * String values kept in the app's SharedPreferences. A key that was never set reads as "".
 */
public class PrefStore {

    private final SharedPreferences prefs;

    private PrefStore(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    public static PrefStore from(Context context) {
        return new PrefStore(context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE));
    }

    public String getString(String key) {
        return prefs.getString(key, "");
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }
}
