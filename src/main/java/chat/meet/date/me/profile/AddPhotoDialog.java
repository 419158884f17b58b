/*
 * Shows a titled menu of photo sources in a dialog and reports the choice to the hosting activity
 * through AdPhotoInteractionListener. The title resource id travels in the arguments Bundle, is
 * read in onCreate with a default when absent, and is applied in onCreateView once the views are
 * bound. onAttach must succeed in casting the activity before any click can be delivered, and
 * every click, whether or not it matched an option, closes the dialog.
 */
package chat.meet.date.me.profile;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import chat.meet.date.me.R;
import chat.meet.date.me.core.view.RobotoTextView;

/**
 * Lets the user choose camera, gallery, Facebook or Instagram as a photo source. The choice is passed to the
 * host activity.
 */
public class AddPhotoDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Despite the key text, the value stored under it is a string resource id, not message text.
     */
    private static final String ARG_TITLE = "message";
    /**
     * Resource id for the heading; 0 is the unset value that onCreate replaces.
     */
    private int mTitle;

    @BindView(R.id.tv_title)
    TextView mTvTitle;
    @BindView(R.id.tv_camera)
    RobotoTextView mTvCamera;
    @BindView(R.id.tv_gallery)
    RobotoTextView mTvGallery;
    @BindView(R.id.tv_facebook)
    RobotoTextView mTvFacebook;
    @BindView(R.id.tv_instagram)
    RobotoTextView mTvInstagram;
    @BindView(R.id.tv_maybe_later)
    RobotoTextView mTvMaybeLater;

    /**
     * The host activity, set in onAttach; option clicks are forwarded to it.
     */
    private AdPhotoInteractionListener mListener;

    private Unbinder unbinder;

    public AddPhotoDialog() {
    }


    /**
     * Keeps the title id in the arguments so it is still there if the system recreates the
     * fragment.
     */
    public static AddPhotoDialog newInstance(int message) {
        AddPhotoDialog dialog = new AddPhotoDialog();
        Bundle args = new Bundle();
        args.putInt(ARG_TITLE, message);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Without arguments, onCreate falls back to the default heading.
     */
    public static AddPhotoDialog newInstance() {
        AddPhotoDialog dialog = new AddPhotoDialog();
        return dialog;
    }

    /**
     * The host must implement the listener; otherwise attaching fails with a ClassCastException
     * naming the activity, before any click can reach mListener.
     */
    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        try {
            mListener = (AdPhotoInteractionListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement AdPhotoInteractionListener!");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mTitle = getArguments().getInt(ARG_TITLE, 0);
        }
        // Covers both missing arguments and an explicit 0, e.g. newInstance(0) also shows the
        // default heading.
        if (mTitle == 0) {
            mTitle = R.string.lets_add_photo_title;
        }
        // No dialog title bar, since the layout carries its own title view.
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_photo, container, false);
        unbinder = ButterKnife.bind(this, view);
        mTvCamera.setOnClickListener(this);
        mTvGallery.setOnClickListener(this);
        mTvMaybeLater.setOnClickListener(this);
        mTvFacebook.setOnClickListener(this);
        mTvInstagram.setOnClickListener(this);
        mTvTitle.setText(mTitle);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    /**
     * Maybe later has no case of its own: it reaches dismiss without calling the listener.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_camera:
                mListener.onCameraClicked();
                break;
            case R.id.tv_facebook:
                mListener.onFacebookClicked();
                break;
            case R.id.tv_gallery:
                mListener.onGalleryClicked();
                break;
            case R.id.tv_instagram:
                mListener.onInstagramClicked();
                break;
        }
        dismiss();
    }

    /**
     * Implemented by the host activity; each method matches one option, and there is none for
     * maybe later.
     */
    public interface AdPhotoInteractionListener {
        void onCameraClicked();

        void onGalleryClicked();

        void onFacebookClicked();

        void onInstagramClicked();
    }
}
