/*
 * Takes the sign-up password and enables the host activity's shared continue button only while the
 * text is longer than five characters. Each qualifying value is copied into the fragment's
 * arguments under "password".
 */
package chat.meet.date.me.login;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import chat.meet.date.me.R;
import chat.meet.date.me.app.DateMeFragment;

public class SteppedRegisterPasswordFragment extends DateMeFragment  {
    private TextView continueButton;
    private EditText passwordField;

    public static SteppedRegisterPasswordFragment newInstance() {
        return new SteppedRegisterPasswordFragment();
    }
    public SteppedRegisterPasswordFragment() {
        // Required empty public constructor
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_login_password, container, false);

        passwordField = v.findViewById(R.id.et_password);
        passwordField.setTypeface(Typeface.DEFAULT);
        // Shared continue button owned by the host activity, toggled by each registration step.
        continueButton = getActivity().findViewById(R.id.button);

        passwordField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String str = passwordField.getText().toString();
                // Each edit disables the button first, so it ends up enabled only if the length
                // check below passes.
                continueButton.setEnabled(false);
                continueButton.setBackgroundResource(R.drawable.background_gradient_disabled);
                // Longer than five means six or more: "abcde" keeps the button disabled, "abcdef"
                // enables it. Shorter text doesn't clear the arguments, which keep the last value
                // that passed.
                if (str.length() > 5) {
                    Bundle args = getArguments();
                    // A bundle is created when none exists, so the first qualifying password is
                    // kept.
                    if (args == null)
                        args = new Bundle();
                    args.putString("password", passwordField.getText().toString());
                    setArguments(args);
                    passwordField.setError(null);
                    continueButton.setEnabled(true);
                    continueButton.setBackgroundResource(R.drawable.background_gradient);
                    // The blue underline marks the field as accepted.
                    passwordField.setBackgroundResource(R.drawable.background_grey_underlined_blue_edittext);
                }
            }
        });

        return v;
    }



}
