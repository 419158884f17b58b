/*
 * Sends gifts on behalf of an activity or fragment and handles the lifecycle around each send.
 * send shows a dialog with the gift image and POSTs to gift/send/<user>/<gift>. When the server
 * reports insufficient coins, it opens the coin purchase screen. If that screen returns RESULT_OK,
 * onResume re-sends the same gift from mProgressUserId and mProgressGiftItem, which are also saved
 * and restored when the screen is recreated. A successful send logs a purchase event tagged by a
 * source flag in persistent preferences. Any response may update the coin balance or trigger a
 * gift list refresh through GiftManager. sendFromVideoChat is a separate GET path that either
 * starts an instant in-app purchase or hands the response to a success listener.
 */
package chat.meet.date.me.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import chat.meet.date.me.R;
import chat.meet.date.me.iab.coin.NdInAppBillingCoinActivity;
import chat.meet.date.me.iab.core.InAppBillingManager;
import chat.meet.date.me.pojos.GiftItem;
import chat.meet.date.me.videochat.VideoCallSendGiftSuccessListener;
import chat.meet.date.me.videochat.VideoChatCoinPurchaseInCallSuccessListener;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;

import java.util.Locale;

import org.json.JSONObject;

import tr.com.pelmelin.support.app.interceptor.LifecycleInterceptor;
import tr.com.pelmelin.support.iab.IabActivityInterceptor;

import pelmelin.core.app.VLCoreApplication;
import pelmelin.core.app.VLEventLogger;
import pelmelin.core.util.ContextUtils;
import pelmelin.core.volley.CustomJsonRequest;
import pelmelin.core.volley.IVolleyProxy;

public class GiftSenderInterceptor extends LifecycleInterceptor<Activity, Fragment> {
    private static final String TAG = "GiftSenderInterceptor";
    /**
     * Compared in onActivityResult to recognise the result coming back from the coin purchase
     * screen.
     */
    private static final int REQUEST_CODE_PURCHASE_COINS = 8898;
    /**
     * Filled with the user id and then the gift id: user "42" and gift "7" give "gift/send/42/7".
     */
    private static final String SEND_URL_FORMAT = "gift/send/%s/%s";

    private static final String VIDEO_CHAT_SEND_URL_FORMAT = "gift/videochat_send/%s/%s";

    /**
     * Matched against the response's "errorCode" field.
     */
    private static final int ERROR_CODE_INSUFFICIENT_COINS = -2;

    private static final int ERROR_CODE_INVALID_GIFT = -5;

    private IVolleyProxy mVolleyProxy;
    /**
     * The pending send. It is set at the start of each send and cleared once the outcome is final:
     * success, another error, or a network failure. It is kept on insufficient coins so the gift
     * can be re-sent after a purchase.
     */
    private String mProgressUserId;
    private GiftItem mProgressGiftItem;
    /**
     * Built lazily and set back to null after being dismissed, so the next send builds a fresh
     * dialog.
     */
    private AlertDialog mSendingDialog;
    /**
     * Set in onActivityResult after a successful coin purchase and consumed in onResume.
     */
    private boolean mResendGift;

    private static final String STATE_PROGRESS_USER_ID = "mProgressUserId";
    private static final String STATE_PROGRESS_GIFT_ITEM = "mProgressGiftItem";

    public GiftSenderInterceptor(Activity activity, IVolleyProxy volleyProxy) {
        super(activity);
        mVolleyProxy = volleyProxy;
    }

    public GiftSenderInterceptor(Fragment fragment, IVolleyProxy volleyProxy) {
        super(fragment);
        mVolleyProxy = volleyProxy;
    }

