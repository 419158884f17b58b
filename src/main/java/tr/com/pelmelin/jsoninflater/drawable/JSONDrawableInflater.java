package tr.com.pelmelin.jsoninflater.drawable;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

import tr.com.pelmelin.jsoninflater.JSONInflaterException;
import tr.com.pelmelin.jsoninflater.ResourceParser;

/**
 * Inflater class for Drawables.
 */
public abstract class JSONDrawableInflater {

    /*ATTR*/ public static final String ATTR_AUTO_MIRRORED = "android:autoMirrored";
    /*ATTR*/ public static final String ATTR_DITHER = "android:dither";
    /*ATTR*/ public static final String ATTR_ALPHA = "android:alpha";
    /*ATTR*/ public static final String ATTR_TINT = "android:tint";
    /*ATTR*/ public static final String ATTR_TINT_MODE = "android:tintMode";
    /*ATTR*/ public static final String ATTR_VISIBLE = "android:visible";

    /**
     * Inflates a JSON Drawable object using standard methods.
     *
     * @param context    A valid activity or a context object.
     * @param jsonObject The JSON definitions for the object.
     * @return Drawable The object that was created.
     * @throws JSONInflaterException
     */
    public Drawable inflate(Context context, JSONObject jsonObject) throws JSONInflaterException {
        // newInstance must run first, because it picks the concrete drawable type that subclass
        // applyAttribute methods cast to.
        Drawable drawable = newInstance(context, jsonObject);

        applyAttributes(drawable, context, jsonObject);

        return drawable;
    }

    /**
     * Method that returns a new Drawable instance.
     *
     * @param context A valid activity or a context object.
     * @return Drawable A new Drawable instance.
     * @throws JSONInflaterException
     */
    public abstract Drawable newInstance(Context context, JSONObject jsonObject) throws JSONInflaterException;

    /**
     * Applies JSON attributes to the Drawable.
     *
     * @param drawable   The Drawable object.
     * @param context    A valid activity or a context object.
     * @param jsonObject Attributes for the Drawable object.
     */
    protected void applyAttributes(Drawable drawable, Context context, JSONObject jsonObject) throws JSONInflaterException {
        // Every key, including "class", goes through applyAttribute in JSONObject iteration order.
        // Keys that no inflater recognises fall out of the base switch and are ignored.
        Iterator<String> keys = jsonObject.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object object = jsonObject.opt(key);
            // Nested objects and arrays go to their own overloads. All other values are
            // stringified, so JSON true arrives as "true", 255 as "255", and JSON null as "null".
            if (object instanceof JSONObject) {
                applyAttribute(drawable, context, key, (JSONObject) object);
            } else if (object instanceof JSONArray) {
                applyAttribute(drawable, context, key, (JSONArray) object);
            } else {
                String attrValue = String.valueOf(object);
                applyAttribute(drawable, context, key, attrValue);
            }
        }
    }

    /**
     * Sets a specific attribute of the Drawable object.
     *
     * @param drawable      The Drawable object.
     * @param context       A valid activity or a context object.
     * @param attributeName Name of the attribute. This would be something like "android:bottomLeftRadius"
     * @param attributeArr  JSON Array for the attribute. Usually an empty JSON method should be added. (Like Drawable Children)
     */
    protected void applyAttribute(Drawable drawable, Context context, String attributeName, JSONArray attributeArr) throws JSONInflaterException {
        // Only "children" is handled, and each element is passed with its index. optJSONObject
        // returns null for an element that is not an object, so applyChild may receive null.
        if (attributeName.equals("children")) {
            for (int i = 0; i < attributeArr.length(); i++) {
                JSONObject jsonObject = attributeArr.optJSONObject(i);
                applyChild(drawable, context, jsonObject, i);
            }
        }
    }

    /**
     * Applies child Drawables to the layer. (Layer List, Level List or State List may have multiple items)
     *
     * @param drawable     The Drawable object.
     * @param context      A valid activity or a context object.
     * @param childObject  Attributes for the child object.
     * @param childIndex   Index of the child from the parent.
     */
    protected void applyChild(Drawable drawable, Context context, JSONObject childObject, int childIndex) throws JSONInflaterException {

    }

    /**
     * Sets a specific attribute of the Drawable object.
     *
     * @param drawable      The Drawable object.
     * @param context       A valid activity or a context object.
     * @param attributeName Name of the attribute. This would be something like "android:bottomLeftRadius"
     * @param attributeObj  JSON Object for the attribute. Usually an empty JSON method should be added. (Like Drawable Children)
     */
    protected void applyAttribute(Drawable drawable, Context context, String attributeName, JSONObject attributeObj) throws JSONInflaterException {

    }

    /**
     * Sets a specific attribute of the Drawable object.
     *
     * @param drawable      The Drawable object.
     * @param context       A valid activity or a context object.
     * @param attributeName Name of the attribute. This would be something like "android:bottomLeftRadius"
     * @param attrValue     String value for the attribute.
     */
    protected void applyAttribute(Drawable drawable, Context context, String attributeName, String attrValue) throws JSONInflaterException {
        // Unknown names leave the switch without error, so a misspelled attribute has no effect.
        switch (attributeName) {
            case ATTR_AUTO_MIRRORED:
                // setAutoMirrored needs API 19. On older devices the attribute is skipped.
                if (Build.VERSION.SDK_INT >= 19)
                    drawable.setAutoMirrored(ResourceParser.parseBoolean(context, attrValue));
                break;
            case ATTR_DITHER:
                drawable.setDither(ResourceParser.parseBoolean(context, attrValue));
                break;
            case ATTR_ALPHA:
                // Drawable alpha ranges from 0 to 255. For example, "128" gives about half
                // opacity.
                drawable.setAlpha(ResourceParser.parseInt(context, attrValue));
                break;
            case ATTR_TINT:
                // Tint and tint mode need API 21. On older devices both are skipped.
                if (Build.VERSION.SDK_INT >= 21)
                    drawable.setTintList(ResourceParser.parseColorStateList(context, attrValue));
                break;
            case ATTR_TINT_MODE:
                if (Build.VERSION.SDK_INT >= 21) {
                    PorterDuff.Mode mode = ResourceParser.parseTintMode(attrValue);
                    // A tint mode that parses to null leaves the drawable's current mode
                    // unchanged.
                    if (mode != null) drawable.setTintMode(mode);
                }
                break;
            case ATTR_VISIBLE:
                // restart is false, so visibility changes without restarting any animation.
                drawable.setVisible(ResourceParser.parseBoolean(context, attrValue), false);
                break;
        }
    }
}
