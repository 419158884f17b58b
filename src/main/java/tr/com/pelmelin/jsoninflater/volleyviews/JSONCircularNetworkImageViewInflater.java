package tr.com.pelmelin.jsoninflater.volleyviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.view.CircularNetworkImageView;

import java.util.Map;

import org.json.JSONObject;

import tr.com.pelmelin.jsoninflater.JSONInflaterException;
import tr.com.pelmelin.jsoninflater.ResourceParser;
import tr.com.pelmelin.jsoninflater.engine.JSONInflaterEngine;
import tr.com.pelmelin.jsoninflater.networkimageview.JSONNetworkImageViewInflater;

/**
 * Extends the network image inflater for CircularNetworkImageView by adding three border keys:
 * width, color and overlay. Loader selection and the URL, default and error image keys are
 * inherited from JSONNetworkImageViewInflater. The initialize overloads register a new inflater
 * under the CircularNetworkImageView class, a class the caller gives, or a string key.
 */
public class JSONCircularNetworkImageViewInflater extends JSONNetworkImageViewInflater {

    private static final String ATTR_BORDER_WIDTH = "app:cniv__border_width";
    private static final String ATTR_BORDER_COLOR = "app:cniv__border_color";
    private static final String ATTR_BORDER_OVERLAY = "app:cniv__border_overlay";

    @Deprecated
    public static void initialize(Map<String, ImageLoader> imageLoaderMap) {
        initialize(JSONInflaterEngine.getInstance(), imageLoaderMap);
    }

    public static void initialize(JSONInflaterEngine instance, Map<String, ImageLoader> imageLoaderMap) {
        instance.registerInflater(CircularNetworkImageView.class, new JSONCircularNetworkImageViewInflater(imageLoaderMap));
    }

    public static void initialize(Class<? extends View> clazz, JSONInflaterEngine instance, Map<String, ImageLoader> imageLoaderMap) {
        instance.registerInflater(clazz, new JSONCircularNetworkImageViewInflater(imageLoaderMap));
    }

    public static void initialize(String key, JSONInflaterEngine instance, Map<String, ImageLoader> imageLoaderMap) {
        instance.registerInflater(key, new JSONCircularNetworkImageViewInflater(imageLoaderMap));
    }

    /**
     * The map goes to the parent, which chooses a loader from it in applyAttributes before any
     * attribute is handled.
     */
    public JSONCircularNetworkImageViewInflater(Map<String, ImageLoader> imageLoaderMap) {
        super(imageLoaderMap);
    }

    @Override
    protected CircularNetworkImageView newInstance(Context context, AttributeSet attrs, int defStyleAttr, JSONObject jsonObject) {
        // attrs and defStyleAttr both reach the constructor, so styled defaults apply before the
        // JSON keys.
        return new CircularNetworkImageView(context, attrs, defStyleAttr);
    }

    @Override
    protected void applyAttribute(Context context, View view, String key, String attribute) throws JSONInflaterException {
        // The cast throws ClassCastException if the view is not a CircularNetworkImageView.
        CircularNetworkImageView circularNetworkImageView = (CircularNetworkImageView) view;

        switch (key) {
            case ATTR_BORDER_WIDTH:
                // parseDimen's result is truncated by the int cast, so a border width of 2.75
                // becomes 2.
                circularNetworkImageView.setBorderWidth((int) ResourceParser.parseDimen(context, attribute));
                break;
            case ATTR_BORDER_COLOR:
                // ResourceParser.parseColor turns the attribute into the int color passed to
                // setBorderColor.
                circularNetworkImageView.setBorderColor(ResourceParser.parseColor(context, attribute));
                break;
            case ATTR_BORDER_OVERLAY:
                // The boolean from parseBoolean is passed straight to setBorderOverlay, so both
                // true and false are applied.
                circularNetworkImageView.setBorderOverlay(ResourceParser.parseBoolean(context, attribute));
                break;
            default:
                // Keys not matched above reach JSONNetworkImageViewInflater, which casts the view
                // to NetworkImageView.
                super.applyAttribute(context, view, key, attribute);
        }
    }
}
