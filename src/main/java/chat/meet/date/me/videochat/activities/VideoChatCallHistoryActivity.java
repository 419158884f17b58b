/*
 * Shows the video chat call history in a pager and displays a coin or points balance in the
 * toolbar. Each onResume requests the random-call entry through VideoChatHelper, passing
 * onEntryRefreshedListener. When an entry arrives, it is stored as the config and the options menu
 * is rebuilt, and onCreateOptionsMenu then reads that config to fill in the balance. A flag in the
 * launch intent makes onResume show a not-enough-coins dialog once, using a remaining coin count
 * that is also passed in the intent.
 */
package chat.meet.date.me.videochat.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.viewpager.widget.PagerAdapter;

import chat.meet.date.me.R;
import chat.meet.date.me.ViewPagerActivity;
import chat.meet.date.me.iab.coin.NdInAppBillingCoinActivity;
import chat.meet.date.me.videochat.VideoChatConfigProvider;
import chat.meet.date.me.videochat.VideoChatRandomCallListener;
import chat.meet.date.me.videochat.adapters.VideoChatCallHistoryPagerAdapter;
import chat.meet.date.me.videochat.dialogs.VideoChatNotEnoughCoinsOfflineDialog;
import chat.meet.date.me.videochat.fragments.VideoChatCallHistoryFragment;
import chat.meet.date.me.videochat.helpers.VideoChatHelper;
import chat.meet.date.me.videochat.pojos.VideoChatRandomCallEntry;

public class VideoChatCallHistoryActivity extends ViewPagerActivity implements VideoChatCallHistoryFragment.OnFragmentInteractionListener, VideoChatConfigProvider {

    private static final int KEY_CODE_COIN_ACTIVITY = 13;
    private static final String KEY_AMOUNT = "amount";
    private static final String KEY_SHOW_TYPE = "showType";
    /**
     * Show type value meaning the balance is in points; any other show type is treated as coins.
     */
    private static final String KEY_POINTS = "points";
    /**
     * Intent extra keys written by the three-argument start and read back in onCreate and
     * onResume.
     */
    private static final String KEY_SHOW_NOT_ENOUGH_COINS_DIALOG = "show_not_enough_coins_dialog";
    private static final String KEY_REMAINING_COINS = "remaining_coins";
    private ActionBar mActionBar;
    /**
     * Null until the first entry arrives; in this class it is read and written only through
     * getConfig and setConfig.
     */
    VideoChatRandomCallEntry entry;

    /**
     * Copied from the intent in onCreate and cleared once the dialog is shown, so later onResume
     * calls do not show the dialog again.
     */
    private boolean showNotEnoughCoinsDialog;

    /**
     * Receives the results of the VideoChatHelper.randomVideoCallEntry request made in onResume.
     */
    private VideoChatRandomCallListener onEntryRefreshedListener = new VideoChatRandomCallListener() {
        @Override
        public void onEntry(VideoChatRandomCallEntry entry, boolean isFromOnResume) {
            setConfig(entry);
            // Makes onCreateOptionsMenu run again so the toolbar shows the new balance.
            invalidateOptionsMenu();
        }

        @Override
        public void onEntryError() {

        }

        @Override
        public void openCoinsActivity() {
            NdInAppBillingCoinActivity.start(VideoChatCallHistoryActivity.this);

        }
    };

    /**
     * Leaves out both extras, so onCreate reads false and no dialog is shown.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, VideoChatCallHistoryActivity.class);
        context.startActivity(intent);
    }

    public static void start(Context context, boolean showNotEnoughCoinsDialog, int remainingCoins) {
        Intent intent = new Intent(context, VideoChatCallHistoryActivity.class);
        intent.putExtra(KEY_SHOW_NOT_ENOUGH_COINS_DIALOG, showNotEnoughCoinsDialog);
        intent.putExtra(KEY_REMAINING_COINS, remainingCoins);
        context.startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (showNotEnoughCoinsDialog) {
            // If the remaining-coins extra is missing, the dialog receives 0.
            VideoChatNotEnoughCoinsOfflineDialog.showDialog(getSupportFragmentManager(), getIntent().getIntExtra(KEY_REMAINING_COINS, 0));
            showNotEnoughCoinsDialog = false;
            // Removing the extra from the activity's intent means any later read of that intent
            // sees the default, false.
            getIntent().removeExtra(KEY_SHOW_NOT_ENOUGH_COINS_DIALOG);
        }
        // Runs on every resume, not only the first, so coming back from another screen, such as
        // the coin purchase activity, requests a fresh entry.
        VideoChatHelper.randomVideoCallEntry(onEntryRefreshedListener, this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read once here; onResume acts on the flag after the activity becomes visible.
        showNotEnoughCoinsDialog = getIntent().getBooleanExtra(KEY_SHOW_NOT_ENOUGH_COINS_DIALOG, false);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.video_chat_call_history);
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_coin, menu);
        View view = menu.findItem(R.id.menu_coin).getActionView();
        ImageView iconView = (ImageView) view.findViewById(R.id.iv_icon);
        // Hidden until a config is known, so before the first entry the menu shows no icon and has
        // no click handler.
        iconView.setVisibility(View.INVISIBLE);

        if (getConfig() != null) {
            TextView tvNoneAmount = (TextView) view.findViewById(R.id.tv_amount);
            // The handler calls getConfig at click time, so it uses the latest entry rather than
            // the one present when the menu was built.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getConfig().getShowType().equals(KEY_POINTS)) {
                        // do nothing

                    } else {
                        onEntryRefreshedListener.openCoinsActivity();
                    }
                }
            });
            // Example: a show type of "points" swaps in the points icon and shows getPoints; any
            // other value keeps the layout's own icon and shows getCoins.
            if (getConfig().getShowType().equals(KEY_POINTS)) {
                iconView.setImageDrawable(getResources().getDrawable(R.drawable.point_icon_18));
                tvNoneAmount.setText(String.valueOf(getConfig().getPoints()));
            } else {
                tvNoneAmount.setText(String.valueOf(getConfig().getCoins()));
            }
            iconView.setVisibility(View.VISIBLE);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Treats the toolbar up arrow, enabled in onCreate, like the back button.
        if (item.getItemId() == android.R.id.home) { // If back button is pressed
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);


    }

    @Override
    protected PagerAdapter onCreatePagerAdapter() {
        // The pages come from VideoChatCallHistoryPagerAdapter, which is given this activity and
        // the support fragment manager.
        return new VideoChatCallHistoryPagerAdapter(this, getSupportFragmentManager());
    }


    private void navigateToCoinPurchaseActivity() {
        NdInAppBillingCoinActivity.start(this);
    }

    @Override
    public void onFragmentInteraction(Uri uri) {

    }

    @Override
    public VideoChatRandomCallEntry getConfig() {
        return entry;
    }

    @Override
    public void setConfig(VideoChatRandomCallEntry config) {
        this.entry = config;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_call_history;
    }
}
