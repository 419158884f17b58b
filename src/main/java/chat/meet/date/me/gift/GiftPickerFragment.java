/*
 * Shows the available gifts as pages of a ViewPager, each page a GridLayout with two rows and a
 * resource-defined number of columns. A row of radio buttons marks the current page. When the
 * arguments flag video chat, the gifts come from GiftManager's video chat list; otherwise they
 * come from its general list. Tapping a gift reports it to a GiftPickerListener found in onAttach,
 * either the nearest parent fragment that implements it or, failing that, the activity. An
 * optional coin card shows the balance from GiftManager and opens the coin purchase activity.
 */
package chat.meet.date.me.gift;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.gridlayout.widget.GridLayout;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import chat.meet.date.me.R;
import chat.meet.date.me.iab.coin.NdInAppBillingCoinActivity;
import chat.meet.date.me.pojos.GiftItem;
import chat.meet.date.me.utils.GiftManager;

import com.android.volley.toolbox.NetworkImageView;

import java.util.List;

import pelmelin.core.app.VLCoreApplication;

public class GiftPickerFragment extends Fragment implements ViewPager.OnPageChangeListener, View.OnClickListener {

    public interface GiftPickerListener {
	void onGiftPicked(int position, GiftItem item);
    }

    public interface CoinButtonClickedListener {
	void onCoinButtonClicked();
    }

    public static GiftPickerFragment newInstance() {
	// The no-argument factory hides the coin card and uses the general gift list.
	return GiftPickerFragment.newInstance(GiftPickerFragment.DEFAULT_DISPLAY_COIN_COUNT,false);
    }

    public static GiftPickerFragment newInstance(boolean displayCoinCount,boolean fromVideoChat) {
	Bundle args = new Bundle();
	args.putBoolean(GiftPickerFragment.ARG_DISPLAY_COIN_COUNT, displayCoinCount);
	args.putBoolean(FROM_VIDEO_CHAT,fromVideoChat);
	GiftPickerFragment fragment = new GiftPickerFragment();
	fragment.setArguments(args);
	return fragment;
    }

    private static final String ARG_DISPLAY_COIN_COUNT = "GiftPickerFragment.ARG_DISPLAY_COIN_COUNT";

    private static final boolean DEFAULT_DISPLAY_COIN_COUNT = false;

