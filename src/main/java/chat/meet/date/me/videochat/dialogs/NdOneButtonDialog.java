/*
 * Shows a dialog with an optional title, description, image and single button, plus a close icon,
 * all set up through the nested Builder. build() puts each set value into the arguments bundle and
 * attaches the listeners directly. onCreate reads the bundle back into fields, and onCreateView
 * shows only the parts that have a value. Absent values are marked by null for text and -1 for the
 * image resource on both sides, so those two markers must stay in step. The close icon appears
 * only when a close listener was attached, and dismissals reach the dismiss listener.
 */
package chat.meet.date.me.videochat.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import chat.meet.date.me.R;
import chat.meet.date.me.app.DateMeDialogFragment;

public class NdOneButtonDialog extends DateMeDialogFragment implements View.OnClickListener {

    private static final String KEY_TITLE = "title";
    private static final String KEY_IMAGE_REF = "image_ref";
    private static final String KEY_DESCRIPTION = "description";
    private static final String KEY_BUTTON_TEXT = "button";
    private static final String KEY_SPANNABLE_TITLE = "spannable_title";
    private static final String KEY_SPANNABLE_DESCRIPTION = "spannable_description";

    private String title;
    /**
     * Drawable resource id; -1 means no image.
     */
    private int imageReference;
    private String description;
    private String buttonText;
    private SpannableString spannableTitle;
    private SpannableString spannableDescription;

    private NdOneButtonCloseDialogListener closeDialogListener;
    private NdOneButtonDismissDialogListener dismissDialogListener;

    private NdOneButtonDialogListener listener;
    private View view;

