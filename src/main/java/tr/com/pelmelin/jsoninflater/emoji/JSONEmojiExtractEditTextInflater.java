/*
 * Lets JSON layouts build EmojiExtractEditText views by registering one inflater in the engine's
 * class-name map. Unlike the other emoji inflaters here, each overload registers a single name,
 * because there is no separate styled and default pair.
 */
package tr.com.pelmelin.jsoninflater.emoji;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.emoji.widget.EmojiExtractEditText;

import org.json.JSONObject;

import tr.com.pelmelin.jsoninflater.JSONExtractEditTextInflater;
import tr.com.pelmelin.jsoninflater.engine.JSONInflaterEngine;

public class JSONEmojiExtractEditTextInflater extends JSONExtractEditTextInflater {

    @Deprecated
    public static void initialize() {
        initialize(JSONInflaterEngine.getInstance());
    }

    /**
     * Keyed by the fully qualified class name, so the JSON "class" must be written in that form.
     */
    public static void initialize(JSONInflaterEngine inflaterEngine) {
        JSONEmojiExtractEditTextInflater inflater = new JSONEmojiExtractEditTextInflater();

        inflaterEngine.registerInflater(EmojiExtractEditText.class, inflater);
    }

    public static void initialize(Class<? extends View> styledClass, JSONInflaterEngine inflaterEngine) {
        JSONEmojiExtractEditTextInflater inflater = new JSONEmojiExtractEditTextInflater();

        inflaterEngine.registerInflater(styledClass, inflater);
    }

    public static void initialize(String styledClassName, JSONInflaterEngine inflaterEngine) {
        JSONEmojiExtractEditTextInflater inflater = new JSONEmojiExtractEditTextInflater();

        inflaterEngine.registerInflater(styledClassName, inflater);
    }

    /**
     * The style attribute ID is passed through as given, zero included. This differs from the
     * emoji EditText inflater, which substitutes a default for zero.
     */
    @Override
    protected EmojiExtractEditText newInstance(Context context, AttributeSet attrs, int defintionAttributeID, JSONObject layoutJSON) {
        return new EmojiExtractEditText(context, attrs, defintionAttributeID);
    }

}
