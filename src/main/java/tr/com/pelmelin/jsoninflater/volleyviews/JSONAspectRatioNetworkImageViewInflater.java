/*
 * Adds one key, "app:arniv__aspectRatio", on top of the network image inflater for
 * AspectRatioNetworkImageView. Choosing the loader and handling the URL, default and error image
 * keys all come from JSONNetworkImageViewInflater. The initialize overloads register a new
 * inflater under the AspectRatioNetworkImageView class, a class the caller gives, or a string key.
 */
package tr.com.pelmelin.jsoninflater.volleyviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.view.AspectRatioNetworkImageView;

import java.util.Map;

import org.json.JSONObject;

import tr.com.pelmelin.jsoninflater.JSONInflaterException;
import tr.com.pelmelin.jsoninflater.ResourceParser;
import tr.com.pelmelin.jsoninflater.engine.JSONInflaterEngine;
import tr.com.pelmelin.jsoninflater.networkimageview.JSONNetworkImageViewInflater;

public class JSONAspectRatioNetworkImageViewInflater extends JSONNetworkImageViewInflater {
    private static final String ATTR_ASPECT_RATIO = "app:arniv__aspectRatio";

    @Deprecated
    public static void initialize(Map<String, ImageLoader> imageLoaderMap) {
        initialize(JSONInflaterEngine.getInstance(), imageLoaderMap);
    }

    public static void initialize(JSONInflaterEngine instance, Map<String, ImageLoader> imageLoaderMap) {
        instance.registerInflater(AspectRatioNetworkImageView.class, new JSONAspectRatioNetworkImageViewInflater(imageLoaderMap));
    }

    public static void initialize(Class<? extends View> clazz, JSONInflaterEngine instance, Map<String, ImageLoader> imageLoaderMap) {
        instance.registerInflater(clazz, new JSONAspectRatioNetworkImageViewInflater(imageLoaderMap));
    }

    public static void initialize(String key, JSONInflaterEngine instance, Map<String, ImageLoader> imageLoaderMap) {
        instance.registerInflater(key, new JSONAspectRatioNetworkImageViewInflater(imageLoaderMap));
    }

    /**
     * The map is passed to the parent, which uses it to pick a loader for each JSON object.
     */
    public JSONAspectRatioNetworkImageViewInflater(Map<String, ImageLoader> imageLoaderMap) {
        super(imageLoaderMap);
    }

    @Override
    protected AspectRatioNetworkImageView newInstance(Context context, AttributeSet attrs, int defStyleAttr, JSONObject jsonObject) {
        // attrs and defStyleAttr are both passed to the constructor; jsonObject is not used.
        return new AspectRatioNetworkImageView(context, attrs, defStyleAttr);
    }

    @Override
    protected void applyAttribute(Context context, View view, String key, String attribute) throws JSONInflaterException {
        // The cast throws ClassCastException for any other view type.
        AspectRatioNetworkImageView aspectRatioNetworkImageView = (AspectRatioNetworkImageView) view;

        switch (key) {
            case ATTR_ASPECT_RATIO:
                // The ratio is read with ResourceParser.parseFloat, so a value such as "1.5" is
                // stored as 1.5f.
                aspectRatioNetworkImageView.setAspectRatio(ResourceParser.parseFloat(context, attribute));
                break;
            default:
                // The parent casts the view to NetworkImageView, so the keys passed on from here
                // work only while AspectRatioNetworkImageView is a NetworkImageView.
                super.applyAttribute(context, view, key, attribute);
        }
    }
}
