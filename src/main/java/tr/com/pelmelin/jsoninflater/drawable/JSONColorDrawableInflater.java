/*
 * Builds a ColorDrawable from JSON, taking its color from "android:color" at construction time; a
 * definition without that key yields a ColorDrawable made with the no-argument constructor.
 */
package tr.com.pelmelin.jsoninflater.drawable;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import org.json.JSONObject;

import tr.com.pelmelin.jsoninflater.JSONInflaterException;
import tr.com.pelmelin.jsoninflater.ResourceParser;

/**
 * Inflater class for a ColorDrawable objects.
 */
public class JSONColorDrawableInflater extends JSONDrawableInflater {

    /*ATTR*/ public static final String ATTR_COLOR = "android:color";

    @Override
    public ColorDrawable newInstance(Context context, JSONObject jsonObject) throws JSONInflaterException {
        if (jsonObject.has(ATTR_COLOR)) {
            return new ColorDrawable(ResourceParser.parseColor(context, jsonObject.optString(ATTR_COLOR)));
        }
        return new ColorDrawable();
    }

    @Override
    protected void applyAttribute(Drawable drawable, Context context, String attrName, String attrValue) throws JSONInflaterException {
        switch (attrName) {
            // The color was already applied in newInstance, so this key is matched only to stop it
            // from reaching the base switch.
            case ATTR_COLOR:
                break;
            default:
                super.applyAttribute(drawable, context, attrName, attrValue);
        }
    }

}
