/*
 * Asks the user to rate the app. Send reports a yes result to the server, opens the store listing
 * and logs a rating. Cancel closes the dialog and asks the host activity to open feedback. The
 * positiveDismiss flag, set only by send, lets onDismiss log a dismissal for every other way the
 * dialog closes.
 */
package chat.meet.date.me.core.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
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
import pelmelin.core.app.VLEventLogger;
import pelmelin.core.util.ContextUtils;
import pelmelin.core.volley.CustomJsonRequest;

public class DialogRateApp extends VLCorePreferenceDialogFragment {

    private OnRateAppDialogInteraction mListener;

    /**
     * True only after send was tapped; read in onDismiss to decide whether the close counts as a
     * dismissal.
     */
    private boolean positiveDismiss;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // The host activity must implement the interface. Otherwise attaching fails with a
            // ClassCastException that names the activity.
            mListener = (OnRateAppDialogInteraction) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnRateAppDialogInteraction!");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.dialog_rate_app, container, false);

        TextView cancelTextView = (TextView) rootView.findViewById(R.id.tv_cancel);
        TextView sendTextView = (TextView) rootView.findViewById(R.id.tv_send);

        Rect rectangle = new Rect();
        Window window = getActivity().getWindow();

        window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
        // Minimum width is 90% of the visible window frame; for example, a frame 1080 px wide
        // gives 972 px.
        rootView.setMinimumWidth((int) (rectangle.width() * 0.9f));

        sendTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, String> parameters = new HashMap<>(2);

                parameters.put("result", "yes");

                // star is -1 because this path collects no star rating, and the same -1 is passed
                // to onRateGiven.
                parameters.put("star", "-1");

                // The request is sent and forgotten: both the response and the error are ignored,
                // so the store opens whatever the request does.
                sendVolleyRequestToServer(Request.Method.POST, "android/rate_dialog_result", parameters, new CustomJsonRequest.JsonRequestListener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject, boolean cacheHit, boolean cacheSameFlag) {
                    }
                }, false, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                });

                // Set before dismissing so that onDismiss, which the dismissal leads to, skips the
                // dismissed event.
                positiveDismiss = true;

                String packageName = DateMeUtils.getPackageName(getActivity());

                getDialog().dismiss();

                // The store listing is opened for the package name read from the activity above.
                ContextUtils.openStoreListing(getActivity(), packageName);

                VLEventLogger.onRateGiven(-1);
            }
        });

        cancelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismiss throws IllegalStateException when called after the host's state has been
                // saved. The catch then also skips openFeedback.
                try {
                    dismiss();

                    mListener.openFeedback();
                } catch (IllegalStateException e) {
                }
            }
        });

        VLEventLogger.onRateScreenShown();

        return rootView;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        // Only send sets the flag, so cancel and any other close are logged as dismissals.
        if (!positiveDismiss)
            VLEventLogger.onRateDismissed();
    }

    public interface OnRateAppDialogInteraction {
        void openFeedback();
    }

}