    public void send(final String userId, final GiftItem giftItem) {
        mProgressUserId = userId;
        mProgressGiftItem = giftItem;


        if (mSendingDialog == null) {
            mSendingDialog = new AlertDialog.Builder(getContext()).setView(R.layout.dialog_sending_gift).create();
        }
        // The image view is looked up from the dialog's layout only after show().
        mSendingDialog.show();
        NetworkImageView ivGift = (NetworkImageView) mSendingDialog.findViewById(R.id.iv_gift_image);
        ivGift.setImageUrl(giftItem.getImageUrl(), VLCoreApplication.getInstance().getImageLoader());
        // TODO: check error
        String url = String.format(Locale.ENGLISH, SEND_URL_FORMAT, userId, giftItem.getId());
        mVolleyProxy.sendVolleyRequestToServer(Request.Method.POST, url, null, new CustomJsonRequest.JsonRequestListener<JSONObject>() {
            @Override
            public void onResponse(JSONObject parsedJson, boolean cacheHit, boolean cacheSameFlag) {
                if (mSendingDialog != null && mSendingDialog.isShowing()) {
                    mSendingDialog.dismiss();
                    mSendingDialog = null;
                }
                // TODO: check return value
                if (!parsedJson.optBoolean("success")) {
                    if (parsedJson.optInt("errorCode") == ERROR_CODE_INSUFFICIENT_COINS) {
                        // The gift price is parsed as an int and passed to the purchase screen. A
                        // price of "50" passes 50, and a non-numeric price leaves 0.
                        int balance = 0;
                        try {
                            balance = Integer.parseInt(giftItem.getPrice());
                        } catch (Exception ignored) {
                        }
                        // When built for a fragment, the purchase screen starts from the fragment,
                        // otherwise from the activity, always with REQUEST_CODE_PURCHASE_COINS.
                        if (getFragment() != null) {
                            NdInAppBillingCoinActivity.startActivityForResult(getFragment(), REQUEST_CODE_PURCHASE_COINS, balance);
                        } else {
                            NdInAppBillingCoinActivity.startActivityForResult(getActivity(), REQUEST_CODE_PURCHASE_COINS, balance);
                        }
                    } else {
                        // Any other error ends the attempt. The server's "flash" message is shown
                        // only when it is non-empty.
                        mProgressUserId = null;
                        mProgressGiftItem = null;
                        String error = parsedJson.optString("flash");
                        if (!TextUtils.isEmpty(error)) {
                            ContextUtils.showToast(getContext(), error, true);
                        }
                    }
                } else {
                    mProgressUserId = null;
                    mProgressGiftItem = null;
                    // The source flags are checked in order: card, profile, chat, story. Only the
                    // first one that is set gets logged and reset. If both card and chat are true,
                    // this send logs "card" and leaves chat set for a later send.
                    boolean isFromCard = VLCoreApplication.getInstance().getPersistentSharedPreferencesManager().getBoolean("giftFromCard", false);
                    if (isFromCard) {
                        VLEventLogger.onCustomPurchase("card", "gift", giftItem.getTitle());
                        VLCoreApplication.getInstance().getPersistentSharedPreferencesManager().putBoolean("giftFromCard", false);
                    } else {
                        boolean isFromProfile = VLCoreApplication.getInstance().getPersistentSharedPreferencesManager().getBoolean("giftFromProfile", false);
                        if (isFromProfile) {
                            VLEventLogger.onCustomPurchase("profile", "gift", giftItem.getTitle());
                            VLCoreApplication.getInstance().getPersistentSharedPreferencesManager().putBoolean("giftFromProfile", false);
                        } else {
                            boolean isFromChat = VLCoreApplication.getInstance().getPersistentSharedPreferencesManager().getBoolean("giftFromChat", false);
                            if (isFromChat) {
                                VLEventLogger.onCustomPurchase("chat", "gift", giftItem.getTitle());
                                VLCoreApplication.getInstance().getPersistentSharedPreferencesManager().putBoolean("giftFromChat", false);
                            } else {
                                boolean isFromStory = VLCoreApplication.getInstance().getPersistentSharedPreferencesManager().getBoolean("giftFromStory", false);
                                if (isFromStory) {
                                    VLEventLogger.onCustomPurchase("story", "gift", giftItem.getTitle());   
                                    VLCoreApplication.getInstance().getPersistentSharedPreferencesManager().putBoolean("giftFromStory", false);
                                }
                            }
                        }
                    }
                }
                // Runs after success and failure alike, keeping the cached balance in step with
                // the server.
                if (parsedJson.has("totalUserCoins")) {
                    GiftManager.getInstance(getContext()).setCoins(parsedJson.optInt("totalUserCoins", 0));
                }
                // Refreshes the gift list with no listener, so nothing is notified when it
                // finishes.
                if (parsedJson.optBoolean("refreshGiftList")) {
                    GiftManager.initialize(getContext(), null);
                }
            }
        }, false, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure closes the dialog and drops the pending send, with no
                // automatic retry.
                if (mSendingDialog != null && mSendingDialog.isShowing()) {
                    mSendingDialog.dismiss();
                    mSendingDialog = null;
                }
                mProgressUserId = null;
                mProgressGiftItem = null;
            }
        });
    }

    private static final int ERROR_CODE_EXCEPTION = -1;

    private static final int ERROR_CODE_SPEND_ERROR = -3;

    private static final int ERROR_CODE_SEND_ERROR = -4;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed purchase leaves mResendGift false. The pending user and gift stay
        // stored, but nothing is re-sent.
        if (requestCode == REQUEST_CODE_PURCHASE_COINS) {
            if (resultCode == Activity.RESULT_OK) {
                mResendGift = true;
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The activity path: it restores the pending send saved by onSaveInstanceState.
        performRestoreState(savedInstanceState);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // The fragment path. The bundle is null on first creation, so restoring is skipped then.
        if (savedInstanceState != null) {
            performRestoreState(savedInstanceState);
        }
    }

    private void performRestoreState(Bundle savedInstanceState) {
        mProgressUserId = savedInstanceState.getString(STATE_PROGRESS_USER_ID);
        mProgressGiftItem = savedInstanceState.getParcelable(STATE_PROGRESS_GIFT_ITEM);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared before calling send so one successful purchase triggers exactly one
        // resend.
        if (mResendGift) {
            mResendGift = false;
            send(mProgressUserId, mProgressGiftItem);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the pending send so a purchase result arriving after recreation can still re-send
        // the same gift.
        outState.putString(STATE_PROGRESS_USER_ID, mProgressUserId);
        outState.putParcelable(STATE_PROGRESS_GIFT_ITEM, mProgressGiftItem);
    }


    /**
     * Uses GET on gift/videochat_send/<user>/<gift>, with no sending dialog and no redirect to the
     * coin purchase screen.
     */
    public void sendFromVideoChat(final VideoChatCoinPurchaseInCallSuccessListener listener, final GiftItem giftItem, final VideoCallSendGiftSuccessListener giftSuccessListener, final IabActivityInterceptor interceptor, final String userId) {
        mProgressUserId = userId;
        mProgressGiftItem = giftItem;

        String url = String.format(Locale.ENGLISH, VIDEO_CHAT_SEND_URL_FORMAT, userId, giftItem.getId());

        mVolleyProxy.sendVolleyRequestToServer(Request.Method.GET, url, null, new CustomJsonRequest.JsonRequestListener<JSONObject>() {
            @Override
            public void onResponse(JSONObject parsedJson, boolean cacheHit, boolean cacheSameFlag) {
                if (parsedJson.optBoolean("success")) {
                    Log.d(TAG, parsedJson.toString());
                    // A successful response can still say coins must be bought. Then inAppItemId
                    // names the product, which is bought instantly with type "inapp". This is
                    // skipped if no context is attached.
                    boolean shouldBuyCoins = parsedJson.optBoolean("shouldBuyCoins");
                    if (shouldBuyCoins) {
                        String inappId = parsedJson.optString("inAppItemId");
                        Log.d(TAG, "user should buy coins");
                        if (getContext() != null) {
                            InAppBillingManager.instantPurchase(listener, getContext(), interceptor, inappId, "inapp");
                        }
                    } else {
                        Log.d(TAG, "gift sending is successful, playing the animation.");
                        if (parsedJson.has("totalUserCoins")) {
                            GiftManager.getInstance(getContext()).setCoins(parsedJson.optInt("totalUserCoins", 0));
                        }
                        // Only in this branch is the balance updated and the success listener
                        // given the full response.
                        giftSuccessListener.onGiftSuccessfullySent(parsedJson);
                    }
                } else {
                    if (getContext() != null) {
                        // On failure the server's "flash" text is toasted, even when it is empty.
                        Toast.makeText(getContext(), parsedJson.optString("flash"), Toast.LENGTH_LONG).show();
                    }
                    Log.d(TAG, "success is false, sending is unsuccessful.");
                }
            }
        }, false, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, error.toString());
            }
        });
    }

}
