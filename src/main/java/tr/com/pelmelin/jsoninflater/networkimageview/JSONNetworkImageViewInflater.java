/*
 * Inflates Volley NetworkImageView views from JSON, choosing an ImageLoader for each JSON object
 * before applying its attributes. applyAttributes looks up the loader named by
 * "app:niv__imageLoader" in the map given at construction, or the "default" entry when that key is
 * absent, and stores it in a field. applyAttribute later reads that field when the image URL key
 * arrives, so the loader choice must happen first for each object. All other keys pass on to
 * JSONImageViewInflater.
 */
package tr.com.pelmelin.jsoninflater.networkimageview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.util.Map;

import org.json.JSONObject;

import tr.com.pelmelin.jsoninflater.JSONImageViewInflater;
import tr.com.pelmelin.jsoninflater.JSONInflaterException;
import tr.com.pelmelin.jsoninflater.ResourceParser;
import tr.com.pelmelin.jsoninflater.engine.JSONInflaterEngine;

public class JSONNetworkImageViewInflater extends JSONImageViewInflater {

    private static final String ATTR_IMAGE_URL = "app:niv__imageUrl";
    private static final String ATTR_DEFAULT_IMAGE = "app:niv__defaultImage";
    private static final String ATTR_ERROR_IMAGE = "app:niv__errorImage";
    private static final String ATTR_IMAGE_LOADER = "app:niv__imageLoader";

    /**
     * Held by reference from the constructor; each applyAttributes call performs a fresh lookup in
     * it.
     */
    private Map<String, ImageLoader> imageLoaderMap;

    // Set the key "default" for the default ImageLoader
    public static final String KEY_DEFAULT_IMAGE_LOADER = "default";

    /**
     * Overwritten on every applyAttributes call, so it holds the loader chosen for the JSON object
     * most recently passed to applyAttributes.
     */
    private ImageLoader imageLoader;

    @Deprecated
    public static void initialize(Map<String, ImageLoader> imageLoaderMap) {
        initialize(JSONInflaterEngine.getInstance(), imageLoaderMap);
    }

    public static void initialize(JSONInflaterEngine instance, Map<String, ImageLoader> imageLoaderMap) {
        instance.registerInflater(NetworkImageView.class, new JSONNetworkImageViewInflater(imageLoaderMap));
    }

    public static void initialize(Class<? extends View> clazz, JSONInflaterEngine instance, Map<String, ImageLoader> imageLoaderMap) {
        instance.registerInflater(clazz, new JSONNetworkImageViewInflater(imageLoaderMap));
    }

    public static void initialize(String key, JSONInflaterEngine instance, Map<String, ImageLoader> imageLoaderMap) {
        instance.registerInflater(key, new JSONNetworkImageViewInflater(imageLoaderMap));
    }

    /**
     * applyAttributes calls get on this map, so a null map throws NullPointerException the first
     * time a view is inflated.
     */
    public JSONNetworkImageViewInflater(Map<String, ImageLoader> imageLoaderMap) {
        this.imageLoaderMap = imageLoaderMap;
    }

    @Override
    protected NetworkImageView newInstance(Context context, AttributeSet attrs, int defStyleAttr, JSONObject jsonObject) {
        return new NetworkImageView(context, attrs, defStyleAttr);
    }

    @Override
    protected void applyAttributes(Context context, View view, JSONObject jsonObject) throws JSONInflaterException {
        // The field is set before super.applyAttributes runs, so it is already in place when
        // attribute handling reaches the URL key.
        if (jsonObject.has(ATTR_IMAGE_LOADER)) {
            // An unknown name gives null from the map and does not fall back to the "default"
            // entry; with only "default" registered, a value of "thumbs" leaves imageLoader null.
            imageLoader = imageLoaderMap.get(jsonObject.optString(ATTR_IMAGE_LOADER));
        } else {
            imageLoader = imageLoaderMap.get(KEY_DEFAULT_IMAGE_LOADER);
        }

        super.applyAttributes(context, view, jsonObject);
    }

    @Override
    protected void applyAttribute(Context context, View view, String key, String attribute) throws JSONInflaterException {
        NetworkImageView networkImageView = (NetworkImageView) view;
        switch (key) {
            case ATTR_IMAGE_URL:
                // Without a loader the URL attribute is dropped and no image request is made.
                if (imageLoader != null) {
                    networkImageView.setImageUrl(attribute, imageLoader);
                }
                break;
            case ATTR_DEFAULT_IMAGE:
                // The default and error images are resource ids obtained through
                // ResourceParser.parseResource.
                networkImageView.setDefaultImageResId(ResourceParser.parseResource(context, attribute));
                break;
            case ATTR_ERROR_IMAGE:
                networkImageView.setErrorImageResId(ResourceParser.parseResource(context, attribute));
                break;
            default:
                // Keys not handled here go to JSONImageViewInflater.
                super.applyAttribute(context, view, key, attribute);
                break;
        }
    }
}
