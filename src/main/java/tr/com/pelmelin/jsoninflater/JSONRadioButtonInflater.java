/*
 * Creates AppCompatRadioButton instances and maps the button drawable, button tint and tint mode
 * keys onto them, accepting each key under both the android: and app: prefixes. On LOLLIPOP and
 * later the tint goes through the platform setters, and below it through the AppCompat support
 * setters. Other keys go to JSONCompoundButtonInflater.
 */
package tr.com.pelmelin.jsoninflater;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioButton;

import androidx.appcompat.widget.AppCompatRadioButton;

import org.json.JSONObject;

/**
 * <p>A JSON view inflater for RadioButton.</p>
 */
@SuppressWarnings("ALL")
public class JSONRadioButtonInflater extends JSONCompoundButtonInflater {

    private static final String ATTR_BUTTON_COMPAT = "app:button";
    private static final String ATTR_BUTTON_TINT_COMPAT = "app:buttonTint";
    private static final String ATTR_BUTTON_TINT_MODE_COMPAT = "app:buttonTintMode";

    @Override
    protected RadioButton newInstance(Context context, AttributeSet attributeSet, int def, JSONObject data) {
        // A defStyleAttr of 0 is replaced by the radioButtonStyle theme attribute, so the button
        // still picks up the themed look.
        if (def == 0) {
            def = R.attr.radioButtonStyle;
        }
        return new AppCompatRadioButton(context, attributeSet, def);
    }

    @Override
    protected void applyAttribute(Context context, View view, String key, String value) throws JSONInflaterException {
        // The cast needs an AppCompatRadioButton for the support tint setters; a plain RadioButton
        // would throw ClassCastException.
        AppCompatRadioButton radioButton = (AppCompatRadioButton) view;
        switch (key) {
            // Either prefix sets the same drawable, so when both appear, the one applied last
            // wins.
            case "android:button":
            case ATTR_BUTTON_COMPAT:
                Drawable drawable = ResourceParser.parseDrawable(context, value);
                radioButton.setButtonDrawable(drawable);
                break;

            case "android:buttonTint":
            case ATTR_BUTTON_TINT_COMPAT:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    radioButton.setButtonTintList(ResourceParser.parseColorStateList(context, value));
                } else {
                    radioButton.setSupportButtonTintList(ResourceParser.parseColorStateList(context, value));
                }
                break;

            case "android:buttonTintMode":
            case ATTR_BUTTON_TINT_MODE_COMPAT:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    radioButton.setButtonTintMode(parseTintMode(value));
                } else {
                    radioButton.setSupportButtonTintMode(parseTintMode(value));
                }
                break;

            default:
                super.applyAttribute(context, view, key, value);
                break;
        }
    }

}
