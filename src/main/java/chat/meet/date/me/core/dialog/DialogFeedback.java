/*
 * Shows a free-text feedback form and posts its text to the server. Send posts the body only when
 * it is not empty and reports the outcome as a toast: the response's flash text on success, or a
 * connection-error message on failure. Cancel only dismisses the dialog.
 */
package chat.meet.date.me.core.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import chat.meet.date.me.R;
import chat.meet.date.me.core.utils.DateMeUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import pelmelin.core.app.VLCorePreferenceDialogFragment;
import pelmelin.core.volley.CustomJsonRequest;

public class DialogFeedback extends VLCorePreferenceDialogFragment {

	private static String newUsernameText;

	public DialogFeedback() {
		//Empty constructor
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Applied before the dialog window exists so the window is built without a title bar.
		setStyle(STYLE_NO_TITLE, 0);
	}

	@Override public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_feedback, container, false);
		TextView cancelButton = (TextView) view.findViewById(R.id.tv_cancel);
		TextView sendButton = (TextView) view.findViewById(R.id.tv_send);
		// Final so the send listener can read the text at click time.
		final EditText txtBody = (EditText) view.findViewById(R.id.et_body);

		sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String body = txtBody.getText().toString();
				// An empty body sends nothing and shows no message.
				if (!TextUtils.isEmpty(body)) {
					// Sized for the two form fields: the typed text under body and a fixed send
					// value of 1.
					Map<String, String> params = new HashMap<String, String>(2);
					params.put("body",body);
					params.put("send", "1");
					sendVolleyRequestToServer(Request.Method.POST, "msg/feedback", params,
							new CustomJsonRequest.JsonRequestListener<JSONObject>() {
								@Override
								public void onResponse(JSONObject t, boolean cacheHit, boolean cacheSameFlag) {
									// A missing or JSON-null flash key shows no toast; a flash
									// that is an empty string still shows an empty toast.
									if (!t.isNull("flash")) {
										DateMeUtils.showToast(getActivity(), t.optString("flash"));
									}
								}
							}, false, new Response.ErrorListener() {
								@Override
								public void onErrorResponse(VolleyError error) {
									DateMeUtils.showToast(getActivity(), getActivity().getResources().getString(R.string.error_check_internet_connection));
								}
							});
				}
			}
		});

		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		return view;
	}
}
