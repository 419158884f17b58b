/*
 * Builds a DecelerateInterpolator, taking android:factor through ResourceParser.parseFloat when
 * present and the default otherwise.
 */
package tr.com.pelmelin.jsoninflater.animation.interpolator;

import android.content.Context;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import org.json.JSONObject;

import tr.com.pelmelin.jsoninflater.JSONInflaterException;
import tr.com.pelmelin.jsoninflater.ResourceParser;

/**
 * android:factor defaults to 1, as in XML.
 */
public class JSONDecelerateInterpolatorInflater extends JSONInterpolatorInflater {

    private static final String ATTR_FACTOR = "android:factor";

    @Override
    public Interpolator newInstance(Context context, JSONObject jsonObject) throws JSONInflaterException {
        // With no key, factor 1 gives the curve 1 − (1 − t)². A larger factor starts faster and
        // slows down over a longer tail.
        float factor = jsonObject.has(ATTR_FACTOR) ? ResourceParser.parseFloat(context, jsonObject.optString(ATTR_FACTOR)) : 1f;
        return new DecelerateInterpolator(factor);
    }

}
