/*
 * Builds an AlphaAnimation from a JSON object keyed by the XML attribute names. Each present value
 * is passed as a string to ResourceParser.parseFloat with the context.
 */
package tr.com.pelmelin.jsoninflater.animation;

import android.content.Context;
import android.view.animation.AlphaAnimation;

import org.json.JSONObject;

import tr.com.pelmelin.jsoninflater.JSONInflaterException;
import tr.com.pelmelin.jsoninflater.ResourceParser;

/**
 * Alpha values are constructor-only; a missing one stays fully opaque (1), as in XML.
 */
public class JSONAlphaAnimationInflater extends JSONAnimationInflater {

	private static final String ATTR_FROM_ALPHA = "android:fromAlpha";
	private static final String ATTR_TO_ALPHA   = "android:toAlpha";

	@Override
	public AlphaAnimation newInstance(Context ctx,JSONObject object) throws JSONInflaterException {
		float fromAlpha = 1;
		float toAlpha = 1;

		// The check is has() and not the value's type, so a numeric JSON value is still parsed
		// from optString's string form. For example, an object with only toAlpha "0" fades from 1
		// to 0.
		if(object.has(ATTR_FROM_ALPHA)) {
			fromAlpha = ResourceParser.parseFloat(ctx,object.optString(ATTR_FROM_ALPHA));
		}

		if(object.has(ATTR_TO_ALPHA)) {
			toAlpha = ResourceParser.parseFloat(ctx,object.optString(ATTR_TO_ALPHA));
		}

		return new AlphaAnimation(fromAlpha, toAlpha);
	}
}
