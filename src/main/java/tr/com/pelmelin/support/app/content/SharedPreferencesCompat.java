/*
 * Wraps the SharedPreferences named through a Context and forwards reads, edits and listener calls
 * to it unchanged, except for string sets. API levels below 11 (Honeycomb) lack the platform's
 * string-set methods. On those levels putStringSet stores the set as a JSON array string under the
 * key, and getStringSet parses it back. edit wraps the platform editor in EditorCompat, whose put
 * methods return it for chaining and whose apply goes through the AndroidX compatibility helper.
 * On those older levels, getString on a set's key returns the raw JSON text.
 */
package tr.com.pelmelin.support.app.content;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import androidx.annotation.Nullable;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

@SuppressWarnings("unused")
public class SharedPreferencesCompat implements SharedPreferences {

    private final SharedPreferences sharedPreferences;

    /**
     * name and mode go straight to Context.getSharedPreferences, so two wrappers built with the
     * same name share one underlying store.
     */
    public SharedPreferencesCompat(Context context, String name, int mode) {
        this.sharedPreferences = context.getSharedPreferences(name, mode);
    }

    @Override
    public Map<String, ?> getAll() {
        return sharedPreferences.getAll();
    }

    @Nullable
    @Override
    public String getString(String key, @Nullable String defValue) {
        return sharedPreferences.getString(key, defValue);
    }

    /**
     * On API 11 and above the platform's own set is returned; below it the value is rebuilt from a
     * stored string.
     */
    @Nullable
    @Override
    public Set<String> getStringSet(String key, @Nullable Set<String> defValues) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            return sharedPreferences.getStringSet(key, defValues);
        }

        // Older platforms store string sets as a JSON array string
        String json = sharedPreferences.getString(key, null);
        // A missing key returns the caller's defValues object itself, not a copy.
        if (json == null) {
            return defValues;
        }

        // Example: the stored text ["a","b"] yields a new HashSet {a, b}; element order is not
        // kept.
        try {
            Set<String> set = new HashSet<>();
            JSONArray jsonArray = new JSONArray(json);
            for (int i = 0, ii = jsonArray.length(); i < ii; i++) {
                String jsonElement = jsonArray.getString(i);
                set.add(jsonElement);
            }
            return set;

        } catch (JSONException e) {
            return defValues;
        }
    }

    @Override
    public int getInt(String key, int defValue) {
        return sharedPreferences.getInt(key, defValue);
    }

    @Override
    public long getLong(String key, long defValue) {
        return sharedPreferences.getLong(key, defValue);
    }

    @Override
    public float getFloat(String key, float defValue) {
        return sharedPreferences.getFloat(key, defValue);
    }

    @Override
    public boolean getBoolean(String key, boolean defValue) {
        return sharedPreferences.getBoolean(key, defValue);
    }

    @Override
    public boolean contains(String key) {
        return sharedPreferences.contains(key);
    }

    /**
     * Each call wraps a new platform editor, so pending changes in one EditorCompat are not seen
     * by another until written.
     */
    @Override
    public EditorCompat edit() {
        return new EditorCompat(sharedPreferences.edit());
    }

    @Override
    public void registerOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
        sharedPreferences.registerOnSharedPreferenceChangeListener(listener);
    }

    @Override
    public void unregisterOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
        sharedPreferences.unregisterOnSharedPreferenceChangeListener(listener);
    }

    /**
     * Non-static inner class, so each instance also keeps a reference to the enclosing
     * SharedPreferencesCompat.
     */
    public class EditorCompat implements Editor {

        private final Editor editor;

        public EditorCompat(Editor editor) {
            this.editor = editor;
        }

        @Override
        public EditorCompat putString(String key, @Nullable String value) {
            editor.putString(key, value);
            return this;
        }

        @Override
        public EditorCompat putStringSet(String key, @Nullable Set<String> values) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                editor.putStringSet(key, values);
            } else {

                // Example: {"x","y"} is written as the string ["x","y"], in whatever order the set
                // iterates.
                if (values != null) {
                    JSONArray jsonArray = new JSONArray();
                    for (String string : values) {
                        jsonArray.put(string);
                    }

                    editor.putString(key, jsonArray.toString());
                } else {
                    // A null set is stored through putString(key, null), which the platform Editor
                    // treats as removing the key.
                    editor.putString(key, null);
                }
            }
            return this;
        }

        @Override
        public EditorCompat putInt(String key, int value) {
            editor.putInt(key, value);
            return this;
        }

        @Override
        public EditorCompat putLong(String key, long value) {
            editor.putLong(key, value);
            return this;
        }

        @Override
        public EditorCompat putFloat(String key, float value) {
            editor.putFloat(key, value);
            return this;
        }

        @Override
        public EditorCompat putBoolean(String key, boolean value) {
            editor.putBoolean(key, value);
            return this;
        }

        @Override
        public EditorCompat remove(String key) {
            editor.remove(key);
            return this;
        }

        @Override
        public EditorCompat clear() {
            editor.clear();
            return this;
        }

        @Override
        public boolean commit() {
            // Writes synchronously and returns whether the write succeeded.
            return editor.commit();
        }

        @Override
        public void apply() {
            // Routed through the AndroidX helper, which chooses between apply and commit according
            // to platform support; nothing is returned either way.
            androidx.core.content.SharedPreferencesCompat.EditorCompat.getInstance().apply(editor);
        }
    }
}
