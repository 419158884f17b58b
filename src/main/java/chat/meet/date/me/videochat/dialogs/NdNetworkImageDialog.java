/*
 * Shows a dialog with a remotely loaded image, one text button and a close icon, set up from a
 * URL, button text and optional color strings. The five-argument constructor stores these values
 * in the fragment arguments. onCreate reads them back into fields, and onCreateView, which runs
 * after it, uses those fields to style the views. Button and close clicks dismiss the dialog
 * before calling their own listener, and dismissals also reach the dismiss listener through
 * onDismiss. The three listeners are held only in fields filled by the setters, not in the
 * arguments.
 */
package chat.meet.date.me.videochat.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import chat.meet.date.me.R;
import chat.meet.date.me.app.DateMeDialogFragment;

import com.android.volley.view.AspectRatioNetworkImageView;

import pelmelin.core.app.VLCoreApplication;

public class NdNetworkImageDialog extends DateMeDialogFragment implements View.OnClickListener {

    private static final String KEY_IS_BUTTON_BLACK = "button_black";
    private static final String KEY_BUTTON_TEXT = "button_text";
    private static final String KEY_BUTTON_TEXT_COLOR = "button_text_color";
    private static final String KEY_BUTTON_BACKGROUND_COLOR = "button_background_color";
    private static final String KEY_URL = "url";

    private String buttonText;
    private String buttonTextColor;
    private String buttonBackgroundColor;
    private boolean isButtonBlack;
    private ImageView closeButton;
    private String url;

    private NdOneButtonCloseDialogListener closeDialogListener;
    private NdOneButtonDismissDialogListener dismissDialogListener;

    private NdOneButtonDialogListener listener;

    public NdNetworkImageDialog() {
    }

    /**
     * The values go into the arguments bundle rather than straight into fields, so onCreate is the
     * one place that fills the fields.
     */
    public NdNetworkImageDialog(String url, String buttonText, String buttonTextColor, String buttonBackgroundColor, boolean isButtonBlack){

        Bundle args = new Bundle();
        args.putString(KEY_URL, url);
        args.putString(KEY_BUTTON_TEXT, buttonText);
        args.putString(KEY_BUTTON_TEXT_COLOR, buttonTextColor);
        args.putString(KEY_BUTTON_BACKGROUND_COLOR, buttonBackgroundColor);
        args.putBoolean(KEY_IS_BUTTON_BLACK, isButtonBlack);
        setArguments(args);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing keys fall back to empty strings and false, which onCreateView reads as keeping
        // the layout's default text color, button background and close icon.
        if (getArguments() != null) {
            url = getArguments().getString(KEY_URL, "");
            buttonText = getArguments().getString(KEY_BUTTON_TEXT, "");
            buttonTextColor = getArguments().getString(KEY_BUTTON_TEXT_COLOR, "");
            buttonBackgroundColor = getArguments().getString(KEY_BUTTON_BACKGROUND_COLOR, "");
            isButtonBlack = getArguments().getBoolean(KEY_IS_BUTTON_BLACK, false);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Keeps the dialog open on taps beside it. A transparent window background lets the
        // layout's own shapes show. The width is 90% of the visible frame, for example 972 px on a
        // 1080 px frame, and the height follows the content. Android requires requestFeature to
        // run before content is added, which is why it is called here while the dialog is being
        // created.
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
        // Runs for dismissals, including those started by the dismiss() calls in onClick, so the
        // dismiss listener also hears about button and close clicks.
        super.onDismiss(dialog);
        if (dismissDialogListener != null) {
            dismissDialogListener.onDialogDismissed();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.nd_dialog_network_image, null);

        closeButton = (ImageView) view.findViewById(R.id.iv_close_dialog);
        closeButton.setOnClickListener(this);

        TextView buttonTextView = (TextView) view.findViewById(R.id.tv_button);
        buttonTextView.setText(buttonText);

        // Color strings go through Color.parseColor, which accepts forms such as "#RRGGBB" and
        // throws IllegalArgumentException for text it cannot parse. A non-empty background becomes
        // a rounded rectangle whose corner radius comes from a dimension resource.
        if (!buttonBackgroundColor.isEmpty()) {
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.RECTANGLE);
            shape.setColor(Color.parseColor(buttonBackgroundColor));
            shape.setCornerRadius(getResources().getDimensionPixelSize(R.dimen.network_dialog_button_radius));
            buttonTextView.setBackground(shape);
        }

        if (!buttonTextColor.isEmpty()) {
            buttonTextView.setTextColor(Color.parseColor(buttonTextColor));
        }

        buttonTextView.setOnClickListener(this);
        AspectRatioNetworkImageView imageView = (AspectRatioNetworkImageView) view.findViewById(R.id.niv_background_image);
        // The image is fetched through the application's shared image loader, using the URL read
        // in onCreate.
        imageView.setImageUrl(url, VLCoreApplication.getInstance().getImageLoader());

        // A true flag swaps the close icon for the black variant; otherwise the layout's icon
        // stays.
        if (isButtonBlack) {
            closeButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_close_black_24_dp));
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
        // Both clicks dismiss first and then notify their listener. With a null listener the click
        // still closes the dialog.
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
}
