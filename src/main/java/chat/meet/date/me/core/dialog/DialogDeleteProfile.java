/*
 * Shows a two-button confirmation for deleting the profile in the shared general-message layout.
 * On confirm it notifies a listener and then opens a feedback dialog. The four text views are
 * bound in onCreateView and released in onDestroyView, so they can be used only between those two
 * calls.
 */
package chat.meet.date.me.core.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import chat.meet.date.me.R;

import pelmelin.core.app.VLCorePreferenceDialogFragment;

public class DialogDeleteProfile extends VLCorePreferenceDialogFragment {
    @BindView(R.id.tv_title)
    TextView mTvTitle;

    @BindView(R.id.tv_content)
    TextView mTvContent;

    @BindView(R.id.tv_positive_button)
    TextView mTvPositiveBtn;

    @BindView(R.id.tv_negative_button)
    TextView mTvNegativeBtn;

    private Unbinder unbinder;

    /**
     * Held only in memory, so it is null after the fragment is recreated unless setListener is
     * called again.
     */
    DeleteProfileConfirmedListener mListener ;

    public interface DeleteProfileConfirmedListener {
        void onDeleteProfileConfirmed() ;
    }

    public DialogDeleteProfile() {
        // empty
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the dialog window is built so it has no title bar; the heading comes from
        // mTvTitle instead.
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_generel_messages, container, false);
        // Binding must come before the setText calls below, which would otherwise hit null fields.
        unbinder = ButterKnife.bind(this, view);

        mTvTitle.setText(R.string.delete_profile);
        mTvContent.setText(R.string.delete_profile_confirmation);
        mTvNegativeBtn.setText(R.string.cancel_uppercase);
        mTvPositiveBtn.setText(R.string.delete_profile);

        return view;
    }

    public void setListener(DeleteProfileConfirmedListener listener) {
        this.mListener = listener;
    }

    @OnClick(R.id.tv_positive_button)
    public void onPositiveButtonClicked() {
        // The confirmation closes first and tells the listener, then the feedback dialog is built
        // on the hosting activity. A recreated dialog finds its listener again as the list in the
        // content frame.
        dismiss();
        if (mListener == null && getFragmentManager().findFragmentById(R.id.content_frame) instanceof DeleteProfileConfirmedListener)
            mListener = (DeleteProfileConfirmedListener) getFragmentManager().findFragmentById(R.id.content_frame);
        // When neither setListener nor the content frame supplies a listener, no one is told, but
        // the feedback dialog still opens.
        if (mListener != null)
            mListener.onDeleteProfileConfirmed();
        DeleteProfileFeedBackDialog dialog = new DeleteProfileFeedBackDialog(getActivity());
        dialog.show();
    }

    @OnClick(R.id.tv_negative_button)
    public void onNegativeButtonClicked() {
        dismiss();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound fields and click listeners once the view is gone; calling unbind a
        // second time on the same binding throws.
        unbinder.unbind();
    }
}
