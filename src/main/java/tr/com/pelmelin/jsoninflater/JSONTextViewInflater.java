/*
 * Builds Android text views from JSON layout templates and applies their text-related attributes,
 * events and data bindings. It extends JSONViewInflater by overriding its hooks: plain attributes
 * are set one key at a time in applyAttribute; text, buffer type, typeface, shadow and compound
 * drawables are read together from the template in applyComplexAttributes; an editor-action event
 * is wired in applyEvents; and bindable values are re-applied later through applyBinding. Keys
 * that need each other's values are grouped, so that one setter call gets all of its arguments.
 * Small parse helpers turn XML-style enum and flag strings such as "bold|italic" into framework
 * constants. Keys this class does not recognise are passed on to the superclass.
 */
package tr.com.pelmelin.jsoninflater;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.res.ResourcesCompat;

import java.io.IOException;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

import tr.com.pelmelin.jsoninflater.drawable.DrawableInflater;

/**
 * Inflater for AppCompatTextView. Its protected hooks and parse helpers can be overridden or
 * reused by subclasses for other TextView types.
 */
public class JSONTextViewInflater extends JSONViewInflater {

    /**
     * Protected rather than private, so subclasses can use the same text-size key.
     */
    protected static final String ATTR_TEXT_SIZE = "android:textSize";
    /**
     * Event name given to the event handler when the editor-action listener fires; public so
     * handlers can compare against it.
     */
    public static final String EVENT_ON_EDITOR_ACTION = "onEditorAction";
    private static final String ATTR_AUTO_LINK = "android:autoLink";
    private static final String ATTR_AUTO_TEXT = "android:autoText";
    private static final String ATTR_BREAK_STRATEGY = "android:breakStrategy";
    private static final String ATTR_BUFFER_TYPE = "android:bufferType";
    private static final String ATTR_CAPITALIZE = "android:capitalize";
    private static final String ATTR_CURSOR_VISIBLE = "android:cursorVisible";
    private static final String ATTR_DIGITS = "android:digits";
    private static final String ATTR_DRAWABLE_BOTTOM = "android:drawableBottom";
    private static final String ATTR_DRAWABLE_END = "android:drawableEnd";
    private static final String ATTR_DRAWABLE_LEFT = "android:drawableLeft";
    private static final String ATTR_DRAWABLE_PADDING = "android:drawablePadding";
    private static final String ATTR_DRAWABLE_RIGHT = "android:drawableRight";
    private static final String ATTR_DRAWABLE_START = "android:drawableStart";
    private static final String ATTR_DRAWABLE_TINT = "android:drawableTint";
    private static final String ATTR_DRAWABLE_TINT_MODE = "android:drawableTintMode";
    private static final String ATTR_DRAWABLE_TOP = "android:drawableTop";
    private static final String ATTR_EDITABLE = "android:editable";
    private static final String ATTR_EDITOR_EXTRAS = "android:editorExtras";
    private static final String ATTR_ELEGANT_TEXT_HEIGHT = "android:elegantTextHeight";
    private static final String ATTR_ELLIPSIZE = "android:ellipsize";
    private static final String ATTR_EMS = "android:ems";
    private static final String ATTR_FONT_FAMILY = "android:fontFamily";
    private static final String ATTR_FONT_FEATURE_SETTINGS = "android:fontFeatureSettings";
    private static final String ATTR_FREEZES_TEXT = "android:freezesText";
    private static final String ATTR_GRAVITY = "android:gravity";
    private static final String ATTR_HEIGHT = "android:height";
    private static final String ATTR_HINT = "android:hint";
    private static final String ATTR_HYPHENATION_FREQUENCY = "android:hyphenationFrequency";
    private static final String ATTR_IME_ACTION_ID = "android:imeActionId";
    private static final String ATTR_IME_ACTION_LABEL = "android:imeActionLabel";
    private static final String ATTR_IME_OPTIONS = "android:imeOptions";
    private static final String ATTR_INCLUDE_FONT_PADDING = "android:includeFontPadding";
    private static final String ATTR_INPUT_METHOD = "android:inputMethod";
    private static final String ATTR_INPUT_TYPE = "android:inputType";
    private static final String ATTR_LETTER_SPACING = "android:letterSpacing";
    private static final String ATTR_LINES = "android:lines";
    private static final String ATTR_LINE_SPACING_EXTRA = "android:lineSpacingExtra";
    private static final String ATTR_LINE_SPACING_MULTIPLIER = "android:lineSpacingMultiplier";
    private static final String ATTR_LINKS_CLICKABLE = "android:linksClickable";
    private static final String ATTR_MARQUEE_REPEAT_LIMIT = "android:marqueeRepeatLimit";
    private static final String ATTR_MAX_EMS = "android:maxEms";
    private static final String ATTR_MAX_HEIGHT = "android:maxHeight";
    private static final String ATTR_MAX_LENGTH = "android:maxLength";
    private static final String ATTR_MAX_LINES = "android:maxLines";
    private static final String ATTR_MAX_WIDTH = "android:maxWidth";
    private static final String ATTR_MIN_EMS = "android:minEms";
    private static final String ATTR_MIN_HEIGHT = "android:minHeight";
    private static final String ATTR_MIN_LINES = "android:minLines";
    private static final String ATTR_MIN_WIDTH = "android:minWidth";
    private static final String ATTR_NUMERIC = "android:numeric";
    private static final String ATTR_PASSWORD = "android:password";
    private static final String ATTR_PHONE_NUMBER = "android:phoneNumber";
    private static final String ATTR_PRIVATE_IME_OPTIONS = "android:privateImeOptions";
    private static final String ATTR_SCROLL_HORIZONTALLY = "android:scrollHorizontally";
    private static final String ATTR_SELECT_ALL_ON_FOCUS = "android:selectAllOnFocus";
    private static final String ATTR_SHADOW_COLOR = "android:shadowColor";
    private static final String ATTR_SHADOW_DX = "android:shadowDx";
    private static final String ATTR_SHADOW_DY = "android:shadowDy";
    private static final String ATTR_SHADOW_RADIUS = "android:shadowRadius";
    private static final String ATTR_SINGLE_LINE = "android:singleLine";
    private static final String ATTR_TEXT = "android:text";
    private static final String ATTR_TEXT_ALL_CAPS = "android:textAllCaps";
    private static final String ATTR_TEXT_APPEARANCE = "android:textAppearance";
    private static final String ATTR_TEXT_COLOR = "android:textColor";
    private static final String ATTR_TEXT_COLOR_HIGHLIGHT = "android:textColorHighlight";
    private static final String ATTR_TEXT_COLOR_HINT = "android:textColorHint";
    private static final String ATTR_TEXT_COLOR_LINK = "android:textColorLink";
    private static final String ATTR_TEXT_IS_SELECTABLE = "android:textIsSelectable";
    private static final String ATTR_TEXT_SCALE_X = "android:textScaleX";
    private static final String ATTR_TEXT_STYLE = "android:textStyle";
    private static final String ATTR_TYPEFACE = "android:typeface";
    private static final String ATTR_WIDTH = "android:width";
    /**
     * Uses the "app:" prefix, unlike the other keys. applyAttribute skips it, and applyEvents
     * reads it from the template.
     */
    private static final String ATTR_ON_EDITOR_ACTION = "app:onEditorAction";

