package chat.meet.date.me.core.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import chat.meet.date.me.R;
import chat.meet.date.me.core.view.MaterialEditText;

/**
 * Asks for the account's e-mail address and hands a valid one to the host activity, which sends
 * the password reset request.
 */
public class DialogForgetPassword extends DialogFragment {

    MaterialEditText mEtEmail;

    private Unbinder unbinder;

    private ForgotPasswordListener mListener;

    public interface ForgotPasswordListener {
        void sendToEmail(String email);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
    }

    /**
     * The host activity must implement ForgotPasswordListener, or attaching throws.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mListener = (ForgotPasswordListener) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_forget_password, container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    void cancel() {
        dismiss();
    }

    /**
     * An empty or malformed address shows an error on the field and keeps the dialog open.
     */
    void send() {
        String email = mEtEmail.getText().toString();
        if (TextUtils.isEmpty(email)) {
            mEtEmail.setError(getString(R.string.email_required));
        } else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            mEtEmail.setError(getString(R.string.email_error));
        } else {
            mListener.sendToEmail(email);
            dismiss();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }
}
