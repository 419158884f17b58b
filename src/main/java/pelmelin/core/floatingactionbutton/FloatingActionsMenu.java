/*
 * A vertical layout whose inflated children are the actions, with a round button built in the
 * constructor and appended after them once inflation finishes. A click on that button toggles
 * mExpanded, showActions makes every child except that button VISIBLE or GONE, and the listener
 * hears each real change. The menu starts collapsed because onFinishInflate hides the actions
 * right after adding the button.
 */
package pelmelin.core.floatingactionbutton;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

/**
 * Vertical menu of action buttons (its child views from the layout) above a round "+" button it
 * adds itself. The "+" button expands the menu (shows the actions) and collapses it (hides them).
 */
public class FloatingActionsMenu extends LinearLayout {

    public interface OnFloatingActionsMenuUpdateListener {
        void onMenuExpanded();

        void onMenuCollapsed();
    }

    private final ImageButton mMainButton;
    private boolean mExpanded;
    private OnFloatingActionsMenuUpdateListener mListener;

    public FloatingActionsMenu(Context context) {
        this(context, null);
    }

    public FloatingActionsMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        mMainButton = new ImageButton(context);
        mMainButton.setImageResource(android.R.drawable.ic_input_add);
        ShapeDrawable circle = new ShapeDrawable(new OvalShape());
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.colorAccent});
        // The fill is the theme's colorAccent, or grey 0xFF888888 when the theme gives none.
        circle.getPaint().setColor(a.getColor(0, 0xFF888888));
        a.recycle();
        mMainButton.setBackground(circle);
        // 56 dp in pixels: at density 2.0 the button is 112 by 112 px.
        int size = Math.round(56 * getResources().getDisplayMetrics().density);
        mMainButton.setLayoutParams(new LayoutParams(size, size));
        mMainButton.setOnClickListener(v -> {
            if (mExpanded) collapse();
            else expand();
        });
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Added after inflation so it comes last, below the actions; children inflated from the
        // layout are added after the constructor runs.
        addView(mMainButton);
        showActions(false);
    }

    public void setOnFloatingActionsMenuUpdateListener(OnFloatingActionsMenuUpdateListener listener) {
        mListener = listener;
    }

    public boolean isExpanded() {
        return mExpanded;
    }

    private void expand() {
        // Both expand and collapse return early when already in that state, so the listener never
        // hears the same state twice in a row; expand is reached only through the button click.
        if (mExpanded) return;
        mExpanded = true;
        showActions(true);
        if (mListener != null) mListener.onMenuExpanded();
    }

    public void collapse() {
        if (!mExpanded) return;
        mExpanded = false;
        showActions(false);
        if (mListener != null) mListener.onMenuCollapsed();
    }

    private void showActions(boolean show) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Skips the main button by identity, so it stays visible in both states; views added
            // later are only shown or hidden on the next toggle.
            if (child != mMainButton) child.setVisibility(show ? VISIBLE : GONE);
        }
    }
}
