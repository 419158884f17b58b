/*
 * Builds an AnimationSet, reading android:shareInterpolator and defaulting it to true when the key
 * is absent. Each entry in "children" is inflated through AnimationInflater by its own "class", so
 * a child can be any registered type, including another set, and is added in array order.
 */
package tr.com.pelmelin.jsoninflater.animation;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;

import org.json.JSONObject;

import tr.com.pelmelin.jsoninflater.JSONInflaterException;
import tr.com.pelmelin.jsoninflater.ResourceParser;

public class JSONAnimationSetInflater extends JSONAnimationInflater {

	private static final String ATTR_SHARE_INTERPOLATOR = "android:shareInterpolator";

	@Override
	public Animation newInstance(Context ctx, JSONObject object)
			throws JSONInflaterException {
		return new AnimationSet(
				object.has(ATTR_SHARE_INTERPOLATOR) ?
						ResourceParser.parseBoolean(ctx,object.optString(ATTR_SHARE_INTERPOLATOR)) :
						true);
	}

	@Override
	protected void applyChild(Animation anim, Context ctx, JSONObject childObj, int i) throws JSONInflaterException {
		// anim is the AnimationSet made by newInstance, which the cast below depends on.
		super.applyChild(anim, ctx, childObj, i);

		((AnimationSet) anim).addAnimation(AnimationInflater.inflate(ctx,childObj));
	}
}
