/*
 * Builds FrameLayout containers from JSON. The container takes foreground gravity and
 * measure-all-children, and every other attribute goes to the view-group inflater. Children get
 * FrameLayout.LayoutParams from newLayoutParamsInstance. applyLayoutParameters adds layout_gravity
 * to them after the parent has applied its own parameters.
 */
package tr.com.pelmelin.jsoninflater;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONObject;

/**
 * @hide
 */
public class JSONFrameLayoutInflater extends JSONViewGroupInflater {

  private static final String ATTR_FOREGROUND_GRAVITY = "android:foregroundGravity";
  private static final String ATTR_MEASURE_ALL_CHILDREN = "android:measureAllChildren";
  private static final String ATTR_LAYOUT_PARAM_GRAVITY = "android:layout_gravity";

  @Override
  @NonNull
  protected FrameLayout newInstance (@NonNull final Context context,
                                     @Nullable final AttributeSet attrs,
                                     final int defaultStyle,
                                     @NonNull final JSONObject json) {
    return new FrameLayout(context, attrs, defaultStyle);
  }

  @Override
  @NonNull
  protected FrameLayout.LayoutParams newLayoutParamsInstance (int width, int height) {
    return new FrameLayout.LayoutParams(width, height);
  }

  @Override
  public void applyLayoutParameters (@NonNull final Context context,
                                     @NonNull final View view,
                                     @NonNull final JSONObject json) throws JSONInflaterException {
    super.applyLayoutParameters(context, view, json);
    // The cast happens only when the key is present. It still needs FrameLayout.LayoutParams on
    // the child, which the subclass for ContentFrameLayout keeps by returning that type.
    if (json.has(ATTR_LAYOUT_PARAM_GRAVITY)) {
      final FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
      params.gravity = ResourceParser.parseGravity(json.optString(ATTR_LAYOUT_PARAM_GRAVITY));
      // The params are set back so the child takes the new gravity in its next layout.
      view.setLayoutParams(params);
    }
  }

  @Override
  protected void applyAttribute (@NonNull final Context context,
                                 @NonNull final View view,
                                 @NonNull final String name,
                                 @NonNull final String value) throws JSONInflaterException {
    final FrameLayout layout = (FrameLayout) view;
    switch (name) {
      case ATTR_FOREGROUND_GRAVITY:
        // Gravity is parsed from the string alone, without the context the boolean parse below
        // receives.
        layout.setForegroundGravity(ResourceParser.parseGravity(value));
        break;
      case ATTR_MEASURE_ALL_CHILDREN:
        layout.setMeasureAllChildren(ResourceParser.parseBoolean(context, value));
        break;
      default:
        super.applyAttribute(context, view, name, value);
    }
  }

}
