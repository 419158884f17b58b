/*
 * Builds a cubic Bézier path interpolator from the four android:control* values in the JSON
 * object. Each value is parsed through ResourceParser, and any missing one becomes 0.
 * PathInterpolatorCompat creates the curve, and since no attribute hooks are overridden, the base
 * class's attribute pass afterwards changes nothing.
 */
package tr.com.pelmelin.jsoninflater.animation.interpolator;

import android.content.Context;
import android.view.animation.Interpolator;

import androidx.core.view.animation.PathInterpolatorCompat;

import org.json.JSONObject;

import tr.com.pelmelin.jsoninflater.JSONInflaterException;
import tr.com.pelmelin.jsoninflater.ResourceParser;

public class JSONPathInterpolatorInflater extends JSONInterpolatorInflater {

    private static final String ATTR_CONTROL_X1 = "android:controlX1";
    private static final String ATTR_CONTROL_Y1 = "android:controlY1";

    private static final String ATTR_CONTROL_X2 = "android:controlX2";
    private static final String ATTR_CONTROL_Y2 = "android:controlY2";

    @Override
    public Interpolator newInstance(Context context, JSONObject jsonObject) throws JSONInflaterException {
        // With only controlX1 0.4 and controlX2 0.2 present, the call becomes create(0.4, 0, 0.2,
        // 0); has is checked first so an absent key never reaches the parser.
        float controlX1 = jsonObject.has(ATTR_CONTROL_X1) ? ResourceParser.parseFloat(context, jsonObject.optString(ATTR_CONTROL_X1)) : 0f;
        float controlY1 = jsonObject.has(ATTR_CONTROL_Y1) ? ResourceParser.parseFloat(context, jsonObject.optString(ATTR_CONTROL_Y1)) : 0f;
        float controlX2 = jsonObject.has(ATTR_CONTROL_X2) ? ResourceParser.parseFloat(context, jsonObject.optString(ATTR_CONTROL_X2)) : 0f;
        float controlY2 = jsonObject.has(ATTR_CONTROL_Y2) ? ResourceParser.parseFloat(context, jsonObject.optString(ATTR_CONTROL_Y2)) : 0f;
        return PathInterpolatorCompat.create(controlX1, controlY1, controlX2, controlY2);
    }

}
