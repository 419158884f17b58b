/*
 * setViewPager builds one equal-width tab per adapter page inside a horizontal LinearLayout and
 * registers the strip as the pager's page listener. While the pager scrolls, onPageScrolled
 * records the page and fraction, scrolls the strip so the moving tab sits centered, and redraws,
 * and onDraw slides the underline from the current tab toward the next. onPageSelected refreshes
 * the selected state and icons. setViewPager needs the pager to have its adapter already, and it
 * reads the page count only at that moment.
 */
package pelmelin.core.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * Row of tabs following a ViewPager: one tab per page (the page title, or an icon when the adapter
 * is an IconTabProvider), an underline that slides with the pager, and a click on a tab opens its
 * page. Page changes are passed on to the listener given to setOnPageChangeListener.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView implements ViewPager.OnPageChangeListener {

    public interface IconTabProvider {
        int getPageIconResId(int index, boolean selected);
    }

    /**
     * Holds one child per page in page order, so a child index is always a page index.
     */
    private final LinearLayout mTabs;
    private final Paint mIndicatorPaint = new Paint();
    private final int mIndicatorHeight;
    private ViewPager mPager;
    private ViewPager.OnPageChangeListener mDelegate;
    /**
     * The last page and fraction from onPageScrolled; onDraw reads them.
     */
    private int mPosition;
    private float mOffset;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Fill viewport stretches the tab row to the strip's width, so the weighted tabs share it
        // when they fit.
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);
        setWillNotDraw(false);
        mTabs = new LinearLayout(context);
        addView(mTabs, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // The underline is 3 dp thick, which is 6 px at density 2.0.
        mIndicatorHeight = Math.round(3 * getResources().getDisplayMetrics().density);
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.colorAccent});
        mIndicatorPaint.setColor(a.getColor(0, 0xFFFFFFFF));
        a.recycle();
    }

    public void setViewPager(ViewPager pager) {
        mPager = pager;
        pager.addOnPageChangeListener(this);
        mPosition = pager.getCurrentItem();
        mOffset = 0;
        mTabs.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        // The adapter must not be null here; pages added to it later get no tab until setViewPager
        // runs again.
        for (int i = 0; i < adapter.getCount(); i++) {
            View tab;
            if (adapter instanceof IconTabProvider) {
                ImageView icon = new ImageView(getContext());
                icon.setScaleType(ImageView.ScaleType.CENTER);
                tab = icon;
            } else {
                TextView text = new TextView(getContext());
                text.setText(adapter.getPageTitle(i));
                text.setGravity(Gravity.CENTER);
                tab = text;
            }
            final int page = i;
            // A click only moves the pager; the pager's onPageSelected callback then updates the
            // tabs.
            tab.setOnClickListener(v -> mPager.setCurrentItem(page));
            // Width 0 with weight 1 gives every tab an equal share of the row.
            mTabs.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        updateTabs();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mDelegate = listener;
    }

    private void updateTabs() {
        PagerAdapter adapter = mPager.getAdapter();
        int selected = mPager.getCurrentItem();
        for (int i = 0; i < mTabs.getChildCount(); i++) {
            View tab = mTabs.getChildAt(i);
            tab.setSelected(i == selected);
            // Icon tabs get the selected or unselected icon for their page.
            if (adapter instanceof IconTabProvider) {
                ((ImageView) tab).setImageResource(((IconTabProvider) adapter).getPageIconResId(i, i == selected));
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        mPosition = position;
        mOffset = positionOffset;
        View tab = mTabs.getChildAt(position);
        if (tab != null) {
            // Centers the moving tab: with tab left 200, tab width 100, offset 0.5 and strip width
            // 400, it scrolls to 200 + 50 - 150 = 100.
            smoothScrollTo(tab.getLeft() + (int) (tab.getWidth() * positionOffset) - (getWidth() - tab.getWidth()) / 2, 0);
        }
        // Redraws each frame so onDraw moves the underline along with the pager.
        invalidate();
        if (mDelegate != null) mDelegate.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }

    @Override
    public void onPageSelected(int position) {
        updateTabs();
        if (mDelegate != null) mDelegate.onPageSelected(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (mDelegate != null) mDelegate.onPageScrollStateChanged(state);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        View tab = mTabs.getChildAt(mPosition);
        if (tab == null) return;
        float left = tab.getLeft();
        float right = tab.getRight();
        View next = mTabs.getChildAt(mPosition + 1);
        // Slides the underline toward the next tab: current tab 0..100, next tab 100..200 and
        // offset 0.25 give an underline from 25 to 125.
        if (next != null && mOffset > 0) {
            left += (next.getLeft() - left) * mOffset;
            right += (next.getRight() - right) * mOffset;
        }
        // Drawn along the bottom edge, mIndicatorHeight pixels tall.
        canvas.drawRect(left, getHeight() - mIndicatorHeight, right, getHeight(), mIndicatorPaint);
    }
}
