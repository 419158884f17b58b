/*
 * Places two children and moves the second by touch. onMeasure sizes every child to the full
 * layout, and onLayout sets the panel's top from mPanelState and mSlideOffset through getPanelTop.
 * onInterceptTouchEvent decides when to take a gesture from the children, and onTouchEvent turns
 * each move into dragBy. dragBy changes the offset, marks the state DRAGGING and requests a
 * layout. On release, setPanelState snaps to an end and fires the listener callback. mDownY,
 * mLastY and mDragging are shared by both touch methods across one gesture.
 */
package chat.meet.date.me.photogallery;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Two children: the main content (first) and a panel (second) that slides up over it from the
 * bottom. Collapsed shows the lower half of the panel, expanded all of it, hidden none. The panel
 * is dragged vertically by touches starting on its drag view; pushing up past the expanded edge is
 * reported as an over-scroll so the host can hand it on.
 */
public class SlidingUpPanelLayout extends ViewGroup {

    /**
     * Only dragBy sets DRAGGING; setPanelState returns early for it.
     */
    public enum PanelState {EXPANDED, COLLAPSED, ANCHORED, HIDDEN, DRAGGING}

    public interface PanelSlideListener {
        void onPanelSlide(View panel, float slideOffset);

        void onPanelExpanded(View panel);

        void onPanelCollapsed(View panel);

        void onPanelAnchored(View panel);

        void onPanelHidden(View panel);

        void onPanelOverScrolled(View panel, MotionEvent event);
    }

    // Share of the layout height the panel shows when collapsed, and its offset when anchored.
    private static final float COLLAPSED_RATIO = 0.5f;
    private static final float ANCHOR_OFFSET = 0.5f;

    private PanelState mPanelState = PanelState.COLLAPSED;
    // 0 = collapsed, 1 = expanded.
    private float mSlideOffset;
    /**
     * 0 means no id was set, and then the panel itself acts as the drag view.
     */
    private int mDragViewId;
    /**
     * Cached result of looking up mDragViewId, cleared by setDragView.
     */
    private View mDragView;
    private boolean mDragViewTouchEvents;
    private boolean mTouchEnabled = true;
    private PanelSlideListener mListener;

    /**
     * A move must travel more than this many pixels vertically from the down point before
     * intercept treats it as a drag.
     */
    private final int mTouchSlop;
    /**
     * Where the gesture started, used for the slop test. mLastY is the previous event's y, used
     * for per-move deltas.
     */
    private float mDownY;
    private float mLastY;
    private boolean mDragging;

