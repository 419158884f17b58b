/*
 * Lets the user type a feedback message and send it with a menu action as a POST to the server,
 * showing any returned "flash" text as a toast. A text watcher on the body field enables the send
 * item from the options menu and swaps its icon, so it follows whether the field is empty. The
 * soft keyboard is shown when the view is built. It is hidden when focus leaves the field, when
 * another menu item is picked, after sending and when the view is destroyed.
 */
package chat.meet.date.me.main;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import chat.meet.date.me.R;
import chat.meet.date.me.app.DateMeFragment;
import chat.meet.date.me.core.utils.DateMeUtils;

import com.android.volley.Request;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import pelmelin.core.volley.CustomJsonRequest;

public class FeedbackFragment extends DateMeFragment {

    public static FeedbackFragment newInstance() {
        return new FeedbackFragment();
    }

    /**
     * Null until onCreateOptionsMenu runs. The text watcher skips updates while it is null, so the
     * button's first state comes from the menu resource.
     */
    private MenuItem mSendBtn;

    private EditText mTxtBody;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_feedback, container, false);
        mTxtBody = (EditText) view.findViewById(R.id.et_body);
        DateMeUtils.setKeybordVisibility(mTxtBody, true);


        // Top padding grows by the status bar height plus the action bar height; the status bar
        // part is looked up as a platform dimen on KitKat and later, and is 0 otherwise. For
        // example, 16 px of padding, a 72 px status bar and a 168 px action bar give 256 px.
        int statusBarHeight = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            // getIdentifier returns 0 when the dimen does not exist, and the status bar part then
            // stays 0.
            if (resourceId > 0) {
                statusBarHeight = getResources().getDimensionPixelSize(resourceId);
            }
        }

        int actionBarHeight = getResources().getDimensionPixelOffset(R.dimen.abc_action_bar_default_height_material);
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + statusBarHeight + actionBarHeight, view.getPaddingRight(), view.getPaddingBottom());
        mTxtBody.requestFocus();
        mTxtBody.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    DateMeUtils.setKeybordVisibility(mTxtBody, false);
                }
            }
        });
        mTxtBody.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (mSendBtn == null) {
                    return;
                }
                // Any non-empty text, even a single space, enables sending; an empty field
                // disables it and swaps to the disabled icon.
                if (s.length() != 0) {
                    mSendBtn.setEnabled(true);
                    mSendBtn.setIcon(R.drawable.send_feedback_enable);
                } else {
                    mSendBtn.setEnabled(false);
                    mSendBtn.setIcon(R.drawable.send_feedback_disable);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        return view;

    }

    @Override
    public boolean needShadow() {
        return true;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_feedback, menu);
        mSendBtn = menu.findItem(R.id.send_feedback);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.send_feedback) {
            sendFeedback();
            return true;
        }
        // Every item other than send hides the keyboard before being passed to the base class.
        final InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mTxtBody.getWindowToken(), 0);
        return super.onOptionsItemSelected(item);
    }

    private void sendFeedback() {
        String body = mTxtBody.getText().toString();
        // Empty text sends nothing and leaves the keyboard as it is.
        if (!TextUtils.isEmpty(body)) {
            final InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mTxtBody.getWindowToken(), 0);
            Map<String, String> params = new HashMap<>(2);
            params.put("body", body);
            params.put("send", "1");
            // The request carries the body and a "send" field of "1"; the response only matters
            // when it has a non-null "flash" field.
            sendVolleyRequestToServer(Request.Method.POST, "msg/feedback", params, new CustomJsonRequest.JsonRequestListener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response, boolean cacheHit, boolean cacheSameFlag) {
                    if (!response.isNull("flash")) {
                        DateMeUtils.showToast(getActivity(), response.optString("flash"));
                    }
                }
            });
            // Cleared right after queuing, not on response. The text watcher therefore disables
            // the send button at once, and a failed request leaves no text to resend.
            mTxtBody.setText("");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Skipped once detached, since the input method service is reached through the activity.
        if (getActivity() != null) {
            final InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mTxtBody.getWindowToken(), 0);
        }
    }
}
