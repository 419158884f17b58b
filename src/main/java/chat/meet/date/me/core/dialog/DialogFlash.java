/*
 * Shows a one-button message dialog in the general-message layout, with the title, content and
 * button text supplied through newInstance. The texts travel in the fragment arguments. onCreate
 * reads them into fields, and onCreateView puts them into the bound views. The negative button is
 * always hidden, and tapping the positive button only dismisses the dialog.
 */
package chat.meet.date.me.core.dialog;

import android.os.Bundle;
import android.text.TextUtils;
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

public class DialogFlash extends VLCorePreferenceDialogFragment {
    @BindView(R.id.tv_title)
    TextView mTvTitle;

    @BindView(R.id.tv_content)
    TextView mTvContent;

    @BindView(R.id.tv_positive_button)
    TextView mTvPositiveBtn;

    @BindView(R.id.tv_negative_button)
    TextView mTvNegativeBtn;

    private Unbinder unbinder;

    private static final String PARAM_TITLE   = "title";
    private static final String PARAM_CONTENT  = "content";
    private static final String PARAM_POSITIVE = "positive";

    private String mTitleText, mContentText, mPositiveButtonText;

    public DialogFlash() {
        // empty
    }

    /**
     * Storing the texts as arguments rather than as fields lets them be read again when the system
     * recreates the fragment from saved state.
     */
    public static DialogFlash newInstance(String title, String content, String positiveButtonText) {
        DialogFlash dialogFlash = new DialogFlash();
        Bundle args = new Bundle();
        args.putString(PARAM_TITLE, title);
        args.putString(PARAM_CONTENT, content);
        args.putString(PARAM_POSITIVE, positiveButtonText);
        dialogFlash.setArguments(args);
        return dialogFlash;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);

        // Null when the fragment is built with the empty constructor; the text fields then stay
        // null and the title row is hidden.
        if(getArguments() != null) {
            mTitleText = getArguments().getString(PARAM_TITLE);
            mContentText = getArguments().getString(PARAM_CONTENT);
            mPositiveButtonText = getArguments().getString(PARAM_POSITIVE);
        }
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_generel_messages, container, false);
        unbinder = ButterKnife.bind(this, view);

        // A null or empty title removes the title row (GONE), so the content moves up instead of
        // leaving a blank line.
        if ( TextUtils.isEmpty(mTitleText)) {
            mTvTitle.setVisibility(View.GONE);
        } else {
            mTvTitle.setText(mTitleText);
        }

        mTvContent.setText(mContentText);

        mTvPositiveBtn.setText(mPositiveButtonText);
        // Hidden rather than removed, because the same layout also serves the two-button
        // confirmation dialog.
        mTvNegativeBtn.setVisibility(View.GONE);

        return view;
    }

    @OnClick(R.id.tv_positive_button)
    public void onPositiveButtonClicked() {
        dismiss();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the bind in onCreateView; after this call the view fields are null.
        unbinder.unbind();
    }
}
