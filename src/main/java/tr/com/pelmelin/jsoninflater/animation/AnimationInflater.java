/*
 * Builds an Android Animation from JSON by looking up the object's "class" string in a static
 * registry of JSONAnimationInflater instances and handing the object to the match. The asset
 * overload reads the whole asset into a string, parses it as a JSONObject and then calls the
 * JSONObject overload. The registry is filled with its five built-in entries on the first
 * JSONObject inflate, and any failure on either path comes out as a JSONInflaterException.
 */
package tr.com.pelmelin.jsoninflater.animation;

import android.content.Context;
import android.view.animation.Animation;

import java.io.InputStream;
import java.util.HashMap;

import org.json.JSONObject;

import tr.com.pelmelin.jsoninflater.JSONInflaterException;

public class AnimationInflater {

	private static final HashMap<String,JSONAnimationInflater> INFLATER_MAP =
			new HashMap<String, JSONAnimationInflater>();

	private static boolean initialized = false;

	/**
	 * The key is the class's fully qualified name, so JSON must give that exact name in "class" to
	 * reach this inflater.
	 */
	public static void addInflaterClass(
			Class<? extends Animation> viewClass,
			JSONAnimationInflater inflater) {
		INFLATER_MAP.put(viewClass.getName(), inflater);
	}

	private static void initialize() {
		INFLATER_MAP.put("translate", new JSONTranslateAnimationInflater());
		INFLATER_MAP.put("alpha", new JSONAlphaAnimationInflater());
		INFLATER_MAP.put("rotate", new JSONRotateAnimationInflater());
		INFLATER_MAP.put("scale", new JSONScaleAnimationInflater());
		INFLATER_MAP.put("set", new JSONAnimationSetInflater());

		initialized = true;
	}

	public static Animation inflate(Context ctx,String assetPath) throws JSONInflaterException {
		JSONObject object;

		try {
			InputStream is = ctx.getAssets().open(assetPath);

			// available() decides the buffer size, and the loop keeps reading until that many
			// bytes arrive or read returns nothing more.
			int size = is.available();

			byte[] buffer = new byte[size];

			int off = 0, n;
			while (off < size && (n = is.read(buffer, off, size - off)) > 0) { off += n; }

			is.close();

			// Decodes the bytes with the platform default charset.
			String json = new String(buffer);

			object = new JSONObject(json);
		} catch (Exception e) {
			throw new JSONInflaterException(e);
		}

		return inflate(ctx,object);
	}

	public static Animation inflate(Context ctx,JSONObject object) throws JSONInflaterException {
		try {
			if(!initialized) { initialize(); }

			// A missing or unregistered class name finds no entry, the call on the null result
			// throws, and the catch wraps that as a JSONInflaterException.
			return INFLATER_MAP
					.get(object.optString("class"))
					.inflate(ctx,object);
		} catch (Exception e) {
			throw new JSONInflaterException(e);
		}
	}
}
