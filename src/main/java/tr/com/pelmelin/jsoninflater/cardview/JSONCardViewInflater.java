/*
 * Inflates androidx CardView widgets from JSON for the inflater engine, building on the
 * FrameLayout inflater. Single-value card attributes are set as they arrive in applyAttribute. The
 * five content-padding keys are skipped there and resolved together in applyComplexAttributes, so
 * a per-side key overrides the shared app:contentPadding regardless of key order. Any other
 * attribute goes to the FrameLayout handling, and the initialize overloads register an instance
 * under CardView, another class or a name.
 */
package tr.com.pelmelin.jsoninflater.cardview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.cardview.widget.CardView;

import org.json.JSONObject;

import tr.com.pelmelin.jsoninflater.JSONFrameLayoutInflater;
import tr.com.pelmelin.jsoninflater.JSONInflaterException;
import tr.com.pelmelin.jsoninflater.ResourceParser;
import tr.com.pelmelin.jsoninflater.engine.JSONInflaterEngine;

public class JSONCardViewInflater extends JSONFrameLayoutInflater {

    private static final String ATTR_CARD_BACKGROUND_COLOR = "app:cardBackgroundColor";
    private static final String ATTR_CARD_CORNER_RADIUS = "app:cardCornerRadius";
    private static final String ATTR_CARD_ELEVATION = "app:cardElevation";
    private static final String ATTR_CARD_MAX_ELEVATION = "app:cardMaxElevation";
    private static final String ATTR_CARD_USE_COMPAT_PADDING = "app:cardUseCompatPadding";
    private static final String ATTR_CARD_PREVENT_CORNER_OVERLAP = "app:cardPreventCornerOverlap";

    private static final String ATTR_CONTENT_PADDING = "app:contentPadding";
    private static final String ATTR_CONTENT_PADDING_BOTTOM = "app:contentPaddingBottom";
    private static final String ATTR_CONTENT_PADDING_LEFT = "app:contentPaddingLeft";
    private static final String ATTR_CONTENT_PADDING_RIGHT = "app:contentPaddingRight";
    private static final String ATTR_CONTENT_PADDING_TOP = "app:contentPaddingTop";

    /**
     * Uses the engine singleton instead of a caller-supplied engine.
     */
    @Deprecated
    public static void initialize() {
        initialize(JSONInflaterEngine.getInstance());
    }

    public static void initialize(JSONInflaterEngine inflaterEngine) {
        inflaterEngine.registerInflater(CardView.class, new JSONCardViewInflater());
    }

    public static void initialize(Class<? extends View> clazz, JSONInflaterEngine inflaterEngine) {
        inflaterEngine.registerInflater(clazz, new JSONCardViewInflater());
    }

    public static void initialize(String clazz, JSONInflaterEngine inflaterEngine) {
        inflaterEngine.registerInflater(clazz, new JSONCardViewInflater());
    }

    @Override
    protected CardView newInstance(Context context, AttributeSet attributeSet, int defaultStyle, JSONObject jsonObject) {
        return new CardView(context, attributeSet, defaultStyle);
    }

    @Override
    protected void applyAttribute(Context context, View view, String attribute, String value) throws JSONInflaterException {
        CardView cardView = (CardView) view;
        switch (attribute) {
            case ATTR_CARD_BACKGROUND_COLOR:
                // Uses the ColorStateList overload of the CardView setter rather than a single
                // color int.
                cardView.setCardBackgroundColor(ResourceParser.parseColorStateList(context, value));
                break;
            case ATTR_CARD_CORNER_RADIUS:
                // Corner radius and both elevations keep the float from parseDimen, unlike content
                // padding, which is truncated to int.
                cardView.setRadius(ResourceParser.parseDimen(context, value));
                break;
            case ATTR_CARD_ELEVATION:
                cardView.setCardElevation(ResourceParser.parseDimen(context, value));
                break;
            case ATTR_CARD_MAX_ELEVATION:
                cardView.setMaxCardElevation(ResourceParser.parseDimen(context, value));
                break;
            case ATTR_CARD_PREVENT_CORNER_OVERLAP:
                cardView.setPreventCornerOverlap(ResourceParser.parseBoolean(context, value));
                break;
            case ATTR_CARD_USE_COMPAT_PADDING:
                cardView.setUseCompatPadding(ResourceParser.parseBoolean(context, value));
                break;
            case ATTR_CONTENT_PADDING_BOTTOM:
            case ATTR_CONTENT_PADDING_LEFT:
            case ATTR_CONTENT_PADDING_RIGHT:
            case ATTR_CONTENT_PADDING_TOP:
            case ATTR_CONTENT_PADDING:
                //content padding is applied in applyComplexAttributes
                break;
            // Any key that is not a card attribute, such as a layout or padding key, is handled by
            // the FrameLayout inflater.
            default:
                super.applyAttribute(context, view, attribute, value);
        }
    }

    @Override
    protected void applyComplexAttributes(Context context, View view, JSONObject jsonObject) throws JSONInflaterException {
        // The superclass's complex attributes are applied first and content padding second, so the
        // card's padding is set after the FrameLayout step has run.
        super.applyComplexAttributes(context, view, jsonObject);
        applyContentPadding(context, (CardView) view, jsonObject);
    }

    /**
     * Resolves each side separately: the side's own key wins, otherwise the shared
     * app:contentPadding, otherwise 0. For example, contentPadding 8 with contentPaddingTop 4
     * gives left 8, top 4, right 8, bottom 8. Because it runs for every card, a JSON object with
     * none of these keys sets all four paddings to 0.
     */
    private void applyContentPadding(Context context, CardView cardView, JSONObject jsonObject) {
        int left;
        int top;
        int right;
        int bottom;

        int padding = 0;
        if (jsonObject.has(ATTR_CONTENT_PADDING)) {
            // Parsed values are truncated to whole numbers, e.g. 10.6 becomes 10.
            padding = (int) ResourceParser.parseDimen(context, jsonObject.optString(ATTR_CONTENT_PADDING));
        }
        if (jsonObject.has(ATTR_CONTENT_PADDING_LEFT)) {
            left = (int) ResourceParser.parseDimen(context, jsonObject.optString(ATTR_CONTENT_PADDING_LEFT));
        } else {
            left = padding;
        }
        if (jsonObject.has(ATTR_CONTENT_PADDING_RIGHT)) {
            right = (int) ResourceParser.parseDimen(context, jsonObject.optString(ATTR_CONTENT_PADDING_RIGHT));
        } else {
            right = padding;
        }
        if (jsonObject.has(ATTR_CONTENT_PADDING_BOTTOM)) {
            bottom = (int) ResourceParser.parseDimen(context, jsonObject.optString(ATTR_CONTENT_PADDING_BOTTOM));
        } else {
            bottom = padding;
        }
        if (jsonObject.has(ATTR_CONTENT_PADDING_TOP)) {
            top = (int) ResourceParser.parseDimen(context, jsonObject.optString(ATTR_CONTENT_PADDING_TOP));
        } else {
            top = padding;
        }
        // setContentPadding takes left, top, right, bottom, which is not the order the sides are
        // computed above.
        cardView.setContentPadding(left, top, right, bottom);
    }

}
