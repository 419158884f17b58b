/*
 * Plugs emoji-aware edit texts into the JSON inflation engine. Each initialize overload creates
 * one inflater and stores it under two class names in the engine's map, so layouts naming either
 * class are built by newInstance below. The parameterless form targets the shared engine from
 * getInstance.
 */
package tr.com.pelmelin.jsoninflater.emoji;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.emoji.widget.EmojiAppCompatEditText;
import androidx.emoji.widget.EmojiEditText;

import org.json.JSONObject;

import tr.com.pelmelin.jsoninflater.JSONEditTextInflater;
import tr.com.pelmelin.jsoninflater.R;
import tr.com.pelmelin.jsoninflater.engine.JSONInflaterEngine;

public class JSONEmojiEditTextInflater extends JSONEditTextInflater {

    @Deprecated
    public static void initialize() {
        initialize(JSONInflaterEngine.getInstance());
    }

    public static void initialize(JSONInflaterEngine inflaterEngine) {
        JSONEmojiEditTextInflater inflater = new JSONEmojiEditTextInflater();

        inflaterEngine.registerInflater(EmojiAppCompatEditText.class, inflater);
        inflaterEngine.registerInflater(EmojiEditText.class, inflater);
    }

    /**
     * The class overload keys by fully qualified name only, so JSON must write e.g.
     * androidx.emoji.widget.EmojiEditText. The string overload accepts any name verbatim.
     */
    public static void initialize(Class<? extends View> styledClass, Class<? extends View> defaultClass, JSONInflaterEngine inflaterEngine) {
        JSONEmojiEditTextInflater inflater = new JSONEmojiEditTextInflater();

        inflaterEngine.registerInflater(styledClass, inflater);
        inflaterEngine.registerInflater(defaultClass, inflater);
    }

    public static void initialize(String styledClassName, String defaultClassName, JSONInflaterEngine inflaterEngine) {
        JSONEmojiEditTextInflater inflater = new JSONEmojiEditTextInflater();

        inflaterEngine.registerInflater(styledClassName, inflater);
        inflaterEngine.registerInflater(defaultClassName, inflater);
    }

    /**
     * Both registered names produce an EmojiAppCompatEditText, whichever one the layout asked for.
     */
    @Override
    protected EmojiAppCompatEditText newInstance(Context context, AttributeSet attrs, int defintionAttributeID, JSONObject layoutJSON) {
        int defStyleAttr = defintionAttributeID;
        // Zero means no style attribute was supplied, so the library's editTextStyle attribute is
        // substituted. For example, 0 becomes R.attr.editTextStyle, while any non-zero ID from the
        // caller is kept unchanged.
        if (defStyleAttr == 0) defStyleAttr = R.attr.editTextStyle;

        return new EmojiAppCompatEditText(context, attrs, defStyleAttr);
    }

}