    public NdOneButtonDialog() {}

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Keys the builder skipped come back as null or -1, the same markers onCreateView
            // tests. The spannable entries are cast back to SpannableString, matching the type the
            // builder stored.
            title = getArguments().getString(KEY_TITLE, null);
            description = getArguments().getString(KEY_DESCRIPTION, null);
            imageReference = getArguments().getInt(KEY_IMAGE_REF, -1);
            buttonText = getArguments().getString(KEY_BUTTON_TEXT, null);
            spannableTitle = (SpannableString) getArguments().getCharSequence(KEY_SPANNABLE_TITLE, null);
            spannableDescription = (SpannableString) getArguments().getCharSequence(KEY_SPANNABLE_DESCRIPTION, null);
        }
    }

    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Keeps the dialog open on taps beside it and uses a transparent window so the layout's
        // shapes show. The width is 90% of the visible frame, for example 648 px on a 720 px
        // frame.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setCanceledOnTouchOutside(false);
        if (dialog.getWindow() != null) {
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            Rect rect = new Rect();
            dialog.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
            dialog.getWindow().setLayout((int) (rect.width() * 0.9), ViewGroup.LayoutParams.WRAP_CONTENT); //auto-set height
        }
        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Also runs after the dismiss() calls in onClick, so the dismiss listener follows button
        // and close clicks as well.
        super.onDismiss(dialog);
        if (dismissDialogListener != null) {
            dismissDialogListener.onDialogDismissed();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.nd_dialog_one_button, null);
        TextView titleTextView = (TextView) view.findViewById(R.id.tv_dialog_title);
        TextView descriptionTextView = (TextView) view.findViewById(R.id.tv_dialog_description);
        // A plain string wins over its spannable version. With both set, only the plain title
        // shows; with neither set, the view is set to GONE and takes no space. The description
        // follows the same rule.
        if (title != null) {
            titleTextView.setVisibility(View.VISIBLE);
            titleTextView.setText(title);
        } else {
            if (spannableTitle != null) {
                titleTextView.setText(spannableTitle);
                titleTextView.setVisibility(View.VISIBLE);
            } else {
                titleTextView.setVisibility(View.GONE);
            }
        }
        if (description != null) {
            descriptionTextView.setVisibility(View.VISIBLE);
            descriptionTextView.setText(description);
        } else {
            if (spannableDescription != null) {
                descriptionTextView.setText(spannableDescription);
                descriptionTextView.setVisibility(View.VISIBLE);
            } else {
                descriptionTextView.setVisibility(View.GONE);
            }
        }
        // Only a value other than -1 reveals the image; otherwise the image view keeps the
        // visibility given by the layout.
        if (imageReference != -1) {
            ImageView imageView = (ImageView) view.findViewById(R.id.iv_dialog_image);
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageDrawable(getResources().getDrawable(imageReference));
        }
        // Without button text the button is neither made visible nor given a click listener here.
        if (buttonText != null) {
            TextView buttonTextView = (TextView) view.findViewById(R.id.tv_button);
            buttonTextView.setVisibility(View.VISIBLE);
            buttonTextView.setText(buttonText);
            buttonTextView.setOnClickListener(this);
        }
        ImageView closeButton = (ImageView) view.findViewById(R.id.iv_close_dialog);
        closeButton.setOnClickListener(this);
        // Close-icon visibility depends on whether a close listener was set before the view was
        // created. A listener set afterwards does not show the icon until the view is created
        // again.
        if (closeDialogListener == null) {
            closeButton.setVisibility(View.GONE);
        } else {
            closeButton.setVisibility(View.VISIBLE);
        }
        return view;
    }

    public void setListener(NdOneButtonDialogListener listener) {
        this.listener = listener;
    }

    public void setCloseDialogListener(NdOneButtonCloseDialogListener closeDialogListener) {
        this.closeDialogListener = closeDialogListener;
    }

    public void setDismissDialogListener(NdOneButtonDismissDialogListener dismissDialogListener) {
        this.dismissDialogListener = dismissDialogListener;
    }

    @Override
    public void onClick(View view) {
        // Both clicks dismiss first and then notify their listener. A null listener still lets the
        // click close the dialog.
        switch (view.getId()) {
            case R.id.iv_close_dialog:
                dismiss();
                if (closeDialogListener != null) {
                    closeDialogListener.onCloseButtonClicked();
                }
                break;
            case R.id.tv_button:
                dismiss();
                if (listener != null) {
                    listener.onButtonClicked();
                }
                break;
        }
    }

    public interface NdOneButtonDialogListener {
        void onButtonClicked();
    }

    public interface NdOneButtonCloseDialogListener {
        void onCloseButtonClicked();
    }

    public interface NdOneButtonDismissDialogListener {
        void onDialogDismissed();
    }

    /**
     * Collects the dialog's values in fields and turns them into a dialog in build(); each with*
     * method returns the same builder so calls can be chained. Its defaults of null and -1 are the
     * same markers onCreate uses for missing keys.
     */
    public static class Builder {

        private NdOneButtonDialogListener listener = null;
        private NdOneButtonCloseDialogListener closeDialogListener = null;
        private NdOneButtonDismissDialogListener dismissDialogListener;

        private String title = null;
        private int imageReference = -1;
        private String description = null;
        private String buttonText = null;
        private SpannableString spannableTitle;
        private SpannableString spannableDescription;

        public Builder withListener(NdOneButtonDialogListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder withCloseDialogListener(NdOneButtonCloseDialogListener closeDialogListener) {
            this.closeDialogListener = closeDialogListener;
            return this;
        }

        public Builder withDismissDialogListener(NdOneButtonDismissDialogListener dismissDialogListener) {
            this.dismissDialogListener = dismissDialogListener;
            return this;
        }

        public Builder withSpannableStringTitle(SpannableString spannableString) {
            this.spannableTitle = spannableString;
            return this;
        }

        public Builder withTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder withSpannableStringDescription(SpannableString spannableString) {
            this.spannableDescription = spannableString;
            return this;
        }


        public Builder withDescription(String description) {
            this.description = description;
            return this;
        }

        public Builder withButtonText(String buttonText) {
            this.buttonText = buttonText;
            return this;
        }

        public Builder withImage(int imageReference) {
            this.imageReference = imageReference;
            return this;
        }

        /**
         * Only non-null text, non-null spannables and an image other than -1 are written, so the
         * bundle carries just the parts that were set. Listeners go through setters rather than
         * into the bundle, so they live only on this fragment instance. Calling build twice gives
         * two dialogs that share the same listener objects.
         */
        public NdOneButtonDialog build() {
            NdOneButtonDialog dialog = new NdOneButtonDialog();
            Bundle bundle = new Bundle();
            if (title != null) {
                bundle.putString(KEY_TITLE, title);
            }
            if (imageReference != -1) {
                bundle.putInt(KEY_IMAGE_REF, imageReference);
            }
            if (description != null) {
                bundle.putString(KEY_DESCRIPTION, description);
            }
            if (buttonText != null) {
                bundle.putString(KEY_BUTTON_TEXT, buttonText);
            }
            if (listener != null) {
                dialog.setListener(listener);
            }
            if (closeDialogListener != null) {
                dialog.setCloseDialogListener(closeDialogListener);
            }
            if (dismissDialogListener != null) {
                dialog.setDismissDialogListener(dismissDialogListener);
            }
            if (spannableTitle != null) {
                bundle.putCharSequence(KEY_SPANNABLE_TITLE, spannableTitle);
            }
            if (spannableDescription != null) {
                bundle.putCharSequence(KEY_SPANNABLE_DESCRIPTION, spannableDescription);
            }
            dialog.setArguments(bundle);
            return dialog;
        }
    }
}
