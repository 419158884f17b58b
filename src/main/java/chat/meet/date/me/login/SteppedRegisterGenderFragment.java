/*
 * Lets the user pick one of two gender buttons during sign-up, highlights the choice and writes it
 * into the fragment's arguments under "gender", "1" for the female button and "0" for the male
 * one. onCreateView restores an earlier choice from those arguments and, if one exists, enables
 * the host activity's shared continue button. onClick restyles both buttons and updates the stored
 * value.
 */
package chat.meet.date.me.login;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import chat.meet.date.me.R;
import chat.meet.date.me.app.DateMeFragment;

public class SteppedRegisterGenderFragment extends DateMeFragment implements View.OnClickListener {

    private TextView maleGenderButton;
    private TextView femaleGenderButton;
    private TextView continueButton;


    public static SteppedRegisterGenderFragment newInstance() {
        return new SteppedRegisterGenderFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_login_genderinfo, container, false);
        femaleGenderButton = v.findViewById(R.id.femaleGenderButton);
        maleGenderButton = v.findViewById(R.id.maleGenderButton);
        // Shared continue button owned by the host activity, not by this layout.
        continueButton = getActivity().findViewById(R.id.button);
        Bundle args = getArguments();
        if (args != null) {
            String gender = args.getString("gender");
            if (gender != null) {
                continueButton.setEnabled(true);
                continueButton.setBackgroundResource(R.drawable.background_gradient);
                // Any stored value other than "1" highlights the male button. Only the selected
                // button is restyled here; the other keeps its look from the layout.
                if (gender.equals("1")) {
                    femaleGenderButton.setBackgroundResource(R.drawable.background_gradient);
                    femaleGenderButton.setTextColor(getResources().getColor(R.color.tw__solid_white));
                }
                else {
                    maleGenderButton.setBackgroundResource(R.drawable.background_gradient);
                    maleGenderButton.setTextColor(getResources().getColor(R.color.tw__solid_white));
                }
            }
        }
        femaleGenderButton.setOnClickListener(this);
        maleGenderButton.setOnClickListener(this);
        // Hides the host activity's continueWithFb view; nothing in this fragment shows it again.
        if (getActivity() != null)
            ((TextView)getActivity().findViewById(R.id.continueWithFb)).setVisibility(View.GONE);
        return v;
    }

    @Override
    public void onClick(View v) {
        // Either button enables continue, since a choice now exists.
        continueButton.setEnabled(true);
        continueButton.setBackgroundResource(R.drawable.background_gradient);
        Bundle args = getArguments();
        switch (v.getId()) {
            case R.id.femaleGenderButton: {
                femaleGenderButton.setBackgroundResource(R.drawable.background_gradient);
                femaleGenderButton.setTextColor(getResources().getColor(R.color.tw__solid_white));
                maleGenderButton.setBackgroundResource(R.drawable.background_gender_default);
                maleGenderButton.setTextColor(getResources().getColor(R.color.color_text));
                // The value is stored only when arguments already exist; with null arguments the
                // choice is shown but not recorded.
                if (args != null)
                    args.putString("gender", "1");
            }
            break;
            case R.id.maleGenderButton: {
                maleGenderButton.setBackgroundResource(R.drawable.background_gradient);
                maleGenderButton.setTextColor(getResources().getColor(R.color.tw__solid_white));
                femaleGenderButton.setBackgroundResource(R.drawable.background_gender_default);
                femaleGenderButton.setTextColor(getResources().getColor(R.color.color_text));
                if (args != null)
                    args.putString("gender", "0");
            }
            break;
        }

        // Sets the same bundle, or null, back as the arguments; the puts above already changed it
        // in place.
        setArguments(args);
    }
}
