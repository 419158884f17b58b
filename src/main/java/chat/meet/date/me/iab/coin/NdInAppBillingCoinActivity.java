/*
 * Shows a coin-package store screen. The packages, colours, texts and the coin balance all come
 * from a lazily created coin billing warehouse. The screen listens to that warehouse only between
 * onResume and onPause. Its first data refresh builds the grid of packages, the custom toolbar and
 * the contact bar. Tapping a package starts a purchase through the warehouse, and the success
 * callback compares the new balance with the coins the caller asked for, to decide whether to
 * return RESULT_OK and close or to stay open. A free-claim result clears the initialized flag and
 * refreshes the data, so the next refresh rebuilds the whole view.
 */
package chat.meet.date.me.iab.coin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import chat.meet.date.me.R;
import chat.meet.date.me.app.DateMeActivity;
import chat.meet.date.me.iab.InAppBillingWarehouse;
import chat.meet.date.me.utils.SingleClickListener;

import com.android.volley.toolbox.NetworkImageView;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.Locale;

import pelmelin.core.app.VLCoreApplication;
import pelmelin.core.util.ContextUtils;
import pelmelin.core.util.PublishedMarketOptions;
import pelmelin.core.warehouse.base.Warehouse;

/**
 * Implements the warehouse listener, so purchase and free-claim results come back through onError,
 * onSuccess, onFreeClaimFail and onFreeClaimSuccess while the screen is resumed.
 */
public class NdInAppBillingCoinActivity extends DateMeActivity implements InAppBillingWarehouse.Listener {

    /**
     * Intent extra key that carries the coin count the caller needs; onExtractExtras reads it back
     * under the same key.
     */
    private static final String EXTRA_REQUIRED_COINS = "requiredCoins";

    private Toolbar mToolbar;

    private RecyclerView mCoinsRecyclerView;
    private CoinsRecyclerViewAdapter mCoinsRecyclerViewAdapter;

    private CoinInAppBillingWarehouse mWarehouse;

    private ViewPager mTopViewPager;
    private TabLayout mTabLayout;
    private Handler mPagerSlideHandler;
    private Runnable mPagerSlideRunnable;
    /**
     * False until the first onDataRefreshed builds the view; refresh() sets it back to false so
     * the following refresh builds it again.
     */
    private boolean mInitialized;
    /**
     * Coins the caller needs before a purchase counts as enough; it stays 0 when the intent has no
     * extra, for example when the screen is opened through start().
     */
    private int mRequiredCoins;

    private RelativeLayout mRlContactUs;
    private TextView mTvContactUs;
    private RelativeLayout mRlParent;

    private final String KEY_EMAIL = "email";
    private final String KEY_ACTIVITY = "openActivity";
    private final String KEY_ACTIVITY_TYPE = "feedback";
    private final int DP_PER_TAB_ITEM = 13;

