/*
 * Shows a bottom-anchored gift picker dialog that embeds a GiftPickerFragment, adds its own
 * coin-balance card, and passes gift picks and coin taps on to outside listeners. The static show
 * methods put a "from video chat" flag and a coin count into the arguments. onAttach and onCreate
 * read those arguments back to choose the listeners and the coin source. A pick or a coin tap
 * first dismisses the dialog and then calls the chosen listener. Outside video chat, the coin
 * balance comes from GiftManager and a coin tap opens the coin purchase activity. Inside video
 * chat, the passed-in count is shown and the tap goes to the enclosing VideoChatCallFragment.
 */
package chat.meet.date.me.gift;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import chat.meet.date.me.R;
import chat.meet.date.me.iab.coin.NdInAppBillingCoinActivity;
import chat.meet.date.me.pojos.GiftItem;
import chat.meet.date.me.utils.GiftManager;
import chat.meet.date.me.videochat.fragments.VideoChatCallFragment;

import tr.com.pelmelin.support.app.utils.DimenUtils;

import pelmelin.core.util.ContextUtils;

public class GiftPickerDialogFragmentWrapper extends DialogFragment
        implements GiftPickerFragment.GiftPickerListener, View.OnClickListener, GiftPickerFragment.CoinButtonClickedListener {

    /**
     * Any dialog already shown under TAG is removed in the same transaction that shows the new
     * one, so only one picker is shown at a time; show() commits that transaction.
     */
    public static void showDialog(FragmentManager fragmentManager) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        DialogFragment prev
                = (DialogFragment) fragmentManager.findFragmentByTag(GiftPickerDialogFragmentWrapper.TAG);
        if (prev != null) {
            transaction.remove(prev);
        }
        GiftPickerDialogFragmentWrapper fragment = new GiftPickerDialogFragmentWrapper();
        fragment.show(transaction, GiftPickerDialogFragmentWrapper.TAG);
    }

    /**
     * Same as showDialog, but the arguments mark the dialog as opened from video chat and carry
     * the caller's coin count, which is shown in place of GiftManager's balance.
     */
    public static void showDialogInsideVideoChat(FragmentManager fragmentManager , int coinsCount) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        DialogFragment prev
                = (DialogFragment) fragmentManager.findFragmentByTag(GiftPickerDialogFragmentWrapper.TAG);
        if (prev != null) {
            transaction.remove(prev);
        }
        Bundle bundle = new Bundle();
        bundle.putBoolean(FROM_VIDEO_CHAT,true);
        bundle.putInt(USER_COINS,coinsCount);
        GiftPickerDialogFragmentWrapper fragment = new GiftPickerDialogFragmentWrapper();
        fragment.setArguments(bundle);
        fragment.show(transaction, GiftPickerDialogFragmentWrapper.TAG);
    }

    /**
     * Tag used both to find a previous instance and to show a new one.
     */
    private static final String TAG = "com.waplog.gift.GiftPickerDialogFragmentWrapper";

    private TextView mTvCoinCount;
    private GiftPickerFragment.GiftPickerListener mListener;
    private GiftPickerFragment.CoinButtonClickedListener clickedListener;
    /**
     * Request code passed to the coin purchase activity.
     */
    private final static int RC_IAB = 78;
    private static final String FROM_VIDEO_CHAT = "FROM_VIDEO_CHAT";
    private boolean comingFromVideoChat =false;
    private int userCoins;
    private static final String USER_COINS ="USER_COINS";

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Outside video chat the host activity is the listener; in video chat its parent fragment is.
        comingFromVideoChat = getArguments() != null && getArguments().getBoolean(FROM_VIDEO_CHAT);
        if (context instanceof GiftPickerFragment.GiftPickerListener && !comingFromVideoChat) {
            mListener = (GiftPickerFragment.GiftPickerListener) context;
        }

        // Walks up the parent chain and takes the first parent that implements GiftPickerListener,
        // unless the activity was already taken as the listener.
        Fragment fragment;
        for (fragment = getParentFragment(); fragment != null; fragment = fragment.getParentFragment()) {
            if (fragment instanceof GiftPickerFragment.GiftPickerListener) {
                if (mListener == null) {
                    mListener = (GiftPickerFragment.GiftPickerListener) fragment;
                    break;
                } else {
                    Log.w("GiftPicker", "GiftPickerDialogFragmentWrapper is already attached to an activity implements GiftPickerListener");
                }
            }
        }
        // The loop stops early only when it takes a parent as mListener, so the coin-tap listener
        // is set only when that parent is a VideoChatCallFragment; otherwise fragment is null
        // here.
        if(fragment instanceof VideoChatCallFragment){
            clickedListener = (VideoChatCallFragment) fragment;
        }
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getArguments()!=null &&getArguments().getBoolean(FROM_VIDEO_CHAT)){
            comingFromVideoChat = getArguments().getBoolean(FROM_VIDEO_CHAT);
            // If the count argument is missing, the value falls back to -1.
            userCoins = getArguments().getInt(USER_COINS,-1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_gift_picker_wrapper, container, false);

        // The embedded picker gets displayCoinCount false because this dialog shows its own coin
        // card, and it gets the video chat flag so it loads the video chat gift list.
        getChildFragmentManager().beginTransaction().replace(R.id.fl_fragment_container, GiftPickerFragment.newInstance(false,comingFromVideoChat)).commit();

        View mCvCoins = view.findViewById(R.id.cv_coins);
        mCvCoins.setVisibility(View.VISIBLE);
        mTvCoinCount = mCvCoins.findViewById(R.id.tv_coin_count);
        if(!comingFromVideoChat){
            mTvCoinCount.setText(getString(R.string.format_number, GiftManager.getInstance(getContext()).getCoins()));
        } else{
            mTvCoinCount.setText(getString(R.string.format_number,userCoins));
        }

        mCvCoins.setOnClickListener(this);

        View mTvTitle = view.findViewById(R.id.tv_title);
        // In video chat the title is hidden.
        mTvTitle.setVisibility(comingFromVideoChat?View.GONE:View.VISIBLE);
        return view;
    }
    @Override
    public void onResume() {
        super.onResume();

        Window window = getDialog().getWindow();

        // Screen height minus the navigation bar and the status bar, used as a cap for the dialog
        // height.
        int bottomBarHeight = getContext().getResources().getDisplayMetrics().heightPixels - ContextUtils.getNavigationBarHeight(getContext()) - ContextUtils.getStatusBarHeight(getContext());

        window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        WindowManager.LayoutParams windowParams = window.getAttributes();
        windowParams.windowAnimations = R.style.DialogBottomTransition;
        windowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        // The height is the smaller of 360dp and that cap. For example, a 1920px screen with a
        // 126px navigation bar and a 63px status bar gives 1731px; at a density of 3, 360dp is
        // 1080px, so the height is 1080px.
        windowParams.height = Math.min(DimenUtils.dpToPx(getContext(), 360), bottomBarHeight);
        windowParams.gravity = Gravity.BOTTOM | Gravity.FILL_HORIZONTAL;
        window.setAttributes(windowParams);

        // Refreshed on each resume, so a balance changed in the purchase activity shows up when
        // the dialog returns.
        mTvCoinCount.setText(getString(R.string.format_number, GiftManager.getInstance(getContext()).getCoins()));
        if(!comingFromVideoChat){
            mTvCoinCount.setText(getString(R.string.format_number, GiftManager.getInstance(getContext()).getCoins()));
        } else{
            mTvCoinCount.setText(getString(R.string.format_number,userCoins));
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onGiftPicked(int position, GiftItem item) {
        dismiss();
        // The dialog is dismissed before the pick is passed on.
        mListener.onGiftPicked(position, item);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cv_coins:
                if(!comingFromVideoChat){
                    // Outside video chat, the coin card opens the coin purchase activity with
                    // RC_IAB as the request code and this dialog as the result target.
                    NdInAppBillingCoinActivity.startActivityForResult(this, RC_IAB, 0);
                }
                else{
                    onCoinButtonClicked();
                }

                break;
        }
    }

    @Override
    public void onCoinButtonClicked() {
        dismiss();
        // Dismisses first, then hands the tap to the VideoChatCallFragment that onAttach set as
        // clickedListener.
        clickedListener.onCoinButtonClicked();
    }
}
