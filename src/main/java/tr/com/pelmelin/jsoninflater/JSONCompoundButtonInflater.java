/*
 * Abstract inflater for CompoundButton views built from JSON. It handles the button drawable, the
 * checked state and the button tint attributes, and ignores the tint attributes below Lollipop. It
 * also wires app:onCheckChanged. A check-change action is stored as a bindable event when it is
 * bindable. Otherwise it becomes a listener that reports EVENT_ON_CHECK_CHANGED with the action
 * string to the handler. The button and tint key names are protected so the checkbox subclass can
 * match the same keys.
 */
package tr.com.pelmelin.jsoninflater;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONObject;

/**
 * @hide
 */
public abstract class JSONCompoundButtonInflater extends JSONButtonInflater {

  /**
   * This is the event name passed to the handler, and it differs from the JSON key, which carries
   * the app: prefix.
   */
  public static final String EVENT_ON_CHECK_CHANGED = "onCheckChanged";
  private static final String ATTR_ON_CHECK_CHANGED = "app:onCheckChanged";
  protected static final String ATTR_BUTTON = "android:button";
  private static final String ATTR_CHECKED = "android:checked";
  protected static final String ATTR_BUTTON_TINT = "android:buttonTint";
  protected static final String ATTR_BUTTON_TINT_MODE = "android:buttonTintMode";

  @Override
  @NonNull
  protected abstract CompoundButton newInstance (@NonNull final Context context,
                                                 @Nullable final AttributeSet attrs,
                                                 final int defaultStyle,
                                                 @NonNull final JSONObject json);

  @Override
  protected void applyAttribute (@NonNull final Context context,
                                 @NonNull final View view,
                                 @NonNull final String name,
                                 @NonNull final String value) throws JSONInflaterException {
    final CompoundButton button = (CompoundButton) view;
    switch (name) {
      case ATTR_BUTTON:
        button.setButtonDrawable(ResourceParser.parseDrawableResource(context, value));
        break;
      case ATTR_CHECKED:
        button.setChecked(ResourceParser.parseBoolean(context, value));
        break;
      case ATTR_BUTTON_TINT:
        // Below Lollipop the tint is dropped here; the checkbox subclass catches these keys first
        // and uses support setters instead.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
          button.setButtonTintList(ResourceParser.parseColorStateList(context, value));
        }
        break;
      case ATTR_BUTTON_TINT_MODE:
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
          button.setButtonTintMode(parseTintMode(value));
        }
        break;
      // This key is consumed without action because applyEvents reads it, and it must not reach
      // the parent's attribute handling.
      case ATTR_ON_CHECK_CHANGED:
        break;
      default:
        super.applyAttribute(context, view, name, value);
    }
  }

  @Override
  protected void applyEvents (@NonNull final View view,
                              @NonNull final JSONObject json,
                              @NonNull final EventHandlerInternal handler) {
    super.applyEvents(view, json, handler);
    if (json.has(ATTR_ON_CHECK_CHANGED)) {
      final String action = json.optString(ATTR_ON_CHECK_CHANGED);
      // A bindable action is stored for later binding rather than getting a listener now.
      if (ResourceParser.isBindable(action)) {
        addToBindableEvents(view, ATTR_ON_CHECK_CHANGED, action);
      } else {
        ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
          @Override
          public void onCheckedChanged (final CompoundButton button, final boolean isChecked) {
            // The handler receives only the view, the event name and the action; isChecked is not
            // passed on.
            handler.onEvent(view, EVENT_ON_CHECK_CHANGED, action);
          }
        });
      }
    }
  }

}
