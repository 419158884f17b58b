/*
 * Teaches the JSON engine to build EmojiExtractTextLayout views and to read one extra attribute
 * from them. Registration stores one inflater under a single name. Creation goes through
 * newInstance. Attribute handling intercepts the emoji replace strategy and passes every other
 * attribute to the LinearLayout handling it extends.
 */
package tr.com.pelmelin.jsoninflater.emoji;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.emoji.widget.EmojiExtractTextLayout;

import org.json.JSONObject;

import tr.com.pelmelin.jsoninflater.JSONInflaterException;
import tr.com.pelmelin.jsoninflater.JSONLinearLayoutInflater;
import tr.com.pelmelin.jsoninflater.ResourceParser;
import tr.com.pelmelin.jsoninflater.engine.JSONInflaterEngine;

public class JSONEmojiExtractTextLayoutInflater extends JSONLinearLayoutInflater {

    /**
     * Compared exactly, with its prefix, against each attribute name handed to applyAttribute.
     */
    private static final String ATTR_EMOJI_REPLACE_STRATEGY = "app:emojiReplaceStrategy";

    @Deprecated
    public static void initialize() {
        initialize(JSONInflaterEngine.getInstance());
    }

    public static void initialize(JSONInflaterEngine inflaterEngine) {
        JSONEmojiExtractTextLayoutInflater inflater = new JSONEmojiExtractTextLayoutInflater();

        inflaterEngine.registerInflater(EmojiExtractTextLayout.class, inflater);
    }

    public static void initialize(Class<? extends View> styledClass, JSONInflaterEngine inflaterEngine) {
        JSONEmojiExtractTextLayoutInflater inflater = new JSONEmojiExtractTextLayoutInflater();

        inflaterEngine.registerInflater(styledClass, inflater);
    }

    /**
     * Stores the name verbatim, so short aliases work here, unlike the class overload, which keys
     * by getName().
     */
    public static void initialize(String styledClassName, JSONInflaterEngine inflaterEngine) {
        JSONEmojiExtractTextLayoutInflater inflater = new JSONEmojiExtractTextLayoutInflater();

        inflaterEngine.registerInflater(styledClassName, inflater);
    }

    /**
     * Supplies plain LinearLayout.LayoutParams of the requested width and height.
     */
    @Override
    protected LinearLayout.LayoutParams newLayoutParamsInstance(int width, int height) {
        return new LinearLayout.LayoutParams(width, height);
    }

    @Override
    protected EmojiExtractTextLayout newInstance(Context context, AttributeSet attrs, int defintionAttributeID, JSONObject layoutJSON) {
        return new EmojiExtractTextLayout(context, attrs, defintionAttributeID);
    }

    @Override
    protected void applyAttribute(Context context, View inflated, String attribute, String value) throws JSONInflaterException {
        // The cast holds for views made by this inflater's newInstance, which always returns
        // EmojiExtractTextLayout.
        EmojiExtractTextLayout extractTextLayout = (EmojiExtractTextLayout) inflated;
        switch (attribute) {
            case ATTR_EMOJI_REPLACE_STRATEGY:
                // The value goes through ResourceParser.parseInt with the context, and the
                // resulting int is given to setEmojiReplaceStrategy.
                extractTextLayout.setEmojiReplaceStrategy(ResourceParser.parseInt(context, value));
                break;
            default:
                // Any attribute other than the replace strategy falls through to the inherited
                // LinearLayout handling.
                super.applyAttribute(context, inflated, attribute, value);
                break;
        }
    }

}
