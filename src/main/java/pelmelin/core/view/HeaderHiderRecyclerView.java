package pelmelin.core.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView that slides its registered header views (toolbar, tab strip) up out of sight while
 * the list scrolls down past the top clearance, and back in when it scrolls up. The list starts
 * below the top clearance and scrolls under the headers.
 */
public class HeaderHiderRecyclerView extends RecyclerView {

    private final List<View> mHeaderViews = new ArrayList<>();
    private int mTopClearance;
    private boolean mHeadersShown = true;

    public HeaderHiderRecyclerView(Context context) {
        super(context);
    }

    public HeaderHiderRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public HeaderHiderRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void registerHideableHeaderView(View header) {
        if (header != null && !mHeaderViews.contains(header)) {
            mHeaderViews.add(header);
        }
    }

    public void setTopClearance(int topClearance) {
        mTopClearance = topClearance;
        setClipToPadding(false);
        setPadding(getPaddingLeft(), topClearance, getPaddingRight(), getPaddingBottom());
    }

    /** Slides the headers in (show) or out; does nothing when they are already so. */
    public void autoShowOrHideActionBar(boolean show) {
        if (show == mHeadersShown) {
            return;
        }
        mHeadersShown = show;
        for (View header : mHeaderViews) {
            header.animate().translationY(show ? 0 : -header.getBottom());
        }
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        if (dy > 0 && computeVerticalScrollOffset() > mTopClearance) {
            autoShowOrHideActionBar(false);
        } else if (dy < 0) {
            autoShowOrHideActionBar(true);
        }
    }
}
