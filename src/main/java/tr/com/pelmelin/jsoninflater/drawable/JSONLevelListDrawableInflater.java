/*
 * Builds a LevelListDrawable from JSON: each child object is inflated through DrawableInflater and
 * added as one level, with its range read from that child's own min and max level keys.
 */
package tr.com.pelmelin.jsoninflater.drawable;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;

import org.json.JSONArray;
import org.json.JSONObject;

import tr.com.pelmelin.jsoninflater.JSONInflaterException;

public class JSONLevelListDrawableInflater extends JSONDrawableInflater {
    public static final String ATTR_MIN_LEVEL = "android:minLevel";
    public static final String ATTR_MAX_LEVEL = "android:maxLevel";

    @Override
    public Drawable newInstance(Context context, JSONObject obj) throws JSONInflaterException {
        return new LevelListDrawable();
    }

    @Override
    protected void applyAttribute(Drawable drawable, Context context, String attr, JSONArray value) throws JSONInflaterException {
        // The only branch is the default, so every array attribute goes to the superclass
        // unchanged.
        switch(attr){
            default: super.applyAttribute(drawable, context, attr, value);
        }
    }

    @Override
    protected void applyChild(Drawable drawable, Context context, JSONObject child, int position) throws JSONInflaterException {
        LevelListDrawable levelListDrawable = ((LevelListDrawable) drawable);
        Drawable d = DrawableInflater.inflate(context, child);
        // optInt yields 0 when a key is missing or not numeric, so a child with neither key is
        // registered for the range 0 to 0.
        levelListDrawable.addLevel(child.optInt(ATTR_MIN_LEVEL), child.optInt(ATTR_MAX_LEVEL), d);
    }
}
