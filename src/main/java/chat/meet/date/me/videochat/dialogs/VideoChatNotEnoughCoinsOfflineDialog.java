/*
 * Builds a one-button dialog whose text is filled with the given coin count and whose button opens
 * the coin store activity, then shows it under a fixed tag in the given fragment manager.
 */
package chat.meet.date.me.videochat.dialogs;

import androidx.fragment.app.FragmentManager;

import chat.meet.date.me.R;
import chat.meet.date.me.iab.coin.NdInAppBillingCoinActivity;
import pelmelin.core.app.VLCoreApplication;

/**
 * Shown on the call history after a direct call ran out of coins; offers the coin store.
 */
public class VideoChatNotEnoughCoinsOfflineDialog {

    private static final String TAG = "video_chat_not_enough_coins_offline_dialog";

    public static void showDialog(FragmentManager fm, int coins) {
        VLCoreApplication app = VLCoreApplication.getInstance();
        final NdOneButtonDialog dialog = new NdOneButtonDialog.Builder()
                .withImage(R.drawable.icon_videocall_coin_24_dp)
                .withDescription(app.getString(R.string.video_chat_not_enough_coins_offline, coins))
                .withButtonText(app.getString(R.string.get_coins))
                .build();
        // The listener reads the dialog's activity at press time. If the dialog is detached by
        // then, getActivity returns null and the store is not opened.
        dialog.setListener(() -> {
            if (dialog.getActivity() != null) {
                NdInAppBillingCoinActivity.start(dialog.getActivity());
            }
        });
        dialog.show(fm, TAG);
    }
}
