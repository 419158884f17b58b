/*
 * Builds MultiViewPager views for a JSONInflaterEngine and maps three JSON keys onto the pager's
 * setters, passing every other key to JSONViewPagerInflater. The initialize overloads differ only
 * in what the new inflater is registered under: the MultiViewPager class, a class the caller
 * gives, or a string key. Each call creates a fresh inflater instance.
 */
package tr.com.pelmelin.jsoninflater.multiviewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.pixplicity.multiviewpager.MultiViewPager;

import org.json.JSONObject;

import tr.com.pelmelin.jsoninflater.JSONInflaterException;
import tr.com.pelmelin.jsoninflater.JSONViewPagerInflater;
import tr.com.pelmelin.jsoninflater.ResourceParser;
import tr.com.pelmelin.jsoninflater.engine.JSONInflaterEngine;

public class JSONMultiViewPagerInflater extends JSONViewPagerInflater {
    private static final String ATTR_MATCH_CHILD_WIDTH = "app:matchChildWidth";
    private static final String ATTR_MAX_HEIGHT = "android:maxHeight";
    private static final String ATTR_MAX_WIDTH = "android:maxWidth";

    @Deprecated
    public static void initialize() {
        // Registers on the engine returned by JSONInflaterEngine.getInstance() rather than on one
        // the caller supplies.
        initialize(JSONInflaterEngine.getInstance());
    }

    public static void initialize(JSONInflaterEngine instance) {
        instance.registerInflater(MultiViewPager.class, new JSONMultiViewPagerInflater());
    }

    /**
     * Whatever class is given, newInstance still constructs a plain MultiViewPager for it.
     */
    public static void initialize(Class<? extends View> clazz, JSONInflaterEngine instance) {
        instance.registerInflater(clazz, new JSONMultiViewPagerInflater());
    }

    public static void initialize(String key, JSONInflaterEngine instance) {
        instance.registerInflater(key, new JSONMultiViewPagerInflater());
    }

    @Override
    protected MultiViewPager newInstance(Context context, AttributeSet attrs, int defStyleAttr, JSONObject jsonObject) {
        return new MultiViewPager(context, attrs);
    }

    @Override
    protected ViewGroup.MarginLayoutParams newLayoutParamsInstance(int width, int height) {
        // Width and height pass straight through into MarginLayoutParams, so margins can be set on
        // the returned params.
        return new ViewGroup.MarginLayoutParams(width, height);
    }

    @Override
    protected void applyAttribute(Context context, View view, String key, String attribute) throws JSONInflaterException {
        // The cast throws ClassCastException if the view is not a MultiViewPager, so this inflater
        // only suits views built by newInstance or other MultiViewPagers.
        MultiViewPager multiViewPager = (MultiViewPager) view;

        switch (key) {
            case ATTR_MATCH_CHILD_WIDTH:
                // The value goes through ResourceParser.parseId, so it is read as a view id
                // reference, not as a size.
                multiViewPager.setMatchChildWidth(ResourceParser.parseId(attribute));
                break;
            case ATTR_MAX_HEIGHT:
                // parseDimen's result is truncated toward zero by the int cast, so a value of
                // 120.7 becomes 120.
                multiViewPager.setMaxHeight((int) ResourceParser.parseDimen(context, attribute));
                break;
            case ATTR_MAX_WIDTH:
                multiViewPager.setMaxWidth((int) ResourceParser.parseDimen(context, attribute));
                // falls through to the default handling as well
            default:
                // Keys not matched above, such as the base pager's own keys, are handled by
                // JSONViewPagerInflater.
                super.applyAttribute(context, view, key, attribute);
        }
    }
}
