/*
 * Abstract step between the view-group inflater and adapter-backed views. Subclasses must create
 * an AdapterView, and children get plain margin layout params that hold only the given width and
 * height.
 */
package tr.com.pelmelin.jsoninflater;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONObject;

/**
 * @hide
 */
public abstract class JSONAdapterViewInflater extends JSONViewGroupInflater {

  @Override
  @NonNull
  protected abstract AdapterView newInstance (@NonNull Context context,
                                              @Nullable final AttributeSet attrs,
                                              final int defaultStyle,
                                              @NonNull JSONObject json);

  @Override
  @NonNull
  protected ViewGroup.MarginLayoutParams newLayoutParamsInstance (int width, int height) {
    return new ViewGroup.MarginLayoutParams(width, height);
  }

}
