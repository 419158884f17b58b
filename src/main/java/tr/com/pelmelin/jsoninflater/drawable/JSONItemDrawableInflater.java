/*
 * Resolves an item node to the drawable it holds: the last child when there are children,
 * otherwise the android:drawable reference, otherwise null. All three attribute hooks here are
 * overridden to do nothing, so no attribute on the item node is applied to the drawable it
 * returns.
 */
package tr.com.pelmelin.jsoninflater.drawable;

import android.content.Context;
import android.graphics.drawable.Drawable;

import org.json.JSONArray;
import org.json.JSONObject;

import tr.com.pelmelin.jsoninflater.JSONInflaterException;
import tr.com.pelmelin.jsoninflater.ResourceParser;

public class JSONItemDrawableInflater extends JSONDrawableInflater {
    public static final String ATTR_DRAWABLE = "android:drawable";

    @Override
    protected void applyAttributes(Drawable drawable, Context context, JSONObject jsonDrawable) throws JSONInflaterException {
        // noop
    }

    @Override
    protected void applyAttribute(Drawable drawable, Context context, String parent, JSONArray values) {
        // noop
    }

    @Override
    protected void applyAttribute(Drawable drawable, Context context, String key, JSONObject value) throws JSONInflaterException {
        // noop
    }

    @Override
    public Drawable newInstance(Context context, JSONObject jsonDrawable) throws JSONInflaterException {
        Drawable d = null;

        // Children before the last one are ignored.
        JSONArray children = jsonDrawable.optJSONArray("children");
        if (children != null && children.length() > 0) {
            d = DrawableInflater.inflate(context, children.optJSONObject(children.length() - 1));
        } else if (jsonDrawable.has(ATTR_DRAWABLE)) {
            d = ResourceParser.parseDrawable(context, jsonDrawable.optString(ATTR_DRAWABLE));
        }

        return d;
    }
}
