/*
 * Abstract base for AbsSpinner views built from a JSON description. Subclasses create the spinner.
 * This class wraps the text array parsed from android:entries in an ArrayAdapter, then applies
 * app:selectedIndex. Both keys are skipped in the per-attribute pass and read together in
 * applyComplexAttributes, because a selection needs the adapter to be set first.
 */
package tr.com.pelmelin.jsoninflater;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsSpinner;
import android.widget.ArrayAdapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONObject;

/**
 * @hide
 */
public abstract class JSONAbsSpinnerInflater extends JSONAdapterViewInflater {

  private static final String ATTR_ENTRIES = "android:entries";
  private static final String ATTR_SELECTED_INDEX = "app:selectedIndex";

  @Override
  @NonNull
  protected abstract AbsSpinner newInstance (@NonNull final Context context,
                                             @Nullable final AttributeSet attrs,
                                             final int defaultStyle,
                                             @NonNull final JSONObject json);

  @Override
  @NonNull
  protected ViewGroup.MarginLayoutParams newLayoutParamsInstance (int width, int height) {
    return new ViewGroup.MarginLayoutParams(width, height);
  }

  @Override
  protected void applyAttribute (@NonNull final Context context,
                                 @NonNull final View view,
                                 @NonNull final String name,
                                 @NonNull final String value) throws JSONInflaterException {
    switch (name) {
      // These two keys are consumed here without action so the parent never treats them as
      // ordinary attributes. applyComplexAttributes reads them from the JSON instead.
      case ATTR_ENTRIES:
      case ATTR_SELECTED_INDEX:
        break;
      default:
        super.applyAttribute(context, view, name, value);
    }
  }

  @Override
  protected void applyComplexAttributes (@NonNull final Context context,
                                         @NonNull final View view,
                                         @NonNull final JSONObject json) throws JSONInflaterException {
    // The parent's complex attributes are applied before the adapter is set.
    super.applyComplexAttributes(context, view, json);
    final AbsSpinner absSpinner = (AbsSpinner) view;
    if (json.has(ATTR_ENTRIES)) {
      final CharSequence[] entries = ResourceParser.parseTextArray(context, json.optString(ATTR_ENTRIES));
      final ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(context, android.R.layout.simple_spinner_item, entries);
      adapter.setDropDownViewResource(androidx.appcompat.R.layout.support_simple_spinner_dropdown_item);
      absSpinner.setAdapter(adapter);
      // The selection is only read when entries exist, since without an adapter there is nothing
      // to select.
      if (json.has(ATTR_SELECTED_INDEX)) {
        final int index = ResourceParser.parseInt(context, json.optString(ATTR_SELECTED_INDEX));
        // An index at or past the entry count is ignored. For example, with 3 entries, index 3 is
        // dropped and index 2 selects the last entry.
        if (index < entries.length) {
          absSpinner.setSelection(index);
        }
      }

    }
  }

}
