/*
 * Opens the purchase screen for one SKU on a BillingClient. The activity is held by a weak
 * reference, so a task that has not run yet does not keep the activity alive.
 */
package tr.com.pelmelin.support.iab.internal;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;

import java.lang.ref.WeakReference;

import tr.com.pelmelin.support.iab.LaunchBillingFlowListener;

public class LaunchBillingFlowTask implements IBillingClientTask {

    private final WeakReference<Activity> mActivity;

    private SkuDetails mSkuDetails;
    private String mUserId;
    private final LaunchBillingFlowListener mErrorListener;

    public LaunchBillingFlowTask(
            Activity activity,
            SkuDetails skuDetails,
            String userId,
            LaunchBillingFlowListener errorListener) {
        mActivity = new WeakReference<>(activity);
        mSkuDetails = skuDetails;
        mErrorListener = errorListener;
        mUserId = userId;
    }

    @Override
    public void execute(BillingClient activeClient) {
        Activity activity = mActivity.get();
        if (activity != null) {
            BillingFlowParams.Builder builder = BillingFlowParams.newBuilder().setSkuDetails(mSkuDetails);
            if (mUserId != null && !mUserId.equals("")) {
                builder.setObfuscatedAccountId(mUserId);
            }
            BillingResult result = activeClient.launchBillingFlow(activity, builder.build());
            // Only a failed launch is reported here, with a null purchase list; a successful
            // launch gives no callback from this task.
            if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                mErrorListener.onLaunchBillingFlowResponse(
                        result.getResponseCode(), null);
            }
        } else {
            // If the activity has already been collected, the launch cannot run, so ERROR is
            // reported with a null list.
            mErrorListener.onLaunchBillingFlowResponse(
                    BillingClient.BillingResponseCode.ERROR, null);
        }
    }

    @Override
    public void notifyExecutionFailed(BillingResult billingResult) {
        // Uses the same shape as a failed launch: the response code plus a null purchase list.
        mErrorListener.onLaunchBillingFlowResponse(
                billingResult.getResponseCode(), null);
    }
}
