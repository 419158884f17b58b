/*
 * Builds ExtractEditText views from JSON with the edit-text inflater's attribute handling. It uses
 * the same fallback to the edit-text style attribute when defaultStyle is 0.
 */
package tr.com.pelmelin.jsoninflater;

import android.content.Context;
import android.inputmethodservice.ExtractEditText;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONObject;

/**
 * @hide
 */
public class JSONExtractEditTextInflater extends JSONEditTextInflater {

  @Override
  @NonNull
  protected ExtractEditText newInstance (@NonNull final Context context,
                                         @Nullable final AttributeSet attrs,
                                         final int defaultStyle,
                                         @NonNull final JSONObject json) {
    return new ExtractEditText(context, attrs,
        defaultStyle == 0
            ? R.attr.editTextStyle
            : defaultStyle);
  }

}
