package chat.meet.date.me.app;

import android.os.Build;
import android.view.ViewTreeObserver;

import androidx.appcompat.widget.Toolbar;

import chat.meet.date.me.ads.AdConsentActivity;
import chat.meet.date.me.captcha.CaptchaActivity;
import chat.meet.date.me.core.utils.SystemBarTintManager;
import chat.meet.date.me.utils.ForceMailActivity;
import chat.meet.date.me.utils.ForceTermsActivity;
import chat.meet.date.me.utils.ServerJSONDialogUtils;
import chat.meet.date.me.utils.forceupdate.ForceRateActivity;
import chat.meet.date.me.videochat.helpers.VideoChatHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import pelmelin.core.app.VLCoreWarehouseFragment;
import pelmelin.core.volley.JSONKeyChecker;

/**
 *
 * extension of @see VLCoreWarehouseFragment
 *
 */
public class DateMeWarehouseFragment extends VLCoreWarehouseFragment {

    /***
     * This method enables tinting of the status and navigation bar and sets the status bar tint color
     * @param color is the color that tints the status bar
     */
    protected void setUpToolbarTintManually(int color) {
        // Tinting is enabled for both bars, but only the status bar color is set here.
        SystemBarTintManager tintManager = new SystemBarTintManager(getActivity());
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setNavigationBarTintEnabled(true);
        tintManager.setStatusBarTintColor(color);
    }

    /**
     * This method sets top padding equal to the status bar height to the toolbar for a translucent status bar,
     * once after its first layout, on KITKAT and up
     * @param toolbar is the toolbar to pad
     */
    protected void setUpToolbar(final Toolbar toolbar) {
        // Below KITKAT no listener is added and the toolbar keeps its padding.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // The padding is applied on the next global layout after this call, not at once.
            toolbar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    int statusBarHeight = getStatusBarHeight();
                    // Skipping an equal value avoids a needless extra layout. setPadding also
                    // resets the left, right and bottom padding to 0.
                    if (toolbar.getPaddingTop() != statusBarHeight) {
                        toolbar.setPadding(0, statusBarHeight, 0, 0);
                    }
                    // The listener removes itself, so padding is applied at most once per
                    // setUpToolbar call. Later layouts never reapply it.
                    toolbar.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
        }
    }

    /***
     * This method returns status bar height for all Android versions
     * @return the status bar height in pixel, or 0 if the resource is not found
     */
	protected int getStatusBarHeight() {
        int result = 0;
        // getIdentifier returns 0 when the platform has no such dimen. The result then stays 0,
        // and setUpToolbar pads the toolbar by 0.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * The same seven keys as the recycler view fragment. Each one needs a matching case in
     * onKeyExists.
     */
    @Override
    protected Map<String, JSONKeyChecker> getJSONKeyCheckers() {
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

    /**
     * Keys with no case here are ignored. Each branch receives the whole response object.
     */
    @Override
    public void onKeyExists(String s, JSONObject jsonObject) {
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
                // Got a new call!
                VideoChatHelper.checkCall(getActivity());
                break;
        }
    }
}
