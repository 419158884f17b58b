/*
 * Registers emoji-aware text views with the JSON inflation engine. One inflater instance is stored
 * under two class names per call, and newInstance decides the concrete view. The deprecated
 * parameterless initialize uses the shared engine from getInstance.
 */
package tr.com.pelmelin.jsoninflater.emoji;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.emoji.widget.EmojiAppCompatTextView;
import androidx.emoji.widget.EmojiTextView;

import org.json.JSONObject;

import tr.com.pelmelin.jsoninflater.JSONTextViewInflater;
import tr.com.pelmelin.jsoninflater.engine.JSONInflaterEngine;

public class JSONEmojiTextViewInflater extends JSONTextViewInflater {

    @Deprecated
    public static void initialize() {
        initialize(JSONInflaterEngine.getInstance());
    }

    public static void initialize(JSONInflaterEngine inflaterEngine) {
        JSONEmojiTextViewInflater inflater = new JSONEmojiTextViewInflater();

        inflaterEngine.registerInflater(EmojiAppCompatTextView.class, inflater);
        inflaterEngine.registerInflater(EmojiTextView.class, inflater);
    }

    /**
     * Both classes are keyed by getName(), so JSON must use fully qualified names such as
     * androidx.emoji.widget.EmojiTextView. Re-registering a name replaces its earlier inflater.
     */
    public static void initialize(Class<? extends View> styledClass, Class<? extends View> defaultClass, JSONInflaterEngine inflaterEngine) {
        JSONEmojiTextViewInflater inflater = new JSONEmojiTextViewInflater();

        inflaterEngine.registerInflater(styledClass, inflater);
        inflaterEngine.registerInflater(defaultClass, inflater);
    }

    public static void initialize(String styledClassName, String defaultClassName, JSONInflaterEngine inflaterEngine) {
        JSONEmojiTextViewInflater inflater = new JSONEmojiTextViewInflater();

        inflaterEngine.registerInflater(styledClassName, inflater);
        inflaterEngine.registerInflater(defaultClassName, inflater);
    }

    /**
     * Every registered name, EmojiTextView included, produces an EmojiAppCompatTextView, and the
     * style attribute ID is passed through unchanged, zero included.
     */
    @Override
    protected EmojiAppCompatTextView newInstance(Context context, AttributeSet attrs, int defintionAttributeID, JSONObject layoutJSON) {
        return new EmojiAppCompatTextView(context, attrs, defintionAttributeID);
    }

}
