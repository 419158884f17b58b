/*
 * Turns a JSON description into an Android Interpolator by looking up a per-type inflater in a
 * static map keyed by the object's "class" string. Text read from an asset file is parsed into a
 * JSONObject and handed to the JSONObject overload. On its first call that overload fills the map
 * with the built-in inflaters, then delegates to the chosen one. The map and its initialized flag
 * are shared static state with no synchronization, and callers may add entries at any time through
 * addInflaterClass.
 */
package tr.com.pelmelin.jsoninflater.animation.interpolator;

import android.content.Context;
import android.view.animation.Interpolator;

import java.io.InputStream;
import java.util.HashMap;

import org.json.JSONObject;

import tr.com.pelmelin.jsoninflater.JSONInflaterException;

public class InterpolatorInflater {

    /**
     * Keys are the names the JSON "class" field must carry, e.g. "cycleInterpolator" selects the
     * cycle inflater.
     */
    private static final HashMap<String, JSONInterpolatorInflater> INFLATER_MAP = new HashMap<>();
    private static boolean initialized = false;

    /**
     * Stores the inflater under the fully qualified name from getName, so JSON that should use it
     * must put that full name in "class"; registering the same class again replaces the earlier
     * inflater.
     */
    public static void addInflaterClass(Class<? extends Interpolator> someClass, JSONInterpolatorInflater someInflater) {
        INFLATER_MAP.put(someClass.getName(), someInflater);
    }

    private static void initialize() {
        INFLATER_MAP.put("accelerateDecelerateInterpolator", new JSONAccelerateDecelerateInterpolatorInflater());
        INFLATER_MAP.put("accelerateInterpolator", new JSONAccelerateInterpolatorInflater());
        INFLATER_MAP.put("anticipateInterpolator", new JSONAnticiptateInterpolatorInflater());
        INFLATER_MAP.put("anticipateOvershootInterpolator", new JSONAnticiptateOvershootInterpolatorInflater());
        INFLATER_MAP.put("bounceInterpolator", new JSONBounceInterpolatorInflater());
        INFLATER_MAP.put("cycleInterpolator", new JSONCycleInterpolatorInflater());
        INFLATER_MAP.put("decelerateInterpolator", new JSONDecelerateInterpolatorInflater());
        INFLATER_MAP.put("linearInterpolator", new JSONLinearInterpolatorInflater());
        INFLATER_MAP.put("overshootInterpolator", new JSONOvershootInterpolatorInflater());
        INFLATER_MAP.put("pathInterpolator", new JSONPathInterpolatorInflater());
        initialized = true;
    }

    public static Interpolator inflate(Context context, String assetPath) throws JSONInflaterException {
        JSONObject jsonObject;
        try {
            InputStream inputStream = context.getAssets().open(assetPath);
            // available() is taken as the whole file length; the loop below keeps reading until
            // that many bytes have arrived or read reports nothing more.
            int size = inputStream.available();
            byte[] buffer = new byte[size];
            int off = 0, n;
            while (off < size && (n = inputStream.read(buffer, off, size - off)) > 0) { off += n; }
            inputStream.close();
            // Decodes the bytes with the platform default charset.
            String json = new String(buffer);

            jsonObject = new JSONObject(json);
        } catch (Exception ex) {
            throw new JSONInflaterException(ex);
        }
        return inflate(context, jsonObject);
    }

    public static Interpolator inflate(Context context, JSONObject jsonObject) throws JSONInflaterException {
        try {
            if (!initialized) {
                initialize();
            }
            String className = jsonObject.optString("class");
            // A "class" value with no registered inflater gives null here, so the next call fails
            // and surfaces as JSONInflaterException.
            JSONInterpolatorInflater inflater = INFLATER_MAP.get(className);
            return inflater.inflate(context, jsonObject);
        } catch (Exception ex) {
            throw new JSONInflaterException(ex);
        }
    }


}