    /**
     * Opens the screen without a required-coin extra and without the market check that
     * startActivityForResult applies.
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, NdInAppBillingCoinActivity.class));
    }

    /**
     * Opens the screen for a result only on the Google Play build; on any other market nothing
     * starts, and the caller's onActivityResult is never called for this request.
     */
    public static void startActivityForResult(Activity activity, int requestCode,
                                              int requiredCoins) {
        if (shouldStart()) {
            Intent intent = new Intent(activity, NdInAppBillingCoinActivity.class);
            intent.putExtra(EXTRA_REQUIRED_COINS, requiredCoins);
            activity.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Same as the Activity overload, but the result goes to the fragment; the fragment's context
     * is used to build the intent.
     */
    public static void startActivityForResult(Fragment fragment, int requestCode,
                                              int requiredCoins) {
        if (shouldStart()) {
            Intent intent = new Intent(fragment.getContext(), NdInAppBillingCoinActivity.class);
            intent.putExtra(EXTRA_REQUIRED_COINS, requiredCoins);
            fragment.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Returns a plain intent with no required-coin extra and no market check.
     */
    public static Intent getStartIntent(final Context context) {
        final Intent intent = new Intent(context, NdInAppBillingCoinActivity.class);
        return intent;
    }

    /**
     * Only binds the parent, contact bar and toolbar views here; nothing is filled until the
     * warehouse first reports refreshed data.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nd_activity_in_app_billing_coin);
        mRlParent = findViewById(R.id.rl_activity_parent);
        mRlContactUs = findViewById(R.id.rl_contact_us);
        mTvContactUs = findViewById(R.id.atv_contact_us);
        mToolbar = findViewById(R.id.toolbar);
    }

    /**
     * Builds a two-column grid with a new adapter; a rebuild after refresh() replaces the previous
     * adapter.
     */
    private void initializeRecyclerView(){
        mCoinsRecyclerView = (RecyclerView) findViewById(R.id.rv_coin_packages);
        GridLayoutManager layoutManager = new GridLayoutManager(this,2);
        mCoinsRecyclerView.setLayoutManager(layoutManager);
        mCoinsRecyclerViewAdapter = new CoinsRecyclerViewAdapter();
        mCoinsRecyclerView.setAdapter(mCoinsRecyclerViewAdapter);

    }

    /**
     * Creates the warehouse on first use with the interceptor held by the base activity, then
     * returns the same instance for the life of this activity.
     */
    @Override
    public CoinInAppBillingWarehouse getWarehouse() {
        if (mWarehouse == null) {
            mWarehouse = new CoinInAppBillingWarehouse(mIabInterceptor);
        }
        return mWarehouse;
    }

    /**
     * Stops any pending pager slide callback when a handler exists and detaches from the
     * warehouse, so billing callbacks do not reach a paused screen.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (mPagerSlideHandler != null) {
            mPagerSlideHandler.removeCallbacks(mPagerSlideRunnable);
        }
        getWarehouse()
                .unregisterListener(this);
    }

    /**
     * Attaches to the warehouse each time the screen resumes, pairing with the unregister in
     * onPause.
     */
    @Override
    public void onResume() {
        super.onResume();
        getWarehouse()
                .registerListener(this);
    }

    /**
     * Builds the view only while mInitialized is false, so later refreshes leave the existing
     * views alone unless refresh() reset the flag.
     */
    @Override
    public void onDataRefreshed(final Warehouse warehouse) {
        super.onDataRefreshed(warehouse);
        if (!mInitialized) {
            initializeView();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Fills the grid, toolbar and contact bar from warehouse data, then marks the screen
     * initialized.
     */
    private void initializeView() {
        initializeRecyclerView();

        prepareToolbar();

        // Color.parseColor throws IllegalArgumentException on a malformed colour string; if any of
        // the four server colours fails, the catch records it and applies fixed resource colours
        // to all four views.
        try {
            findViewById(R.id.view_contact_us_seperator)
                    .setBackgroundColor(Color.parseColor(getWarehouse().getCustomerViewBorderColor()));
            mTvContactUs.setTextColor(Color.parseColor(getWarehouse().getTopCustomerTextColor()));
            mRlParent.setBackgroundColor(Color.parseColor(getWarehouse().getBackgroundColor()));
            mRlContactUs.setBackgroundColor(Color.parseColor(getWarehouse().getCustomerViewBackgroundColor()));
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            findViewById(R.id.view_contact_us_seperator).setBackgroundColor(getResources().getColor(R.color.profile_text_white));
            mTvContactUs.setTextColor(getResources().getColor(R.color.black_80));
            mRlParent.setBackgroundColor(getResources().getColor(R.color.profile_text_white));
            mRlContactUs.setBackgroundColor(getResources().getColor(R.color.nd_pale_purple));
        }

        // The text is set outside the try, so it is shown even when the server colours fall back.
        mTvContactUs.setText(getWarehouse().getTopCustomerText());
        mRlContactUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // An action type equal to "email" opens a mail chooser; any other type treats the
                // customer URL as a web link.
                if (getWarehouse().getCustomerViewActionType().equals(KEY_EMAIL)) {

                    // Builds a mailto URI with the subject percent-encoded, so spaces or '&' in
                    // the subject do not break the query; for example the subject "Coin help"
                    // becomes "Coin%20help".
                    final Uri uri = Uri.parse("mailto:" + getWarehouse().getCustomerViewUrl()
                            + "?subject=" + Uri.encode(getWarehouse().getCustomerEmailSubject()));

                    final Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                    emailIntent.setData(uri);

                    // The same "email" constant doubles as the chooser title.
                    startActivity(Intent.createChooser(emailIntent, KEY_EMAIL));
                } else {
                    String url = getWarehouse().getCustomerViewUrl();
                    // An empty URL makes the tap do nothing rather than start an intent with an
                    // empty URI.
                    if (!url.isEmpty()) {
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(browserIntent);
                    }
                }
            }
        });

        mInitialized = true;
    }

    /**
     * Replaces whatever the toolbar holds with a custom layout showing the coin balance, title and
     * close button; removeAllViews keeps a rebuild after refresh() from stacking a second copy.
     */
    protected void prepareToolbar() {
        if (mToolbar != null) {
            mToolbar.removeAllViews();
            // Padding and content insets are zeroed so the inflated layout spans the whole toolbar
            // width.
            mToolbar.setPadding(0, 0, 0, 0);
            mToolbar.setContentInsetsAbsolute(0, 0);
            final View toolbarView = getLayoutInflater().inflate(R.layout.nd_action_layout_videochat_coin_pages, null);
            mToolbar.addView(toolbarView);

            final TextView atvBalance = (TextView) toolbarView.findViewById(R.id.tv_generic_text_left_16);
            final ImageView imageView = (ImageView) toolbarView.findViewById(R.id.iv_generic_icon);
            final ImageView backImageView = (ImageView) toolbarView.findViewById(R.id.iv_back);
            final TextView actionbarVideoChat = (TextView) toolbarView.findViewById(R.id.tv_actionbar_video_chat);

            imageView.setImageDrawable(getResources().getDrawable(R.drawable.coin_big));
            // Shows the balance as the warehouse knows it when the view is built; it changes on
            // screen only when the toolbar is rebuilt.
            atvBalance.setText(String.valueOf(getWarehouse().getExistingCoin()));
            atvBalance.setTextColor(getResources().getColor(R.color.yellowish_orange));

            actionbarVideoChat.setText(getWarehouse().getTitleText());
            // A bad title colour is only recorded; the title keeps its layout colour.
            try {
                actionbarVideoChat.setTextColor(Color.parseColor(getWarehouse().getTitleTextColor()));
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }

            backImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_close_onsurface_24_dp));
            imageView.setVisibility(View.VISIBLE);
            atvBalance.setVisibility(View.VISIBLE);
            actionbarVideoChat.setVisibility(View.VISIBLE);

            backImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The close icon behaves like the back button, so no result is set from here.
                    onBackPressed();
                }
            });
        }
    }

    @Override
    public void onExtractExtras(Intent intent) {
        super.onExtractExtras(intent);
        // Falls back to 0 when the extra is absent.
        mRequiredCoins = intent.getIntExtra(EXTRA_REQUIRED_COINS, 0);
    }

    @Override
    public void onError(String message) {
        // An empty or null message is replaced by a generic error string.
        ContextUtils.showToast(this, TextUtils.isEmpty(message) ? getString(R.string.error_occured_check_back_again_later)
                : message);
    }

    @Override
    public void onSuccess(String message) {
        // Example: required 100 and balance 60 shows the message plus "40 more" and keeps the
        // screen open; with a balance of 120 it sets RESULT_OK and closes.
        if (mRequiredCoins > getWarehouse().getExistingCoin()) {
            invalidateOptionsMenu();
            ContextUtils.showToast(this, message + "\n" + getString(R.string.you_need_d_more_coin,
                    mRequiredCoins - getWarehouse().getExistingCoin()), true);
        } else {
            ContextUtils.showToast(this, message);
            setResult(RESULT_OK);
            onBackPressed();
        }
    }

    /**
     * A failed free claim still refreshes, so the grid and balance are rebuilt from the
     * warehouse's current data.
     */
    @Override
    public void onFreeClaimFail(String message) {
        ContextUtils.showToast(this, message);
        refresh();
    }

    @Override
    public void onFreeClaimSuccess(String message) {
        ContextUtils.showToast(this, message);
        refresh();
    }

    /**
     * Resets the flag before asking for new data, so the onDataRefreshed that follows builds the
     * view again.
     */
    private void refresh() {
        mInitialized = false;
        getWarehouse().refreshData();
        invalidateOptionsMenu();
    }

    //region nested classes
    private class CoinsRecyclerViewAdapter extends RecyclerView.Adapter<CoinsRecyclerViewAdapter.CoinViewHolder>{

        @Override
        public CoinViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.nd_item_coin, parent, false);

            return new CoinViewHolder(itemView);
        }

        /**
         * Scales by densityDpi / 160, the baseline density; for example 12 dp at 480 dpi gives 12
         * * 3 = 36 px.
         */
        public float convertDpToPixel(float dp, Context context){
            Resources resources = context.getResources();
            DisplayMetrics metrics = resources.getDisplayMetrics();
            float px = dp * (metrics.densityDpi / 160f);
            return px;
        }

        /**
         * Each row reads its model from the warehouse strategy at the same position that
         * getItemCount counts, and sets the visibility of every optional part, because recycled
         * holders keep the state of the row they showed before.
         */
        @Override
        public void onBindViewHolder(final CoinViewHolder holder, final int position) {
            final CoinModel child =
                    (CoinModel) getWarehouse()
                            .getAdBoard()
                            .getStrategy()
                            .getItemAtPosition(position);

            // The inner container and the outer card both take the package background colour; the
            // inner drawable adds a 10 px corner radius.
            GradientDrawable background = new GradientDrawable();
            background.setColor(Color.parseColor(child.getBackgroundColor()));
            background.setCornerRadius(10);
            holder.innerItemContainer.setBackground(background);

            holder.cvOuterLayer.setCardBackgroundColor(Color.parseColor(child.getBackgroundColor()));

            // A non-empty promotion text shows the badge; the gradient is drawn only when both
            // gradient colours are given.
            if(!child.getPromotionText().equals("")){
                holder.tvCampaingText.setVisibility(View.VISIBLE);
                holder.tvCampaingText.setText(child.getPromotionText());
                holder.tvCampaingText.setTextColor(Color.parseColor(child.getPromotionTextColor()));
                if (!TextUtils.isEmpty(child.getPromotionBackgroundColorStart()) &&
                        !TextUtils.isEmpty(child.getPromotionBackgroundColorEnd())) {
                    GradientDrawable giftPromotionShape = new GradientDrawable();

                    int startColor = Color.parseColor(child.getPromotionBackgroundColorStart());
                    int endColor = Color.parseColor(child.getPromotionBackgroundColorEnd());

                    int[] gradientColors = new int[]{startColor, endColor};
                    giftPromotionShape.setColors(gradientColors);

                    float bottomCornerRadius = convertDpToPixel(6,NdInAppBillingCoinActivity.this);
                    float topCornerRadius = convertDpToPixel(12,NdInAppBillingCoinActivity.this);

                    giftPromotionShape.setCornerRadii(new float[]{
                            topCornerRadius, topCornerRadius, topCornerRadius, topCornerRadius,//top-left, top-right
                            bottomCornerRadius, bottomCornerRadius, bottomCornerRadius, bottomCornerRadius});//bottom-right, bottom-left
                    // BR_TL draws the start colour at the bottom-right and the end colour at the
                    // top-left.
                    giftPromotionShape.setOrientation(GradientDrawable.Orientation.BR_TL);
                    holder.tvCampaingText.setBackground(giftPromotionShape);
                }
            }else if(child.getPromotionText().equals("")){
                // INVISIBLE rather than GONE keeps the badge's space, so rows with and without a
                // promotion keep the same layout.
                holder.tvCampaingText.setVisibility(View.INVISIBLE);
            }

            // An empty full-screen image URL hides that view with GONE; otherwise the image loads
            // through the app's shared image loader.
            if(!child.getFullScreenImage().equals("")){
                holder.nivFullScreenImage.setImageUrl(child.getFullScreenImage(),
                        VLCoreApplication.getInstance().getImageLoader());
                holder.nivFullScreenImage.setVisibility(View.VISIBLE);
            }else{
                holder.nivFullScreenImage.setVisibility(View.GONE);
            }

            holder.tvCoinAmount.setText(child.getTitleText());
            holder.tvCoinAmount.setTextColor(Color.parseColor(child.getTitleTextColor()));

            // The subtitle is shown when it has text and hidden with INVISIBLE when it is empty.
            if(!child.getSubtitleText().equals("")){
                if(holder.tvSave.getVisibility()==View.INVISIBLE){
                    holder.tvSave.setVisibility(View.VISIBLE);
                }
                holder.tvSave.setText(child.getSubtitleText());
                holder.tvSave.setTextColor(Color.parseColor(child.getSubtitleTextColor()));
            }else if(holder.tvSave.getVisibility()==View.VISIBLE && child.getSubtitleText().equals("")){
                holder.tvSave.setVisibility(View.INVISIBLE);
            }

            holder.nivCoin.setImageUrl(child.getBackgroundImage(),
                    VLCoreApplication.getInstance().getImageLoader());

            float topCornerRadius = convertDpToPixel(12,NdInAppBillingCoinActivity.this);
            float bottomCornerRadius = convertDpToPixel(6,NdInAppBillingCoinActivity.this);

            // Unlike the promotion badge, the price button uses the smaller radius on its top
            // corners and the larger one on its bottom corners.
            GradientDrawable priceBckDrawable = new GradientDrawable();
            priceBckDrawable.setColor(Color.parseColor(child.getPriceBackgroundColor()));
            priceBckDrawable.mutate();
            priceBckDrawable.setCornerRadii(
                    new float[]{//x/y pairs: top-left, top-right, bottom-right, bottom-left
                            bottomCornerRadius, bottomCornerRadius, bottomCornerRadius, bottomCornerRadius,
                            topCornerRadius, topCornerRadius, topCornerRadius, topCornerRadius
                    });
            holder.rlPriceHolderButton.setBackground(priceBckDrawable);

            // Claimable packages show the server's price text as is; any other type formats the
            // numeric amount with its currency.
            if("claimable".equals(child.getUsageType())){
                holder.tvCurrentPrice.setText(child.getPriceText());
            }else{
                double price = child.getPriceAmount();
                // The English locale forces a dot decimal with two places; for example "$" and 4.5
                // give "$4.50".
                String text = child.getPriceCurrency() + String.format(Locale.ENGLISH, "%.2f", price);
                // euro and lira prices use a decimal comma with the currency after the amount
                if (child.getPriceCurrency().equals("\u20ac") || child.getPriceCurrency().equals("\u20BA")) {
                    // Example: "€" and 4.5 give "4,50 €", and removing spaces below turns it into
                    // "4,50€".
                    text = String.format(Locale.FRENCH, "%.2f", price) + " " + child.getPriceCurrency();
                }
                // Removes plain spaces only, so a currency string such as "US$ " is joined
                // directly to the number.
                text = text.replaceAll(" ", "");
                holder.tvCurrentPrice.setText(text);
            }

            holder.tvCurrentPrice.setTextColor(Color.parseColor(child.getPriceColor()));

            // A non-empty old product id shows a struck-through old price with its cross image;
            // otherwise the old-price block is hidden with GONE.
            if(!child.getOldProductId().equals("")){
                if(holder.rlOldPriceHolder.getVisibility() == View.GONE){
                    holder.rlOldPriceHolder.setVisibility(View.VISIBLE);
                }
                // When the model has no old price, the old-price text stays empty while the block
                // is still shown.
                String oldPriceServer = "";
                if (child.getOldPrice() !=null) {
                    // The old price is narrowed to float and then widened to double before it gets
                    // the same currency formatting as the current price.
                    double price = child.getOldPrice().floatValue();
                    String text = child.getPriceCurrency() + String.format(Locale.ENGLISH, "%.2f",price);
                    if(child.getPriceCurrency().equals("\u20ac") || child.getPriceCurrency().equals("\u20BA")){
                        text = String.format(Locale.FRENCH,"%.2f",price) + " " + child.getPriceCurrency();
                    }
                    oldPriceServer = text;
                }
                oldPriceServer = oldPriceServer.replaceAll(" ", "");
                holder.tvOldPrice.setText(oldPriceServer);

                holder.tvOldPrice.setTextColor(Color.parseColor(child.getOldPriceColor()));
                holder.nivOldPriceCross.setImageUrl(child.getOldPriceHoverImage(),
                        VLCoreApplication.getInstance().getImageLoader());

            }else{
                holder.rlOldPriceHolder.setVisibility(View.GONE);
            }

            // The click handler is a SingleClickListener, and it buys the package at the position
            // captured when the row was bound.
            holder.innerItemContainer.setOnClickListener(new SingleClickListener() {
                @Override
                public void performClick(final View v) {
                    getWarehouse()
                            .purchase(NdInAppBillingCoinActivity.this.getParent(), position);
                }
            });
        }

        /**
         * The row count comes from the same strategy that supplies the models, so binding and
         * counting stay in step.
         */
        @Override
        public int getItemCount() {
            return getWarehouse()
                    .getAdBoard()
                    .getStrategy()
                    .getCount();
        }

        /**
         * Holds the item views, looked up once per inflated item so that rebinding does not search
         * the view tree again.
         */
        private class CoinViewHolder extends RecyclerView.ViewHolder{

            RelativeLayout innerItemContainer;
            TextView tvCoinAmount;
            TextView tvSave;
            NetworkImageView nivCoin;
            RelativeLayout rlPriceHolderButton;
            RelativeLayout rlOldPriceHolder;
            TextView tvCurrentPrice;
            TextView tvCampaingText;
            TextView tvOldPrice;
            NetworkImageView nivOldPriceCross;
            CardView cvOuterLayer;
            NetworkImageView nivFullScreenImage;

            public CoinViewHolder(View itemView) {
                super(itemView);
                innerItemContainer = (RelativeLayout) itemView.findViewById(R.id.rl_inner_item_container);
                tvCoinAmount = (TextView) itemView.findViewById(R.id.tv_coin_amount);
                tvSave = (TextView) itemView.findViewById(R.id.tv_save);
                nivCoin = (NetworkImageView) itemView.findViewById(R.id.niv_coin);
                rlPriceHolderButton = (RelativeLayout) itemView.findViewById(R.id.rl_price_holder);
                rlOldPriceHolder = (RelativeLayout) itemView.findViewById(R.id.rl_old_price_holder);
                tvCurrentPrice = (TextView) itemView.findViewById(R.id.tv_current_price);
                tvCampaingText = (TextView) itemView.findViewById(R.id.tv_campaign_text);
                tvOldPrice = (TextView) itemView.findViewById(R.id.tv_old_price);
                nivOldPriceCross = (NetworkImageView) itemView.findViewById(R.id.niv_old_price_cross);
                cvOuterLayer = (CardView) itemView.findViewById(R.id.cv_outer_layer);
                nivFullScreenImage = (NetworkImageView) itemView.findViewById(R.id.niv_full_screen_image);
            }
        }
    }


    //endregion

    public static boolean shouldStart(){
        // True only when the build's published market is Google Play; both startActivityForResult
        // overloads depend on it.
        return PublishedMarketOptions.getPublishedMarket() == PublishedMarketOptions.PublishMarket.GOOGLEPLAY;
    }
}
