/*
 * Shows a single saved credential as a title-less dialog and lets the user either pick it or
 * choose "none of the above". The dialog shows the account id, the optional display name and a
 * profile picture downloaded in the background, under a title that includes the app's label. The
 * credential travels as a parcelable in the arguments bundle and is read back in onCreate. The
 * listener is held only in a field. The accountSelected flag ties onClick to onDismiss, so every
 * dismissal reports onNothingSelected unless the account row was tapped first.
 */
package tr.com.pelmelin.support.helper.smartlock;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.auth.api.credentials.Credential;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.InputStream;
import java.net.URL;

public class SmartLockSingleAccountDialogFragment extends DialogFragment implements View.OnClickListener {

    /**
     * Argument key under which newInstance stores the credential and onCreate reads it back.
     */
    public static final String ARG_CREDENTIAL = "tr.com.pelmelin.support.helper.smartlock.SmartLockSingleAccountDialogFragment.ARG_CREDENTIAL";

    private Credential mCredential;
    private SmartLockDialogListener mListener;
    /**
     * Set when the account row is tapped. onDismiss reads it, then resets it to false so that a
     * later showing of the same fragment starts clean.
     */
    private boolean accountSelected;
    /**
     * Kept so onDestroyView can cancel a download that is still running.
     */
    private DownloadImageTask mImageTask;

    /**
     * Creates the fragment with its arguments, attaches the listener and shows it under a fixed
     * tag in the activity's fragment manager.
     */
    public static SmartLockSingleAccountDialogFragment show(FragmentActivity activity, Credential credential, SmartLockDialogListener listener) {
        SmartLockSingleAccountDialogFragment fragment = newInstance(credential);
        fragment.setListener(listener);
        fragment.show(activity.getSupportFragmentManager(), "tr.com.pelmelin.support.helper.smartlock.SmartLockSingleAccountDialogFragment");
        return fragment;
    }

    public static SmartLockSingleAccountDialogFragment newInstance(Credential credential) {
        SmartLockSingleAccountDialogFragment fragment = new SmartLockSingleAccountDialogFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_CREDENTIAL, credential);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Relies on the arguments set by newInstance. A fragment created any other way has no
        // bundle here.
        mCredential = args.getParcelable(ARG_CREDENTIAL);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The no-title feature is requested on the freshly created dialog, before the fragment's
        // view is placed in its window.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onResume() {
        super.onResume();
        int width = getResources().getDimensionPixelSize(R.dimen.vlslh__single_account_dialog_width);
        // A width resource of 0 means "no fixed width", so the dialog fills the screen
        // horizontally. For example, 0 becomes MATCH_PARENT, while 320 px is kept as is.
        if (width == 0) {
            width = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        getDialog().getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.vlslh__dialog_single_account, container, false);
        final TextView title = v.findViewById(R.id.vlslh__tv_title);
        title.setText(getString(R.string.vlslh__single_account_dialog_title, getApplicationName(getContext())));
        final ImageView accountImage = v.findViewById(R.id.vlslh__iv_account);
        // The download starts only when the credential has a picture URI. Otherwise the image view
        // keeps whatever the layout gives it.
        if (mCredential.getProfilePictureUri() != null) {
            mImageTask = new DownloadImageTask(accountImage);
            mImageTask.execute(mCredential.getProfilePictureUri().toString());
        }

        final TextView accountId = v.findViewById(R.id.vlslh__tv_account_id);
        accountId.setText(mCredential.getId());
        final TextView accountName = v.findViewById(R.id.vlslh__tv_account_name);
        // The display name is optional. When it is missing, the view is removed from the layout
        // instead of showing empty text.
        if (mCredential.getName() != null) {
            accountName.setText(mCredential.getName());
        } else {
            accountName.setVisibility(View.GONE);
        }

        final View accountLayout = v.findViewById(R.id.vlslh__vg_account);
        accountLayout.setOnClickListener(this);
        final View otherAccountLayout = v.findViewById(R.id.vlslh__tv_none_of_the_above);
        otherAccountLayout.setOnClickListener(this);
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mImageTask != null) {
            // cancel(true) may interrupt the download, and a cancelled AsyncTask skips
            // onPostExecute, so the image is not set on a torn-down view.
            mImageTask.cancel(true);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // A dismissal counts as "nothing selected" unless an account was chosen. This covers back
        // press, outside touch and the "none of the above" row.
        if (mListener != null && !accountSelected) {
            mListener.onNothingSelected();
        }
        accountSelected = false;
    }

    @Override
    public void onClick(View v) {
        // With no listener set, neither row reacts to a click.
        if (mListener != null) {
            int id = v.getId();
            if (id == R.id.vlslh__vg_account) {
                // The flag is set before the listener runs, so a dismissal triggered from the
                // callback does not also report onNothingSelected. This branch does not dismiss
                // the dialog itself.
                accountSelected = true;
                mListener.onCredentialSelected(mCredential);
            } else if (id == R.id.vlslh__tv_none_of_the_above) {
                // Dismissing with the flag still false makes onDismiss report onNothingSelected.
                dismiss();
            }
        }
    }

    public void setListener(SmartLockDialogListener listener) {
        this.mListener = listener;
    }

    private static String getApplicationName(Context context) {
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        int stringId = applicationInfo.labelRes;
        // A labelRes of 0 means the application label is stored as literal text rather than as a
        // string resource.
        return stringId == 0 ? applicationInfo.nonLocalizedLabel.toString() : context.getString(stringId);
    }

    public interface SmartLockDialogListener {

        void onCredentialSelected(Credential credential);

        void onNothingSelected();
    }

    /**
     * Loads the profile picture off the main thread and hands a rounded drawable back to the image
     * view on the main thread.
     */
    private class DownloadImageTask extends AsyncTask<String, Void, RoundedBitmapDrawable> {

        ImageView mImageView;

        public DownloadImageTask(ImageView imageView) {
            this.mImageView = imageView;
        }

        @Override
        protected RoundedBitmapDrawable doInBackground(String... urls) {
            String url = urls[0];
            RoundedBitmapDrawable roundedDrawable = null;
            // The URL stream is opened through Firebase Performance's wrapper so the request is
            // measured. try-with-resources closes it.
            try (InputStream in = FirebasePerfUrlConnection.openStream(new URL(url))) {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                roundedDrawable = RoundedBitmapDrawableFactory.create(getResources(), bitmap);
                // A radius this large exceeds half the size of ordinary avatar bitmaps. For
                // example, a 96×96 bitmap has a half-size of 48, so its corners merge into a
                // circle.
                roundedDrawable.setCornerRadius(1000f);
            } catch (Exception e) {
                // Any failure is only logged and leaves the result null.
                Log.e("Error", e.getMessage());
                e.printStackTrace();
            }
            return roundedDrawable;
        }

        @Override
        protected void onPostExecute(RoundedBitmapDrawable result) {
            // A null result clears the image view.
            mImageView.setImageDrawable(result);
        }
    }
}
