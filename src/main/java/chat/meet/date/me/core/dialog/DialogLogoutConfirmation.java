/*
 * Asks the user to confirm logout, using a fixed title, message and yes/no labels from string
 * resources. It reuses the general message layout and its view ids. Yes goes to a listener, taken
 * from setListener or looked up on demand from the fragment in the content frame. No, and yes
 * without any listener, only dismiss. The ButterKnife binding is created in onCreateView and
 * released in onDestroyView.
 */
package chat.meet.date.me.core.dialog;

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

import pelmelin.core.app.VLCorePreferenceDialogFragment;

public class DialogLogoutConfirmation extends VLCorePreferenceDialogFragment {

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
     * Set by setListener. A recreated dialog finds it again as the list in the content frame.
     */
    LogoutConfirmedListener mListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle args) {
        // Same layout as DialogGeneralMessages, so the same four view ids must be present.
        View rootView = inflater.inflate(R.layout.dialog_generel_messages, container, false);
        unbinder = ButterKnife.bind(this, rootView);
        // Texts come from resources here rather than from arguments, so every instance shows the
        // same wording.
        mTvTitle.setText(R.string.logout);
        mTvContent.setText(R.string.logout_confirmation);
        mTvNegativeBtn.setText(R.string.no);
        mTvPositiveBtn.setText(R.string.yes);
        return rootView;
    }

    public void setListener(LogoutConfirmedListener listener) {
        mListener = listener;
    }

    /**
     * Yes does not dismiss while a listener is set; closing the dialog is left to the listener.
     * Without any listener yes only closes the dialog.
     */
    @OnClick(R.id.tv_positive_button)
    public void onPositiveButtonClicked() {
        // The content frame is consulted only when no listener is set. A match is cached in
        // mListener, so later taps skip the lookup.
        if (mListener == null && getFragmentManager().findFragmentById(R.id.content_frame) instanceof LogoutConfirmedListener)
            mListener = (LogoutConfirmedListener) getFragmentManager().findFragmentById(R.id.content_frame);
        if (mListener != null) {
            mListener.onLogoutConfirmed();
        } else {
            dismiss();
        }
    }

    @OnClick(R.id.tv_negative_button)
    public void onNegativeButtonClicked() {
        // Never reports to the listener; declining only closes the dialog.
        dismiss();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    public interface LogoutConfirmedListener {
        void onLogoutConfirmed();
    }
}
