/*
 * Shows the list of subscription offers and starts a purchase when the user taps an offer. The
 * warehouse is built lazily from the hosting activity's interceptor. The adapter reads its rows
 * from the warehouse's ad board, so the fragment must be attached before the adapter is first
 * requested. Each row shows the title with a unit price, an optional promotion, the total price
 * and, for introductory offers, a hint comparing the two unit prices. Tapping buy logs an
 * add-to-cart event and asks the warehouse to purchase that row's position; error and success
 * callbacks show a toast, and free-claim callbacks do nothing.
 */
package chat.meet.date.me.iab.subscription;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import chat.meet.date.me.R;
import chat.meet.date.me.iab.InAppBillingFragment;
import chat.meet.date.me.iab.InAppBillingWarehouse;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.Locale;

import pelmelin.core.advertisement.board.ListAdBoard;
import pelmelin.core.app.VLEventLogger;
import pelmelin.core.recyclerview.VLRecyclerViewAdapter;
import pelmelin.core.util.ContextUtils;

public class SubscriptionPurchaseFragment extends InAppBillingFragment<SubscriptionModel> implements InAppBillingWarehouse.Listener {

    private static final String ARG_OPENING_PAGE = "page";
    private static final String ARG_REFERRER = "referrer";

    private SubscriptionWarehouse mWarehouse;

    private InAppBillingAdapter mAdapter;

    public static SubscriptionPurchaseFragment newInstance() {
        SubscriptionPurchaseFragment fragment = new SubscriptionPurchaseFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Logs a content view under "subs" each time the fragment is created, so a recreation
        // after a configuration change logs again.
        VLEventLogger.onContentView("subs");
    }

    @Override
    protected void onExtractArguments(Bundle arguments) {
        super.onExtractArguments(arguments);
    }

    @Override
    public SubscriptionWarehouse getWarehouse() {
        // Stays null until an activity is attached; after that the same instance is reused.
        if (mWarehouse == null && getActivity() != null) {
            // The cast requires the host to be a SubscriptionActivity, and the warehouse shares
            // that activity's interceptor.
            mWarehouse = new SubscriptionWarehouse(((SubscriptionActivity) getActivity()).getInterceptor());
        }
        return mWarehouse;
    }

    @Override
    protected void onEmptyButtonClick() {
        if (getActivity() != null) {
            // With nothing to buy, the cancel button closes the whole host screen.
            getActivity().finish();
        }
    }

    @Override
    protected InAppBillingAdapter getAdapter() {
        if (mAdapter == null) {
            // getWarehouse() must already return a non-null warehouse here, because its ad board
            // becomes the adapter's data source.
            mAdapter = new InAppBillingAdapter(getWarehouse().getAdBoard());
        }
        return mAdapter;
    }

    @Override
    public void onFreeClaimFail(String message) {

    }

    @Override
    public void onFreeClaimSuccess(String message) {

    }

    @Override
    public void onError(String message) {
        ContextUtils.showToast(getActivity(), message);
    }

    @Override
    public void onSuccess(String message) {
        ContextUtils.showToast(getActivity(), message);
    }

    @Override
    protected int getEmptyButtonTextId() {
        return R.string.cancel_uppercase;
    }

    @Override
    protected int getEmptyIconId() {
        return 0;
    }

    @Override
    protected int getEmptyTextId() {
        return R.string.empty_list_item_for_purchase;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_vl_recycler_view_subscription;
    }

    public void purchaseSelected() {
        // Buys whichever position the adapter reports as checked; the field starts at 0, the first
        // row.
        getWarehouse().purchase(getActivity(), getAdapter().getCheckedSubscriptionPosition());
    }

    private class InAppBillingAdapter extends VLRecyclerViewAdapter<SubscriptionModel> {

        private static final int ITEM_VIEW_TYPE_DEFAULT = 0;
        private static final int ITEM_VIEW_TYPE_HIGHLIGHTED = 1;

        private int mCheckedSubscriptionPosition;

        InAppBillingAdapter(ListAdBoard<SubscriptionModel> board) {
            super(board);
        }

        @Override
        protected int getItemViewTypeAtPosition(int position) {
            // Highlighted models get their own view type, so onCreateItemViewHolder inflates the
            // highlighted layout for them.
            return getItem(position).isHighlighted() ? ITEM_VIEW_TYPE_HIGHLIGHTED : ITEM_VIEW_TYPE_DEFAULT;
        }

        public int getCheckedSubscriptionPosition() {
            return mCheckedSubscriptionPosition;
        }

        @Override
        protected void onBindItemViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
            SubscriptionModelViewHolder holder = (SubscriptionModelViewHolder) viewHolder;
            final SubscriptionModel subscriptionModel = getItem(position);
            String title = subscriptionModel.getTitle();
            double priceValue;
            // Introductory offers show the intro amount instead of the regular amount, both for
            // the title's unit price and for the total.
            if (subscriptionModel.isIntroductory()) {
                priceValue = subscriptionModel.getIntroPriceAmount();
            } else {
                priceValue = subscriptionModel.getPriceAmount();
            }
            // Falls back to the total price when the unit price cannot be computed
            double unitPrice = priceValue;
            // Divides the amount by the model's divider to get a per-unit price, for example 59.99
            // / 12 = 4.999. If that fails, unitPrice keeps the full amount.
            try {
                double totalPrice = subscriptionModel.isIntroductory() ? subscriptionModel.getIntroPriceAmount() : subscriptionModel.getPriceAmount();
                unitPrice = totalPrice / subscriptionModel.getPriceDivider();
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().log("unit price cannot be fetched");
            }

