/*
 * Builds checkboxes from JSON as AppCompatCheckBox. The button, tint and tint-mode attributes are
 * each accepted under an android: name and an app: name, and both names reach the same setter.
 * Tinting uses the platform setters on Lollipop and later and the support setters before that, so
 * older devices still get tinted. Any other attribute falls through to the compound-button
 * inflater.
 */
package tr.com.pelmelin.jsoninflater;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;

import org.json.JSONObject;

/**
 * @hide
 */
public class JSONCheckboxInflater extends JSONCompoundButtonInflater {

  private static final String ATTR_BUTTON_COMPAT = "app:button";
  private static final String ATTR_BUTTON_TINT_COMPAT = "app:buttonTint";
  private static final String ATTR_BUTTON_TINT_MODE_COMPAT = "app:buttonTintMode";

  @Override
  @NonNull
  protected CheckBox newInstance (@NonNull final Context context,
                                  @Nullable final AttributeSet attrs,
                                  final int defaultStyle,
                                  @NonNull final JSONObject json) {
    // A defaultStyle of 0 is replaced by the checkbox style attribute so the theme's checkbox look
    // applies.
    return new AppCompatCheckBox(
        context,
        attrs,
        defaultStyle == 0
            ? R.attr.checkboxStyle
            : defaultStyle);
  }

  @Override
  protected void applyAttribute (@NonNull final Context context,
                                 @NonNull final View view,
                                 @NonNull final String name,
                                 @NonNull final String value) throws JSONInflaterException {
    // The cast needs the AppCompatCheckBox made by newInstance; any other view type would throw
    // ClassCastException here.
    final AppCompatCheckBox checkBox = (AppCompatCheckBox) view;
    switch (name) {
      // The android: names are caught before the parent sees them, so here they also reach the
      // compat setters on older versions.
      case ATTR_BUTTON:
      case ATTR_BUTTON_COMPAT:
        checkBox.setButtonDrawable(ResourceParser.parseDrawableResource(context, value));
        break;
      case ATTR_BUTTON_TINT:
      case ATTR_BUTTON_TINT_COMPAT:
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
          checkBox.setButtonTintList(ResourceParser.parseColorStateList(context, value));
        } else {
          checkBox.setSupportButtonTintList(ResourceParser.parseColorStateList(context, value));
        }
        break;
      case ATTR_BUTTON_TINT_MODE:
      case ATTR_BUTTON_TINT_MODE_COMPAT:
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
          checkBox.setButtonTintMode(parseTintMode(value));
        } else {
          checkBox.setSupportButtonTintMode(parseTintMode(value));
        }
        break;
      default:
        super.applyAttribute(context, view, name, value);
    }
  }

}
