/*
 * Maps any JSON object to a new AccelerateDecelerateInterpolator. The object's content is never
 * read, so any keys given are silently accepted.
 */
package tr.com.pelmelin.jsoninflater.animation.interpolator;

import android.content.Context;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

import org.json.JSONObject;

import tr.com.pelmelin.jsoninflater.JSONInflaterException;

/**
 * Takes no attributes.
 */
public class JSONAccelerateDecelerateInterpolatorInflater extends JSONInterpolatorInflater {

    @Override
    public Interpolator newInstance(Context context, JSONObject jsonObject) throws JSONInflaterException {
        return new AccelerateDecelerateInterpolator();
    }

}
