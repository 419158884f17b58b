/*
 * Routes JSON server responses for a generic view-pager fragment to app screens.
 * getJSONKeyCheckers registers this fragment as the handler for five keys: captcha, rate, terms,
 * mail and ad consent. onKeyExists then opens the matching activity with the host activity and the
 * JSON object. There is no dialog or call-waiting handling here.
 */
package chat.meet.date.me.app;

import chat.meet.date.me.ads.AdConsentActivity;
import chat.meet.date.me.captcha.CaptchaActivity;
import chat.meet.date.me.utils.ForceMailActivity;
import chat.meet.date.me.utils.ForceTermsActivity;
import chat.meet.date.me.utils.forceupdate.ForceRateActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import pelmelin.core.app.VLCoreViewPagerFragment;
import pelmelin.core.volley.JSONKeyChecker;

/**
 *
 * extension of @see VLCoreViewPagerFragment
 *
 */
public abstract class DateMeViewPagerFragment<T> extends VLCoreViewPagerFragment<T> {
    @Override
    protected Map<String, JSONKeyChecker> getJSONKeyCheckers() {
        // Only these five keys are mapped, each to this fragment. A response key outside the map
        // gets no routing from this class.
        Map<String, JSONKeyChecker> jsonKeyCheckers = new HashMap<>();
        jsonKeyCheckers.put("captcha", this);
        jsonKeyCheckers.put("force_rate", this);
        jsonKeyCheckers.put("force_terms", this);
        jsonKeyCheckers.put("force_mail", this);
        jsonKeyCheckers.put("force_adconcent", this);
        return jsonKeyCheckers;
    }

    @Override
    public void onKeyExists(String s, JSONObject jsonObject) {
        // Every case has a put above, and a key with no case does nothing. Keep the two lists in
        // step when adding a key.
        switch (s) {
            case "captcha":
                CaptchaActivity.start(getActivity(), jsonObject);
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
        }
    }
}