            // ENGLISH gives a dot decimal with the currency in front, for example "$" with 4.999
            // becomes "$5.00".
            String unitPricePrefixed = subscriptionModel.getPriceCurrency() + String.format(Locale.ENGLISH, "%.2f", unitPrice);

            // For the euro sign and the escaped currency sign, the amount comes first in FRENCH
            // format with a comma, for example "5,00 €".
            if(subscriptionModel.getPriceCurrency().equals("€") || subscriptionModel.getPriceCurrency().equals("\u20BA")){
                unitPricePrefixed = String.format(Locale.FRENCH, "%.2f", unitPrice) + " " + subscriptionModel.getPriceCurrency();
            }


            if (title.contains(":price")) {
                // A title such as "Only :price per month" becomes "Only $5.00 per month"; titles
                // without the placeholder are shown unchanged.
                title = title.replace(":price", unitPricePrefixed);
            }
            holder.mTvTitle.setText(title);

            // Visibility is set on both branches because recycled holders may still carry the
            // previous row's state.
            if (TextUtils.isEmpty(subscriptionModel.getPromotion())) {
                holder.mTvPromotion.setVisibility(View.GONE);
            } else {
                holder.mTvPromotion.setVisibility(View.VISIBLE);
                holder.mTvPromotion.setText(subscriptionModel.getPromotion());
            }

            String totalPricePrefixed = subscriptionModel.getPriceCurrency() + String.format(Locale.ENGLISH, "%.2f", priceValue);

            if(subscriptionModel.getPriceCurrency().equals("€") || subscriptionModel.getPriceCurrency().equals("\u20BA")){
                totalPricePrefixed = String.format(Locale.FRENCH, "%.2f", priceValue) + " " + subscriptionModel.getPriceCurrency();
            }

            // Puts the formatted total where the "|" is in the string resource, for example
            // "$59.99".
            holder.mTvPrice.setText(getString(R.string.total_payment).replace("|", totalPricePrefixed));

            holder.mTvBuy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    VLEventLogger.onAddedToCart("subs", subscriptionModel.getId(), subscriptionModel.getPriceCurrency(), subscriptionModel.getPriceAmount());
                    // The position captured at bind time is passed on, so the warehouse resolves
                    // the model by that same index.
                    getWarehouse().purchase(getActivity(), position);
                }
            });

            if(subscriptionModel.isIntroductory()){
                // Both unit prices use the same divider, for example a regular 59.99 and an intro
                // 29.99 over 12 give "$5.00" and "$2.50".
                String value = subscriptionModel.getPriceCurrency()+String.format(Locale.ENGLISH, "%.2f", (subscriptionModel.getPriceAmount()/subscriptionModel.getPriceDivider()));
                String newValue = subscriptionModel.getPriceCurrency()+String.format(Locale.ENGLISH, "%.2f", (subscriptionModel.getIntroPriceAmount()/subscriptionModel.getPriceDivider()));

                if(subscriptionModel.getPriceCurrency().equals("€") || subscriptionModel.getPriceCurrency().equals("\u20BA")){
                    value = String.format(Locale.FRENCH, "%.2f", (subscriptionModel.getPriceAmount()/subscriptionModel.getPriceDivider())) + " " + subscriptionModel.getPriceCurrency();
                    newValue = String.format(Locale.FRENCH, "%.2f", (subscriptionModel.getIntroPriceAmount()/subscriptionModel.getPriceDivider())) + " " + subscriptionModel.getPriceCurrency();
                }

                // The hint text receives the intro unit price as its first argument and the
                // regular unit price as its second.
                String str = String.format(subscriptionModel.getHintText(), newValue, value);
                holder.mSubsHint.setText(str);
            }

            // Kept outside the intro branch so that a reused holder hides the hint for
            // non-introductory rows.
            holder.mSubsHint.setVisibility(subscriptionModel.isIntroductory() ? View.VISIBLE : View.GONE);
        }

        @Override
        protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
            // Any view type other than highlighted falls back to the default row layout; both
            // layouts share one holder class.
            if (viewType != ITEM_VIEW_TYPE_HIGHLIGHTED) {
                View view = ContextUtils.inflateLayoutWithFallback(getActivity(), R.layout.item_inapp_billing, parent, false);
                return new SubscriptionModelViewHolder(view);
            } else {
                View view = ContextUtils.inflateLayoutWithFallback(getActivity(), R.layout.item_inapp_billing_highlighted, parent, false);
                return new SubscriptionModelViewHolder(view);
            }
        }

        private class SubscriptionModelViewHolder extends RecyclerView.ViewHolder {

            private TextView mTvTitle;
            private TextView mTvPrice;
            private TextView mTvPromotion;
            private ViewGroup mVgRoot;
            private TextView mTvBuy;
            private TextView mSubsHint;

            SubscriptionModelViewHolder(View view) {
                super(view);

                mTvTitle = (TextView) view.findViewById(R.id.tv_title);
                mTvPrice = (TextView) view.findViewById(R.id.tv_price);
                mTvPromotion = (TextView) view.findViewById(R.id.tv_promotion);
                mVgRoot = (ViewGroup) view.findViewById(R.id.vg_root);
                mTvBuy = (TextView) view.findViewById(R.id.tv_buy);
                mSubsHint = (TextView) view.findViewById(R.id.tv_subs_hint);
            }
        }
    }
}
