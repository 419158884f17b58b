/*
 * Builds LinearLayoutCompat containers from JSON. Per-attribute calls map keys for orientation,
 * gravity, baseline alignment, divider, weight sum and largest-child measuring to the layout's
 * setters, and pass unknown names to the view-group inflater. Children get
 * LinearLayoutCompat.LayoutParams, which applyLayoutParameters then fills with layout_gravity and
 * layout_weight from the child's JSON.
 */
package tr.com.pelmelin.jsoninflater;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;

import org.json.JSONObject;

/**
 * @hide
 */
@SuppressWarnings ({"deprecation"})
public class JSONCompatLinearLayoutInflater extends JSONViewGroupInflater {

  private static final String ATTR_BASELINE_ALIGNED = "android:baselineAligned";
  private static final String ATTR_BASELINE_ALIGNED_CHILD_INDEX = "android:baselineAlignedChildIndex";
  private static final String ATTR_DIVIDER = "android:divider";
  private static final String ATTR_GRAVITY = "android:gravity";
  private static final String ATTR_LAYOUT_PARAM_GRAVITY = "android:layout_gravity";
  private static final String ATTR_LAYOUT_PARAM_WEIGHT = "android:layout_weight";
  private static final String ATTR_MEASURE_WITH_LARGEST_CHILD = "android:measureWithLargestChild";
  private static final String ATTR_ORIENTATION = "android:orientation";
  private static final String ATTR_WEIGHT_SUM = "android:weightSum";

  @Override
  @NonNull
  protected LinearLayoutCompat newInstance (@NonNull final Context context,
                                            @Nullable final AttributeSet attrs,
                                            final int defaultStyle,
                                            @NonNull final JSONObject json) {
    return new LinearLayoutCompat(context, attrs, defaultStyle);
  }

  @Override
  @NonNull
  protected LinearLayoutCompat.LayoutParams newLayoutParamsInstance (int width, int height) {
    return new LinearLayoutCompat.LayoutParams(width, height);
  }

  @Override
  public void applyLayoutParameters (@NonNull final Context context,
                                     @NonNull final View view,
                                     @NonNull final JSONObject json) throws JSONInflaterException {
    super.applyLayoutParameters(context, view, json);
    // After the parent call, the child's params must already be LinearLayoutCompat.LayoutParams,
    // or this cast throws ClassCastException.
    final LinearLayoutCompat.LayoutParams params = (LinearLayoutCompat.LayoutParams) view.getLayoutParams();
    if (json.has(ATTR_LAYOUT_PARAM_GRAVITY)) {
      params.gravity = ResourceParser.parseGravity(json.optString(ATTR_LAYOUT_PARAM_GRAVITY));
    }
    // When the key is absent, weight keeps the value set by the params constructor.
    if (json.has(ATTR_LAYOUT_PARAM_WEIGHT)) {
      params.weight = ResourceParser.parseFloat(context, json.optString(ATTR_LAYOUT_PARAM_WEIGHT));
    }
    // The params are set back so the layout measures again with the changed gravity and weight.
    view.setLayoutParams(params);
  }

  @Override
  protected void applyAttribute (@NonNull final Context context,
                                 @NonNull final View view,
                                 @NonNull final String name,
                                 @NonNull final String value) throws JSONInflaterException {
    // The cast holds for the LinearLayoutCompat made by newInstance.
    final LinearLayoutCompat layout = (LinearLayoutCompat) view;
    switch (name) {
      case ATTR_BASELINE_ALIGNED:
        layout.setBaselineAligned(ResourceParser.parseBoolean(context, value));
        break;
      case ATTR_BASELINE_ALIGNED_CHILD_INDEX:
        layout.setBaselineAlignedChildIndex(ResourceParser.parseInt(context, value));
        break;
      case ATTR_GRAVITY:
        layout.setGravity(ResourceParser.parseGravity(value));
        break;
      case ATTR_ORIENTATION:
        // Orientation goes through parseOrientation, which never fails and falls back to
        // horizontal.
        layout.setOrientation(parseOrientation(value));
        break;
      case ATTR_DIVIDER:
        layout.setDividerDrawable(ResourceParser.parseDrawable(context, value));
        break;
      case ATTR_WEIGHT_SUM:
        layout.setWeightSum(ResourceParser.parseFloat(context, value));
        break;
      case ATTR_MEASURE_WITH_LARGEST_CHILD:
        layout.setMeasureWithLargestChildEnabled(ResourceParser.parseBoolean(context, value));
        break;
      default:
        super.applyAttribute(context, view, name, value);
    }
  }

  // Only the exact string vertical gives VERTICAL. horizontal, any other value and other casings
  // all give HORIZONTAL, so Vertical yields HORIZONTAL.
  private int parseOrientation (@NonNull final String value) {
    switch (value) {
      case "vertical":
        return LinearLayout.VERTICAL;
      case "horizontal":
      default:
        return LinearLayout.HORIZONTAL;
    }
  }

}
