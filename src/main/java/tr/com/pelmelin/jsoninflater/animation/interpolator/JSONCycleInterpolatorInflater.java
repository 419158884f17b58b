/*
 * Builds a CycleInterpolator, parsing android:cycles with ResourceParser.parseFloat when the key
 * is present and defaulting otherwise.
 */
package tr.com.pelmelin.jsoninflater.animation.interpolator;

import android.content.Context;
import android.view.animation.CycleInterpolator;
import android.view.animation.Interpolator;

import org.json.JSONObject;

import tr.com.pelmelin.jsoninflater.JSONInflaterException;
import tr.com.pelmelin.jsoninflater.ResourceParser;

/**
 * android:cycles defaults to 1, as in XML.
 */
public class JSONCycleInterpolatorInflater extends JSONInterpolatorInflater {

    private static final String ATTR_CYCLES = "android:cycles";

    @Override
    public Interpolator newInstance(Context context, JSONObject jsonObject) throws JSONInflaterException {
        // The curve is sin(2π·cycles·t). For example, "0.5" gives a single arc that rises to 1 at
        // the midpoint and returns to 0.
        float cycles = jsonObject.has(ATTR_CYCLES) ? ResourceParser.parseFloat(context, jsonObject.optString(ATTR_CYCLES)) : 1f;
        return new CycleInterpolator(cycles);
    }

}
