/*
 * Builds a TranslateAnimation by turning each of the four delta keys into a
 * ResourceParser.AnimationDescription. The type and value of each are passed to the constructor in
 * fromX, toX, fromY, toY order.
 */
package tr.com.pelmelin.jsoninflater.animation;

import android.content.Context;
import android.view.animation.TranslateAnimation;

import org.json.JSONObject;

import tr.com.pelmelin.jsoninflater.JSONInflaterException;
import tr.com.pelmelin.jsoninflater.ResourceParser;

/**
 * Deltas are constructor-only. Each takes "10", "50%" or "50%p"; a missing one is an absolute 0.
 */
public class JSONTranslateAnimationInflater extends JSONAnimationInflater {

	private static final String ATTR_FROM_X_DELTA = "android:fromXDelta";
	private static final String ATTR_TO_X_DELTA   = "android:toXDelta";
	private static final String ATTR_FROM_Y_DELTA = "android:fromYDelta";
	private static final String ATTR_TO_Y_DELTA   = "android:toYDelta";

	@Override
	public TranslateAnimation newInstance(Context ctx,JSONObject object) throws JSONInflaterException {
		// Each delta is resolved on its own, so an object with only toXDelta set leaves the other
		// three at the default description.
		ResourceParser.AnimationDescription fromX = delta(ctx, object, ATTR_FROM_X_DELTA);
		ResourceParser.AnimationDescription toX = delta(ctx, object, ATTR_TO_X_DELTA);
		ResourceParser.AnimationDescription fromY = delta(ctx, object, ATTR_FROM_Y_DELTA);
		ResourceParser.AnimationDescription toY = delta(ctx, object, ATTR_TO_Y_DELTA);

		return new TranslateAnimation(
				fromX.type, fromX.value,
				toX.type, toX.value,
				fromY.type, fromY.value,
				toY.type, toY.value);
	}

	/**
	 * Shared by all four deltas. Only a present key reaches parseAnimationDescription, and every
	 * absent key gets a default-constructed description.
	 */
	private static ResourceParser.AnimationDescription delta(Context ctx, JSONObject object, String key) {
		if(object.has(key)) {
			return ResourceParser.parseAnimationDescription(ctx,object.optString(key));
		}
		return new ResourceParser.AnimationDescription();
	}
}