    /**
     * Creates the view for a template. The template is not read here, so every template yields an
     * AppCompatTextView built with the given attrs and default style attribute.
     */
    @Override
    protected TextView newInstance(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, @NonNull JSONObject template) {
        return new AppCompatTextView(context, attrs, defStyleAttr);
    }

    /**
     * Re-applies one bound attribute after its value has been resolved. Each case changes a single
     * property and keeps the view's other current state: the shadow cases reuse the three shadow
     * values already set, and the drawable cases reuse the other three compound drawables. Keys
     * not listed here go to the superclass.
     */
    @Override
    @SuppressWarnings("ConstantConditions")
    protected void applyBinding(@NonNull View view, @NonNull String key, @NonNull String value) throws JSONInflaterException {
        final Context context = view.getContext();
        // The cast assumes the view came from newInstance or a subclass override, so it is always
        // a TextView.
        final TextView textView = (TextView) view;

        switch (key) {
            // Bound text is set as the parsed string directly, without the HTML conversion that
            // applyText performs for template values.
            case ATTR_TEXT:
                textView.setText(ResourceParser.parseString(context, value));
                break;
            case ATTR_BUFFER_TYPE:
                // Sets the current text again, because the buffer type can only be given together
                // with text.
                textView.setText(textView.getText(), parseBufferType(value));
                break;
            case ATTR_TYPEFACE:
                // The one-argument setTypeface replaces the family; a bound text style is applied
                // separately by the next case.
                textView.setTypeface(parseTypeface(value));
                break;
            case ATTR_TEXT_STYLE:
                // Keeps the current typeface family and changes only the style bits, so "bold"
                // turns a serif face into bold serif.
                textView.setTypeface(textView.getTypeface(), parseTextStyle(value));
                break;
            case ATTR_SHADOW_RADIUS:
                // The getShadowDx/Dy/Radius/Color getters need API 16, so below that a bound
                // shadow value is ignored. setShadowLayer takes all four values at once, which is
                // why each case reads the other three back from the view.
                if (Build.VERSION.SDK_INT >= 16) {
                    textView.setShadowLayer(ResourceParser.parseDimen(context, value), textView.getShadowDx(), textView.getShadowDy(), textView.getShadowColor());
                }
                break;
            case ATTR_SHADOW_DX:
                if (Build.VERSION.SDK_INT >= 16) {
                    textView.setShadowLayer(textView.getShadowRadius(), ResourceParser.parseDimen(context, value), textView.getShadowDy(), textView.getShadowColor());
                }
                break;
            case ATTR_SHADOW_DY:
                if (Build.VERSION.SDK_INT >= 16) {
                    textView.setShadowLayer(textView.getShadowRadius(), textView.getShadowDx(), ResourceParser.parseDimen(context, value), textView.getShadowColor());
                }
                break;
            case ATTR_SHADOW_COLOR:
                if (Build.VERSION.SDK_INT >= 16) {
                    textView.setShadowLayer(textView.getShadowRadius(), textView.getShadowDx(), textView.getShadowDy(), ResourceParser.parseColor(context, value));
                }
                break;
            // getCompoundDrawables returns left, top, right, bottom at indexes 0 to 3. Only index
            // 3 is replaced, and the intrinsic-bounds setter sizes the new drawable to its own
            // width and height.
            case ATTR_DRAWABLE_BOTTOM: {
                final Drawable drawable = ResourceParser.parseDrawable(context, value);
                final Drawable[] drawables = textView.getCompoundDrawables();
                textView.setCompoundDrawablesWithIntrinsicBounds(drawables[0], drawables[1], drawables[2], drawable);
                break;
            }
            case ATTR_DRAWABLE_END: {
                final Drawable drawable = ResourceParser.parseDrawable(context, value);
                final Drawable[] drawables = Build.VERSION.SDK_INT >= 17 ? textView.getCompoundDrawablesRelative() : textView.getCompoundDrawables();

                // From API 17 the relative setter is used so the drawable follows layout
                // direction. The existing drawables passed alongside it then come from the
                // relative start/top/end/bottom array.
                if (Build.VERSION.SDK_INT >= 17)
                    textView.setCompoundDrawablesRelativeWithIntrinsicBounds(drawables[0], drawables[1], drawable, drawables[3]);
                else
                    textView.setCompoundDrawablesWithIntrinsicBounds(drawables[0], drawables[1], drawable, drawables[3]);
                break;
            }
            // Replaces index 0 (left) and keeps top, right and bottom as they are.
            case ATTR_DRAWABLE_LEFT: {
                final Drawable drawable = ResourceParser.parseDrawable(context, value);
                final Drawable[] drawables = textView.getCompoundDrawables();
                textView.setCompoundDrawablesWithIntrinsicBounds(drawable, drawables[1], drawables[2], drawables[3]);
                break;
            }
            // Replaces index 2 (right) and keeps the other three.
            case ATTR_DRAWABLE_RIGHT: {
                final Drawable drawable = ResourceParser.parseDrawable(context, value);
                final Drawable[] drawables = textView.getCompoundDrawables();
                textView.setCompoundDrawablesWithIntrinsicBounds(drawables[0], drawables[1], drawable, drawables[3]);
                break;
            }
            // In the relative array, index 0 is start, so the new drawable takes slot 0. The same
            // API 17 split as drawableEnd applies.
            case ATTR_DRAWABLE_START: {
                final Drawable drawable = ResourceParser.parseDrawable(context, value);
                final Drawable[] drawables = Build.VERSION.SDK_INT >= 17 ? textView.getCompoundDrawablesRelative() : textView.getCompoundDrawables();
                if (Build.VERSION.SDK_INT >= 17)
                    textView.setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, drawables[1], drawables[2], drawables[3]);
                else
                    textView.setCompoundDrawablesWithIntrinsicBounds(drawable, drawables[1], drawables[2], drawables[3]);
                break;
            }
            // Replaces index 1 (top) and keeps the other three.
            case ATTR_DRAWABLE_TOP: {
                final Drawable drawable = ResourceParser.parseDrawable(context, value);
                final Drawable[] drawables = textView.getCompoundDrawables();
                textView.setCompoundDrawablesWithIntrinsicBounds(drawables[0], drawable, drawables[2], drawables[3]);
                break;
            }
            default:
                super.applyBinding(view, key, value);
        }
    }

    /**
     * Applies a single non-bound template attribute. Keys marked "Bound attribute" are read as a
     * group in applyComplexAttributes and are skipped here, so they are not set twice. Cases whose
     * body is only a marker comment do nothing, and unknown keys go to the superclass.
     */
    @SuppressWarnings("StringEquality")
    @Override
    protected void applyAttribute(@NonNull Context context, @NonNull View view, @NonNull String key, @NonNull String value) throws JSONInflaterException {
        TextView textView = (TextView) view;
        switch (key) {
            case ATTR_AUTO_LINK:
                // The value can combine flags, as in "web|phone"; see parseAutoLink.
                textView.setAutoLinkMask(parseAutoLink(value));
                break;
            case ATTR_AUTO_TEXT:
                //TODO
                break;
            case ATTR_BREAK_STRATEGY:
                // setBreakStrategy exists only from API 23, so on older devices the key is
                // ignored.
                if (Build.VERSION.SDK_INT >= 23)
                    textView.setBreakStrategy(parseBreakStrategy(value));
                break;
            case ATTR_BUFFER_TYPE:
                //Bound attribute
                break;
            case ATTR_CAPITALIZE:
                //TODO
                break;
            case ATTR_CURSOR_VISIBLE:
                // This and the other boolean keys go through ResourceParser.parseBoolean, so a
                // value can presumably be a literal or a resource reference.
                textView.setCursorVisible(ResourceParser.parseBoolean(context, value));
                break;
            case ATTR_DIGITS:
                //TODO
                break;
            case ATTR_DRAWABLE_PADDING:
                // The float dimension is cast to int, which truncates toward zero: 10.7 becomes 10
                // pixels of padding.
                textView.setCompoundDrawablePadding((int) ResourceParser.parseDimen(context, value));
                break;
            case ATTR_DRAWABLE_TINT:
                // Compound drawable tint and tint mode are set only on API 23 and above; older
                // devices ignore both keys.
                if (Build.VERSION.SDK_INT >= 23) {
                    textView.setCompoundDrawableTintList(ResourceParser.parseColorStateList(context, value));
                }
                break;
            case ATTR_DRAWABLE_TINT_MODE:
                if (Build.VERSION.SDK_INT >= 23) {
                    textView.setCompoundDrawableTintMode(parseTintMode(value));
                }
                break;
            case ATTR_EDITABLE:
                //TODO
                break;
            case ATTR_EDITOR_EXTRAS:
                // The value is resolved to a resource id and passed to setInputExtras, which loads
                // an XML resource and declares parser and I/O exceptions; both are wrapped in
                // JSONInflaterException so callers handle a single exception type.
                try {
                    textView.setInputExtras(ResourceParser.parseResource(context, value));
                } catch (XmlPullParserException | IOException e) {
                    throw new JSONInflaterException(e);
                }
                break;
            case ATTR_ELEGANT_TEXT_HEIGHT:
                if (Build.VERSION.SDK_INT >= 21) {
                    textView.setElegantTextHeight(ResourceParser.parseBoolean(context, value));
                }
                break;
            case ATTR_ELLIPSIZE:
                textView.setEllipsize(parseEllipsize(value));
                break;
            case ATTR_EMS:
                textView.setEms(ResourceParser.parseInt(context, value));
                break;
            case ATTR_FONT_FAMILY:
                // Only "@font/" references are handled; the id is resolved to a Typeface through
                // ResourcesCompat. Any other fontFamily value, such as a family name, is ignored.
                if (value.startsWith("@font/"))
                    textView.setTypeface(ResourcesCompat.getFont(
                            context, ResourceParser.parseResource(context, value)));
                break;
            case ATTR_FONT_FEATURE_SETTINGS:
                if (Build.VERSION.SDK_INT >= 21) {
                    textView.setFontFeatureSettings(ResourceParser.parseString(context, value));
                }
                break;
            case ATTR_FREEZES_TEXT:
                textView.setFreezesText(ResourceParser.parseBoolean(context, value));
                break;
            case ATTR_GRAVITY:
                // parseGravity takes no context, so gravity is parsed from the string alone,
                // without resource lookup.
                textView.setGravity(ResourceParser.parseGravity(value));
                break;
            case ATTR_HEIGHT:
                // setHeight fixes the exact height in pixels; the dimension is truncated to int as
                // with the other size keys.
                textView.setHeight((int) ResourceParser.parseDimen(context, value));
                break;
            case ATTR_HINT:
                textView.setHint(ResourceParser.parseString(context, value));
                break;
            case ATTR_HYPHENATION_FREQUENCY:
                if (Build.VERSION.SDK_INT >= 23)
                    textView.setHyphenationFrequency(parseHyphenationFrequency(value));
                break;
            case ATTR_IME_ACTION_ID:
                //TODO
                break;
            case ATTR_IME_ACTION_LABEL:
                //TODO
                break;
            case ATTR_IME_OPTIONS:
                // Values like "actionDone|flagNoExtractUi" are combined into one bit mask; see
                // parseImeOptions.
                textView.setImeOptions(parseImeOptions(value));
                break;
            case ATTR_INCLUDE_FONT_PADDING:
                textView.setIncludeFontPadding(ResourceParser.parseBoolean(context, value));
                break;
            case ATTR_INPUT_METHOD:
                //TODO
                break;
            case ATTR_INPUT_TYPE:
                // Combines input class, variation and flags from a "|" list; see parseInputType.
                textView.setInputType(parseInputType(value));
                break;
            case ATTR_LETTER_SPACING:
                if (Build.VERSION.SDK_INT >= 21) {
                    // Letter spacing needs API 21; the parsed float is passed as is, with no
                    // dimension conversion.
                    textView.setLetterSpacing(ResourceParser.parseFloat(context, value));
                }
                break;
            case ATTR_LINES:
                textView.setLines(ResourceParser.parseInt(context, value));
                break;
            case ATTR_LINE_SPACING_EXTRA:
                //TODO
                break;
            case ATTR_LINE_SPACING_MULTIPLIER:
                //TODO
                break;
            case ATTR_LINKS_CLICKABLE:
                textView.setLinksClickable(ResourceParser.parseBoolean(context, value));
                break;
            case ATTR_MARQUEE_REPEAT_LIMIT:
                // Accepts the "marquee_forever" keyword as well as an integer; see
                // parseMarqueeRepeatLimit.
                textView.setMarqueeRepeatLimit(parseMarqueeRepeatLimit(context, value));
                break;
            case ATTR_MAX_EMS:
                textView.setMaxEms(ResourceParser.parseInt(context, value));
                break;
            case ATTR_MAX_HEIGHT:
                // Like the other min/max size keys, the dimension is truncated to whole pixels
                // before it is set.
                textView.setMaxHeight((int) ResourceParser.parseDimen(context, value));
                break;
            case ATTR_MAX_LENGTH:
                //TODO
                break;
            case ATTR_MAX_LINES:
                textView.setMaxLines(ResourceParser.parseInt(context, value));
                break;
            case ATTR_MAX_WIDTH:
                textView.setMaxWidth((int) ResourceParser.parseDimen(context, value));
                break;
            case ATTR_MIN_EMS:
                textView.setMinEms(ResourceParser.parseInt(context, value));
                break;
            case ATTR_MIN_HEIGHT:
                textView.setMinHeight((int) ResourceParser.parseDimen(context, value));
                break;
            case ATTR_MIN_LINES:
                textView.setMinLines(ResourceParser.parseInt(context, value));
                break;
            case ATTR_MIN_WIDTH:
                textView.setMinWidth((int) ResourceParser.parseDimen(context, value));
                break;
            case ATTR_NUMERIC:
                //TODO
                break;
            case ATTR_PASSWORD:
                //TODO
                break;
            case ATTR_PHONE_NUMBER:
                //TODO
                break;
            case ATTR_PRIVATE_IME_OPTIONS:
                //TODO
                break;
            case ATTR_SCROLL_HORIZONTALLY:
                textView.setHorizontallyScrolling(ResourceParser.parseBoolean(context, value));
                break;
            case ATTR_SELECT_ALL_ON_FOCUS:
                textView.setSelectAllOnFocus(ResourceParser.parseBoolean(context, value));
                break;
            case ATTR_SHADOW_COLOR:
                //Bound attribute
                break;
            case ATTR_SHADOW_DX:
                //Bound attribute
                break;
            case ATTR_SHADOW_DY:
                //Bound attribute
                break;
            case ATTR_SHADOW_RADIUS:
                //Bound attribute
                break;
            case ATTR_SINGLE_LINE:
                // setSingleLine also changes the view's input and line settings, so its position
                // among other keys applied to the same view can matter.
                textView.setSingleLine(ResourceParser.parseBoolean(context, value));
                break;
            case ATTR_TEXT:
                //Bound attribute
                break;
            case ATTR_TEXT_ALL_CAPS:
                // setAllCaps needs API 14, so the key is ignored below that level.
                if (Build.VERSION.SDK_INT >= 14)
                    textView.setAllCaps(ResourceParser.parseBoolean(context, value));
                break;
            case ATTR_TEXT_APPEARANCE:
                //Applied in applyTextAppearance
                break;
            case ATTR_TEXT_COLOR:
                // Colors are parsed as state lists, so one value can vary by view state; highlight
                // color below takes a single color instead.
                textView.setTextColor(ResourceParser.parseColorStateList(context, value));
                break;
            case ATTR_TEXT_COLOR_HIGHLIGHT:
                textView.setHighlightColor(ResourceParser.parseColor(context, value));
                break;
            case ATTR_TEXT_COLOR_HINT:
                textView.setHintTextColor(ResourceParser.parseColorStateList(context, value));
                break;
            case ATTR_TEXT_COLOR_LINK:
                textView.setLinkTextColor(ResourceParser.parseColorStateList(context, value));
                break;
            case ATTR_TEXT_IS_SELECTABLE:
                // setTextIsSelectable needs API 11; the same guard is used for textScaleX below.
                if (Build.VERSION.SDK_INT >= 11) {
                    textView.setTextIsSelectable(ResourceParser.parseBoolean(context, value));
                }
                break;
            case ATTR_TEXT_SCALE_X:
                if (Build.VERSION.SDK_INT >= 11) {
                    // The horizontal text scale is changed here, so the parsed float applies to
                    // the text only.
                    textView.setTextScaleX(ResourceParser.parseFloat(context, value));
                }
                break;
            case ATTR_TEXT_SIZE:
                // The unit is pixels, so the value from parseDimen is applied with no further
                // scaling by the view.
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceParser.parseDimen(context, value));
                break;
            case ATTR_TEXT_STYLE:
                //Bound attribute
                break;
            case ATTR_TYPEFACE:
                //Bound attribute
                break;
            case ATTR_WIDTH:
                textView.setWidth((int) ResourceParser.parseDimen(context, value));
                break;
            case ATTR_ON_EDITOR_ACTION:
                //Handled in applyEvents
                break;
            // Keys that are not text-specific, such as layout or background keys, are handled by
            // the superclass.
            default:
                super.applyAttribute(context, view, key, value);
        }
    }

    /**
     * Applies the text appearance style before the superclass applies the rest of the attributes,
     * so any property that a later attribute sets on the same view wins over the style.
     */
    @Override
    protected void applyAttributes(@NonNull Context context, @NonNull View view, @NonNull JSONObject template) throws JSONInflaterException {
        applyTextAppearance(context, (TextView) view, template);

        super.applyAttributes(context, view, template);
    }

    /**
     * Reads android:textAppearance straight from the template. This is why applyAttribute skips
     * that key. A missing key gives an empty string from optString, and then nothing is done.
     */
    private void applyTextAppearance(Context context, final TextView view, JSONObject template) {
        final String key = ATTR_TEXT_APPEARANCE;
        final String value = template.optString(key);

        if (!TextUtils.isEmpty(value)) {
            // API 23 added setTextAppearance(int); older levels need the deprecated overload that
            // also takes a Context.
            if (Build.VERSION.SDK_INT >= 23) {
                view.setTextAppearance(ResourceParser.parseResource(context, value));
            } else {
                view.setTextAppearance(context, ResourceParser.parseResource(context, value));
            }
        }
    }


    /**
     * Calls the superclass first so the generic view events are wired, then adds the TextView-only
     * editor-action event.
     */
    @Override
    protected void applyEvents(@NonNull final View view, @NonNull JSONObject template, final EventHandlerInternal handler) {
        super.applyEvents(view, template, handler);

        final TextView textView = (TextView) view;

        final String key = ATTR_ON_EDITOR_ACTION;
        if (template.has(key)) {
            // The action string is captured by the anonymous listener below, so it is stored as
            // final.
            final String action = template.optString(key);

            // A bindable action is registered for later resolution instead of being wired now, so
            // a listener is not set with an unresolved value.
            if (ResourceParser.isBindable(action)) {
                addToBindableEvents(view, key, action);
            } else {
                // The listener is created once per inflated view and keeps the handler and the
                // action name.
                textView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        // The handler's return value becomes the listener's result, which tells
                        // the TextView whether the editor action was consumed; returning false
                        // lets the default action run.
                        return handler.onEvent(v, EVENT_ON_EDITOR_ACTION, action);
                    }
                });
            }
        }
    }

    /**
     * Runs the superclass's complex attributes first, then four grouped steps. Each step reads
     * several related keys together because one setter needs all of them.
     */
    @Override
    protected void applyComplexAttributes(@NonNull Context context, @NonNull View view, @NonNull JSONObject template) throws JSONInflaterException {
        super.applyComplexAttributes(context, view, template);

        final TextView textView = (TextView) view;

        // The order is text, typeface, shadow, compound drawables; each step touches different
        // view properties.
        applyText(context, textView, template);
        applyTypeface(textView, template);
        applyShadow(context, textView, template);
        applyCompoundDrawables(context, textView, template);
    }

    /**
     * Sets the text and buffer type together, since TextView only accepts a buffer type alongside
     * text. The text is interpreted as HTML.
     */
    private void applyText(@NonNull Context context, @NonNull final TextView view, @NonNull JSONObject template) {
        final String key = ATTR_TEXT;

        final String value = template.optString(key);
        final String bufferKey = ATTR_BUFFER_TYPE;
        // optString returns an empty string for a missing key, so both values are non-null from
        // here on.
        final String bufferValue = template.optString(bufferKey);
        // Neither key given: keep the text the view already has (e.g. a TimerView's formatted time).
        if (!template.has(key) && !template.has(bufferKey)) return;

        // Ends up false only when the text is bindable and the buffer type is bindable too. In
        // that case both are left for applyBinding.
        boolean applyText = true;
        String parsedValue = "";
        if (!ResourceParser.isBindable(value)) {
            parsedValue = ResourceParser.parseString(context, value);
        } else {
            // The bound text is set later by applyBinding; parsedValue stays empty for now.
            applyText = false;
        }

        TextView.BufferType bufferType = TextView.BufferType.NORMAL;
        // A literal buffer type forces the text to be set even when the text is bindable; the view
        // then gets an empty string with that buffer type.
        if (!ResourceParser.isBindable(bufferValue)) {
            // parseBufferType maps any unknown value to NORMAL, so a missing or misspelled buffer
            // type still gives a usable type.
            bufferType = parseBufferType(bufferValue);
            applyText = true;
        }

        if (applyText) {
            if (Build.VERSION.SDK_INT >= 24) {
                // FROM_HTML_MODE_LEGACY keeps the behaviour of the one-argument fromHtml used
                // below API 24. For example "a &amp; <b>b</b>" shows as "a & b" with b in bold.
                view.setText(Html.fromHtml(parsedValue, Html.FROM_HTML_MODE_LEGACY), bufferType);
            } else {
                view.setText(Html.fromHtml(parsedValue), bufferType);
            }
        }
    }

    /**
     * Applies the typeface family and style in one setTypeface call, because the two-argument form
     * needs both values. A bound family keeps the view's current typeface until applyBinding
     * changes it.
     */
    private void applyTypeface(@NonNull final TextView view, @NonNull JSONObject template) {
        final String typefaceKey = ATTR_TYPEFACE;
        final String typefaceValue = template.optString(typefaceKey);
        final String styleKey = ATTR_TEXT_STYLE;
        final String styleValue = template.optString(styleKey);

        // Runs when at least one of the two keys has a non-empty value; with both empty the view's
        // typeface is not touched.
        if (!(TextUtils.isEmpty(typefaceValue) && TextUtils.isEmpty(styleValue))) {
            Typeface typeface = null;
            // Starts as NORMAL, so when only the family is given the style is plain.
            int style = Typeface.NORMAL;

            boolean applyTypeface = true;
            if (!ResourceParser.isBindable(typefaceValue)) {
                typeface = parseTypeface(typefaceValue);
            } else {
                // The current typeface is kept so that a literal style can still be applied to it.
                typeface = view.getTypeface();
                applyTypeface = false;
            }

            if (!ResourceParser.isBindable(styleValue)) {
                style = parseTextStyle(styleValue);
                // A literal style re-enables the call even when the family is bindable. For
                // example "bold|italic" gives BOLD | ITALIC on the current face.
                applyTypeface = true;
            }

            // Skipped only when the family and the style are both bindable; applyBinding then sets
            // both.
            if (applyTypeface) {
                view.setTypeface(typeface, style);
            }
        }
    }

    /**
     * Runs only when shadowRadius is present; dx, dy or color given without a radius are not
     * applied here. Missing or bindable parts default to 0, and the color to 0 (fully
     * transparent).
     */
    private void applyShadow(@NonNull Context context, @NonNull TextView view, @NonNull JSONObject template) {
        final String key = ATTR_SHADOW_RADIUS;
        if (template.has(key)) {

            String value = template.optString(key);
            // A radius of 0 makes setShadowLayer remove the shadow, so a bindable radius shows no
            // shadow until applyBinding sets it.
            float radius = 0f;
            if (!ResourceParser.isBindable(value)) {
                // Radius, dx and dy are read here with parseFloat, whereas applyBinding reads them
                // with parseDimen.
                radius = ResourceParser.parseFloat(context, value);
            }

            String shadowDxKey = ATTR_SHADOW_DX;
            String shadowDxValue;
            float dx = 0f;
            if (template.has(shadowDxKey)) {
                shadowDxValue = template.optString(shadowDxKey);
                if (!ResourceParser.isBindable(shadowDxValue)) {
                    dx = ResourceParser.parseFloat(context, shadowDxValue);
                }
            }

            String shadowDyKey = ATTR_SHADOW_DY;
            String shadowDyValue;
            float dy = 0f;
            if (template.has(shadowDyKey)) {
                shadowDyValue = template.optString(shadowDyKey);
                if (!ResourceParser.isBindable(shadowDyValue)) {
                    dy = ResourceParser.parseFloat(context, shadowDyValue);
                }
            }

            String shadowColorKey = ATTR_SHADOW_COLOR;
            String shadowColorValue;
            // Transparent black, used when no color is given or the color is bindable.
            int color = 0x00000000;
            if (template.has(shadowColorKey)) {
                shadowColorValue = template.optString(shadowColorKey);
                if (!ResourceParser.isBindable(shadowColorValue)) {
                    color = ResourceParser.parseColor(context, shadowColorValue);
                }
            }

            // All four values are set in one call; for example radius 2, dx 1, dy 1, color 0 sets
            // up a transparent shadow.
            view.setShadowLayer(radius, dx, dy, color);
        }
    }

    /**
     * Resolves up to six drawable keys and sets them in one call. Each key may hold a JSON object,
     * which DrawableInflater builds into a drawable, or a string drawable reference; bindable
     * strings and values of other JSON types leave that side null.
     */
    private void applyCompoundDrawables(@NonNull Context context, @NonNull TextView view, @NonNull JSONObject template) throws JSONInflaterException {
        Drawable start = null;
        Drawable end = null;

        Drawable left = null;
        final String leftKey = ATTR_DRAWABLE_LEFT;
        if (template.has(leftKey)) {
            // opt returns the raw value, so the type checks below choose between inline drawable
            // JSON and a reference string.
            final Object value = template.opt(leftKey);
            if (value instanceof JSONObject) {
                left = DrawableInflater.inflate(context, (JSONObject) value);
            } else if (value instanceof String) {
                final String leftValue = (String) value;
                if (!ResourceParser.isBindable(leftValue))
                    left = ResourceParser.parseDrawable(context, leftValue);
            }
        }

        Drawable right = null;
        final String rightKey = ATTR_DRAWABLE_RIGHT;
        if (template.has(rightKey)) {
            final Object value = template.opt(rightKey);
            if (value instanceof JSONObject) {
                right = DrawableInflater.inflate(context, (JSONObject) value);
            } else if (value instanceof String) {
                final String rightValue = (String) value;
                if (!ResourceParser.isBindable(rightValue))
                    right = ResourceParser.parseDrawable(context, rightValue);
            }
        }

        Drawable top = null;
        final String topKey = ATTR_DRAWABLE_TOP;
        if (template.has(topKey)) {
            final Object value = template.opt(topKey);
            if (value instanceof JSONObject) {
                top = DrawableInflater.inflate(context, (JSONObject) value);
            } else if (value instanceof String) {
                final String topValue = (String) value;
                if (!ResourceParser.isBindable(topValue))
                    top = ResourceParser.parseDrawable(context, topValue);
            }
        }

        Drawable bottom = null;
        final String bottomKey = ATTR_DRAWABLE_BOTTOM;
        if (template.has(bottomKey)) {
            final Object value = template.opt(bottomKey);
            if (value instanceof JSONObject) {
                bottom = DrawableInflater.inflate(context, (JSONObject) value);
            } else if (value instanceof String) {
                final String bottomValue = (String) value;
                if (!ResourceParser.isBindable(bottomValue))
                    bottom = ResourceParser.parseDrawable(context, bottomValue);
            }
        }

        final String startKey = ATTR_DRAWABLE_START;
        if (template.has(startKey)) {
            final Object value = template.opt(startKey);
            if (value instanceof JSONObject) {
                start = DrawableInflater.inflate(context, (JSONObject) value);
            } else if (value instanceof String) {
                final String startValue = (String) value;
                if (!ResourceParser.isBindable(startValue))
                    start = ResourceParser.parseDrawable(context, startValue);
            }
        }

        final String endKey = ATTR_DRAWABLE_END;
        if (template.has(endKey)) {
            final Object value = template.opt(endKey);
            if (value instanceof JSONObject) {
                end = DrawableInflater.inflate(context, (JSONObject) value);
            } else if (value instanceof String) {
                final String endValue = (String) value;
                if (!ResourceParser.isBindable(endValue))
                    end = ResourceParser.parseDrawable(context, endValue);
            }
        }

        // Start and end take priority; left and right only fill a relative side that has no value.
        // For example drawableLeft A with drawableEnd B gives start A and end B.
        if (end == null) end = right;
        if (start == null) start = left;

        // From API 17 the relative setter is used, so sides follow layout direction and
        // right-to-left layouts mirror start and end.
        if (Build.VERSION.SDK_INT >= 17) {
            view.setCompoundDrawablesRelativeWithIntrinsicBounds(start, top, end, bottom);
        } else {
            // Below API 17 only left and right are used, so drawableStart and drawableEnd values
            // have no effect there.
            view.setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom);
        }
    }

    /**
     * Maps the XML names to Layout constants; an unknown value falls back to SIMPLE. Callers only
     * reach it on API 23 or above.
     */
    @TargetApi(23)
    private int parseBreakStrategy(@NonNull String value) {
        switch (value) {
            case "simple":
                return android.text.Layout.BREAK_STRATEGY_SIMPLE;
            case "high_quality":
                return android.text.Layout.BREAK_STRATEGY_HIGH_QUALITY;
            case "balanced":
                return android.text.Layout.BREAK_STRATEGY_BALANCED;
            default:
                return android.text.Layout.BREAK_STRATEGY_SIMPLE;
        }
    }

    /**
     * Returns null for "none" and for any unknown value; setEllipsize(null) turns ellipsizing off.
     */
    @Nullable
    private TextUtils.TruncateAt parseEllipsize(@NonNull String value) {
        switch (value) {
            case "start":
                return TextUtils.TruncateAt.START;
            case "middle":
                return TextUtils.TruncateAt.MIDDLE;
            case "end":
                return TextUtils.TruncateAt.END;
            case "marquee":
                return TextUtils.TruncateAt.MARQUEE;
            case "none":
                return null;
            default:
                return null;
        }
    }

    /**
     * Unknown values fall back to HYPHENATION_FREQUENCY_NONE, the same as "none". Only called on
     * API 23 or above.
     */
    @TargetApi(23)
    private int parseHyphenationFrequency(@NonNull String value) {
        switch (value) {
            case "normal":
                return android.text.Layout.HYPHENATION_FREQUENCY_NORMAL;
            case "full":
                return android.text.Layout.HYPHENATION_FREQUENCY_FULL;
            case "none":
                return android.text.Layout.HYPHENATION_FREQUENCY_NONE;
            default:
                return android.text.Layout.HYPHENATION_FREQUENCY_NONE;
        }
    }

    /**
     * Splits the value on "|" and ORs the constant of each known token into one int; unknown
     * tokens are skipped. For example "actionSearch|flagNoExtractUi" gives IME_ACTION_SEARCH |
     * IME_FLAG_NO_EXTRACT_UI.
     */
    private int parseImeOptions(@NonNull String value) {
        int result = 0;
        // The pipe is escaped because split takes a regular expression, in which an unescaped "|"
        // is alternation.
        for (String imeOption : value.split("\\|")) {
            switch (imeOption) {
                case "normal":
                    // IME_NULL is zero, so "normal" adds no bits.
                    result |= EditorInfo.IME_NULL;
                    break;
                case "actionUnspecified":
                    result |= EditorInfo.IME_ACTION_UNSPECIFIED;
                    break;
                case "actionNone":
                    result |= EditorInfo.IME_ACTION_NONE;
                    break;
                case "actionGo":
                    result |= EditorInfo.IME_ACTION_GO;
                    break;
                case "actionSearch":
                    result |= EditorInfo.IME_ACTION_SEARCH;
                    break;
                case "actionSend":
                    result |= EditorInfo.IME_ACTION_SEND;
                    break;
                case "actionNext":
                    result |= EditorInfo.IME_ACTION_NEXT;
                    break;
                case "actionDone":
                    result |= EditorInfo.IME_ACTION_DONE;
                    break;
                case "actionPrevious":
                    // The flags guarded by an API level are left out on older devices, and the
                    // remaining tokens still apply.
                    if (Build.VERSION.SDK_INT >= 11)
                        result |= EditorInfo.IME_ACTION_PREVIOUS;
                    break;
                case "flagNoFullscreen":
                    if (Build.VERSION.SDK_INT >= 11)
                        result |= EditorInfo.IME_FLAG_NO_FULLSCREEN;
                    break;
                case "flagNavigatePrevious":
                    if (Build.VERSION.SDK_INT >= 11)
                        result |= EditorInfo.IME_FLAG_NAVIGATE_PREVIOUS;
                    break;
                case "flagNavigateNext":
                    if (Build.VERSION.SDK_INT >= 11)
                        result |= EditorInfo.IME_FLAG_NAVIGATE_NEXT;
                    break;
                case "flagNoExtractUi":
                    result |= EditorInfo.IME_FLAG_NO_EXTRACT_UI;
                    break;
                case "flagNoAccessoryAction":
                    result |= EditorInfo.IME_FLAG_NO_ACCESSORY_ACTION;
                    break;
                case "flagNoEnterAction":
                    result |= EditorInfo.IME_FLAG_NO_ENTER_ACTION;
                    break;
                case "flagForceAscii":
                    if (Build.VERSION.SDK_INT >= 16)
                        result |= EditorInfo.IME_FLAG_FORCE_ASCII;
                    break;
            }
        }

        return result;
    }

    /**
     * Builds an InputType mask from "|"-separated tokens. Text variations also OR in
     * TYPE_CLASS_TEXT and number variations TYPE_CLASS_NUMBER, so one token gives a complete type.
     * Flag-only tokens such as "textCapWords" add no class bits, so they are combined with a class
     * token, as in "text|textCapWords". Unknown tokens are ignored.
     */
    private int parseInputType(@NonNull String value) {
        int result = 0;
        for (String inputType : value.split("\\|")) {
            switch (inputType) {
                // TYPE_NULL is zero, so "none" leaves the mask unchanged; on its own it yields 0.
                case "none":
                    result |= EditorInfo.TYPE_NULL;
                    break;
                case "text":
                    result |= EditorInfo.TYPE_CLASS_TEXT;
                    result |= InputType.TYPE_CLASS_TEXT;
                    break;
                case "textCapCharacters":
                    result |= InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS;
                    break;
                case "textCapWords":
                    result |= InputType.TYPE_TEXT_FLAG_CAP_WORDS;
                    break;
                case "textCapSentences":
                    result |= InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;
                    break;
                case "textAutoCorrect":
                    result |= InputType.TYPE_TEXT_FLAG_AUTO_CORRECT;
                    break;
                case "textAutoComplete":
                    result |= InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE;
                    break;
                case "textMultiLine":
                    result |= InputType.TYPE_TEXT_FLAG_MULTI_LINE;
                    break;
                case "textImeMultiLine":
                    result |= InputType.TYPE_TEXT_FLAG_IME_MULTI_LINE;
                    break;
                case "textNoSuggestions":
                    result |= InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
                    break;
                // For example "textUri" gives TYPE_CLASS_TEXT | TYPE_TEXT_VARIATION_URI.
                case "textUri":
                    result |= EditorInfo.TYPE_TEXT_VARIATION_URI;
                    result |= InputType.TYPE_CLASS_TEXT;
                    break;
                case "textEmailAddress":
                    result |= EditorInfo.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
                    result |= InputType.TYPE_CLASS_TEXT;
                    break;
                case "textEmailSubject":
                    result |= EditorInfo.TYPE_TEXT_VARIATION_EMAIL_SUBJECT;
                    result |= InputType.TYPE_CLASS_TEXT;
                    break;
                case "textShortMessage":
                    result |= EditorInfo.TYPE_TEXT_VARIATION_SHORT_MESSAGE;
                    result |= InputType.TYPE_CLASS_TEXT;
                    break;
                case "textLongMessage":
                    result |= EditorInfo.TYPE_TEXT_VARIATION_LONG_MESSAGE;
                    result |= InputType.TYPE_CLASS_TEXT;
                    break;
                case "textPersonName":
                    result |= EditorInfo.TYPE_TEXT_VARIATION_PERSON_NAME;
                    result |= InputType.TYPE_CLASS_TEXT;
                    break;
                case "textPostalAddress":
                    result |= EditorInfo.TYPE_TEXT_VARIATION_POSTAL_ADDRESS;
                    result |= InputType.TYPE_CLASS_TEXT;
                    break;
                case "textPassword":
                    result |= EditorInfo.TYPE_TEXT_VARIATION_PASSWORD;
                    result |= InputType.TYPE_CLASS_TEXT;
                    break;
                case "textVisiblePassword":
                    result |= EditorInfo.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
                    result |= InputType.TYPE_CLASS_TEXT;
                    break;
                case "textWebEditText":
                    result |= EditorInfo.TYPE_TEXT_VARIATION_WEB_EDIT_TEXT;
                    result |= InputType.TYPE_CLASS_TEXT;
                    break;
                case "textFilter":
                    result |= EditorInfo.TYPE_TEXT_VARIATION_FILTER;
                    result |= InputType.TYPE_CLASS_TEXT;
                    break;
                case "textPhonetic":
                    result |= EditorInfo.TYPE_TEXT_VARIATION_PHONETIC;
                    result |= InputType.TYPE_CLASS_TEXT;
                    break;
                // Below API 11 the web variation is left out, but the text class is still set, so
                // the field stays a plain text field.
                case "textWebEmailAddress":
                    if (Build.VERSION.SDK_INT >= 11)
                        result |= EditorInfo.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS;
                    result |= InputType.TYPE_CLASS_TEXT;
                    break;
                case "textWebPassword":
                    if (Build.VERSION.SDK_INT >= 11)
                        result |= EditorInfo.TYPE_TEXT_VARIATION_WEB_PASSWORD;
                    result |= InputType.TYPE_CLASS_TEXT;
                    break;
                case "number":
                    result |= InputType.TYPE_CLASS_NUMBER;
                    break;
                // The password variation needs API 11; the number class is set at every level.
                case "numberPassword":
                    if (Build.VERSION.SDK_INT >= 11)
                        result |= InputType.TYPE_NUMBER_VARIATION_PASSWORD;
                    result |= InputType.TYPE_CLASS_NUMBER;
                    break;
                case "numberSigned":
                    result |= InputType.TYPE_NUMBER_FLAG_SIGNED;
                    result |= InputType.TYPE_CLASS_NUMBER;
                    break;
                case "numberDecimal":
                    result |= InputType.TYPE_NUMBER_FLAG_DECIMAL;
                    result |= InputType.TYPE_CLASS_NUMBER;
                    break;
                case "phone":
                    result |= InputType.TYPE_CLASS_PHONE;
                    break;
                case "datetime":
                    result |= InputType.TYPE_CLASS_DATETIME;
                    break;
                // Date and time add their variation to the datetime class; "datetime" alone keeps
                // the class's default variation.
                case "date":
                    result |= InputType.TYPE_CLASS_DATETIME;
                    result |= InputType.TYPE_DATETIME_VARIATION_DATE;
                    break;
                case "time":
                    result |= InputType.TYPE_CLASS_DATETIME;
                    result |= InputType.TYPE_DATETIME_VARIATION_TIME;
                    break;
            }
        }

        return result;
    }

    /**
     * ORs the Linkify mask of each "|"-separated token, and unknown tokens are ignored. For
     * example "web|email" gives WEB_URLS | EMAIL_ADDRESSES, which is 3.
     */
    protected int parseAutoLink(@NonNull String value) {
        int result = 0;
        for (String autoLink : value.split("\\|")) {
            switch (autoLink) {
                case "web":
                    result |= Linkify.WEB_URLS;
                    break;
                case "email":
                    result |= Linkify.EMAIL_ADDRESSES;
                    break;
                case "phone":
                    result |= Linkify.PHONE_NUMBERS;
                    break;
                case "map":
                    result |= Linkify.MAP_ADDRESSES;
                    break;
                // ALL already covers the other four masks, so combining it with them changes
                // nothing.
                case "all":
                    result |= Linkify.ALL;
                    break;
            }
        }

        return result;
    }

    /**
     * "marquee_forever" maps to -1, which setMarqueeRepeatLimit treats as repeating without end;
     * any other value is parsed as an integer count.
     */
    protected int parseMarqueeRepeatLimit(@NonNull Context context, @NonNull String value) {
        if (value.equals("marquee_forever")) return -1;
        return ResourceParser.parseInt(context, value);
    }

    /**
     * Unknown or empty values fall back to NORMAL, the same as "normal"; applyText relies on this
     * when no buffer type is given.
     */
    protected TextView.BufferType parseBufferType(@NonNull String value) {
        switch (value) {
            case "spannable":
                return TextView.BufferType.SPANNABLE;
            case "editable":
                return TextView.BufferType.EDITABLE;
            case "normal":
                return TextView.BufferType.NORMAL;
            default:
                return TextView.BufferType.NORMAL;
        }
    }

    /**
     * Maps the XML typeface names to Typeface constants; "normal" and unknown values both give
     * Typeface.DEFAULT.
     */
    private Typeface parseTypeface(@NonNull String value) {
        switch (value) {
            case "normal":
                return Typeface.DEFAULT;
            case "sans":
                return Typeface.SANS_SERIF;
            case "serif":
                return Typeface.SERIF;
            case "monospace":
                return Typeface.MONOSPACE;
            default:
                return Typeface.DEFAULT;
        }
    }

    /**
     * Starts from NORMAL (0) and ORs BOLD (1) and ITALIC (2), so "bold|italic" yields 3, which is
     * the value of BOLD_ITALIC.
     */
    private int parseTextStyle(@NonNull String value) {
        int result = Typeface.NORMAL;
        for (String style : value.split("\\|")) {
            switch (style) {
                case "bold":
                    result |= Typeface.BOLD;
                    break;
                case "italic":
                    result |= Typeface.ITALIC;
                    break;
                // "normal" adds nothing, so "normal|bold" is the same as "bold"; unknown tokens
                // are ignored the same way.
                case "normal":
                    break;
            }
        }

        return result;
    }
}
