/*
 * Builds an AnticipateInterpolator. It reads only android:tension, through
 * ResourceParser.parseFloat, and falls back to the XML default when the key is absent.
 */
package tr.com.pelmelin.jsoninflater.animation.interpolator;

import android.content.Context;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.Interpolator;

import org.json.JSONObject;

import tr.com.pelmelin.jsoninflater.JSONInflaterException;
import tr.com.pelmelin.jsoninflater.ResourceParser;

/**
 * android:tension defaults to 2, as in XML.
 */
public class JSONAnticiptateInterpolatorInflater extends JSONInterpolatorInflater {

    private static final String ATTR_TENSION = "android:tension";

    @Override
    public Interpolator newInstance(Context context, JSONObject jsonObject) throws JSONInflaterException {
        // Presence decides, so a present key always goes through parseFloat. Tension "0" yields
        // the curve t³, which has no backward swing.
        float tension = jsonObject.has(ATTR_TENSION) ? ResourceParser.parseFloat(context, jsonObject.optString(ATTR_TENSION)) : 2f;
        return new AnticipateInterpolator(tension);
    }

}
