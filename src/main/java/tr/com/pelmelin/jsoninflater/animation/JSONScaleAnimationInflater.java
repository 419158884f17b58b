/*
 * Reads the start and end scale factors for both axes and the two pivots from JSON and passes them
 * to the ScaleAnimation constructor, leaving shared settings such as duration to the base class's
 * attribute pass. Each pivot string is split by ResourceParser.parseAnimationDescription into a
 * pivot type and a value.
 */
package tr.com.pelmelin.jsoninflater.animation;

import android.content.Context;
import android.view.animation.ScaleAnimation;

import org.json.JSONObject;

import tr.com.pelmelin.jsoninflater.JSONInflaterException;
import tr.com.pelmelin.jsoninflater.ResourceParser;

public class JSONScaleAnimationInflater extends JSONAnimationInflater {

	private static final String ATTR_FROM_X_SCALE = "android:fromXScale";
	private static final String ATTR_TO_X_SCALE   = "android:toXScale";
	private static final String ATTR_FROM_Y_SCALE = "android:fromYScale";
	private static final String ATTR_TO_Y_SCALE   = "android:toYScale";
	private static final String ATTR_PIVOT_X      = "android:pivotX";
	private static final String ATTR_PIVOT_Y      = "android:pivotY";

	@Override
	public ScaleAnimation newInstance(Context ctx,JSONObject object) throws JSONInflaterException {
		// An absent scale key stays at factor 0, so for example fromXScale 1 with no toXScale
		// scales the width from full size down to 0.
		float fromXScale = 0;
		float toXScale = 0;
		float fromYScale = 0;
		float toYScale = 0;

		// Type 0 is Animation.ABSOLUTE, so an absent pivot anchors the scaling at the view's
		// origin on that axis.
		int pivotXType = 0;
		float pivotXValue = 0;

		int pivotYType = 0;
		float pivotYValue = 0;

		if(object.has(ATTR_FROM_X_SCALE)) {
			fromXScale = ResourceParser.parseFloat(ctx,object.optString(ATTR_FROM_X_SCALE));
		}

		if(object.has(ATTR_TO_X_SCALE)) {
			toXScale = ResourceParser.parseFloat(ctx,object.optString(ATTR_TO_X_SCALE));
		}

		if(object.has(ATTR_FROM_Y_SCALE)) {
			fromYScale = ResourceParser.parseFloat(ctx,object.optString(ATTR_FROM_Y_SCALE));
		}

		if(object.has(ATTR_TO_Y_SCALE)) {
			toYScale = ResourceParser.parseFloat(ctx,object.optString(ATTR_TO_Y_SCALE));
		}

		if(object.has(ATTR_PIVOT_X)) {
			ResourceParser.AnimationDescription ad = ResourceParser.parseAnimationDescription(ctx,object.optString(ATTR_PIVOT_X));

			pivotXValue = ad.value;
			pivotXType   = ad.type;
		}

		if(object.has(ATTR_PIVOT_Y)) {
			ResourceParser.AnimationDescription ad = ResourceParser.parseAnimationDescription(ctx,object.optString(ATTR_PIVOT_Y));

			pivotYValue = ad.value;
			pivotYType   = ad.type;
		}

		// Argument order is X from and to, Y from and to, then type and value for the X pivot and
		// for the Y pivot.
		return new ScaleAnimation(
				fromXScale,
				toXScale,
				fromYScale,
				toYScale,
				pivotXType,
				pivotXValue,
				pivotYType,
				pivotYValue);
	}
}
