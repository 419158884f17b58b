/*
 * Backs a fragment-based ViewPager with a ListAdBoard. The page count comes from the board's
 * strategy, and a subclass builds each page's fragment through instantiateFragment. Saving page
 * state and removing pages are left to FragmentStatePagerAdapter.
 */
package pelmelin.core.advertisement.nativead.adapter;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import pelmelin.core.advertisement.board.ListAdBoard;

public abstract class NativeAdFragmentStatePagerAdapter<T> extends FragmentStatePagerAdapter implements INativeAdPagerAdapter<T> {

    protected ListAdBoard<? extends T> mAdBoard;

    public NativeAdFragmentStatePagerAdapter(FragmentManager fm, ListAdBoard<? extends T> adBoard) {
        super(fm);
        mAdBoard = adBoard;
    }

    @Override
    public void setAdBoard(ListAdBoard<? extends T> adBoard) {

    }

    @Override
    public void setListener(NativeAdPagerAdapter.NativeAdPagerAdapterListener listener) {

    }

    @Override
    public Fragment getItem(int i) {
        return instantiateFragment(i);
    }

    /**
     * getItem calls this each time the pager needs the fragment for position i.
     */
    protected abstract Fragment instantiateFragment(int i);

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
    }

    @Override
    public int getCount() {
        // Uses the strategy's raw count, whereas the View-based NativeAdPagerAdapter uses
        // getCount.
        return mAdBoard.getStrategy().getRawCount();
    }
}
