/*
 * Reads start and end degrees and the two pivots from JSON and passes them to the RotateAnimation
 * constructor, leaving shared settings such as duration to the base class's attribute pass. Any
 * absent key keeps its value of 0. Each pivot string is split by
 * ResourceParser.parseAnimationDescription into a pivot type and a value.
 */
package tr.com.pelmelin.jsoninflater.animation;

import android.content.Context;
import android.view.animation.RotateAnimation;

import org.json.JSONObject;

import tr.com.pelmelin.jsoninflater.JSONInflaterException;
import tr.com.pelmelin.jsoninflater.ResourceParser;

public class JSONRotateAnimationInflater extends JSONAnimationInflater {

	private static final String ATTR_FROM_DEGREES = "android:fromDegrees";
	private static final String ATTR_TO_DEGREES   = "android:toDegrees";
	private static final String ATTR_PIVOT_X      = "android:pivotX";
	private static final String ATTR_PIVOT_Y      = "android:pivotY";

	@Override
	public RotateAnimation newInstance(Context ctx,JSONObject object) throws JSONInflaterException {
		float fromDegrees = 0;
		float toDegrees = 0;

		// Type 0 is Animation.ABSOLUTE, so an absent pivot rotates about the view's origin, offset
		// 0 on that axis.
		int pivotXType = 0;
		float pivotXValue = 0;

		int pivotYType = 0;
		float pivotYValue = 0;

		if(object.has(ATTR_FROM_DEGREES)) {
			fromDegrees = ResourceParser.parseFloat(ctx,object.optString(ATTR_FROM_DEGREES));
		}

		if(object.has(ATTR_TO_DEGREES)) {
			toDegrees = ResourceParser.parseFloat(ctx,object.optString(ATTR_TO_DEGREES));
		}

		if(object.has(ATTR_PIVOT_X)) {
			ResourceParser.AnimationDescription ad = ResourceParser.parseAnimationDescription(ctx,object.optString(ATTR_PIVOT_X));

			pivotXType = ad.type;
			pivotXValue = ad.value;
		}

		if(object.has(ATTR_PIVOT_Y)) {
			ResourceParser.AnimationDescription ad = ResourceParser.parseAnimationDescription(ctx,object.optString(ATTR_PIVOT_Y));

			pivotYType = ad.type;
			pivotYValue = ad.value;
		}

		// Argument order is from, to, then type and value for X, then type and value for Y.
		return new RotateAnimation(
				fromDegrees,
				toDegrees,
				pivotXType,
				pivotXValue,
				pivotYType,
				pivotYValue);
	}
}
