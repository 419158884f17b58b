/*
 * Lets the user pick a gender by touching one of two images, then either reports the choice or
 * sends it to the server. The current gender arrives as a fragment argument and is compared with
 * the selection to decide whether anything changed, which also sets the confirm button's label. A
 * session preference marks a first-time choice, which hides the change warning and always labels
 * the button OK; closing the dialog resets that preference. The choice goes to a listener set
 * through setListener when one exists, otherwise it becomes a POST request whose response is
 * ignored.
 */
package chat.meet.date.me.core.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import chat.meet.date.me.R;

import com.android.volley.Request;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import pelmelin.core.app.VLCoreApplication;
import pelmelin.core.volley.CustomJsonRequest;
import pelmelin.core.volley.VolleyProxy;

public class GenderSelectorDialog extends DialogFragment implements View.OnClickListener {

    private static final String ARG_GENDER = "gender";

    private GenderSelectorDialogListener mListener;

    private static final String DIALOG_TAG = "GenderSelectorDialog";

    // gender values: 0 = male, 1 = female
    private int mGender;
    private int mGenderImageViewId;
    /**
     * Holds the view id of the touched image, not a gender value; it stays 0 until a touch,
     * matching neither image.
     */
    private int selectedGenderId;
    private boolean mFirstTimeSelection;

    private static boolean isDialogVisible = false;
    private ImageView mIvFemale;
    private ImageView mIvMale;
    private TextView mTvChangeButton;
    private TextView mTvGenderChangeWarning;

    public static GenderSelectorDialog newInstance(int gender) {
        GenderSelectorDialog dialog = new GenderSelectorDialog();
        Bundle bundle = new Bundle();
        bundle.putInt(ARG_GENDER, gender);
        dialog.setArguments(bundle);

        return dialog;
    }

    public void showDialog(FragmentActivity activity) {
        // Removing any earlier instance with the same tag keeps a single selector shown, and the
        // back stack entry lets Back pop the transaction.
        FragmentTransaction transaction =  activity.getSupportFragmentManager().beginTransaction();
        Fragment prev = activity.getSupportFragmentManager().findFragmentByTag(DIALOG_TAG);
        if (prev != null) {
            transaction.remove(prev);
        }
        transaction.addToBackStack(null);
        show(transaction, DIALOG_TAG);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);

        if (getArguments() != null) {
            // A missing key defaults to 1, while with no arguments at all the field stays 0.
            mGender = getArguments().getInt(ARG_GENDER, 1);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Touches outside do not close it; closing goes through the button or Back.
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_gender_selector, container, false);

        // True marks a first-time choice; a missing preference counts as a later change.
        mFirstTimeSelection =  VLCoreApplication.getInstance()
                .getSessionSharedPreferencesManager()
                .getBoolean("showGenderSelector", false);

        mIvFemale = (ImageView) view.findViewById(R.id.iv_female_gender_selection);
        mIvMale = (ImageView) view.findViewById(R.id.iv_male_gender_selection);
        mTvChangeButton = (TextView) view.findViewById(R.id.tv_change_button);

        mTvGenderChangeWarning = (TextView) view.findViewById(R.id.tv_gender_change_warning);
        mTvGenderChangeWarning.setText(Html.fromHtml(getResources().getString(R.string.change_gender_warning)), TextView.BufferType.SPANNABLE);
        mTvChangeButton.setOnClickListener(this);


        mIvFemale.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // ACTION_DOWN shows the pressed look and ACTION_UP commits the selection;
                // returning true consumes every event so only this listener reacts.
                switch(motionEvent.getAction())
                {
                    case MotionEvent.ACTION_DOWN:
                        mIvMale.setImageResource(R.drawable.ic_gender_male_not_selected);
                        mIvFemale.setImageResource(R.drawable.ic_gender_female_pressed);
                        break;
                    case MotionEvent.ACTION_UP:
                        mTvChangeButton.setEnabled(true);
                        mIvMale.setImageResource(R.drawable.ic_gender_male_not_selected);
                        mIvFemale.setImageResource(R.drawable.ic_gender_female_selected);
                        selectedGenderId = R.id.iv_female_gender_selection;
                        // The label reads "change" only when an existing male user picks female; a
                        // first-time choice or re-picking the current gender shows OK.
                        if (!mFirstTimeSelection && mGender == 0) {
                            mTvChangeButton.setText(R.string.change);
                        } else {
                            mTvChangeButton.setText(R.string.ok);
                        }

                }

                return true;
            }
        });
        mIvMale.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch(motionEvent.getAction())
                {

                    case MotionEvent.ACTION_DOWN:
                        mIvFemale.setImageResource(R.drawable.ic_gender_female_not_selected);
                        mIvMale.setImageResource(R.drawable.ic_gender_male_pressed);
                        break;
                    case MotionEvent.ACTION_UP:
                        mTvChangeButton.setEnabled(true);
                        mIvFemale.setImageResource(R.drawable.ic_gender_female_not_selected);
                        mIvMale.setImageResource(R.drawable.ic_gender_male_selected);
                        selectedGenderId = R.id.iv_male_gender_selection;
                        // Mirror of the female case: only an existing female user picking male
                        // sees "change".
                        if (!mFirstTimeSelection && mGender == 1) {
                            mTvChangeButton.setText(R.string.change);
                        } else {
                            mTvChangeButton.setText(R.string.ok);
                        }

                }

                return true;
            }
        });


        if (mFirstTimeSelection) {
            mTvGenderChangeWarning.setVisibility(View.INVISIBLE);
        }


        return view;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_change_button) {
            // Re-confirming the stored gender just closes the dialog without reporting anything.
            if (isGenderChanged()) {
                changeGender();
            } else {
                closeDialog();
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    void closeDialog() {
        try {
            // If dismiss throws IllegalStateException, the preference write below is skipped as
            // well and the exception is swallowed.
            dismiss();
            // Clearing the flag makes later openings treat the choice as a change rather than a
            // first selection.
            VLCoreApplication.getInstance()
                    .getSessionSharedPreferencesManager()
                    .putBoolean("showGenderSelector", false);
        } catch (IllegalStateException e) {


        }

    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        isDialogVisible = false;
    }

    void changeGender() {
        Log.d( "changeGender", "changeGender: is called" );
        if (mListener != null) {
            // Any selected id other than the female image maps to 0.
            mListener.onGenderSelected(selectedGenderId == R.id.iv_female_gender_selection ? 1 : 0);
        } else {
            String paramGender = selectedGenderId == R.id.iv_female_gender_selection ? "1" : "0";


            Map<String, String> params = new HashMap<>(1);
            params.put("gender", paramGender);
            // method 1 = POST
            VolleyProxy.getDefaultVolleyProxy().sendVolleyRequestToServer(Request.Method.POST,
                    "socialconnect/update_gender",
                    params,
                    new CustomJsonRequest.JsonRequestListener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response, boolean cacheHit, boolean cacheSameFlag) {

                        }
                    });
        }
        // Runs right after the request is queued, so the dialog closes without waiting for the
        // server.
        closeDialog();
    }

    private boolean isGenderChanged() {
        // Stored 0 with the male image selected gives false; stored 0 with the female image
        // selected gives true.
        if ((mGender == 0 && selectedGenderId == R.id.iv_male_gender_selection) ||
                (mGender == 1 && selectedGenderId == R.id.iv_female_gender_selection)) {

            return false;
        }

        return true;
    }

    public void setListener(GenderSelectorDialogListener listener) {
        mListener = listener;
    }

    public interface GenderSelectorDialogListener {
        void onGenderSelected(int selectedGender);
    }
}
