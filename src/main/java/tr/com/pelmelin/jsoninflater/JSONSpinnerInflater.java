/*
 * Builds spinners as AppCompatSpinner views from JSON attributes and wires up their item-selection
 * event. newInstance reads the display mode from the attribute object because it can only be given
 * to the constructor, so applyAttribute skips that key. applyAttribute handles prompt, popup and
 * drop-down settings and delegates everything else. applyEvents adds onItemSelected on top of the
 * inherited events, either recording it as bindable or attaching a listener that forwards to the
 * event handler.
 */
package tr.com.pelmelin.jsoninflater;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;

import androidx.appcompat.widget.AppCompatSpinner;

import org.json.JSONObject;

public class JSONSpinnerInflater extends JSONAbsSpinnerInflater {

    /**
     * This name is passed to the handler for both listener callbacks, together with the
     * attribute's own text.
     */
    public static final String EVENT_ON_ITEM_SELECTED = "onItemSelected";

    private static final String ATTR_PROMT = "android:prompt";
    private static final String ATTR_ON_ITEM_SELECTED = "app:onItemSelected";
    private static final String ATTR_POPUP_BACKGROUND = "android:popupBackground";
    private static final String ATTR_GRAVITY = "android:gravity";
    private static final String ATTR_SPINNER_MODE = "android:spinnerMode";
    private static final String ATTR_DROP_DOWN_WIDTH = "android:dropDownWidth";
    private static final String ATTR_DROP_DOWN_HORIZONTAL_OFFSET = "android:dropDownHorizontalOffset";
    private static final String ATTR_DROP_DOWN_VERTICAL_OFFSET = "android:dropDownVerticalOffset";
    private static final String ATTR_DROP_DOWN_SELECTOR = "android:dropDownSelector";

    @Override
    protected Spinner newInstance(Context context, AttributeSet attrs, int defStyleAttr, JSONObject attributes) {
        // Dialog is the default when spinnerMode is absent; otherwise parseSpinnerMode picks the
        // mode.
        int spinnerMode = Spinner.MODE_DIALOG;
        if (attributes.has(ATTR_SPINNER_MODE)) {
            spinnerMode = parseSpinnerMode(attributes.optString(ATTR_SPINNER_MODE));
        }
        // A defStyleAttr of 0 is replaced by the AppCompat spinnerStyle attribute so the theme's
        // spinner style still applies; a non-zero style is kept.
        int defStyle = defStyleAttr == 0 ? androidx.appcompat.R.attr.spinnerStyle : defStyleAttr;
        return new AppCompatSpinner(context, attrs, defStyle, spinnerMode);
    }

    @Override
    protected ViewGroup.MarginLayoutParams newLayoutParamsInstance(int width, int height) {
        return new ViewGroup.MarginLayoutParams(width, height);
    }

    @Override
    protected void applyAttribute(Context context, View view, String attribute, String value) throws JSONInflaterException {
        Spinner spinner = (Spinner) view;
        switch (attribute) {
            case ATTR_SPINNER_MODE:
                // The mode was already consumed in newInstance; breaking here stops the key from
                // reaching the superclass.
                break;
            case ATTR_PROMT:
                spinner.setPrompt(ResourceParser.parseString(context, value));
                break;
            case ATTR_DROP_DOWN_SELECTOR:
                break;
            case ATTR_DROP_DOWN_WIDTH:
                // These drop-down and popup setters exist on Spinner only from API 16
                // (JELLY_BEAN); on older versions the value is dropped silently.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    // parseDimen yields a float, which the cast truncates to whole pixels, e.g.
                    // 12.8 becomes 12.
                    spinner.setDropDownWidth((int) ResourceParser.parseDimen(context, value));
                }
                break;
            case ATTR_DROP_DOWN_HORIZONTAL_OFFSET:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    spinner.setDropDownHorizontalOffset((int) ResourceParser.parseDimen(context, value));
                }
                break;
            case ATTR_DROP_DOWN_VERTICAL_OFFSET:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    spinner.setDropDownVerticalOffset((int) ResourceParser.parseDimen(context, value));
                }
                break;
            case ATTR_POPUP_BACKGROUND:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    spinner.setPopupBackgroundResource(ResourceParser.parseDrawableResource(context, value));
                }
                break;
            case ATTR_GRAVITY:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    spinner.setGravity(ResourceParser.parseGravity(value));
                }
                break;
            default:
                super.applyAttribute(context, view, attribute, value);
                break;
        }
    }

    /**
     * Only exact lowercase text is recognised. "dropdown" gives MODE_DROPDOWN, while "dialog",
     * "Dropdown" or any other text gives MODE_DIALOG. Before API 11 (HONEYCOMB) the result is
     * always MODE_DIALOG.
     */
    protected int parseSpinnerMode(String text) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            switch (text) {
                case "dialog":
                    return Spinner.MODE_DIALOG;
                case "dropdown":
                    return Spinner.MODE_DROPDOWN;
                default:
                    return Spinner.MODE_DIALOG;
            }
        }
        return Spinner.MODE_DIALOG;
    }

    @Override
    protected void applyEvents(View view, JSONObject attributes, final EventHandlerInternal eventHandler) {
        super.applyEvents(view, attributes, eventHandler);
        if (attributes.has(ATTR_ON_ITEM_SELECTED)) {
            final String event = attributes.optString(ATTR_ON_ITEM_SELECTED);
            // A bindable value is stored through addToBindableEvents instead of getting a listener
            // now.
            if (ResourceParser.isBindable(event)) {
                addToBindableEvents(view, ATTR_ON_ITEM_SELECTED, event);
            } else {
                ((Spinner) view).setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // The AdapterView is passed as the source rather than the selected item
                        // view, so a handler reads the selection from the spinner.
                        eventHandler.onEvent(parent, EVENT_ON_ITEM_SELECTED, event);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                        // Losing the selection reports the same event name, so a handler must
                        // check the spinner's state to tell the two cases apart.
                        eventHandler.onEvent(parent, EVENT_ON_ITEM_SELECTED, event);
                    }
                });
            }
        }
    }
}
