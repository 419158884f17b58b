/*
 * Base for per-type interpolator inflaters, built as a template: inflate creates the object
 * through the subclass's newInstance, then walks every top-level key of the same JSON and routes
 * it to an applyAttribute overload chosen by the value's type. The object and string hooks do
 * nothing here, so subclasses override only what they need. Arrays under "children" are split into
 * per-element applyChild calls that carry the element's index.
 */
package tr.com.pelmelin.jsoninflater.animation.interpolator;

import android.content.Context;
import android.view.animation.Interpolator;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

import tr.com.pelmelin.jsoninflater.JSONInflaterException;

public abstract class JSONInterpolatorInflater {

    public abstract Interpolator newInstance(Context context, JSONObject jsonObject) throws JSONInflaterException;

    protected void applyAttributes(Interpolator interpolator, Context context, JSONObject jsonObject) throws JSONInflaterException {
        // Every key is visited, including "class" and any keys newInstance already read, so
        // overrides must tolerate seeing them again.
        Iterator<String> keyIterator = jsonObject.keys();
        while (keyIterator.hasNext()) {
            String key = keyIterator.next();
            Object value = jsonObject.opt(key);
            if (value instanceof JSONObject) {
                applyAttribute(interpolator, context, key, (JSONObject) value);
            } else if (value instanceof JSONArray) {
                applyAttribute(interpolator, context, key, (JSONArray) value);
            } else {
                // Numbers, booleans and JSON null all arrive as text here, e.g. 1.5 becomes "1.5"
                // and null becomes "null".
                applyAttribute(interpolator, context, key, String.valueOf(value));
            }
        }
    }

    protected void applyAttribute(Interpolator interpolator, Context context, String attribute, JSONObject jsonObject) throws JSONInflaterException {
    }

    protected void applyAttribute(Interpolator interpolator, Context context, String attribute, String value) throws JSONInflaterException {
    }

    protected void applyAttribute(Interpolator interpolator, Context context, String attribute, JSONArray jsonArray) throws JSONInflaterException {
        if (attribute.equals("children")) {
            for (int i = 0; i < jsonArray.length(); i++) {
                // Elements that are not objects yield null, which is still passed to applyChild
                // along with its index.
                JSONObject childJSONObject = jsonArray.optJSONObject(i);
                applyChild(interpolator, context, childJSONObject, i);
            }
        }
    }

    protected void applyChild(Interpolator interpolator, Context context, JSONObject jsonObject, int index) throws JSONInflaterException {
    }


    public Interpolator inflate(Context context, JSONObject jsonObject) throws JSONInflaterException {
        Interpolator interpolator = newInstance(context, jsonObject);
        applyAttributes(interpolator, context, jsonObject);
        return interpolator;
    }

}
