/*
 * Builds a RotateDrawable and, on SDK 21 and above, fills in its inner drawable and its pivot and
 * degree values. The inner drawable comes from the last child object when there is one, otherwise
 * from the android:drawable reference. Below SDK 21 every rotation setting and the inner drawable
 * are skipped, so the result keeps its defaults.
 */
package tr.com.pelmelin.jsoninflater.drawable;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RotateDrawable;
import android.os.Build;

import org.json.JSONArray;
import org.json.JSONObject;

import tr.com.pelmelin.jsoninflater.JSONInflaterException;
import tr.com.pelmelin.jsoninflater.ResourceParser;

public class JSONRotateDrawableInflater extends JSONDrawableInflater {
    public static final String ATTR_DRAWABLE = "android:drawable";
    public static final String ATTR_PIVOT_X = "android:pivotX";
    public static final String ATTR_PIVOT_Y = "android:pivotY";
    public static final String ATTR_FROM_DEGREES = "android:fromDegrees";
    public static final String ATTR_TO_DEGREES = "android:toDegrees";

    @Override
    public Drawable newInstance(Context context, JSONObject object) throws JSONInflaterException {
        // Starts empty; the inner drawable is attached later in applyAttributes.
        return new RotateDrawable();
    }

    @Override
    protected void applyAttributes(Drawable drawable, Context context, JSONObject obj) throws JSONInflaterException {
        // The inherited pass runs first and the inner drawable is resolved afterwards.
        super.applyAttributes(drawable, context, obj);
        if (Build.VERSION.SDK_INT >= 21) {
            Drawable d = null;
            JSONArray children = obj.optJSONArray("children");
            if (children != null && children.length() > 0) {
                // Only the last child is used: with three children, only the one at index 2 is
                // inflated.
                d = DrawableInflater.inflate(context, children.optJSONObject(children.length() - 1));
            } else if (obj.has(ATTR_DRAWABLE)) {
                d = ResourceParser.parseDrawable(context, obj.optString(ATTR_DRAWABLE));
            }
            // With neither a child nor a reference, the drawable is left with no inner drawable
            // set.
            if (d != null) {
                ((RotateDrawable) drawable).setDrawable(d);
            }
        }
    }

    @Override
    protected void applyAttribute(Drawable drawable, Context context, String attr, JSONArray value) throws JSONInflaterException {
        // Only the children key is handled; any other array attribute is ignored and, unlike the
        // string overload, never reaches the superclass.
        switch (attr) {
            //Drawable can also be defined as a child tag
            case "children":
                // An empty array does nothing; otherwise the last entry wins, as in
                // applyAttributes.
                if (value.length() > 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    ((RotateDrawable) drawable).setDrawable(DrawableInflater.inflate(context, value.optJSONObject(value.length() - 1)));
                }
                break;
        }
    }

    @Override
    protected void applyAttribute(Drawable drawable, Context context, String attr, String value) throws JSONInflaterException {
        RotateDrawable rotateDrawable = ((RotateDrawable) drawable);
        switch (attr) {
            case ATTR_DRAWABLE:
                //You can also define drawable as a child tag
                break;
            // Each rotation value is parsed as a float through ResourceParser and is silently
            // skipped below Lollipop.
            case ATTR_PIVOT_X:
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                    rotateDrawable.setPivotX(ResourceParser.parseFloat(context, value));
                }
                break;
            case ATTR_PIVOT_Y:
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                    rotateDrawable.setPivotY(ResourceParser.parseFloat(context, value));
                }
                break;
            case ATTR_FROM_DEGREES:
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                    rotateDrawable.setFromDegrees(ResourceParser.parseFloat(context, value));
                }
                break;
            case ATTR_TO_DEGREES:
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                    rotateDrawable.setToDegrees(ResourceParser.parseFloat(context, value));
                }
                break;
            default:
                // Keys not specific to rotation go to the superclass.
                super.applyAttribute(drawable, context, attr, value);
                break;
        }
    }
}
