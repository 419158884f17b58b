/*
 * Both factories put every value into the arguments bundle, so the dialog can be rebuilt from it,
 * while the listener lives only in a field. onCreateView reads those arguments to fill the title,
 * message and the two optional buttons. onClick reports which button was chosen, together with the
 * channel code, and then dismisses. onDismiss tells the listener and finishes the host activity
 * for dialogs built by the second factory.
 */
package chat.meet.date.me.videochat.dialogs;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import chat.meet.date.me.R;
import chat.meet.date.me.app.DateMeDialogFragment;
import chat.meet.date.me.videochat.activities.VideoChatRandomCallActivity;
import chat.meet.date.me.videochat.enumerations.VideoChatServerEvent;
import chat.meet.date.me.videochat.helpers.VideoChatHelper;
import pelmelin.core.app.VLCoreApplication;

/**
 * Message shown when a direct call ends without a conversation, optionally with buttons to the
 * online users list and to random chat. Shown over the waiting screen it finishes that screen on
 * close.
 */
public class VideoChatCallFeedbackDialog extends DateMeDialogFragment implements View.OnClickListener {

    /**
     * Shared by both showDialog overloads as the fragment manager tag.
     */
    private static final String TAG = "video_chat_call_feedback_dialog";
    private static final String KEY_MESSAGE = "message";
    private static final String KEY_MESSAGE_RES = "message_res";
    private static final String KEY_ONLINE_USERS_SHOWN = "online_users_shown";
    private static final String KEY_RANDOM_CHAT_SHOWN = "random_chat_shown";
    private static final String KEY_DISPLAY_NAME = "display_name";
    private static final String KEY_RTM_CHANNEL_CODE = "rtm_channel_code";
    /**
     * Only the second factory sets this flag. The first leaves it absent, so getBoolean returns
     * false and the host activity stays open.
     */
    private static final String KEY_FINISH_ON_CLOSE = "finish_on_close";

    private DialogVisibilityListener listener;

    /**
     * The display name, channel code and button flags are all absent here, so the title and both
     * buttons end up GONE.
     */
    public static VideoChatCallFeedbackDialog newInstance(String message) {
        Bundle args = new Bundle();
        args.putString(KEY_MESSAGE, message);
        VideoChatCallFeedbackDialog dialog = new VideoChatCallFeedbackDialog();
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * If resId is 0, onCreateView falls back to KEY_MESSAGE, which this factory never sets, so the
     * message shows empty.
     */
    public static VideoChatCallFeedbackDialog newInstance(@StringRes int resId, boolean onlineUsersShown, boolean randomChatShown,
                                                          String displayName, String rtmChannelCode) {
        Bundle args = new Bundle();
        args.putInt(KEY_MESSAGE_RES, resId);
        args.putBoolean(KEY_ONLINE_USERS_SHOWN, onlineUsersShown);
        args.putBoolean(KEY_RANDOM_CHAT_SHOWN, randomChatShown);
        args.putString(KEY_DISPLAY_NAME, displayName);
        args.putString(KEY_RTM_CHANNEL_CODE, rtmChannelCode);
        args.putBoolean(KEY_FINISH_ON_CLOSE, true);
        VideoChatCallFeedbackDialog dialog = new VideoChatCallFeedbackDialog();
        dialog.setArguments(args);
        return dialog;
    }

    public void showDialog(FragmentManager fragmentManager) {
        show(fragmentManager, TAG);
    }

    public void showDialog(FragmentActivity activity) {
        show(activity.getSupportFragmentManager(), TAG);
    }

    public void setListener(DialogVisibilityListener listener) {
        this.listener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Bundle args = requireArguments();
        View view = inflater.inflate(R.layout.dialog_video_chat_call_feedback, container, false);
        TextView title = view.findViewById(R.id.tv_dialog_title);
        String displayName = args.getString(KEY_DISPLAY_NAME);
        title.setText(displayName);
        // Hidden for a null or empty name, as with dialogs from the first factory.
        title.setVisibility(displayName == null || displayName.isEmpty() ? View.GONE : View.VISIBLE);
        TextView message = view.findViewById(R.id.tv_dialog_description);
        // The default of 0 means no resource. A resource id takes priority over the plain string.
        int resId = args.getInt(KEY_MESSAGE_RES, 0);
        message.setText(resId != 0 ? getString(resId) : args.getString(KEY_MESSAGE));
        View onlineUsers = view.findViewById(R.id.tv_go_to_online_users);
        onlineUsers.setVisibility(args.getBoolean(KEY_ONLINE_USERS_SHOWN) ? View.VISIBLE : View.GONE);
        // Listeners are attached even when the views are GONE; hidden views receive no clicks.
        onlineUsers.setOnClickListener(this);
        View randomChat = view.findViewById(R.id.tv_go_to_random_chat);
        randomChat.setVisibility(args.getBoolean(KEY_RANDOM_CHAT_SHOWN) ? View.VISIBLE : View.GONE);
        // The random chat button shares onClick with the online users button and the close icon.
        randomChat.setOnClickListener(this);
        view.findViewById(R.id.iv_close_dialog).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // This is null for dialogs from the first factory and is passed on unchanged.
        String rtmChannelCode = requireArguments().getString(KEY_RTM_CHANNEL_CODE);
        if (v.getId() == R.id.tv_go_to_online_users) {
            // The flag written next is read elsewhere; this dialog only sets it.
            VideoChatHelper.sendServerEvent(VideoChatServerEvent.HANG_UP_ONLINE_USERS_CLICK, null, null, rtmChannelCode, null);
            // the next DateMe screen to resume shows the list
            VLCoreApplication.getInstance().getPersistentSharedPreferencesManager().putBoolean("show_online_users_dialog", true);
        } else if (v.getId() == R.id.tv_go_to_random_chat) {
            VideoChatHelper.sendServerEvent(VideoChatServerEvent.HANG_UP_RANDOM_CHAT_CLICK, null, null, rtmChannelCode, null);
            // The activity starts before dismiss, so finishing the host in onDismiss does not
            // cancel it.
            VideoChatRandomCallActivity.start(requireContext());
        }
        // Every click dismisses, including the close icon, which has no other effect. This runs
        // onDismiss and may finish the activity.
        dismiss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs on every dismissal, whichever button or back action caused it.
        if (listener != null) {
            listener.onDialogVisibilityChanged();
        }
        // getArguments is checked for null, and getActivity is null once the fragment is detached.
        // In either case nothing is finished.
        if (getArguments() != null && getArguments().getBoolean(KEY_FINISH_ON_CLOSE) && getActivity() != null) {
            getActivity().finish();
        }
    }

    /**
     * Has a single callback with no argument, so it cannot tell how the dialog was closed.
     */
    public interface DialogVisibilityListener {
        void onDialogVisibilityChanged();
    }
}
