/*
 * Base for the per-type animation inflaters: inflate first asks the subclass's newInstance for an
 * Animation, then walks every key of the same JSON object and dispatches each value by kind to one
 * of three applyAttribute overloads. Nested objects feed the interpolator, a "children" array
 * feeds applyChild, and everything else is turned into text and parsed through ResourceParser into
 * common Animation settings. Keys no overload matches are ignored, so "class" and the
 * constructor-only keys already read by newInstance pass through without effect.
 */
package tr.com.pelmelin.jsoninflater.animation;

import android.content.Context;
import android.view.animation.Animation;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

import tr.com.pelmelin.jsoninflater.InvalidResourceException;
import tr.com.pelmelin.jsoninflater.JSONInflaterException;
import tr.com.pelmelin.jsoninflater.ResourceParser;
import tr.com.pelmelin.jsoninflater.animation.interpolator.InterpolatorInflater;

public abstract class JSONAnimationInflater {

	private static final String ATTR_DETACH_WALLPAPER = "android:detachWallpaper";
	private static final String ATTR_DURATION         = "android:duration";
	private static final String ATTR_FILL_AFTER       = "android:fillAfter";
	private static final String ATTR_FILL_BEFORE      = "android:fillBefore";
	private static final String ATTR_FILL_ENABLED     = "android:fillEnabled";
	private static final String ATTR_INTERPOLATOR     = "android:interpolator";
	private static final String ATTR_REPEAT_COUNT     = "android:repeatCount";
	private static final String ATTR_REPEAT_MODE      = "android:repeatMode";
	private static final String ATTR_START_OFFSET     = "android:startOffset";
	private static final String ATTR_Z_ADJUSTMENT     = "android:zAdjustment";

	/**
	 * Construction comes first because the type-specific values, such as degrees or scales, are
	 * only accepted by the Animation constructors, while the shared settings below use setters.
	 */
	public Animation inflate(Context ctx,JSONObject object) throws JSONInflaterException {
		Animation anim = newInstance(ctx,object);

		applyAttributes(anim,ctx, object);

		return anim;
	}

	public abstract Animation newInstance(Context ctx,JSONObject object) throws JSONInflaterException;

	protected void applyAttributes(
			Animation anim,
			Context ctx,
			JSONObject object) throws JSONInflaterException {
		Iterator<String> keys = object.keys();

		while(keys.hasNext()) {
			String key = keys.next();
			Object o = object.opt(key);

			if(o instanceof JSONObject) {
				applyAttribute(anim,ctx, key, (JSONObject) o);
			} else if(o instanceof JSONArray) {
				applyAttribute(anim,ctx, key, (JSONArray) o);
			} else {
				// Numbers, booleans and strings all arrive as text here, for example a duration of
				// 300 becomes "300" before ResourceParser reads it.
				applyAttribute(anim,ctx,key,String.valueOf(o));
			}
		}
	}

	protected void applyAttribute(
			Animation anim,
			Context ctx,
			String key,
			JSONArray array) throws JSONInflaterException {
		// Arrays under any other key are ignored.
		if(key.equals("children")) {
			for(int i = 0; i < array.length(); i++) {
				// optJSONObject gives null for an element that is not an object, and that null is
				// passed on to applyChild.
				applyChild(anim,ctx,array.optJSONObject(i),i);
			}
		}
	}

	/**
	 * Hook for child entries, called once per array element in order; the default does nothing.
	 */
	protected void applyChild(
			Animation anim,
			Context ctx,
			JSONObject childObj,
			int i) throws JSONInflaterException {}

	protected void applyAttribute(
			Animation anim,
			Context ctx,
			String key,
			JSONObject value) throws JSONInflaterException {
		// An interpolator given as an object is built inline by InterpolatorInflater, whereas a
		// string under the same key is treated as a resource reference below.
		switch (key) {
			case ATTR_INTERPOLATOR:
				anim.setInterpolator(InterpolatorInflater.inflate(ctx, value));
				break;
		}
	}

	protected void applyAttribute(
			Animation anim,
			Context ctx,
			String key,
			String value) throws JSONInflaterException {

		switch (key) {
			case ATTR_DETACH_WALLPAPER:
				anim.setDetachWallpaper(ResourceParser.parseBoolean(ctx,value));
				break;
			case ATTR_DURATION:
				anim.setDuration(ResourceParser.parseInt(ctx,value));
				break;
			case ATTR_FILL_AFTER:
				anim.setFillAfter(ResourceParser.parseBoolean(ctx,value));
				break;
			case ATTR_FILL_BEFORE:
				anim.setFillBefore(ResourceParser.parseBoolean(ctx,value));
				break;
			case ATTR_FILL_ENABLED:
				anim.setFillEnabled(ResourceParser.parseBoolean(ctx, value));
				break;
			case ATTR_INTERPOLATOR:
				anim.setInterpolator(
						ctx,
						ResourceParser.parseResource(ctx,value));
				break;
			case ATTR_REPEAT_COUNT:
				anim.setRepeatCount(getRepeatCount(ctx, value));
				break;
			case ATTR_REPEAT_MODE:
				anim.setRepeatMode(getRepeatMode(ctx, value));
				break;
			case ATTR_START_OFFSET:
				anim.setStartOffset(ResourceParser.parseInt(ctx, value));
				break;
			case ATTR_Z_ADJUSTMENT:
				anim.setZAdjustment(getZAdjustment(ctx,value));
				break;
		}
	}

	/**
	 * Tries the value as an integer first; if that throws InvalidResourceException and the text is
	 * "infinite", returns Animation.INFINITE, otherwise rethrows the same exception.
	 */
	private int getRepeatCount(Context ctx,String value) {
		try {
			return ResourceParser.parseInt(ctx,value);
		} catch (InvalidResourceException e) {
			if("infinite".equals(ResourceParser.parseString(ctx,value))) {
				return Animation.INFINITE;
			} else {
				throw e;
			}
		}
	}

	/**
	 * Only "reverse" yields REVERSE; "repeat" and any other text give RESTART.
	 */
	private int getRepeatMode(Context ctx,String value) {
		String s = ResourceParser.parseString(ctx,value);

		return switch (s) {
			case "reverse" -> Animation.REVERSE;
			case "repeat" -> Animation.RESTART;
			default -> Animation.RESTART;
		};
	}

	/**
	 * Unrecognised text falls back to ZORDER_NORMAL.
	 */
	private int getZAdjustment(Context ctx,String value) {
		String s  = ResourceParser.parseString(ctx,value);

		return switch (s) {
			case "normal" -> Animation.ZORDER_NORMAL;
			case "top" -> Animation.ZORDER_TOP;
			case "bottom" -> Animation.ZORDER_BOTTOM;
			default -> Animation.ZORDER_NORMAL;
		};
	}
}
