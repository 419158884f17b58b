/*
 * Takes the sign-up name and enables the host activity's shared continue button whenever the field
 * is non-empty, storing the text in the fragment's arguments under "name".
 */
package chat.meet.date.me.login;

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

public class SteppedRegisterUserNameFragment extends DateMeFragment  {
    private TextView continueButton;
    private EditText userNameField;
    private TextView userNameError;

    public static SteppedRegisterUserNameFragment newInstance() {
        return new SteppedRegisterUserNameFragment();
    }

    public SteppedRegisterUserNameFragment() {
        // Required empty public constructor
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_login_name, container, false);
        userNameField = v.findViewById(R.id.et_loginName);
        userNameError = v.findViewById(R.id.usernameErrorTxt);
        // Shared continue button owned by the host activity, toggled by each registration step.
        continueButton= getActivity().findViewById(R.id.button);

        userNameField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String str = userNameField.getText().toString();
                // Each edit disables the button first, so it stays disabled unless the text is
                // non-empty.
                continueButton.setEnabled(false);
                continueButton.setBackgroundResource(R.drawable.background_gradient_disabled);
                // A single character of any kind, including a space, is enough. Clearing the field
                // disables the button but leaves the last stored name in the arguments.
                if (str.length() > 0) {
                    Bundle args = getArguments();
                    // A bundle is created when none exists, so the first name typed is kept.
                    if (args == null)
                        args = new Bundle();
                    args.putString("name", userNameField.getText().toString());
                    setArguments(args);
                    continueButton.setEnabled(true);
                    continueButton.setBackgroundResource(R.drawable.background_gradient);
                }
            }
        });

        return v;
    }
}
