/*
 * A text view that always uses the medium Roboto font from the app's assets. The font is loaded by
 * the first instance and then kept in a static field that every later instance shares.
 */
package chat.meet.date.me.core.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class RobotoTextView extends TextView {

    private static Typeface robotoMedium = null;

    public RobotoTextView(Context context) {
        super(context);
        init(context);
    }

    public RobotoTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RobotoTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public RobotoTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        // In the layout editor preview, the asset load is skipped and the view keeps its default
        // typeface.
        if (isInEditMode())
            return;

        // Only the first non-preview instance reads the font file; later instances reuse the
        // cached Typeface.
        if (robotoMedium == null) {
            robotoMedium = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Medium.ttf");
        }

        setTypeface(robotoMedium);
    }
}
