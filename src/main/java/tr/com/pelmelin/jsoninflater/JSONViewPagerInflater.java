/*
 * Inflates a ViewPager whose JSON children become its pages. The group inflater first adds the
 * children as ordinary views. inflate then detaches them and hands them, in order, to a
 * PagerAdapter that re-adds each page only when the pager asks for it. setBinding pushes data into
 * every page through that adapter, so it needs a pager built by this inflate.
 */
package tr.com.pelmelin.jsoninflater;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import org.json.JSONObject;

import tr.com.pelmelin.jsoninflater.engine.JSONInflaterEngine;

public class JSONViewPagerInflater extends JSONViewGroupInflater {

    @Override
    protected View newInstance(Context context, AttributeSet attributeSet, int styleDef, JSONObject attributes) {
        return new ViewPager(context, attributeSet);
    }

    @Override
    protected ViewGroup.MarginLayoutParams newLayoutParamsInstance(int width, int height) {
        return new ViewGroup.MarginLayoutParams(width, height);
    }

    @Override
    public ViewPager inflate(Context context, JSONInflaterEngine engine, JSONObject attributes, EventHandlerInternal eventHandler) throws JSONInflaterException {
        ViewPager viewPager = (ViewPager) super.inflate(context, engine, attributes, eventHandler);
        // The children are copied out before removeAllViews, because after that call getChildCount
        // is 0 and they could no longer be read.
        View[] views = new View[viewPager.getChildCount()];
        for (int i = 0; i < viewPager.getChildCount(); i++) {
            views[i] = viewPager.getChildAt(i);
        }
        // Detaching is required because the adapter adds each view back to the pager. Android
        // rejects adding a view that still has a parent.
        viewPager.removeAllViews();
        viewPager.setAdapter(new InflatedAdapter(views));
        return viewPager;
    }

    @Override
    public void setBinding(JSONInflaterEngine engine, Context context, View view, JSONObject attributes, EventHandlerInternal eventHandler) throws JSONInflaterException {
        super.setBinding(engine, context, view, attributes, eventHandler);
        // Assumes the adapter was set by this inflater's inflate. A pager with no adapter or a
        // different adapter fails here.
        InflatedAdapter adapter = (InflatedAdapter) ((ViewPager) view).getAdapter();
        adapter.setBinding(engine, attributes);
    }

    //region InflatedAdapter
    private class InflatedAdapter extends PagerAdapter {

        private final View[] views;

        public InflatedAdapter(View[] views) {
            this.views = views;
        }

        @Override
        public int getCount() {
            return views.length;
        }

        /**
         * Each page's key object is the page view itself, as returned by instantiateItem.
         */
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view.equals(object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = views[position];
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        /**
         * A binding error on one page is printed and the loop moves on, so the remaining pages are
         * still bound and no exception reaches the caller.
         */
        public void setBinding(JSONInflaterEngine engine, JSONObject attributes) {
            for (View view : views) {
                try {
                    engine.bindData(view, attributes);
                } catch (JSONInflaterException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    //endregion
}
