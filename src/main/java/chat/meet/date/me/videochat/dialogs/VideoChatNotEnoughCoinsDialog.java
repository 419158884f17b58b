package chat.meet.date.me.videochat.dialogs;

import androidx.fragment.app.FragmentManager;

import chat.meet.date.me.R;
import chat.meet.date.me.iab.coin.NdInAppBillingCoinActivity;
import pelmelin.core.app.VLCoreApplication;

/**
 * Tells the user the coins are not enough and offers the coin store (an NdOneButtonDialog).
 */
public class VideoChatNotEnoughCoinsDialog {

    private static final String TAG = "video_chat_not_enough_coins_dialog";

    public static void showDialog(FragmentManager fm, int requiredCoins, int userCoins) {
        VLCoreApplication app = VLCoreApplication.getInstance();
        final NdOneButtonDialog dialog = new NdOneButtonDialog.Builder()
                .withImage(R.drawable.icon_videocall_coin_24_dp)
                // A required amount of 0 means none is known (a refused direct call carries none).
                .withDescription(requiredCoins > 0 ? app.getString(R.string.video_chat_not_enough_coins, requiredCoins, userCoins)
                        : app.getString(R.string.video_chat_not_enough_coins_no_amount, userCoins))
                .withButtonText(app.getString(R.string.get_coins))
                .build();
        dialog.setListener(() -> {
            if (dialog.getActivity() != null) {
                NdInAppBillingCoinActivity.start(dialog.getActivity());
            }
        });
        dialog.show(fm, TAG);
    }
}
