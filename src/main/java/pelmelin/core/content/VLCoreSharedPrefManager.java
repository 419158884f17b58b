package pelmelin.core.content;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

import tr.com.pelmelin.support.app.content.SharedPreferencesCompat;

/**
 * One named preferences file. Every put, remove and clear is committed at once, except
 * putStringSetAsync, which applies in the background.
 */
public class VLCoreSharedPrefManager extends SharedPreferencesCompat {

    public VLCoreSharedPrefManager(Context context, String name) {
        super(context, name, Context.MODE_PRIVATE);
    }

    /**
     * Returns a copy, so callers may change the set and put it back.
     */
    @Override
    public Set<String> getStringSet(String key, Set<String> defValues) {
        Set<String> values = super.getStringSet(key, defValues);
        return values == null ? null : new HashSet<>(values);
    }

    public void putString(String key, String value) {
        edit().putString(key, value).commit();
    }

    public void putInt(String key, int value) {
        edit().putInt(key, value).commit();
    }

    public void putLong(String key, long value) {
        edit().putLong(key, value).commit();
    }

    public void putFloat(String key, float value) {
        edit().putFloat(key, value).commit();
    }

    public void putBoolean(String key, boolean value) {
        edit().putBoolean(key, value).commit();
    }

    public void putStringSetAsync(String key, Set<String> values) {
        edit().putStringSet(key, values).apply();
    }

    public void remove(String key) {
        edit().remove(key).commit();
    }

    public void clear() {
        edit().clear().commit();
    }
}
