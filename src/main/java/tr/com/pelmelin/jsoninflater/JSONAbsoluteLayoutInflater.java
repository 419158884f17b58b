/*
 * Inflates AbsoluteLayout containers from JSON and places their children. The base flow first
 * gives a child margin params. applyLayoutParameters then swaps them for
 * AbsoluteLayout.LayoutParams that keep the width and height and add x and y from the child's
 * JSON.
 */
package tr.com.pelmelin.jsoninflater;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONObject;

/**
 * @hide
 */
@SuppressWarnings ({"deprecation"})
public class JSONAbsoluteLayoutInflater extends JSONViewGroupInflater {

  private static final String ATTR_LAYOUT_PARAM_X = "android:layout_x";
  private static final String ATTR_LAYOUT_PARAM_Y = "android:layout_y";

  @Override
  @NonNull
  protected AbsoluteLayout newInstance (@NonNull final Context context,
                                        @Nullable final AttributeSet attrs,
                                        final int defaultStyle,
                                        @NonNull final JSONObject json) {
    return new AbsoluteLayout(context, attrs, defaultStyle);
  }

  // Children get plain margin params holding only the given width and height; their position
  // is set in applyLayoutParameters.
  @Override
  @NonNull
  protected ViewGroup.MarginLayoutParams newLayoutParamsInstance (int width, int height) {
    return new ViewGroup.MarginLayoutParams(width, height);
  }

  // The child's size from the base params, placed at layout_x and layout_y (0 when absent).
  @Override
  public void applyLayoutParameters (Context context, View view, JSONObject data) throws JSONInflaterException {
    super.applyLayoutParameters(context, view, data);

    ViewGroup.LayoutParams params = view.getLayoutParams();
    // Each dimension string is parsed and then cast to int, which drops the fraction, so 10.7
    // becomes 10.
    int x = data.has(ATTR_LAYOUT_PARAM_X) ? (int) ResourceParser.parseDimen(context, data.optString(ATTR_LAYOUT_PARAM_X)) : 0;
    int y = data.has(ATTR_LAYOUT_PARAM_Y) ? (int) ResourceParser.parseDimen(context, data.optString(ATTR_LAYOUT_PARAM_Y)) : 0;
    // The new params object carries over only width and height, so margins and any other fields
    // the base call set are not kept.
    view.setLayoutParams(new AbsoluteLayout.LayoutParams(params.width, params.height, x, y));
  }

}
