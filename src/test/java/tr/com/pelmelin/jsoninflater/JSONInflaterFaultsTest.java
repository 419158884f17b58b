/*
 * Inflates single views and drawables from JSON through JSONInflaterEngine and DrawableInflater,
 * one case per test, and checks that each attribute lands on the built object. Before each test,
 * CounterView support is registered on the engine. inflate() passes a null parent and false, and
 * logs any events as "name:action" so tests can assert that none fired. draw() forces a 200x50
 * measure, layout and draw, so draw-time code runs.
 */
package tr.com.pelmelin.jsoninflater;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.AbsoluteLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import chat.meet.date.me.R;
import com.android.volley.view.AspectRatioNetworkImageView;
import tr.com.pelmelin.jsoninflater.animation.interpolator.InterpolatorInflater;
import tr.com.pelmelin.jsoninflater.animation.interpolator.JSONInterpolatorInflater;
import tr.com.pelmelin.jsoninflater.counterview.JSONCounterViewInflater;
import tr.com.pelmelin.jsoninflater.drawable.DrawableInflater;
import tr.com.pelmelin.jsoninflater.engine.JSONInflaterEngine;
import tr.com.pelmelin.views.counterview.CounterView;

/** Inflater faults that were mended, one case each. */
@RunWith(RobolectricTestRunner.class)
public class JSONInflaterFaultsTest {

    /**
     * CounterView is not a framework widget, so its JSON "class" is the fully qualified name.
     */
    private static final String COUNTER = "tr.com.pelmelin.views.counterview.CounterView";
    /**
     * Closes a view object with wrap_content width and height. It ends with the closing brace, so
     * each JSON string is completed by appending it.
     */
    private static final String WRAP = ",'android:layout_width':'wrap_content','android:layout_height':'wrap_content'}";

    /**
     * A themed wrapper, so style and theme attributes resolve during inflation.
     */
    private final Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
    private final JSONInflaterEngine engine = JSONInflaterEngine.getInstance();
    private final List<String> events = new ArrayList<>();

    @Before
    public void registerCounter() {
        // Runs before every test. JUnit makes a new test instance for each test, so each instance
        // initializes the engine it holds.
        JSONCounterViewInflater.initialize(engine);
    }

    private View inflate(String json) throws Throwable {
        return engine.inflate(context, new JSONObject(json), null, false, new EventHandler() {
            @Override
            public boolean onEvent(View root, View target, String eventName, String action) {
                events.add(eventName + ":" + action);
                return true;
            }
        });
    }

