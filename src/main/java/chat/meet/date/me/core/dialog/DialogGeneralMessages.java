/*
 * Shows a two-button message dialog whose title, body and button labels are set at creation by one
 * of three factories. The factories store these texts as fragment arguments, so they survive the
 * fragment being recreated. onCreate copies the arguments into fields, and onCreateView pushes
 * them into the views bound by ButterKnife. Either button reports the dialog's tag and a yes/no
 * flag to a listener, then dismisses. The listener comes from setListener or, failing that, from
 * the host activity at attach time, and it is cleared on detach.
 */
package chat.meet.date.me.core.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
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

public class DialogGeneralMessages extends VLCoreDialogFragment {

    private static final String PARAM_TITLE = "title";
    private static final String PARAM_CONTENT = "content";
    private static final String PARAM_POSITIVE = "positive";
    private static final String PARAM_NEGATIVE = "negative";

    @BindView(R.id.tv_title)
    TextView mTvTitle;

    @BindView(R.id.tv_content)
    TextView mTvContent;

    @BindView(R.id.tv_positive_button)
    TextView mTvPositiveBtn;

    @BindView(R.id.tv_negative_button)
    TextView mTvNegativeBtn;

    /**
     * Copied from the arguments in onCreate. It is null when a key was never put, as with the
     * title of the resource factory when titleResId is 0.
     */
    private String mTitleText;
    private String mContentText;
    private String mPositiveButtonText;
    private String mNegativeButtonText;

    private Unbinder unbinder;

    /**
     * Stays null when setListener was never called and the activity does not implement the
     * interface; clicks then only dismiss.
     */
    private OnGeneralDialogResult mListener;

    public DialogGeneralMessages() {
    }

    public static DialogGeneralMessages newInstance(String title, String content, String positiveBtn, String negativeBtn) {

        DialogGeneralMessages dialog = new DialogGeneralMessages();

        Bundle args = new Bundle();

        args.putString(PARAM_TITLE, title);
        args.putString(PARAM_CONTENT, content);
        args.putString(PARAM_POSITIVE, positiveBtn);
        args.putString(PARAM_NEGATIVE, negativeBtn);

        dialog.setArguments(args);

        return dialog;
    }

    /**
     * A titleResId of 0 leaves the title out of the arguments, so the title view ends up hidden;
     * the other three ids are always resolved with getString.
     */
    public static DialogGeneralMessages newInstance(Context context, int titleResId, int contentResId, int positiveResId, int negativeResId) {

        DialogGeneralMessages dialog = new DialogGeneralMessages();

        Bundle args = new Bundle();

        if (titleResId != 0)
            args.putString(PARAM_TITLE, context.getString(titleResId));

        args.putString(PARAM_CONTENT, context.getString(contentResId));
        args.putString(PARAM_POSITIVE, context.getString(positiveResId));
        args.putString(PARAM_NEGATIVE, context.getString(negativeResId));

        dialog.setArguments(args);

        return dialog;
    }

    public static DialogGeneralMessages newInstance(Context context, int titleResId, int contentResId, int plural, int positiveResId, int negativeResId) {

        DialogGeneralMessages dialog = new DialogGeneralMessages();

        Bundle args = new Bundle();

        args.putString(PARAM_TITLE, context.getString(titleResId));
        // plural both picks the quantity form and fills the format argument, so with plural 3 the
        // string for quantity 3 is formatted with the number 3.
        args.putString(PARAM_CONTENT, context.getResources().getQuantityString(contentResId, plural, plural));
        args.putString(PARAM_POSITIVE, context.getString(positiveResId));
        args.putString(PARAM_NEGATIVE, context.getString(negativeResId));

        dialog.setArguments(args);

        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);

        if (getArguments() != null) {
            mTitleText = getArguments().getString(PARAM_TITLE);
            mContentText = getArguments().getString(PARAM_CONTENT);
            mPositiveButtonText = getArguments().getString(PARAM_POSITIVE);
            mNegativeButtonText = getArguments().getString(PARAM_NEGATIVE);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A listener given through setListener before attach wins over the activity. An
            // activity that does not implement the interface raises ClassCastException, which is
            // swallowed and leaves the listener null.
            if (mListener == null) {
                mListener = (OnGeneralDialogResult) activity;
            }
        } catch (ClassCastException e) {

        }
    }

    public void setListener(OnGeneralDialogResult listener) {
        mListener = listener;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the reference so the dialog does not hold on to the activity. A listener given by
        // setListener is lost here too, and the next attach falls back to the activity.
        mListener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle args) {
        View rootView = inflater.inflate(R.layout.dialog_generel_messages, container, false);
        unbinder = ButterKnife.bind(this, rootView);
        // A null or empty title hides the title row; setText still runs with that same value.
        if (TextUtils.isEmpty(mTitleText))
            mTvTitle.setVisibility(View.GONE);
        mTvTitle.setText(mTitleText);
        mTvContent.setText(mContentText);
        mTvPositiveBtn.setText(mPositiveButtonText);
        mTvNegativeBtn.setText(mNegativeButtonText);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @OnClick(R.id.tv_positive_button)
    public void positiveButtonClick() {
        if (mListener != null) {
            // The tag the dialog was shown with lets one listener tell several of these dialogs
            // apart; positive reports true, negative false.
            mListener.generalDialogResult(getTag(), true);
        }
        dismiss();
    }

    @OnClick(R.id.tv_negative_button)
    public void negativeButtonClick() {
        if (mListener != null) {
            mListener.generalDialogResult(getTag(), false);
        }
        dismiss();
    }

    public interface OnGeneralDialogResult {
        void generalDialogResult(String tag, boolean flag);
    }

}
