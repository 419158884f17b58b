/*
 * Routes JSON server responses for a paginated recycler-view fragment to app screens.
 * getJSONKeyCheckers registers this fragment as the handler for seven response keys. onKeyExists
 * then takes one of those keys with a JSON object and passes both, along with the host activity,
 * to the matching captcha, dialog, forced-step screen or call check.
 */
package chat.meet.date.me.app;

import chat.meet.date.me.ads.AdConsentActivity;
import chat.meet.date.me.captcha.CaptchaActivity;
import chat.meet.date.me.utils.ForceMailActivity;
import chat.meet.date.me.utils.ForceTermsActivity;
import chat.meet.date.me.utils.ServerJSONDialogUtils;
import chat.meet.date.me.utils.forceupdate.ForceRateActivity;
import chat.meet.date.me.videochat.helpers.VideoChatHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import pelmelin.core.recyclerview.VLRecyclerViewPaginatedFragment;
import pelmelin.core.volley.JSONKeyChecker;

/**
 *
 * extension of @see VLRecyclerViewPaginatedFragment
 *
 */
public abstract class DateMeRecyclerViewPaginatedFragment extends VLRecyclerViewPaginatedFragment {

    @Override
    protected Map<String, JSONKeyChecker> getJSONKeyCheckers() {
        // A new map is built on each call. Every key maps to this same fragment, so the single
        // onKeyExists below serves all of them.
        Map<String, JSONKeyChecker> jsonKeyCheckers = new HashMap<>();
        jsonKeyCheckers.put("captcha", this);
        jsonKeyCheckers.put("show_json_dialog", this);
        jsonKeyCheckers.put("force_rate", this);
        jsonKeyCheckers.put("force_terms", this);
        jsonKeyCheckers.put("force_mail", this);
        jsonKeyCheckers.put("force_adconcent", this);
        jsonKeyCheckers.put("have_call_waiting", this);
        return jsonKeyCheckers;
    }

    @Override
    public void onKeyExists(String s, JSONObject jsonObject) {
        // A key with no case here falls through and does nothing. Adding a new key therefore takes
        // both a put in getJSONKeyCheckers and a case in this switch.
        switch (s) {
            case "captcha":
                CaptchaActivity.start(getActivity(), jsonObject);
                break;
            case "show_json_dialog":
                ServerJSONDialogUtils.show(getActivity(), jsonObject);
                break;
            case "force_rate":
                ForceRateActivity.startActivity(getActivity(), jsonObject);
                break;
            case "force_terms":
                ForceTermsActivity.startActivity(getActivity(), jsonObject);
                break;
            case "force_mail":
                ForceMailActivity.startActivity(getActivity(), jsonObject);
                break;
            case "force_adconcent":
                AdConsentActivity.startActivity(getActivity(), jsonObject);
                break;
            case "have_call_waiting":
                // New call waiting
                VideoChatHelper.checkCall(getActivity());
                break;
        }
    }
}
