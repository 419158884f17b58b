/*
 * Base recycler-view fragment that reacts to special keys in server JSON responses.
 * getJSONKeyCheckers registers this fragment as the checker for seven keys. onKeyExists opens the
 * matching screen or dialog with that key's JSON object: captcha, a server-described dialog,
 * forced rate, terms, mail or ad consent, or a check for a waiting video call.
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

import pelmelin.core.recyclerview.VLRecyclerViewFragment;
import pelmelin.core.volley.JSONKeyChecker;

public abstract class DateMeRecyclerViewFragment extends VLRecyclerViewFragment {
    @Override
    public void onKeyExists(String key, JSONObject keyObj) {
        // Keys that are not listed are ignored. For have_call_waiting, keyObj is unused; only the
        // activity is passed on.
        switch (key) {
            case "captcha":
                CaptchaActivity.start(getActivity(), keyObj);
                break;
            case "show_json_dialog":
                ServerJSONDialogUtils.show(getActivity(), keyObj);
                break;
            case "force_rate":
                ForceRateActivity.startActivity(getActivity(), keyObj);
                break;
            case "force_terms":
                ForceTermsActivity.startActivity(getActivity(), keyObj);
                break;
            case "force_mail":
                ForceMailActivity.startActivity(getActivity(), keyObj);
                break;
            case "force_adconcent":
                AdConsentActivity.startActivity(getActivity(), keyObj);
                break;
            case "have_call_waiting":
                VideoChatHelper.checkCall(getActivity());
        }
    }

    @Override
    protected Map<String, JSONKeyChecker> getJSONKeyCheckers() {
        // A fresh map is built on every call. Its keys must match the switch cases in onKeyExists,
        // or a registered key would reach no branch.
        Map<String, JSONKeyChecker> map = new HashMap<>();
        map.put("captcha", this);
        map.put("show_json_dialog", this);
        map.put("force_rate", this);
        map.put("force_terms", this);
        map.put("force_mail", this);
        map.put("force_adconcent", this);
        map.put("have_call_waiting", this);
        return map;
    }
}
