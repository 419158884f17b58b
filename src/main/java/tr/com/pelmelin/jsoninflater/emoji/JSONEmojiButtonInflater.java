/*
 * Plugs emoji-aware buttons into the JSON inflation engine. Each initialize overload builds one
 * inflater and stores it in the engine's name-to-inflater map under two names. After that, any
 * layout object whose "class" matches either name is built by newInstance. The no-argument form
 * registers into the shared engine instance.
 */
package tr.com.pelmelin.jsoninflater.emoji;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.emoji.widget.EmojiAppCompatButton;
import androidx.emoji.widget.EmojiButton;

import org.json.JSONObject;

import tr.com.pelmelin.jsoninflater.JSONButtonInflater;
import tr.com.pelmelin.jsoninflater.engine.JSONInflaterEngine;

public class JSONEmojiButtonInflater extends JSONButtonInflater {

    @Deprecated
    public static void initialize() {
        initialize(JSONInflaterEngine.getInstance());
    }

    public static void initialize(JSONInflaterEngine inflaterEngine) {
        JSONEmojiButtonInflater inflater = new JSONEmojiButtonInflater();

        inflaterEngine.registerInflater(EmojiAppCompatButton.class, inflater);
        inflaterEngine.registerInflater(EmojiButton.class, inflater);
    }

    /**
     * Keys are the classes' fully qualified names, so a JSON "class" must use that form, e.g.
     * androidx.emoji.widget.EmojiButton. Both keys share one inflater, and an entry already under
     * the same name is replaced.
     */
    public static void initialize(Class<? extends View> styledClass, Class<? extends View> defaultClass, JSONInflaterEngine inflaterEngine) {
        JSONEmojiButtonInflater inflater = new JSONEmojiButtonInflater();

        inflaterEngine.registerInflater(styledClass, inflater);
        inflaterEngine.registerInflater(defaultClass, inflater);
    }

    public static void initialize(String styledClassName, String defaultClassName, JSONInflaterEngine inflaterEngine) {
        JSONEmojiButtonInflater inflater = new JSONEmojiButtonInflater();

        inflaterEngine.registerInflater(styledClassName, inflater);
        inflaterEngine.registerInflater(defaultClassName, inflater);
    }

    /**
     * Every registered name yields an EmojiAppCompatButton, EmojiButton included, because this is
     * the only constructor used.
     */
    @Override
    protected EmojiAppCompatButton newInstance(Context context, AttributeSet attrs, int defStyleAttr, JSONObject layoutJSON) {
        return new EmojiAppCompatButton(context, attrs, defStyleAttr);
    }

}
