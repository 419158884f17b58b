package tr.com.pelmelin.jsoninflater.drawable;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;

import java.io.InputStream;
import java.util.HashMap;

import org.json.JSONObject;

import tr.com.pelmelin.jsoninflater.JSONInflaterException;

/**
 * Inflater class for Drawables.
 */
public class DrawableInflater {

    // Initialization status
    private static boolean initialized = false;

    // Inflaters will be stored in this map
    private static final HashMap<String, JSONDrawableInflater> INFLATER_MAP = new HashMap<>();

    /**
     * Stores defined inflater classes for JSON objects
     *
     * @param viewClass     specific drawable class
     * @param drawableClass inflater for the declared drawable class
     */
    public static void addInflaterClass(Class<? extends Drawable> viewClass, JSONDrawableInflater drawableClass) {
        // Keyed by the class's fully qualified name, so a JSON "class" value must equal getName()
        // to reach this inflater.
        INFLATER_MAP.put(viewClass.getName(), drawableClass);
    }

    /**
     * Initializes inflater library
     */
    private static void initialize() {
        INFLATER_MAP.put("shape", new JSONGradientDrawableInflater());
        INFLATER_MAP.put("item", new JSONItemDrawableInflater());
        INFLATER_MAP.put("layer-list", new JSONLayerListDrawableInflater());
        INFLATER_MAP.put("selector", new JSONStateListDrawableInflater());
        INFLATER_MAP.put("bitmap", new JSONBitmapDrawableInflater());
        INFLATER_MAP.put("color", new JSONColorDrawableInflater());
        INFLATER_MAP.put("inset", new JSONInsetDrawableInflater());
        INFLATER_MAP.put("level-list", new JSONLevelListDrawableInflater());
        INFLATER_MAP.put("nine-patch", new JSONNinePatchDrawableInflater());
        // "rotate" is registered only on API 21 and later. On older devices a "rotate" class finds
        // no inflater, and inflate throws.
        if (Build.VERSION.SDK_INT >= 21)
            INFLATER_MAP.put("rotate", new JSONRotateDrawableInflater());

        initialized = true;
    }

    /**
     * Inflate method for JSON files under assets folder with the given path.
     *
     * @param context  A valid activity or a context object.
     * @param filePath The path of the JSON file (ex. "drawables/mydescriptor.json")
     * @return Drawable The object that was created.
     * @throws JSONInflaterException
     */
    public static Drawable inflate(Context context, String filePath) throws JSONInflaterException {
        JSONObject jsonObject;
        try {
            // new String(buffer) decodes with the platform default charset.
            InputStream inputStream = context.getAssets().open(filePath);
            int size = inputStream.available();
            byte[] buffer = new byte[size];
            int off = 0, n;
            while (off < size && (n = inputStream.read(buffer, off, size - off)) > 0) { off += n; }
            inputStream.close();
            String json_string = new String(buffer);
            jsonObject = new JSONObject(json_string);
        } catch (Exception e) {
            // Any I/O or JSON parse error is rethrown as a JSONInflaterException.
            throw new JSONInflaterException(e);
        }

        return inflate(context, jsonObject);
    }

    /**
     * Inflate method for Drawable objects.
     *
     * @param context    A valid activity or a context object.
     * @param jsonObject The JSON definitions for the object.
     * @return Drawable The object that was created.
     * @throws JSONInflaterException
     */
    public static Drawable inflate(Context context, JSONObject jsonObject) throws JSONInflaterException {
        try {
            // Built-in tags are registered on first inflate rather than when the class loads.
            if (!initialized) initialize();

            String key = jsonObject.optString("class");
            // A missing or unregistered "class" makes the lookup return null. The resulting
            // exception is wrapped in a JSONInflaterException like any other failure.
            return INFLATER_MAP.get(key).inflate(context, jsonObject);
        } catch (Exception e) {
            throw new JSONInflaterException(e);
        }
    }
}
