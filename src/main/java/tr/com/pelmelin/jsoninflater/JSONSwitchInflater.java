/*
 * Builds switches as SwitchCompat views and maps switch attributes onto its setters. Most keys
 * come in an "android:" and an "app:" spelling that share one case, so either form sets the same
 * property. textOn, textOff and thumb are read only in the android spelling. Strings, drawables,
 * colour lists, dimensions and booleans go through the matching ResourceParser method, and
 * unmatched keys fall through to the compound-button inflater.
 */
package tr.com.pelmelin.jsoninflater;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.SwitchCompat;

import org.json.JSONObject;

public class JSONSwitchInflater extends JSONCompoundButtonInflater {

    /**
     * Each android/app pair below drives one setter, so when both keys are present the value
     * applied last wins.
     */
    private static final String ATTR_SHOW_TEXT = "android:showText";
    private static final String ATTR_SHOW_TEXT_COMPAT = "app:showText";
    private static final String ATTR_SPLIT_TRACK = "android:splitTrack";
    private static final String ATTR_SPLIT_TRACK_COMPAT = "app:splitTrack";
    private static final String ATTR_SWITCH_MIN_WIDTH = "android:switchMinWidth";
    private static final String ATTR_SWITCH_MIN_WIDTH_COMPAT = "app:switchMinWidth";
    private static final String ATTR_SWITCH_PADDING = "android:switchPadding";
    private static final String ATTR_SWITCH_PADDING_COMPAT = "app:switchPadding";
    private static final String ATTR_SWITCH_TEXT_APPEARANCE = "android:switchTextAppearance";
    private static final String ATTR_SWITCH_TEXT_APPEARANCE_COMPAT = "app:switchTextAppearance";
    private static final String ATTR_TEXT_OFF = "android:textOff";
    private static final String ATTR_TEXT_ON = "android:textOn";
    private static final String ATTR_THUMB = "android:thumb";
    private static final String ATTR_THUMB_TEXT_PADDING = "android:thumbTextPadding";
    private static final String ATTR_THUMB_TEXT_PADDING_COMPAT = "app:thumbTextPadding";
    private static final String ATTR_THUMB_TINT = "android:thumbTint";
    private static final String ATTR_THUMB_TINT_COMPAT = "app:thumbTint";
    private static final String ATTR_THUMB_TINT_MODE = "android:thumbTintMode";
    private static final String ATTR_THUMB_TINT_MODE_COMPAT = "app:thumbTintMode";
    private static final String ATTR_TRACK = "android:track";
    private static final String ATTR_TRACK_COMPAT = "app:track";
    private static final String ATTR_TRACK_TINT = "android:trackTint";
    private static final String ATTR_TRACK_TINT_COMPAT = "app:trackTint";
    private static final String ATTR_TRACK_TINT_MODE = "android:trackTintMode";
    private static final String ATTR_TRACK_TINT_MODE_COMPAT = "app:trackTintMode";

    @Override
    protected SwitchCompat newInstance(Context context, AttributeSet attrs, int defStyleAttr, JSONObject attributes) {
        // A defStyleAttr of 0 is replaced by AppCompat's switchStyle so the themed switch look
        // applies; any non-zero style from the caller is kept.
        int defStyle = defStyleAttr == 0 ? androidx.appcompat.R.attr.switchStyle : defStyleAttr;
        return new SwitchCompat(context, attrs, defStyle);
    }

    @Override
    protected void applyAttribute(Context context, View view, String attribute, String value) throws JSONInflaterException {
        // The cast relies on newInstance having produced a SwitchCompat; any other view type
        // throws ClassCastException.
        SwitchCompat switchCompat = (SwitchCompat) view;

        switch (attribute) {
            case ATTR_TEXT_OFF:
                // textOn and textOff are the labels drawn on the thumb, and they are shown only
                // when showText is true.
                switchCompat.setTextOff(ResourceParser.parseString(context, value));
                break;
            case ATTR_TEXT_ON:
                switchCompat.setTextOn(ResourceParser.parseString(context, value));
                break;
            case ATTR_THUMB:
                // The value is resolved to a drawable resource id before being set, so it must
                // name a resource.
                switchCompat.setThumbResource(ResourceParser.parseDrawableResource(context, value));
                break;
            case ATTR_THUMB_TINT:
            case ATTR_THUMB_TINT_COMPAT:
                // The parsed ColorStateList tints the thumb drawable; its blending mode is set
                // separately by the thumbTintMode case.
                switchCompat.setThumbTintList(ResourceParser.parseColorStateList(context, value));
                break;
            case ATTR_THUMB_TINT_MODE:
            case ATTR_THUMB_TINT_MODE_COMPAT:
                // parseTintMode converts the mode name into the PorterDuff.Mode that
                // setThumbTintMode takes; the track tint mode uses it the same way.
                switchCompat.setThumbTintMode(parseTintMode(value));
                break;
            case ATTR_TRACK:
            case ATTR_TRACK_COMPAT:
                switchCompat.setTrackResource(ResourceParser.parseDrawableResource(context, value));
                break;
            case ATTR_TRACK_TINT:
            case ATTR_TRACK_TINT_COMPAT:
                switchCompat.setTrackTintList(ResourceParser.parseColorStateList(context, value));
                break;
            case ATTR_TRACK_TINT_MODE:
            case ATTR_TRACK_TINT_MODE_COMPAT:
                switchCompat.setTrackTintMode(parseTintMode(value));
                break;
            case ATTR_SHOW_TEXT:
            case ATTR_SHOW_TEXT_COMPAT:
                switchCompat.setShowText(ResourceParser.parseBoolean(context, value));
                break;
            case ATTR_SPLIT_TRACK:
            case ATTR_SPLIT_TRACK_COMPAT:
                switchCompat.setSplitTrack(ResourceParser.parseBoolean(context, value));
                break;
            case ATTR_SWITCH_MIN_WIDTH:
            case ATTR_SWITCH_MIN_WIDTH_COMPAT:
                // Dimensions are parsed as floats and truncated to whole pixels, e.g. 47.9 becomes
                // 47; the padding and thumb-text padding cases do the same.
                switchCompat.setSwitchMinWidth((int) ResourceParser.parseDimen(context, value));
                break;
            case ATTR_SWITCH_PADDING:
            case ATTR_SWITCH_PADDING_COMPAT:
                switchCompat.setSwitchPadding((int) ResourceParser.parseDimen(context, value));
                break;
            case ATTR_SWITCH_TEXT_APPEARANCE:
            case ATTR_SWITCH_TEXT_APPEARANCE_COMPAT:
                // parseResource yields a style resource id, and SwitchCompat reads the thumb
                // text's colour, size and typeface from that style using the given context.
                switchCompat.setSwitchTextAppearance(context, ResourceParser.parseResource(context, value));
                break;
            case ATTR_THUMB_TEXT_PADDING:
            case ATTR_THUMB_TEXT_PADDING_COMPAT:
                switchCompat.setThumbTextPadding((int) ResourceParser.parseDimen(context, value));
                break;
            default:
                // Keys not handled here go to the compound-button inflater and further up its
                // inheritance chain.
                super.applyAttribute(context, view, attribute, value);
                break;
        }
    }
}
