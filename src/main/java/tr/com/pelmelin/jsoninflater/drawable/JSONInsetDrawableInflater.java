/*
 * Wraps one drawable in an InsetDrawable. The inner drawable comes from the last child or, when
 * there are no children, from the android:drawable attribute. newInstance resolves the insets,
 * with each side falling back to android:inset. applyAttribute swallows the inset keys so the base
 * class sees only the rest. applyChild does nothing because the child has already been used as the
 * wrapped drawable.
 */
package tr.com.pelmelin.jsoninflater.drawable;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;

import org.json.JSONArray;
import org.json.JSONObject;

import tr.com.pelmelin.jsoninflater.JSONInflaterException;
import tr.com.pelmelin.jsoninflater.ResourceParser;

public class JSONInsetDrawableInflater extends JSONDrawableInflater {
    public static final String ATTR_DRAWABLE = "android:drawable";
    public static final String ATTR_INSET = "android:inset";
    public static final String ATTR_INSET_LEFT = "android:insetLeft";
    public static final String ATTR_INSET_BOTTOM = "android:insetBottom";
    public static final String ATTR_INSET_RIGHT = "android:insetRight";
    public static final String ATTR_INSET_TOP = "android:insetTop";

    @Override
    protected void applyAttribute(Drawable drawable, Context context, String attributeName, String attrValue) throws JSONInflaterException {
        switch (attributeName) {
            case ATTR_DRAWABLE:
            case ATTR_INSET:
            case ATTR_INSET_BOTTOM:
            case ATTR_INSET_LEFT:
            case ATTR_INSET_RIGHT:
            case ATTR_INSET_TOP:
                break;
            default:
                super.applyAttribute(drawable, context, attributeName, attrValue);
        }
    }

    @Override
    public Drawable newInstance(Context context, JSONObject jsonDrawable) throws JSONInflaterException {
        // With inset 4 and insetLeft 10, the sides resolve to left 10, top 4, right 4 and bottom
        // 4; with neither key, every side is 0.
        int inset = 0, insetBottom = 0, insetLeft = 0, insetRight = 0, insetTop = 0;
        Drawable d = null;

        // Only the last child is inflated, and earlier children are ignored. With no children and
        // no android:drawable, d stays null and is passed to the InsetDrawable as it is.
        JSONArray children = jsonDrawable.optJSONArray("children");
        if (children != null && children.length() > 0) {
            d = DrawableInflater.inflate(context, children.optJSONObject(children.length() - 1));
        } else if (jsonDrawable.has(ATTR_DRAWABLE)) {
            d = ResourceParser.parseDrawable(context, jsonDrawable.optString(ATTR_DRAWABLE));
        }

        if (jsonDrawable.has(ATTR_INSET)) {
            inset = (int) ResourceParser.parseDimen(context, jsonDrawable.optString(ATTR_INSET));
        }

        insetBottom = jsonDrawable.has(ATTR_INSET_BOTTOM) ?
                (int) ResourceParser.parseDimen(context, jsonDrawable.optString(ATTR_INSET_BOTTOM))
                : inset;
        insetLeft = jsonDrawable.has(ATTR_INSET_LEFT) ?
                (int) ResourceParser.parseDimen(context, jsonDrawable.optString(ATTR_INSET_LEFT))
                : inset;
        insetRight = jsonDrawable.has(ATTR_INSET_RIGHT) ?
                (int) ResourceParser.parseDimen(context, jsonDrawable.optString(ATTR_INSET_RIGHT))
                : inset;
        insetTop = jsonDrawable.has(ATTR_INSET_TOP) ?
                (int) ResourceParser.parseDimen(context, jsonDrawable.optString(ATTR_INSET_TOP))
                : inset;

        // InsetDrawable takes the sides in left, top, right, bottom order, which differs from the
        // order they are computed above.
        return new InsetDrawable(d, insetLeft, insetTop, insetRight, insetBottom);
    }

    @Override
    protected void applyChild(Drawable drawable, Context context, JSONObject jsonChild, int childIndex) throws JSONInflaterException {
        // noop
    }
}
