/*
 * Builds a dialog that shows the current user's photo, a verification message and a grid of
 * verification items, three per row, with each item view built by VerificationDrawer. Views are
 * bound in onCreateView and released in onDestroyView through the stored Unbinder, so those two
 * calls pair up for each created view. Tapping an item passes its tag to the listener and closes
 * the dialog. The listener comes from the host activity in onAttach when the activity implements
 * the interface, otherwise from setListener, and it is cleared in onDetach.
 */
package chat.meet.date.me.core.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import chat.meet.date.me.R;
import chat.meet.date.me.app.DateMeApplication;
import chat.meet.date.me.pojos.UserProfile;
import chat.meet.date.me.pojos.VerificationItem;
import chat.meet.date.me.utils.VerificationDrawer;

import java.util.List;

import pelmelin.core.app.VLCoreDialogFragment;
import pelmelin.core.view.NetworkImageView;

/**
 * A dialog to show verification information to user.
 */
public class DialogVerificationInfo extends VLCoreDialogFragment {

    /**
     * Items per grid row; it decides both when a new row starts and how many blank cells pad the
     * last row.
     */
    private static final int COLUMN_COUNT = 3;

    @BindView(R.id.iv_profile_photo) NetworkImageView mIvProfilePhoto;
    @BindView(R.id.txt_content) TextView mTvContent;
    @BindView(R.id.ll_container_holder) LinearLayout mTLlLayoutContainer;

    private VerificationInfoDialogListener mListener;

    private Unbinder unbinder;

    public static DialogVerificationInfo newInstance() {
        return new DialogVerificationInfo();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.dialog_verification_info, container, false);
        unbinder = ButterKnife.bind(this, view);

        Rect displayRectangle = new Rect();
        Window window = getActivity().getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
        // The host window's visible frame sets a minimum width of 90 percent, so a 1080 px frame
        // gives at least 972 px.
        view.setMinimumWidth((int) (displayRectangle.width() * 0.9f));

        final UserProfile owner = (UserProfile) DateMeApplication.getInstance().getProfileWarehouseFactory().getInstance().getUser();

        mIvProfilePhoto.setDefaultImageResId(R.drawable.user_avatar);
        mIvProfilePhoto.setImageUrl(owner.getProfilePhotoUrl(), DateMeApplication.getInstance().getImageLoader());

        // A verified user sees a fixed resource string; otherwise the profile supplies its own
        // explanatory text.
        String infoText = owner.isVerified() ? getResources().getString(R.string.verification_info_when_verified) : owner.getVerificationInfoText();
        mTvContent.setText(infoText);

        VerificationDrawer verificationDrawer = new VerificationDrawer();

        LinearLayout layoutItem = null;
        final List<VerificationItem> verificationItems = owner.getVerificationItems();
        for (int i = 0; i < verificationItems.size(); i++) {
            // A new row starts at i = 0, 3, 6 and so on, so layoutItem is already set when the
            // first item is added below.
            if (i % COLUMN_COUNT == 0) {
                layoutItem = new LinearLayout(getContext());
                layoutItem.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                layoutItem.setOrientation(LinearLayout.HORIZONTAL);
                layoutItem.setGravity(Gravity.CENTER);
                mTLlLayoutContainer.addView(layoutItem);
            }

            View verificationItemView = verificationDrawer.drawVerificationView(getContext(), R.layout.item_verification_vertical, verificationItems.get(i), owner.isOwner());

            verificationItemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        // The clicked view's tag, read as a String, identifies the item; with no
                        // listener the tap neither reports nor dismisses.
                        mListener.onVerificaitonItemClicked((String) v.getTag());
                        dismiss();
                    }
                }
            });

            // Width 0 with weight 1 splits each row into equal columns whatever the item content.
            verificationItemView.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

            layoutItem.addView(verificationItemView);
        }

        // Blank cells needed to complete the last row: 4 items give (3 - 1) % 3 = 2, while 6 items
        // give (3 - 0) % 3 = 0, the outer modulo keeping a full row from getting three blanks.
        // With no items this is 0, so the loop below never touches the null layoutItem.
        int lakingItems = (COLUMN_COUNT - (verificationItems.size() % COLUMN_COUNT)) % COLUMN_COUNT;

        // fill the last row with empty box.
        for (int i = 0; i < lakingItems; i++) {
            TextView textView = new TextView(getContext());
            textView.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            layoutItem.addView(textView);
        }

        LinearLayout lastRowLayoutItem = new LinearLayout(getContext());
        lastRowLayoutItem.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        mTLlLayoutContainer.addView(lastRowLayoutItem);

        // push above to the center.
        TextView emptyTextView = new TextView(getContext());
        lastRowLayoutItem.addView(emptyTextView);

        return view;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        return dialog;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host activity that does not implement the interface leaves the field unchanged, so
            // a listener passed to setListener still applies.
            mListener = (DialogVerificationInfo.VerificationInfoDialogListener) activity;
        } catch (ClassCastException e) {
        }
    }

    public void setListener(VerificationInfoDialogListener mListener) {
        this.mListener = mListener;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulls the bound view fields; calling it again without a new bind throws.
        unbinder.unbind();
    }

    public interface VerificationInfoDialogListener {
        public void onVerificaitonItemClicked(String verificationItemTag);
    }
}
