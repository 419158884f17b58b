/*
 * Turns attribute strings from a JSON layout description into Android values such as colors,
 * dimensions, numbers, booleans, strings, drawables, gravity flags, tint modes, animations and
 * animation offsets. Many parsers branch on the first character. "@" names a resource that
 * parseResource turns into an id and the Resources API then reads. "?" names a theme attribute,
 * read from index 0 of a one-entry TypedArray built by parseThemeAttribute and recycled
 * afterwards. Anything else is parsed as a literal. Many branches catch lookup or number-format
 * failures and rethrow them as InvalidResourceException, and getBoundValue resolves "@{...}"
 * expressions against a JSONObject by dotted path.
 */
package tr.com.pelmelin.jsoninflater;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.core.content.ContextCompat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResourceParser {

    /**
     * Holds an animation offset as a kind code plus a number: type 0 is an absolute value, 1 a
     * fraction of the view itself and 2 a fraction of the parent, matching the codes of
     * Animation.ABSOLUTE, RELATIVE_TO_SELF and RELATIVE_TO_PARENT.
     */
    public static class AnimationDescription {
        /**
         * Converts a resolved TypedValue into a description; a null value or an unsupported type
         * falls back to absolute 0.
         */
        static AnimationDescription parseValue(TypedValue typedValue) {
            AnimationDescription animationDescription = new AnimationDescription();
            if (typedValue == null) {
                animationDescription.type = 0;
                animationDescription.value = 0.0f;
            } else if (TypedValue.TYPE_FRACTION == typedValue.type) {
                // fraction of the parent (%p) or of the view itself (%)
                animationDescription.type = ((typedValue.data &
                        TypedValue.COMPLEX_UNIT_MASK) == TypedValue.COMPLEX_UNIT_FRACTION_PARENT) ? 2 : 1;
                // complexToFloat yields the bare fraction, so a "50%p" resource gives type 2 and
                // value 0.5.
                animationDescription.value = TypedValue.complexToFloat(typedValue.data);
            } else if (typedValue.type == TypedValue.TYPE_FLOAT) {
                animationDescription.type = 0;
                animationDescription.value = typedValue.getFloat();
            } else if (typedValue.type >= TypedValue.TYPE_FIRST_INT && typedValue.type <= TypedValue.TYPE_LAST_INT) {
                animationDescription.type = 0;
                // Integer-family values keep their raw data as the offset, so an integer resource
                // of 30 becomes absolute 30.0.
                animationDescription.value = typedValue.data;
            } else {
                animationDescription.type = 0;
                animationDescription.value = 0.0f;
            }
            return animationDescription;
        }

        public int type;
        public float value;
    }

    /**
     * Literal color parsing; Color.parseColor takes forms such as "#RRGGBB" or "#AARRGGBB", and a
     * rejected string is rethrown with the string as context.
     */
    public static int parseColorFromString(String colorString) throws InvalidResourceException {
        try {
            return Color.parseColor(colorString);
        } catch (IllegalArgumentException e) {
            throw new InvalidResourceException(colorString, e);
        }
    }

    public static int parseColor(Context context, String colorString) throws InvalidResourceException {
        if (colorString.startsWith("@")) {
            try {
                return ContextCompat.getColor(context, parseResource(context, colorString));
            } catch (Resources.NotFoundException e) {
                throw new InvalidResourceException(e);
            }
        } else if (colorString.startsWith("?")) {
            TypedArray typedArray = parseThemeAttribute(context, colorString);
            try {
                // An attribute that is not set in the theme yields the default 0, a fully
                // transparent color, rather than an error.
                return typedArray.getColor(0, 0);
            } catch (UnsupportedOperationException e) {
                throw new InvalidResourceException(e);
            } finally {
                typedArray.recycle();
            }
        } else {
            return parseColorFromString(colorString);
        }
    }

    public static int parseResource(Context context, String resourceString) throws InvalidResourceException {
        try {
            String[] splitPackageName = resourceString.split("/");
            String type = splitPackageName[0];
            String name = splitPackageName[1];
            type = type.substring(1, type.length());
            String packageName = null;
            if (type.contains(":")) {
                String[] typeSplit = type.split(":");
                type = typeSplit[1];
                packageName = typeSplit[0];
            } else {
                packageName = context.getPackageName();
            }
            int resId = context.getResources().getIdentifier(name, type, packageName);
            // getIdentifier returns 0 for an unknown name, so a non-zero result is guaranteed to
            // callers.
            if (resId == 0) {
                throw new InvalidResourceException("Invalid resource: " + resourceString);
            }
            return resId;
        } catch (Exception e) {
            throw new InvalidResourceException(e);
        }
    }

    /**
     * Returns a one-entry array for the attribute; each caller reads index 0 and must recycle the
     * array when done.
     */
    public static TypedArray parseThemeAttribute(Context context, String name) throws InvalidResourceException {
        return context.getTheme().obtainStyledAttributes(new int[]{parseResource(context, name)});
    }

    /**
     * An empty or null string gives 0 px; resources and theme attributes are returned in pixels by
     * the framework.
     */
    public static float parseDimen(Context context, String dimenString) throws InvalidResourceException {
        if (TextUtils.isEmpty(dimenString)) {
            return 0;
        }
        if (dimenString.startsWith("@")) {
            int resourceId = parseResource(context, dimenString);
            try {
                return context.getResources().getDimension(resourceId);
            } catch (Resources.NotFoundException e) {
                throw new InvalidResourceException(e);
            }
        } else if (dimenString.startsWith("?")) {
            TypedArray typedArray = parseThemeAttribute(context, dimenString);
            try {
                return typedArray.getDimension(0, 0);
            } catch (UnsupportedOperationException e) {
                throw new InvalidResourceException(e);
            } finally {
                typedArray.recycle();
            }
        } else {
            try {
                DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
                if (dimenString.endsWith("dp")) {
                    String dpValue = dimenString.substring(0, dimenString.length() - 2);
                    float dpFloat = parseFloatString(dpValue);
                    // dp scales by densityDpi/160, so "8dp" on a 320 dpi screen gives 16 px.
                    return dpFloat * (displayMetrics.densityDpi / 160f);
                } else if (dimenString.endsWith("sp")) {
                    String spValue = dimenString.substring(0, dimenString.length() - 2);
                    float spFloat = parseFloatString(spValue);
                    // sp goes through applyDimension so the user's font scale is applied on top of
                    // density.
                    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, spFloat, displayMetrics);
                } else if (dimenString.endsWith("px")) {
                    String pxValue = dimenString.substring(0, dimenString.length() - 2);
                    return parseFloatString(pxValue);
                } else {
                    // A literal with no recognized unit suffix, such as "12" or "3pt", gives 0
                    // instead of an error.
                    return 0;
                }
            } catch (IllegalArgumentException e) {
                throw new InvalidResourceException(e);
            }
        }
    }

    /**
     * Same three-way dispatch as parseColor; a literal must be a plain decimal integer.
     */
    public static int parseInt(Context context, String s) throws InvalidResourceException {
        if (s.startsWith("@")) {
            int resourceId = parseResource(context, s);
            try {
                return context.getResources().getInteger(resourceId);
            } catch (Resources.NotFoundException e) {
                throw new InvalidResourceException(e);
            }
        } else if (s.startsWith("?")) {
            TypedArray typedArray = parseThemeAttribute(context, s);
            try {
                return typedArray.getInteger(0, 0);
            } catch (UnsupportedOperationException e) {
                throw new InvalidResourceException(e);
            } finally {
                typedArray.recycle();
            }
        } else {
            return parseIntegerString(s);
        }
    }

    public static int parseIntegerString(String intString) throws InvalidResourceException {
        try {
            return Integer.parseInt(intString);
        } catch (NumberFormatException e) {
            throw new InvalidResourceException(e);
        }
    }

    public static boolean parseBoolean(Context context, String s) throws InvalidResourceException {
        if (s.startsWith("@")) {
            int resourceId = parseResource(context, s);
            try {
                return context.getResources().getBoolean(resourceId);
            } catch (Resources.NotFoundException e) {
                throw new InvalidResourceException(e);
            }
        } else if (s.startsWith("?")) {
            TypedArray typedArray = parseThemeAttribute(context, s);
            // An unset theme attribute reads as false.
            boolean value = typedArray.getBoolean(0, false);
            typedArray.recycle();
            return value;
        } else {
            // Boolean.parseBoolean never fails: only "true" in any case gives true and every other
            // string gives false.
            return Boolean.parseBoolean(s);
        }
    }

    public static float parseFloat(Context context, String s) throws InvalidResourceException {
        if (s.startsWith("@")) {
            int resourceId = parseResource(context, s);
            try {
                TypedValue value = new TypedValue();
                context.getResources().getValue(resourceId, value, true);
                // Resolving with resolveRefs true follows references; a float resource is returned
                // as is, and any other type is read as an integer and widened.
                return value.type == TypedValue.TYPE_FLOAT ? value.getFloat() : context.getResources().getInteger(resourceId);
            } catch (Resources.NotFoundException e) {
                throw new InvalidResourceException(e);
            }
        } else if (s.startsWith("?")) {
            TypedArray typedArray = parseThemeAttribute(context, s);
            try {
                return typedArray.getFloat(0, 0f);
            } catch (Exception e) {
                throw new InvalidResourceException(e);
            } finally {
                typedArray.recycle();
            }
        } else {
            return parseFloatString(s);
        }
    }

    public static float parseFloatString(String floatString) throws InvalidResourceException {
        try {
            return Float.parseFloat(floatString);
        } catch (NumberFormatException e) {
            throw new InvalidResourceException(e);
        }
    }


    /**
     * Literal text is returned unchanged; only "@" and "?" prefixes trigger a lookup.
     */
    public static String parseString(Context context, String resourceString) throws InvalidResourceException {
        if (resourceString.startsWith("@")) {
            int resourceId = parseResource(context, resourceString);
            try {
                return context.getResources().getString(resourceId);
            } catch (Resources.NotFoundException e) {
                throw new InvalidResourceException(e);
            }
        } else if (resourceString.startsWith("?")) {
            TypedArray typedArray = parseThemeAttribute(context, resourceString);
            // An unset theme attribute returns null.
            String value = typedArray.getString(0);
            typedArray.recycle();
            return value;
        } else {
            return resourceString;
        }
    }

    /**
     * Combines "|"-separated names into one flag value, e.g. "center_vertical|start" gives
     * CENTER_VERTICAL | START; unknown pieces are ignored and an empty string gives 0.
     */
    public static int parseGravity(String gravityString) {
        String[] split = gravityString.split("\\|");
        int gravity = 0;
        for (String gravityPiece : split) {
            switch (gravityPiece) {
                case "center_horizontal":
                    gravity |= Gravity.CENTER_HORIZONTAL;
                    break;
                case "center_vertical":
                    gravity |= Gravity.CENTER_VERTICAL;
                    break;
                case "top":
                    gravity |= Gravity.TOP;
                    break;
                case "left":
                    gravity |= Gravity.LEFT;
                    break;
                case "right":
                    gravity |= Gravity.RIGHT;
                    break;
                case "bottom":
                    gravity |= Gravity.BOTTOM;
                    break;
                case "center":
                    gravity |= Gravity.CENTER;
                    break;
                case "fill_vertical":
                    gravity |= Gravity.FILL_VERTICAL;
                    break;
                case "fill_horizontal":
                    gravity |= Gravity.FILL_HORIZONTAL;
                    break;
                case "start":
                    gravity |= Gravity.START;
                    break;
                case "end":
                    gravity |= Gravity.END;
                    break;
                case "fill":
                    gravity |= Gravity.FILL;
                    break;
                case "clip_vertical":
                    gravity |= Gravity.CLIP_VERTICAL;
                    break;
                case "clip_horizontal":
                    gravity |= Gravity.CLIP_HORIZONTAL;
                    break;
            }
        }
        return gravity;
    }

    public static Drawable parseDrawable(Context context, String drawableString) throws InvalidResourceException {
        if (drawableString.startsWith("@")) {
            if (drawableString.equals("@null")) return null;
            int resourceId = parseResource(context, drawableString);
            // parseResource throws rather than returning 0, so this branch always returns once the
            // lookup succeeds.
            if (resourceId != 0) return ContextCompat.getDrawable(context, resourceId);
        } else if (drawableString.startsWith("?")) {
            TypedArray typedArray = parseThemeAttribute(context, drawableString);
            try {
                return typedArray.getDrawable(0);
            } catch (UnsupportedOperationException e) {
                throw new InvalidResourceException(e);
            } finally {
                typedArray.recycle();
            }
        }
        throw new InvalidResourceException("Not a drawable resource: " + drawableString);
    }

    public static int parseDrawableResource(Context context, String value) throws InvalidResourceException {
        if (value.startsWith("@")) {
            if (value.equals("@null")) {
                return 0;
            }
            return parseResource(context, value);
        } else if (value.startsWith("?")) {
            TypedArray typedArray = parseThemeAttribute(context, value);
            int resource = typedArray.getResourceId(0, 0);
            typedArray.recycle();
            return resource;
        }
        throw new InvalidResourceException("Not a drawable resource: " + value);
    }

    public static int parseId(String idString) throws InvalidResourceException {
        return parseIntegerString(idString);
    }

    /**
     * Strings starting with "@{" also pass this test, so a caller that must tell bindings from
     * references has to check isBindable first.
     */
    public static boolean isReference(String s) {
        return s.startsWith("@") || s.startsWith("?");
    }

    public static ColorStateList parseColorStateList(Context context, String s) throws InvalidResourceException {
        if (s.startsWith("@")) {
            return ContextCompat.getColorStateList(context, parseResource(context, s));
        } else if (s.startsWith("?")) {
            TypedArray typedArray = parseThemeAttribute(context, s);
            try {
                return typedArray.getColorStateList(0);
            } catch (Exception e) {
                throw new InvalidResourceException(e);
            } finally {
                typedArray.recycle();
            }
        } else {
            // A literal color becomes a single-color list that applies the same color in every
            // state.
            return ColorStateList.valueOf(parseColorFromString(s));
        }
    }

    /**
     * Only resource references are accepted; the string must name an animation resource.
     */
    public static Animation parseAnimation(Context context, String animationString) throws InvalidResourceException {
        return AnimationUtils.loadAnimation(context, parseResource(context, animationString));
    }

    public static CharSequence[] parseTextArray(Context context, String s) throws InvalidResourceException {
        if (s.startsWith("@")) {
            int resId = parseResource(context, s);
            return context.getResources().getTextArray(resId);
        } else if (s.startsWith("?")) {
            TypedArray typedArray = parseThemeAttribute(context, s);
            CharSequence[] ret;
            try {
                ret = typedArray.getTextArray(0);
            } catch (Exception e) {
                throw new InvalidResourceException(e);
            } finally {
                typedArray.recycle();
            }
            return ret;
        } else {
            // A literal is read as a JSON array, e.g. ["a","b"]; non-string elements are turned
            // into their string form by optString.
            try {
                JSONArray jsonArray = new JSONArray(s);
                int len = jsonArray.length();
                CharSequence[] items = new CharSequence[len];
                for (int i = 0; i < len; i++) {
                    items[i] = jsonArray.optString(i);
                }
                return items;
            } catch (JSONException e) {
                throw new InvalidResourceException(e);
            }
        }
    }

    /**
     * Maps the supported tint mode names to PorterDuff modes; any other name returns null, which
     * callers must handle.
     */
    public static PorterDuff.Mode parseTintMode(String s) {
        switch (s) {
            case "src_over":
                return PorterDuff.Mode.SRC_OVER;
            case "src_in":
                return PorterDuff.Mode.SRC_IN;
            case "src_atop":
                return PorterDuff.Mode.SRC_ATOP;
            case "multiply":
                return PorterDuff.Mode.MULTIPLY;
            case "screen":
                return PorterDuff.Mode.SCREEN;
            case "add":
                return PorterDuff.Mode.ADD;
            default:
                return null;
        }
    }

    /**
     * Takes a binding such as "@{user.name}", strips the leading "@{" and the trailing character,
     * and walks the dotted path through nested objects. For {"user":{"name":"A"}} this returns
     * "A".
     */
    public static String getBoundValue(JSONObject context, String propertyName) {
        String propertyString = propertyName.substring(2, propertyName.length() - 1);
        // A binding whose body is itself a reference, such as "@{@string/x}", returns the
        // reference text for a later resource parse.
        if (isReference(propertyString)) return propertyString;
        String[] split = propertyString.split("\\.");
        for (int i = 0; i < split.length; i++) {
            if (i == split.length - 1) {
                // optString gives "" when the last key is missing, so a missing value reads as
                // empty text.
                return context.optString(split[i]);
            } else {
                context = context.optJSONObject(split[i]);
                // A missing or non-object step in the middle of the path also yields "".
                if (context == null) return "";
            }
        }
        // Reached only when splitting yields no pieces, such as a body made only of dots.
        throw new InvalidResourceException(propertyString + " could not be found in " + context);
    }

    public static boolean isBindable(String s) {
        return s.startsWith("@{");
    }

    public static float parseFraction(Context context, String s) {
        if (s.startsWith("@")) {
            int resId = parseResource(context, s);
            // With base and parent base both 1, getFraction returns the stored fraction itself,
            // e.g. 0.5 for 50%.
            return context.getResources().getFraction(resId, 1, 1);
        } else if (s.startsWith("?")) {
            TypedArray typedArray = parseThemeAttribute(context, s);
            try {
                typedArray.peekValue(0);
                return typedArray.getFraction(0, 1, 1, 0);
            } catch (Exception e) {
                throw new InvalidResourceException(e);
            } finally {
                typedArray.recycle();
            }
        } else {
            // A literal "50%" gives 0.5; "50%p" also gives 0.5 because everything after "%" is
            // dropped.
            String numberString = s.split("%")[0];
            float percent = parseFloatString(numberString);
            return percent / 100f;
        }
    }

    /**
     * Returns null for a literal string and may return null for an unset theme attribute; resource
     * lookups follow references to the final value.
     */
    public static TypedValue peekValue(Context context, String s) {
        TypedValue ret = null;
        if (s.startsWith("@")) {
            int resId = parseResource(context, s);
            ret = new TypedValue();
            context.getResources().getValue(resId, ret, true);
        } else if (s.startsWith("?")) {
            TypedArray typedArray = parseThemeAttribute(context, s);
            try {
                ret = typedArray.peekValue(0);
            } catch (Exception e) {
                throw new InvalidResourceException(e);
            } finally {
                typedArray.recycle();
            }
        }
        return ret;
    }

    /**
     * References are resolved to a TypedValue and decoded by AnimationDescription.parseValue,
     * while literals are decoded here by suffix.
     */
    public static AnimationDescription parseAnimationDescription(Context context, String s) {
        final AnimationDescription ret;
        if (isReference(s)) {
            ret = AnimationDescription.parseValue(peekValue(context, s));
        } else {
            if (s.endsWith("%p")) {
                ret = new AnimationDescription();
                ret.type = 2;
                // "25%p" gives type 2 (parent) and value 0.25.
                ret.value = parseFloatString(s.substring(0, s.length() - 2)) / 100;
            } else if (s.endsWith("%")) {
                ret = new AnimationDescription();
                ret.type = 1;
                // "50%" gives type 1 (self) and value 0.5.
                ret.value = parseFloatString(s.substring(0, s.length() - 1)) / 100;
            } else {
                ret = new AnimationDescription();
                ret.type = 0;
                // A bare number such as "100" is an absolute offset in pixels.
                ret.value = parseFloatString(s);
            }
        }
        return ret;
    }
}
