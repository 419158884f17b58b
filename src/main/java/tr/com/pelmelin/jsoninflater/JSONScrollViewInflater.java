/*
 * Builds ScrollView instances and adds handling for fillViewport on top of the frame-layout
 * attributes it inherits, since ScrollView is a FrameLayout subclass.
 */
package tr.com.pelmelin.jsoninflater;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

import org.json.JSONObject;

public class JSONScrollViewInflater extends JSONFrameLayoutInflater {

    private static final String ATTR_FILL_VIEWPORT = "android:fillViewport";

    @Override
    protected ScrollView newInstance(Context context, AttributeSet attrs, int defStyleAttr, JSONObject attributes) {
        return new ScrollView(context, attrs, defStyleAttr);
    }

    @Override
    protected void applyAttribute(Context context, View view, String attribute, String value) throws JSONInflaterException {
        ScrollView scrollView = (ScrollView) view;

        switch (attribute) {
            case ATTR_FILL_VIEWPORT:
                // When true, fillViewport stretches the scroll view's single child to at least the
                // viewport height; the text goes through ResourceParser.parseBoolean with the
                // context.
                scrollView.setFillViewport(ResourceParser.parseBoolean(context, value));
                break;
            default:
                super.applyAttribute(context, view, attribute, value);
                break;
        }
    }
}
