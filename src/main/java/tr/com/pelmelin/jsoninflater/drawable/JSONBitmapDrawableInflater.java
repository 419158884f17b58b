/*
 * Builds a BitmapDrawable from a JSON definition. newInstance loads the drawable named by
 * "android:src" through ContextCompat. applyAttribute then sets antialias, bitmap filtering,
 * gravity and mipmap on it, and leaves the shared drawable keys to the base inflater.
 */
package tr.com.pelmelin.jsoninflater.drawable;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;

import androidx.core.content.ContextCompat;

import org.json.JSONObject;

import tr.com.pelmelin.jsoninflater.JSONInflaterException;
import tr.com.pelmelin.jsoninflater.ResourceParser;

/**
 * Inflater class for BitmapDrawable objects.
 */
public class JSONBitmapDrawableInflater extends JSONDrawableInflater {

    /*ATTR*/ public static final String ATTR_ANTIALIAS = "android:antialias";
    /*ATTR*/ public static final String ATTR_FILTER = "android:filter";
    /*ATTR*/ public static final String ATTR_GRAVITY = "android:gravity";
    /*ATTR*/ public static final String ATTR_MIP_MAP = "android:mipMap";
    /*ATTR*/ public static final String ATTR_TILE_MODE = "android:tileMode";
    /*ATTR*/ public static final String ATTR_TILE_MODE_X = "android:tileModeX";
    /*ATTR*/ public static final String ATTR_TILE_MODE_Y = "android:tileModeY";
    /*ATTR*/ public static final String ATTR_SRC = "android:src";

    @Override
    public Drawable newInstance(Context context, JSONObject jsonObject) throws JSONInflaterException {
        // The src value is parsed to a resource id and loaded as a drawable; the result must be a
        // BitmapDrawable, because applyAttribute casts it to one.
        return ContextCompat.getDrawable(context, ResourceParser.parseResource(context, jsonObject.optString(ATTR_SRC)));
    }

    @Override
    protected void applyAttribute(Drawable drawable, Context context, String attrName, String attrValue) throws JSONInflaterException {
        BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
        switch (attrName) {
            case ATTR_ANTIALIAS:
                bitmapDrawable.setAntiAlias(ResourceParser.parseBoolean(context, attrValue));
                break;
            case ATTR_FILTER:
                bitmapDrawable.setFilterBitmap(ResourceParser.parseBoolean(context, attrValue));
                break;
            case ATTR_GRAVITY:
                bitmapDrawable.setGravity(ResourceParser.parseGravity(attrValue));
                break;
            case ATTR_MIP_MAP:
                // setMipMap exists only from API 18, so on older versions this key is skipped
                // without being parsed.
                if (Build.VERSION.SDK_INT >= 18)
                    bitmapDrawable.setMipMap(ResourceParser.parseBoolean(context, attrValue));
                break;
            case ATTR_TILE_MODE:
                break;
            case ATTR_TILE_MODE_X:
                break;
            case ATTR_TILE_MODE_Y:
                break;
            // src was already used by newInstance, so it is matched here only to keep it from
            // reaching the base switch.
            case ATTR_SRC:
                break;
            // Remaining keys, such as alpha, tint, dither and visibility, go to the base inflater.
            default:
                super.applyAttribute(drawable, context, attrName, attrValue);
        }
    }
}