    public SlidingUpPanelLayout(Context context) {
        this(context, null);
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setPanelSlideListener(PanelSlideListener listener) {
        mListener = listener;
    }

    /**
     * Clearing the cache makes the next getDragView look up the new id.
     */
    public void setDragView(int dragViewResId) {
        mDragViewId = dragViewResId;
        mDragView = null;
    }

    /**
     * True lets the drag view's own children receive the touches they consume (e.g. taps on list
     * rows); the panel then takes over only once a vertical drag starts.
     */
    public void setEnableDragViewTouchEvents(boolean enabled) {
        mDragViewTouchEvents = enabled;
    }

    public void setTouchEnabled(boolean enabled) {
        mTouchEnabled = enabled;
    }

    public PanelState getPanelState() {
        return mPanelState;
    }

    /**
     * Jumps straight to the target state with no animation. For example, EXPANDED sets offset 1
     * and ANCHORED sets 0.5.
     */
    public void setPanelState(PanelState state) {
        if (state == PanelState.DRAGGING) {
            return;
        }
        mPanelState = state;
        mDragging = false;
        if (state == PanelState.EXPANDED) {
            mSlideOffset = 1f;
        } else if (state == PanelState.ANCHORED) {
            mSlideOffset = ANCHOR_OFFSET;
        } else {
            // COLLAPSED and HIDDEN share offset 0; getPanelTop is what moves a hidden panel fully
            // below the layout.
            mSlideOffset = 0f;
        }
        View panel = getPanel();
        if (panel != null) {
            panel.setVisibility(state == PanelState.HIDDEN ? View.INVISIBLE : View.VISIBLE);
        }
        requestLayout();
        // Callbacks fire on every call, even when the state does not change. With no panel,
        // nothing is reported.
        if (mListener == null || panel == null) {
            return;
        }
        switch (state) {
            case EXPANDED:
                mListener.onPanelExpanded(panel);
                break;
            case COLLAPSED:
                mListener.onPanelCollapsed(panel);
                break;
            case ANCHORED:
                mListener.onPanelAnchored(panel);
                break;
            case HIDDEN:
                mListener.onPanelHidden(panel);
                break;
            default:
                break;
        }
    }

    private View getPanel() {
        // The panel is the second child; with fewer than two children there is none.
        return getChildCount() > 1 ? getChildAt(1) : null;
    }

    private View getDragView() {
        // If the id is not found, the cache stays null and the lookup repeats on the next call,
        // with the panel standing in meanwhile.
        if (mDragView == null && mDragViewId != 0) {
            mDragView = findViewById(mDragViewId);
        }
        return mDragView != null ? mDragView : getPanel();
    }

    /**
     * For a height of 1000, collapsedTop is 500. Offset 0 gives top 500, offset 0.5 gives 250 and
     * offset 1 gives 0. HIDDEN gives 1000, just below the bottom edge.
     */
    private int getPanelTop() {
        int height = getMeasuredHeight();
        if (mPanelState == PanelState.HIDDEN) {
            return height;
        }
        int collapsedTop = (int) (height * (1f - COLLAPSED_RATIO));
        return (int) (collapsedTop - mSlideOffset * collapsedTop);
    }

    /**
     * Every child gets the exact full width and height, whatever its layout params, so the panel
     * is as tall as the layout.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        int childWidth = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int childHeight = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(childWidth, childHeight);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        View main = getChildAt(0);
        if (main != null) {
            main.layout(0, 0, width, height);
        }
        View panel = getPanel();
        if (panel != null) {
            // The panel keeps its full height; only what lies inside the layout is visible.
            int top = getPanelTop();
            panel.layout(0, top, width, top + height);
        }
    }

    /**
     * Converts the drag view's own bounds into this layout's coordinates, which are the
     * coordinates the event's getX and getY use here.
     */
    private boolean isOnDragView(MotionEvent ev) {
        View dragView = getDragView();
        if (dragView == null || dragView.getVisibility() != View.VISIBLE) {
            return false;
        }
        Rect rect = new Rect();
        dragView.getDrawingRect(rect);
        offsetDescendantRectToMyCoords(dragView, rect);
        return rect.contains((int) ev.getX(), (int) ev.getY());
    }

    private boolean canDrag() {
        // No panel, a hidden panel or disabled touch turns off all dragging, and intercept also
        // resets mDragging.
        return mTouchEnabled && mPanelState != PanelState.HIDDEN && getPanel() != null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!canDrag()) {
            mDragging = false;
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = mLastY = ev.getY();
                mDragging = false;
                // Without drag view touch events the panel takes every gesture that starts on it.
                return !mDragViewTouchEvents && isOnDragView(ev);
            case MotionEvent.ACTION_MOVE:
                // Both conditions must hold: slop passed in either direction and the pointer still
                // on the drag view. With slop 16 and a down at y 300, a move to 310 is ignored,
                // while 320 (20 > 16) starts the drag.
                if (!mDragging && Math.abs(ev.getY() - mDownY) > mTouchSlop && isOnDragView(ev)) {
                    mDragging = true;
                    // Resetting mLastY makes the first dragBy delta count from here, so the panel
                    // does not jump by the slop distance.
                    mLastY = ev.getY();
                }
                return mDragging;
            default:
                // Up, cancel and other actions end any drag the intercept had started.
                mDragging = false;
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!canDrag()) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = mLastY = ev.getY();
                // A down that reaches here was not consumed by a child. Returning false off the
                // drag view means the rest of the gesture is not sent here.
                return isOnDragView(ev);
            case MotionEvent.ACTION_MOVE:
                // Positive dy means the finger moved down, which lowers the offset in dragBy.
                float dy = ev.getY() - mLastY;
                mLastY = ev.getY();
                // Set here as well because a gesture intercepted at down never passed the slop
                // branch.
                mDragging = true;
                dragBy(dy, ev);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mDragging = false;
                    // Settles on the nearer end.
                    setPanelState(mSlideOffset >= 0.5f ? PanelState.EXPANDED : PanelState.COLLAPSED);
                }
                // Release is consumed even without a drag; a panel that was not dragged keeps its
                // state.
                return true;
            default:
                return true;
        }
    }

    /**
     * Maps finger travel to offset over the collapsed-to-expanded distance. With height 1000 the
     * range is 500, so offset 0.2 and dy -100 give 0.2 + 100/500 = 0.4.
     */
    private void dragBy(float dy, MotionEvent ev) {
        int range = (int) (getMeasuredHeight() * (1f - COLLAPSED_RATIO));
        // Before measurement the height is 0, and returning here avoids dividing by zero.
        if (range <= 0) {
            return;
        }
        float offset = mSlideOffset - dy / range;
        // Each move past full expansion reports an over-scroll with that move's event while the
        // offset stays at 1.
        if (offset > 1f) {
            offset = 1f;
            if (mListener != null) {
                mListener.onPanelOverScrolled(getPanel(), ev);
            }
        } else if (offset < 0f) {
            offset = 0f;
        }
        mSlideOffset = offset;
        // Only the layout moves here; no state callback fires until release calls setPanelState.
        mPanelState = PanelState.DRAGGING;
        requestLayout();
        if (mListener != null) {
            mListener.onPanelSlide(getPanel(), offset);
        }
    }
}