    private TextView mTvCoinCount;
    private ViewPager mViewPager;
    private RadioGroup mRgGiftPickerPageIndicator;
    private GiftPickerListener mListener;
    private boolean mDisplayCoinCount;
    private final static int RC_IAB = 78;
    private static final String FROM_VIDEO_CHAT = "FROM_VIDEO_CHAT";
    private boolean startedForVideoChat =false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	// getArguments() is read without a null check, so instances are expected to come from
	// newInstance.
	mDisplayCoinCount = getArguments().getBoolean(ARG_DISPLAY_COIN_COUNT, DEFAULT_DISPLAY_COIN_COUNT);
	startedForVideoChat = getArguments().getBoolean(FROM_VIDEO_CHAT);
    }

    @Override
    public void onResume() {
	super.onResume();
	if (mDisplayCoinCount) {
	    // mTvCoinCount is assigned only when the coin card is displayed, so this refresh is
	    // guarded by the same flag.
	    mTvCoinCount.setText(getString(R.string.format_number, GiftManager.getInstance(getContext()).getCoins()));
	}
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	View view = inflater.inflate(R.layout.fragment_gift_picker, container, false);
	mViewPager = view.findViewById(R.id.vp_gift_picker);
	mRgGiftPickerPageIndicator = view.findViewById(R.id.rg_gift_picker_page_indicator);

	mViewPager.addOnPageChangeListener(this);

	GiftManager manager = GiftManager.getInstance(getContext());
	List<GiftItem> gifts = startedForVideoChat ? manager.getVideoChatGifts() : manager.getGifts();
	int columnCount = getResources().getInteger(R.integer.grid_column_count_gift);
	// Two rows per page; the column count comes from resources.
	GiftPickerPagerAdapter adapter = new GiftPickerPagerAdapter(gifts, 2, columnCount);
	mViewPager.setAdapter(adapter);
	// The offscreen limit equals the page count, so all pages stay built and each page's grid is
	// inflated only once.
	mViewPager.setOffscreenPageLimit(adapter.getCount());

	// Adds one indicator radio button per page and checks the one for the current page; with an
	// empty gift list the adapter has zero pages and no indicators are added.
	mRgGiftPickerPageIndicator.removeAllViews();
	if (adapter.getCount() != 0) {
	    for (int i = 0; i < adapter.getCount(); i++) {
		LayoutInflater.from(getContext()).inflate(R.layout.view_gift_picker_page_indicator, mRgGiftPickerPageIndicator, true);
	    }
	    RadioButton radioButton = (RadioButton) mRgGiftPickerPageIndicator.getChildAt(mViewPager.getCurrentItem());
	    radioButton.setChecked(true);
	}

	View mCvCoins = view.findViewById(R.id.cv_coins);
	if (mDisplayCoinCount) {
	    mCvCoins.setVisibility(View.VISIBLE);
	    mTvCoinCount = mCvCoins.findViewById(R.id.tv_coin_count);
	    mTvCoinCount.setText(getString(R.string.format_number, GiftManager.getInstance(getContext()).getCoins()));
	    mCvCoins.setOnClickListener(this);
	} else {
	    // INVISIBLE rather than GONE keeps the card's space in the layout.
	    mCvCoins.setVisibility(View.INVISIBLE);
	}

	return view;
    }

    @Override
    public void onAttach(Context context) {
	super.onAttach(context);
	// A parent fragment (such as the picker dialog, which closes itself) takes precedence. The
	// activity is only used when no parent implements the listener.
	for (Fragment fragment = getParentFragment(); fragment != null; fragment = fragment.getParentFragment()) {
	    if (fragment instanceof GiftPickerListener) {
		mListener = (GiftPickerListener) fragment;
		break;
	    }
	}
	if (mListener == null && context instanceof GiftPickerListener) {
	    mListener = (GiftPickerListener) context;
	}
    }

    @Override
    public void onDetach() {
	// Cleared on detach; item click handlers check for null before calling it.
	mListener = null;
	super.onDetach();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
	// Indicator children are in page order, so the current page index selects the matching radio
	// button.
	RadioButton radioButton = (RadioButton) mRgGiftPickerPageIndicator.getChildAt(mViewPager.getCurrentItem());
	radioButton.setChecked(true);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onClick(View v) {
	switch (v.getId()) {
	    case R.id.cv_coins:
		NdInAppBillingCoinActivity.startActivityForResult(this, RC_IAB, 0);
		break;
	}
    }

    private class GiftPickerPagerAdapter extends PagerAdapter {

	private final List<GiftItem> mGifts;
	private final int mRowCount;
	private final int mColumnCount;
	private final int mPageCount;

	public GiftPickerPagerAdapter(List<GiftItem> gifts, int rowCount, int columnCount) {
	    mGifts = gifts;
	    mRowCount = rowCount;
	    mColumnCount = columnCount;
	    // The page count rounds up so that a partly filled last page is included. For example, 13
	    // gifts with 2 rows and 4 columns gives 8 per page, and ceil(13 / 8) = 2 pages.
	    mPageCount = (int) Math.ceil((float) gifts.size() / (rowCount * columnCount));
	}

	@Override
	public int getCount() {
	    return mPageCount;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
	    // instantiateItem returns the page view itself as its key object.
	    return view.equals(object);
	}

	@Override
	public View instantiateItem(ViewGroup container, final int position) {
	    View view = LayoutInflater.from(GiftPickerFragment.this.getContext()).inflate(R.layout.page_gift_picker, container, false);
	    GridLayout glGiftPicker = view.findViewById(R.id.gl_gift_picker);
	    glGiftPicker.setColumnCount(mColumnCount);
	    glGiftPicker.setRowCount(mRowCount);

	    // Each page covers gift indices from start up to, but not including, end. For example,
	    // page 1 with 8 slots covers indices 8 to 15.
	    int start = position * mRowCount * mColumnCount;
	    int end = (position + 1) * mRowCount * mColumnCount;
	    int withinPageIndex = 0;
	    for (int i = start; i < end; i++, withinPageIndex++) {
		View gridItemView = LayoutInflater.from(GiftPickerFragment.this.getContext()).inflate(R.layout.item_gift_picker, glGiftPicker, false);
		GridLayout.LayoutParams params = (GridLayout.LayoutParams) gridItemView.getLayoutParams();
		// Cells fill column by column: slot 0 goes to row 0, column 0; slot 1 to row 1, column 0;
		// slot 2 to row 0, column 1.
		params.rowSpec = GridLayout.spec(withinPageIndex % mRowCount, 1, 1);
		params.columnSpec = GridLayout.spec(withinPageIndex / mRowCount, 1, 1);
		gridItemView.setLayoutParams(params);

		if (i < mGifts.size()) {
		    final GiftItem item = mGifts.get(i);
		    TextView priceText = gridItemView.findViewById(R.id.tv_price);
		    priceText.setText(item.getPrice());

		    NetworkImageView imageView = gridItemView.findViewById(R.id.iv_image);
		    imageView.setImageUrl(item.getImageUrl(), VLCoreApplication.getInstance().getImageLoader());

		    gridItemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			    if (mListener != null) {
				// The position reported is this page's index in the pager.
				mListener.onGiftPicked(position, item);
			    }
			}
		    });
		} else {
		    // Slots past the end of the list are still added but made invisible, so the last page
		    // keeps the same grid shape. With 13 gifts, slots 13 to 15 on page 1 are hidden.
		    gridItemView.setVisibility(View.INVISIBLE);
		}
		glGiftPicker.addView(gridItemView);
	    }

	    container.addView(view);
	    return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
	    View view = (View) object;
	    container.removeView(view);
	}
    }
}
