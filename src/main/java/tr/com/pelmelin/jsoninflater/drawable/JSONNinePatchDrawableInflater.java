/*
 * Creates a nine-patch drawable by resolving the src reference through ResourceParser, then maps
 * the antialias and filter flags onto it. Gravity, mipmap and the three tile-mode keys are matched
 * and dropped, and any other attribute falls through to the superclass.
 */
package tr.com.pelmelin.jsoninflater.drawable;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;

import org.json.JSONObject;

import tr.com.pelmelin.jsoninflater.JSONInflaterException;
import tr.com.pelmelin.jsoninflater.ResourceParser;

public class JSONNinePatchDrawableInflater extends JSONDrawableInflater {
    public static final String ATTR_SRC = "android:src";
    public static final String ATTR_ANTIALIAS = "android:antialias";
    public static final String ATTR_GRAVITY = "android:gravity";
    public static final String ATTR_TILE_MODE_X = "android:tileModeX";
    public static final String ATTR_TILE_MODE_Y = "android:tileModeY";
    public static final String ATTR_TILE_MODE = "android:tileMode";
    public static final String ATTR_FILTER = "android:filter";
    public static final String ATTR_MIP_MAP = "android:mipMap";

    @SuppressWarnings("deprecation")
    @Override
    public Drawable newInstance(Context context, JSONObject obj) throws JSONInflaterException {
        // Only the src key of the object is read here; all other keys are handled later as
        // attributes.
        return ResourceParser.parseDrawable(context, obj.optString(ATTR_SRC));
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void applyAttribute(Drawable drawable, Context context, String attr, String value) throws JSONInflaterException {
        // Precondition: the src must resolve to a NinePatchDrawable, otherwise this cast throws
        // ClassCastException before any attribute is applied.
        NinePatchDrawable ninePatchDrawable = (NinePatchDrawable) drawable;
        switch (attr) {
            case ATTR_ANTIALIAS:
                // Antialiasing is set on the drawable's own Paint, because it has no direct setter
                // for it.
                ninePatchDrawable.getPaint().setAntiAlias(ResourceParser.parseBoolean(context, value));
                break;
            case ATTR_FILTER:
                ninePatchDrawable.setFilterBitmap(ResourceParser.parseBoolean(context, value));
                break;
            // Accepted but not applied
            case ATTR_GRAVITY:
            case ATTR_MIP_MAP:
            case ATTR_TILE_MODE:
            case ATTR_TILE_MODE_X:
            case ATTR_TILE_MODE_Y:
                // Breaking here keeps these keys from reaching the superclass handler.
                break;
            default:
                // Any key not matched above, including the src key itself, is handed to the
                // superclass.
                super.applyAttribute(drawable, context, attr, value);
        }
    }
}