    /**
     * Exact 200x50 specs, then a layout to the same bounds and a draw into a matching ARGB_8888
     * bitmap, so onMeasure, onLayout and onDraw all run.
     */
    private static void draw(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(50, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 200, 50);
        view.draw(new Canvas(Bitmap.createBitmap(200, 50, Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void counterViewBindingsImmediateAndText() throws Throwable {
        // bound from/to reach the counter
        CounterView bound = (CounterView) inflate("{'class':'" + COUNTER + "','app:vl_counterview__from':'@{c.from}',"
                + "'app:vl_counterview__to':'@{c.to}','app:vl_counterview__duration':'1000'" + WRAP);
        // "@{c.from}" is looked up in the bound object's "c" member: "3" gives from = 3f, and "9"
        // gives to = 9f.
        engine.bindData(bound, new JSONObject("{'c':{'from':'3','to':'9'}}"));
        assertEquals(3f, bound.getFrom(), 0f);
        assertEquals(9f, bound.getTo(), 0f);
        assertEquals(1000, bound.getDuration());

        // "false" does not start it, and its formatted text is not blanked
        CounterView idle = (CounterView) inflate("{'class':'" + COUNTER + "','app:vl_counterview__to':'10',"
                + "'app:vl_counterview__immediate':'false','app:vl_counterview__format':'%.0f pts','app:onFinish':'done'" + WRAP);
        // With no "from" given, the counter shows 0. Formatted with "%.0f pts", that gives "0
        // pts".
        assertEquals("0 pts", idle.getText().toString());
        // A full draw pass must leave the text as it was and must not fire the "done" onFinish
        // event, since "immediate" is "false".
        draw(idle);
        assertEquals("0 pts", idle.getText().toString());
        assertTrue(events.isEmpty());
    }

    @Test
    public void viewAttributesThatFailedOrWereLost() throws Throwable {
        // a literal colour background on a RelativeLayout
        View relative = inflate("{'class':'RelativeLayout','android:background':'#ff0000'" + WRAP);
        // The six-digit "#ff0000" becomes the opaque colour 0xffff0000.
        assertEquals(0xffff0000, ((ColorDrawable) relative.getBackground()).getColor());

        // "@style/X" is applied, not taken for a defStyleAttr
        TextView styled = (TextView) inflate("{'class':'TextView','style':'@style/Widget.AppCompat.Button'" + WRAP);
        // The applied style must give a 48dp minimum height: 48 × density, rounded to pixels (48
        // at density 1.0).
        assertEquals(Math.round(48 * context.getResources().getDisplayMetrics().density), styled.getMinHeight());

        // indeterminate behaviour/duration without a view animation
        assertNotNull(inflate("{'class':'ProgressBar','android:indeterminateBehavior':'cycle',"
                + "'android:indeterminateDuration':'1000'" + WRAP));
    }

    @Test
    public void gradientPaddingCentreAndMissingChildren() throws Throwable {
        // padding applied, float centres parsed, no children no crash
        GradientDrawable shape = (GradientDrawable) DrawableInflater.inflate(context, new JSONObject("{'class':'shape','children':["
                + "{'class':'padding','android:left':'4px','android:top':'3px','android:right':'2px','android:bottom':'1px'},"
                + "{'class':'gradient','android:startColor':'#000000','android:endColor':'#ffffff','android:type':'radial',"
                + "'android:gradientRadius':'10','android:centerX':'0.25','android:centerY':'0.75'}]}"));
        // getPadding returns true once padding is set. Rect takes left, top, right and bottom, so
        // the px values map to (4, 3, 2, 1) unscaled.
        Rect padding = new Rect();
        assertTrue(shape.getPadding(padding));
        assertEquals(new Rect(4, 3, 2, 1), padding);
        // The fractional centres must survive parsing as 0.25 and 0.75, not be rounded to whole
        // numbers.
        assertEquals(0.25f, shape.getGradientCenterX(), 0f);
        assertEquals(0.75f, shape.getGradientCenterY(), 0f);

        // A shape without children must still inflate, and a layer-list without children must give
        // an empty LayerDrawable with 0 layers.
        assertNotNull(DrawableInflater.inflate(context, new JSONObject("{'class':'shape','android:shape':'oval'}")));
        assertEquals(0, ((LayerDrawable) DrawableInflater.inflate(context, new JSONObject("{'class':'layer-list'}"))).getNumberOfLayers());
    }

    @Test
    public void absoluteLayoutChildSitsAtItsPosition() throws Throwable {
        // WebView extends AbsoluteLayout in the framework, so its child must get
        // AbsoluteLayout.LayoutParams, with layout_x and layout_y of 10px and 20px as x = 10 and y
        // = 20.
        ViewGroup web = (ViewGroup) inflate("{'class':'WebView','children':[{'class':'TextView',"
                + "'android:layout_x':'10px','android:layout_y':'20px'" + WRAP + "]" + WRAP);
        AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams) web.getChildAt(0).getLayoutParams();
        assertEquals(10, params.x);
        assertEquals(20, params.y);
    }

    @Test
    public void aspectRatioChangeMeasuresAgain() {
        // After one full pass at width 200 the view has a clean layout. Changing the aspect ratio
        // to 2 must then mark it as needing layout again.
        AspectRatioNetworkImageView image = new AspectRatioNetworkImageView(context);
        image.setLayoutParams(new ViewGroup.LayoutParams(200, ViewGroup.LayoutParams.WRAP_CONTENT));
        draw(image);
        image.setAspectRatio(2f);
        assertTrue(image.isLayoutRequested());
    }

    @Test
    public void interpolatorClassCanBeRegistered() throws Throwable {
        // Registers an inflater under the interpolator class. The JSON "class" then uses that
        // class's full name to select it.
        InterpolatorInflater.addInflaterClass(LinearInterpolator.class, new JSONInterpolatorInflater() {
            @Override
            public Interpolator newInstance(Context context, JSONObject json) {
                return new LinearInterpolator();
            }
        });
        assertTrue(InterpolatorInflater.inflate(context, new JSONObject("{'class':'" + LinearInterpolator.class.getName() + "'}"))
                instanceof LinearInterpolator);
    }

    @Test
    public void bindingThroughAnAbsentObjectGivesEmptyText() throws Throwable {
        // The bound object has no "user" member, so "@{user.name}" must resolve to empty text.
        TextView name = (TextView) inflate("{'class':'TextView','android:text':'@{user.name}'" + WRAP);
        engine.bindData(name, new JSONObject("{'count':'3'}"));
        assertEquals("", name.getText().toString());
    }
}
