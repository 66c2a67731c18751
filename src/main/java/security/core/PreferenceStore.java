/*
 * Persists one string in a private preferences file named after this class, so clear empties only
 * this store and no other preferences.
 */
package security.core;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps one value across runs in a preferences file of its own.
 */
public final class PreferenceStore {

    public static final String KEY = ObfuscatedStrings.decrypt("");

    public final SharedPreferences prefs;

    public PreferenceStore(Context context) {
        prefs = context.getSharedPreferences(PreferenceStore.class.getName(), Context.MODE_PRIVATE);
    }

    /**
     * Null when nothing is kept.
     */
    public String getValue() {
        return prefs.getString(KEY, null);
    }

    public void setValue(String value) {
        // apply updates memory at once and writes to disk in the background; storing null removes
        // the value.
        prefs.edit().putString(KEY, value).apply();
    }

    public void clear() {
        prefs.edit().clear().apply();
    }
}
