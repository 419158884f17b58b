/*
 * Switches a StarView between two fixed looks. Fill and outline get the same colour, so the star
 * reads as one solid shape, and both constructors start it deselected.
 */
package pelmelin.core.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Rating star that is either selected (gold) or not (grey).
 */
public class SelectableStarView extends StarView {

    private static final int SELECTED_COLOR = 0xFFFFC107;
    private static final int DESELECTED_COLOR = 0xFFD6D6D6;

    public SelectableStarView(Context context) {
        super(context);
        deselect();
    }

    public SelectableStarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        deselect();
    }

    /**
     * setStarColor also drops any shader set on the star.
     */
    public void select() {
        setStarColor(SELECTED_COLOR);
        setStrokeColor(SELECTED_COLOR);
    }

    public void deselect() {
        setStarColor(DESELECTED_COLOR);
        setStrokeColor(DESELECTED_COLOR);
    }
}
