/*
 * Confirmation dialog asking whether to delete one or several messages. The count passed to
 * newInstance picks singular or plural text. The host activity must implement
 * OnDeleteMessageDialogInteraction, whose deleteMessages runs on confirm. The view and both click
 * handlers are bound with ButterKnife in onCreateView and released in onDestroyView.
 */
package chat.meet.date.me.core.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import chat.meet.date.me.R;

import pelmelin.core.app.VLCoreDialogFragment;

public class DialogDeleteMessage extends VLCoreDialogFragment {

    private int mCount;
    private OnDeleteMessageDialogInteraction mListener;
    private static final String PARAM_COUNT = "COUNT";

    private Unbinder unbinder;
    @BindView(R.id.tv_content)
    TextView mTvContent;

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them;
     * newInstance supplies the count through arguments.
     */
    public DialogDeleteMessage() {
    }

    public static DialogDeleteMessage newInstance(int count) {
        DialogDeleteMessage fragment = new DialogDeleteMessage();
        Bundle args = new Bundle();
        args.putInt(PARAM_COUNT, count);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
        // Without arguments mCount stays 0, which takes the plural branch.
        if (getArguments() != null) {
            mCount = getArguments().getInt(PARAM_COUNT);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Attaching to an activity that lacks the interface fails at once with a
            // ClassCastException.
            mListener = (OnDeleteMessageDialogInteraction) activity;
        } catch (ClassCastException exception) {
            throw new ClassCastException(activity.toString() + " must implement VLDateSetListener!");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the detached fragment no longer references the activity.
        mListener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_delete_message, container, false);
        unbinder = ButterKnife.bind(this, view);
        // Only exactly 1 uses the singular text; any other value, for example 3, is formatted into
        // the plural string.
        if (mCount == 1) mTvContent.setText(R.string.delete_message_confirmation_singular);
        else mTvContent.setText(getString(R.string.delete_message_confirmation_plural, mCount));
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @OnClick(R.id.tv_delete_message)
    public void confirm() {
        // Runs the host's deletion before closing. It relies on the fragment still being attached,
        // since mListener is null after onDetach.
        mListener.deleteMessages();
        dismiss();
    }

    @OnClick(R.id.tv_cancel)
    public void cancel() {
        dismiss();
    }

    public interface OnDeleteMessageDialogInteraction {
        void deleteMessages();
    }
}
