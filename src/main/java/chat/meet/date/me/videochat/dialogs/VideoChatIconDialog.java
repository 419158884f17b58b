/*
 * The factory stores the icon, its background and all texts in the arguments, and onCreateView
 * binds them to the layout. onClick sets actionClicked before dismissing, so onDismiss can tell
 * the action button apart from any other close. When a listener is set, each close therefore
 * produces exactly one of its two callbacks.
 */
package chat.meet.date.me.videochat.dialogs;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import chat.meet.date.me.R;
import chat.meet.date.me.app.DateMeDialogFragment;

/**
 * Dialog with an icon on a round background, a title, a text and one action button (layout
 * nd_dialog_one_button). Closing it any other way counts as dismiss.
 */
public class VideoChatIconDialog extends DateMeDialogFragment implements View.OnClickListener {

    /**
     * Used as the fragment manager tag by showDialog.
     */
    private static final String TAG = "video_chat_offline_icon_dialog";
    private static final String KEY_ICON = "icon";
    private static final String KEY_ICON_BACKGROUND = "icon_background";
    private static final String KEY_TITLE = "title";
    private static final String KEY_CONTENT = "content";
    private static final String KEY_BUTTON_TEXT = "button_text";

    private DialogListener listener;
    /**
     * Set only by the action button and never cleared. onDismiss reads it to skip the dismiss
     * callback.
     */
    private boolean actionClicked;

    /**
     * Both ids go straight to setImageResource and setBackgroundResource, so they must be drawable
     * ids.
     */
    public static VideoChatIconDialog newInstance(@DrawableRes int icon, @DrawableRes int iconBackground, String title,
                                                  String content, String buttonText) {
        Bundle args = new Bundle();
        args.putInt(KEY_ICON, icon);
        args.putInt(KEY_ICON_BACKGROUND, iconBackground);
        args.putString(KEY_TITLE, title);
        args.putString(KEY_CONTENT, content);
        args.putString(KEY_BUTTON_TEXT, buttonText);
        VideoChatIconDialog dialog = new VideoChatIconDialog();
        dialog.setArguments(args);
        return dialog;
    }

    public void setListener(DialogListener listener) {
        this.listener = listener;
    }

    /**
     * The cast throws ClassCastException for an activity that is not a FragmentActivity.
     */
    public void showDialog(Activity activity) {
        show(((FragmentActivity) activity).getSupportFragmentManager(), TAG);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Bundle args = requireArguments();
        View view = inflater.inflate(R.layout.nd_dialog_one_button, container, false);
        ImageView icon = view.findViewById(R.id.iv_dialog_image);
        // getInt returns 0 if the key is missing.
        icon.setImageResource(args.getInt(KEY_ICON));
        icon.setBackgroundResource(args.getInt(KEY_ICON_BACKGROUND));
        ((TextView) view.findViewById(R.id.tv_dialog_title)).setText(args.getString(KEY_TITLE));
        ((TextView) view.findViewById(R.id.tv_dialog_description)).setText(args.getString(KEY_CONTENT));
        TextView button = view.findViewById(R.id.tv_button);
        button.setText(args.getString(KEY_BUTTON_TEXT));
        button.setOnClickListener(this);
        // The close icon is not tv_button, so onClick only dismisses and onDismiss reports the
        // dismiss callback.
        view.findViewById(R.id.iv_close_dialog).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_button) {
            // Set before the listener call and dismiss so that onDismiss already sees it.
            actionClicked = true;
            if (listener != null) {
                listener.onActionButtonClicked();
            }
        }
        // Runs for both the action button and the close icon.
        dismiss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Close icon, back press and touches outside all reach this point with actionClicked
        // false.
        if (!actionClicked && listener != null) {
            listener.onDismissButtonClicked();
        }
    }

    /**
     * With a listener set, a close calls onActionButtonClicked or onDismissButtonClicked, never
     * both.
     */
    public interface DialogListener {
        void onActionButtonClicked();

        void onDismissButtonClicked();
    }
}
