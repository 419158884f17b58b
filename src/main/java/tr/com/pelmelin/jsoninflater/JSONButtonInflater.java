/*
 * Builds buttons from JSON as AppCompatButton with the given attributes and style. All attribute
 * handling comes from the text-view inflater.
 */
package tr.com.pelmelin.jsoninflater;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;

import org.json.JSONObject;

/**
 * @hide
 */
public class JSONButtonInflater extends JSONTextViewInflater {

  @Override
  @NonNull
  protected Button newInstance (@NonNull final Context context,
                                @Nullable final AttributeSet attrs,
                                final int defaultStyle, @NonNull final JSONObject json) {
    return new AppCompatButton(context, attrs, defaultStyle);
  }

}
