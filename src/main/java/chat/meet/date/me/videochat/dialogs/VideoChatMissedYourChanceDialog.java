/*
 * Shows a dialog with a background image loaded by URL, a title, an explanation and one button,
 * all filled from the four strings that newInstance stores in the fragment arguments. onCreateView
 * reads these strings back with requireArguments, so the dialog has to be built through
 * newInstance before it is shown. A button press dismisses the dialog. It then calls
 * onUnderstandButtonPressed on the first other fragment in the activity's fragment manager that
 * implements DialogListener, or on the activity itself if no fragment does, so at most one
 * listener is told.
 */
package chat.meet.date.me.videochat.dialogs;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.android.volley.view.AspectRatioNetworkImageView;

import chat.meet.date.me.R;
import chat.meet.date.me.app.DateMeDialogFragment;
import pelmelin.core.app.VLCoreApplication;

/**
 * Tells a callee who declined what the call would have earned. The button reaches the screen's
 * DialogListener fragment, else the activity.
 */
public class VideoChatMissedYourChanceDialog extends DateMeDialogFragment {

    /**
     * showDialog adds the dialog to the fragment manager under this tag.
     */
    private static final String TAG = "video_chat_missed_your_chance_dialog";
    /**
     * newInstance writes each of these argument keys, and onCreateView reads each of them back.
     */
    private static final String KEY_IMAGE_URL = "image_url";
    private static final String KEY_HEADER = "header";
    private static final String KEY_EXPLANATION = "explanation";
    private static final String KEY_BUTTON_TEXT = "button_text";

    public static VideoChatMissedYourChanceDialog newInstance(String imageUrl, String header, String explanation, String buttonText) {
        Bundle args = new Bundle();
        args.putString(KEY_IMAGE_URL, imageUrl);
        args.putString(KEY_HEADER, header);
        args.putString(KEY_EXPLANATION, explanation);
        args.putString(KEY_BUTTON_TEXT, buttonText);
        VideoChatMissedYourChanceDialog dialog = new VideoChatMissedYourChanceDialog();
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * The activity must be a FragmentActivity; any other Activity fails the cast with a
     * ClassCastException.
     */
    public void showDialog(Activity activity) {
        show(((FragmentActivity) activity).getSupportFragmentManager(), TAG);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // requireArguments throws IllegalStateException when no arguments were set, for example
        // when the dialog was created without newInstance.
        Bundle args = requireArguments();
        View view = inflater.inflate(R.layout.dialog_video_chat_missed_your_chance, container, false);
        ((AspectRatioNetworkImageView) view.findViewById(R.id.niv_background_image))
                .setImageUrl(args.getString(KEY_IMAGE_URL), VLCoreApplication.getInstance().getImageLoader());
        ((TextView) view.findViewById(R.id.tv_dialog_title)).setText(args.getString(KEY_HEADER));
        ((TextView) view.findViewById(R.id.tv_dialog_description)).setText(args.getString(KEY_EXPLANATION));
        TextView button = view.findViewById(R.id.tv_button);
        button.setText(args.getString(KEY_BUTTON_TEXT));
        button.setOnClickListener(v -> onUnderstand());
        return view;
    }

    private void onUnderstand() {
        // The activity is captured before dismiss is called. When the fragment is no longer
        // attached, the activity is null and no listener is told.
        FragmentActivity activity = getActivity();
        dismiss();
        if (activity == null) {
            return;
        }
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // The check against this leaves out the dialog itself, which showDialog put in the
            // same fragment manager. Only the first matching fragment is told, and then the method
            // returns.
            if (fragment != this && fragment instanceof DialogListener) {
                ((DialogListener) fragment).onUnderstandButtonPressed();
                return;
            }
        }
        // This is reached only when no fragment in the manager implements the listener.
        if (activity instanceof DialogListener) {
            ((DialogListener) activity).onUnderstandButtonPressed();
        }
    }

    /**
     * A fragment of the hosting activity, or the activity itself, implements this callback for the
     * button press.
     */
    public interface DialogListener {
        void onUnderstandButtonPressed();
    }
}
