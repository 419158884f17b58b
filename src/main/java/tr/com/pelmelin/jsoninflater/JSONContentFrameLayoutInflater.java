/*
 * Builds ContentFrameLayout containers from JSON and reuses the frame-layout inflater's
 * foreground-gravity, measure-all-children and layout_gravity handling. Only the created view
 * changes. Children still get FrameLayout.LayoutParams, which the inherited gravity code casts to.
 */
package tr.com.pelmelin.jsoninflater;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.ContentFrameLayout;

import org.json.JSONObject;

/**
 * @hide
 */
public class JSONContentFrameLayoutInflater extends JSONFrameLayoutInflater {

  @Override
  @NonNull
  protected ContentFrameLayout newInstance (@NonNull final Context context,
                                            @Nullable final AttributeSet attrs,
                                            final int defaultStyle,
                                            @NonNull final JSONObject json) {
    return new ContentFrameLayout(context, attrs, defaultStyle);
  }

  @Override
  @NonNull
  protected FrameLayout.LayoutParams newLayoutParamsInstance (int width, int height) {
    return new FrameLayout.LayoutParams(width, height);
  }

}
