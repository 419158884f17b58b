/*
 * Builds an AnticipateOvershootInterpolator from two keys, each optional on its own. Each is
 * parsed with ResourceParser.parseFloat when present and defaulted otherwise.
 */
package tr.com.pelmelin.jsoninflater.animation.interpolator;

import android.content.Context;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.Interpolator;

import org.json.JSONObject;

import tr.com.pelmelin.jsoninflater.JSONInflaterException;
import tr.com.pelmelin.jsoninflater.ResourceParser;

/**
 * android:tension defaults to 2 and android:extraTension to 1.5, as in XML.
 */
public class JSONAnticiptateOvershootInterpolatorInflater extends JSONInterpolatorInflater {

    private static final String ATTR_TENSION = "android:tension";
    private static final String ATTR_EXTRA_TENSION = "android:extraTension";

    @Override
    public Interpolator newInstance(Context context, JSONObject jsonObject) throws JSONInflaterException {
        float tension = jsonObject.has(ATTR_TENSION) ? ResourceParser.parseFloat(context, jsonObject.optString(ATTR_TENSION)) : 2f;
        // The defaults apply separately. With only tension "3", the constructor multiplies it by
        // the default 1.5, so 4.5 is the tension actually applied.
        float extraTension = jsonObject.has(ATTR_EXTRA_TENSION) ? ResourceParser.parseFloat(context, jsonObject.optString(ATTR_EXTRA_TENSION)) : 1.5f;
        return new AnticipateOvershootInterpolator(tension, extraTension);
    }

}
