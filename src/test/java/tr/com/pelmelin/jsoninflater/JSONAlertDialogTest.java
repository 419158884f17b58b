/*
 * Builds and shows an AppCompat dialog from a JSON description through
 * AlertDialogJSONWrapper.show. It then checks the views, the inline background drawable and the
 * animation built from it. Next it drives user actions and checks the sequence of event and
 * handler names passed to the handler. The handler records each event and dismisses the dialog
 * when the handler name is "dismissDialog", which then produces the dismiss event.
 */
package tr.com.pelmelin.jsoninflater;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import chat.meet.date.me.R;
import tr.com.pelmelin.jsoninflater.alertdialog.AlertDialogJSONWrapper;
import tr.com.pelmelin.jsoninflater.alertdialog.JSONAlertDialog;
import tr.com.pelmelin.jsoninflater.alertdialog.AlertDialogEventHandler;

/** A server-style JSON dialog: views, an inline drawable and animation, and its events. */
@RunWith(RobolectricTestRunner.class)
public class JSONAlertDialogTest {

    /**
     * Uses single quotes, which org.json's parser accepts. The top-level keys give the title,
     * message, positive button and two handler names. "view" is a tree keyed by Android attribute
     * names, with "children" arrays. Nested objects stand in for resources: the background shape,
     * the animation set and its interpolator. The numeric id 1001 is how the test finds the
     * TextView.
     */
    private static final String DIALOG = "{'title':'Gift','message':'Pick one','positiveButton':'OK',"
            + "'onPositiveButtonClick':'dismissDialog','onDismiss':'closed','view':{'class':'LinearLayout',"
            + "'android:orientation':'vertical','android:layout_width':'match_parent','android:layout_height':'wrap_content',"
            + "'android:background':{'class':'shape','android:shape':'rectangle','children':["
            + "  {'class':'solid','android:color':'#ff00ff00'},{'class':'corners','android:radius':'4dp'}]},"
            + "'children':["
            + " {'class':'TextView','android:id':'1001','android:text':'Hi <b>there</b>',"
            + "  'android:layout_width':'wrap_content','android:layout_height':'wrap_content',"
            + "  'app:animation':{'class':'set','android:duration':'300','android:interpolator':{'class':'overshootInterpolator'},"
            + "   'children':[{'class':'alpha','android:fromAlpha':'0','android:toAlpha':'1'},"
            + "    {'class':'translate','android:fromXDelta':'-50%p','android:toXDelta':'0'}]}},"
            + " {'class':'EditText','android:tag':'nick','android:layout_width':'match_parent','android:layout_height':'wrap_content'},"
            + " {'class':'CheckBox','android:tag':'agree','android:checked':'true','app:onCheckChanged':'toggled',"
            + "  'android:layout_width':'wrap_content','android:layout_height':'wrap_content'},"
            + " {'class':'Button','android:tag':'send','android:text':'Send','android:onClick':'send',"
            + "  'android:layout_width':'wrap_content','android:layout_height':'wrap_content'}]}}";

    private final List<String> events = new ArrayList<>();

    @Test
    public void showsTheDialogAndRoutesItsEvents() throws Throwable {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // Applies the app's theme to the activity before the dialog is built from it.
        activity.setTheme(R.style.AppTheme);

        AlertDialog dialog = AlertDialogJSONWrapper.show(activity, new JSONObject(DIALOG), new AlertDialogEventHandler() {
            @Override
            public boolean onEvent(JSONAlertDialog d, View source, String eventName, String handlerName) {
                events.add(eventName + ":" + handlerName);
                if ("dismissDialog".equals(handlerName)) d.getDialog().dismiss();
                return true;
            }
        });
        assertTrue(dialog.isShowing());

        // Takes the dialog window's root view through the TextView, so tagged views anywhere in
        // the tree can be looked up.
        View root = ((TextView) dialog.findViewById(1001)).getRootView();
        TextView text = dialog.findViewById(1001);
        // "Hi <b>there</b>" must come out as "Hi there". The markup is turned into styling rather
        // than shown, and toString() drops the spans.
        assertEquals("Hi there", text.getText().toString());
        AnimationSet set = (AnimationSet) text.getAnimation();
        assertEquals(2, set.getAnimations().size());
        assertTrue(set.getAnimations().get(0) instanceof AlphaAnimation);
        assertTrue(set.getAnimations().get(1) instanceof TranslateAnimation);
        // Duration 300 and the overshoot interpolator are set on the set itself, taken from the
        // set's own keys rather than its children.
        assertEquals(300, set.getDuration());
        assertTrue(set.getInterpolator() instanceof OvershootInterpolator);
        // The shape background belongs to the LinearLayout, the TextView's parent. Its solid
        // colour "#ff00ff00" must reach the drawable as ARGB 0xff00ff00.
        GradientDrawable background = (GradientDrawable) ((View) text.getParent()).getBackground();
        assertEquals(0xff00ff00, background.getColor().getDefaultColor());

        // Runs any work posted while showing before the test starts acting on the views.
        shadowOf(Looper.getMainLooper()).idle();

        ((EditText) root.findViewWithTag("nick")).setText("zed");
        CheckBox agree = root.findViewWithTag("agree");
        assertTrue(agree.isChecked());
        // the checked state from JSON is no user change: no event during inflation
        assertTrue(events.isEmpty());
        // The box starts checked, so this click unchecks it and should fire onCheckChanged with
        // handler "toggled". Typing into the EditText above is expected to fire nothing.
        agree.performClick();
        root.findViewWithTag("send").performClick();
        // The positive button sends DialogButtonClick:dismissDialog. The handler's dismiss then
        // yields DialogDismiss:closed, which the following idle delivers.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Order matters: check change, view click, dialog button, then dismiss. After that the
        // dialog must no longer be showing.
        assertEquals("[onCheckChanged:toggled, click:send, DialogButtonClick:dismissDialog, DialogDismiss:closed]", events.toString());
        assertFalse(dialog.isShowing());
    }
}
