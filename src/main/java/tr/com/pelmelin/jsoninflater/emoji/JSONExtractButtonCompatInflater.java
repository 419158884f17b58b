/*
 * Makes ExtractButtonCompat buildable from JSON layouts. Each initialize overload stores a freshly
 * created inflater under one name in the engine's map, and newInstance constructs the button with
 * the given attributes and style ID.
 */
package tr.com.pelmelin.jsoninflater.emoji;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.emoji.widget.ExtractButtonCompat;

import org.json.JSONObject;

import tr.com.pelmelin.jsoninflater.JSONButtonInflater;
import tr.com.pelmelin.jsoninflater.engine.JSONInflaterEngine;

public class JSONExtractButtonCompatInflater extends JSONButtonInflater {

    @Deprecated
    public static void initialize() {
        initialize(JSONInflaterEngine.getInstance());
    }

    /**
     * Keyed by the fully qualified class name, so JSON must name
     * androidx.emoji.widget.ExtractButtonCompat in full.
     */
    public static void initialize(JSONInflaterEngine inflaterEngine) {
        inflaterEngine.registerInflater(ExtractButtonCompat.class, new JSONExtractButtonCompatInflater());
    }

    public static void initialize(Class<? extends View> styledClass, JSONInflaterEngine inflaterEngine) {
        inflaterEngine.registerInflater(styledClass, new JSONExtractButtonCompatInflater());
    }

    /**
     * The string is used verbatim as the key, so any alias chosen here is what the JSON "class"
     * must match.
     */
    public static void initialize(String styledClassName, JSONInflaterEngine inflaterEngine) {
        inflaterEngine.registerInflater(styledClassName, new JSONExtractButtonCompatInflater());
    }

    @Override
    protected ExtractButtonCompat newInstance(Context context, AttributeSet attrs, int defintionAttributeID, JSONObject layoutJSON) {
        return new ExtractButtonCompat(context, attrs, defintionAttributeID);
    }

}
