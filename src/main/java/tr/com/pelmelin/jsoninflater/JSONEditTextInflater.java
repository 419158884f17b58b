/*
 * Builds editable text fields from JSON as AppCompatEditText and reuses all of the text-view
 * inflater's attribute handling.
 */
package tr.com.pelmelin.jsoninflater;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;

import org.json.JSONObject;

/**
 * @hide
 */
public class JSONEditTextInflater extends JSONTextViewInflater {

  @Override
  @NonNull
  protected EditText newInstance (@NonNull final Context context,
                                  @Nullable final AttributeSet attrs,
                                  final int defaultStyle,
                                  @NonNull final JSONObject json) {
    // A defaultStyle of 0 becomes the edit-text style attribute, so a field made without a style
    // still takes the theme's edit-text style.
    return new AppCompatEditText(
        context,
        attrs,
        defaultStyle == 0
            ? R.attr.editTextStyle
            : defaultStyle);
  }

}
