/*
 * Maps view class names to inflater objects and drives both building a view tree from JSON and
 * later binding data into it. The constructor fills the map with defaults, and registerInflater
 * adds or replaces entries. Inflation uses the root object's "class" field to choose an inflater
 * and hands it the engine plus an event callback. It then uses the parent's own inflater to set
 * layout parameters. bindData walks the finished tree, finding each view's inflater by runtime
 * class name. The async variants inflate on a worker thread and attach and report on the main
 * thread.
 */
package tr.com.pelmelin.jsoninflater.engine;

import android.content.Context;
import android.inputmethodservice.ExtractEditText;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.ContentFrameLayout;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewpager.widget.ViewPager;

import java.io.InputStream;
import java.util.HashMap;

import org.json.JSONObject;

import tr.com.pelmelin.jsoninflater.EventHandler;
import tr.com.pelmelin.jsoninflater.EventHandlerInternal;
import tr.com.pelmelin.jsoninflater.JSONButtonInflater;
import tr.com.pelmelin.jsoninflater.JSONCheckboxInflater;
import tr.com.pelmelin.jsoninflater.JSONCompatLinearLayoutInflater;
import tr.com.pelmelin.jsoninflater.JSONContentFrameLayoutInflater;
import tr.com.pelmelin.jsoninflater.JSONEditTextInflater;
import tr.com.pelmelin.jsoninflater.JSONExtractEditTextInflater;
import tr.com.pelmelin.jsoninflater.JSONFrameLayoutInflater;
import tr.com.pelmelin.jsoninflater.JSONImageViewInflater;
import tr.com.pelmelin.jsoninflater.JSONInflaterException;
import tr.com.pelmelin.jsoninflater.JSONLinearLayoutInflater;
import tr.com.pelmelin.jsoninflater.JSONProgressBarInflater;
import tr.com.pelmelin.jsoninflater.JSONRadioButtonInflater;
import tr.com.pelmelin.jsoninflater.JSONRadioGroupInflater;
import tr.com.pelmelin.jsoninflater.JSONRelativeLayoutInflater;
import tr.com.pelmelin.jsoninflater.JSONScrollViewInflater;
import tr.com.pelmelin.jsoninflater.JSONSpinnerInflater;
import tr.com.pelmelin.jsoninflater.JSONSwitchInflater;
import tr.com.pelmelin.jsoninflater.JSONTextViewInflater;
import tr.com.pelmelin.jsoninflater.JSONViewGroupInflater;
import tr.com.pelmelin.jsoninflater.JSONViewInflater;
import tr.com.pelmelin.jsoninflater.JSONViewPagerInflater;
import tr.com.pelmelin.jsoninflater.JSONWebViewInflater;

public class JSONInflaterEngine {

    /**
     * Created lazily on the first getInstance call. The deprecated initialize() methods of the
     * emoji inflaters register into this shared instance.
     */
    private static JSONInflaterEngine sInstance;

    public static JSONInflaterEngine getInstance() {
        // Because the constructor runs initialize(), the default entries exist before any caller
        // can register, so later registrations override them.
        if (sInstance == null) sInstance = new JSONInflaterEngine();
        return sInstance;
    }

    /**
     * Keys are matched against a layout object's "class" value and against getClass().getName() of
     * parents and bound views. One inflater instance may sit under several keys.
     */
    private final HashMap<String, JSONViewInflater> mRegisteredInflaters = new HashMap<>();

    private JSONInflaterEngine() {
        initialize();
    }

    /**
     * <p>Initializes default inflaters.</p>
     * <p>Should be called on first time initialization.</p>
     * <p>Instance is stored in <code>mRegisteredInflaters</code> which may be easily editable later.</p>
     */
    private void initialize() {
        // Most widgets are keyed by both simple and fully qualified names, so a layout may write
        // either "TextView" or "android.widget.TextView". AppCompat variants are mapped to the
        // same inflater under their full name only.
        JSONTextViewInflater textViewInflater = new JSONTextViewInflater();

        mRegisteredInflaters.put(TextView.class.getSimpleName(), textViewInflater);
        mRegisteredInflaters.put(TextView.class.getName(), textViewInflater);
        mRegisteredInflaters.put(AppCompatTextView.class.getName(), textViewInflater);

        JSONFrameLayoutInflater frameLayoutInflater = new JSONFrameLayoutInflater();

        mRegisteredInflaters.put(FrameLayout.class.getSimpleName(), frameLayoutInflater);
        mRegisteredInflaters.put(FrameLayout.class.getName(), frameLayoutInflater);

        JSONViewInflater viewInflater = new JSONViewInflater();

        mRegisteredInflaters.put(View.class.getSimpleName(), viewInflater);
        mRegisteredInflaters.put(View.class.getName(), viewInflater);

        JSONCompatLinearLayoutInflater compatLinearLayoutInflater = new JSONCompatLinearLayoutInflater();

        mRegisteredInflaters.put(LinearLayoutCompat.class.getSimpleName(), compatLinearLayoutInflater);
        mRegisteredInflaters.put(LinearLayoutCompat.class.getName(), compatLinearLayoutInflater);

        JSONLinearLayoutInflater linearLayoutInflater = new JSONLinearLayoutInflater();

        mRegisteredInflaters.put(LinearLayout.class.getSimpleName(), linearLayoutInflater);
        mRegisteredInflaters.put(LinearLayout.class.getName(), linearLayoutInflater);

        JSONRelativeLayoutInflater relativeLayoutInflater = new JSONRelativeLayoutInflater();

        mRegisteredInflaters.put(RelativeLayout.class.getSimpleName(), relativeLayoutInflater);
        mRegisteredInflaters.put(RelativeLayout.class.getName(), relativeLayoutInflater);

        // Each Button key gets its own JSONButtonInflater instance rather than one shared object.
        mRegisteredInflaters.put(Button.class.getSimpleName(), new JSONButtonInflater());
        mRegisteredInflaters.put(Button.class.getName(), new JSONButtonInflater());
        mRegisteredInflaters.put(AppCompatButton.class.getName(), new JSONButtonInflater());

        JSONImageViewInflater imageViewInflater = new JSONImageViewInflater();

        mRegisteredInflaters.put(ImageView.class.getSimpleName(), imageViewInflater);
        mRegisteredInflaters.put(ImageView.class.getName(), imageViewInflater);
        mRegisteredInflaters.put(AppCompatImageView.class.getName(), imageViewInflater);

        JSONCheckboxInflater checkboxInflater = new JSONCheckboxInflater();

        mRegisteredInflaters.put(CheckBox.class.getSimpleName(), checkboxInflater);
        mRegisteredInflaters.put(CheckBox.class.getName(), checkboxInflater);
        mRegisteredInflaters.put(AppCompatCheckBox.class.getName(), checkboxInflater);

        JSONRadioButtonInflater radioButtonInflater = new JSONRadioButtonInflater();

        mRegisteredInflaters.put(RadioButton.class.getSimpleName(), radioButtonInflater);
        mRegisteredInflaters.put(RadioButton.class.getName(), radioButtonInflater);
        mRegisteredInflaters.put(AppCompatRadioButton.class.getName(), radioButtonInflater);

        JSONRadioGroupInflater radioGroupInflater = new JSONRadioGroupInflater();

        mRegisteredInflaters.put(RadioGroup.class.getSimpleName(), radioGroupInflater);
        mRegisteredInflaters.put(RadioGroup.class.getName(), radioGroupInflater);

        JSONEditTextInflater editTextInflater = new JSONEditTextInflater();

        mRegisteredInflaters.put(EditText.class.getSimpleName(), editTextInflater);
        mRegisteredInflaters.put(EditText.class.getName(), editTextInflater);
        mRegisteredInflaters.put(AppCompatEditText.class.getName(), editTextInflater);

        JSONExtractEditTextInflater extractEditTextInflater = new JSONExtractEditTextInflater();

        mRegisteredInflaters.put(ExtractEditText.class.getSimpleName(), extractEditTextInflater);
        mRegisteredInflaters.put(ExtractEditText.class.getName(), extractEditTextInflater);

        JSONScrollViewInflater scrollViewInflater = new JSONScrollViewInflater();

        mRegisteredInflaters.put(ScrollView.class.getName(), scrollViewInflater);
        mRegisteredInflaters.put(ScrollView.class.getSimpleName(), scrollViewInflater);

        JSONProgressBarInflater progressBarInflater = new JSONProgressBarInflater();

        mRegisteredInflaters.put(ProgressBar.class.getName(), progressBarInflater);
        mRegisteredInflaters.put(ProgressBar.class.getSimpleName(), progressBarInflater);

        JSONSpinnerInflater spinnerInflater = new JSONSpinnerInflater();

        mRegisteredInflaters.put(Spinner.class.getName(), spinnerInflater);
        mRegisteredInflaters.put(Spinner.class.getSimpleName(), spinnerInflater);
        mRegisteredInflaters.put(AppCompatSpinner.class.getName(), spinnerInflater);

        JSONSwitchInflater switchInflater = new JSONSwitchInflater();

        // The conditional evaluates only one branch, so below ICE_CREAM_SANDWICH Switch.class is
        // never referenced and literal names serve as the keys.
        mRegisteredInflaters.put(
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH ? Switch.class.getName() : "android.widget.Switch",
                switchInflater
        );
        mRegisteredInflaters.put(
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH ? Switch.class.getSimpleName() : "Switch",
                switchInflater
        );
        mRegisteredInflaters.put(SwitchCompat.class.getName(), switchInflater);

        JSONWebViewInflater webViewInflater = new JSONWebViewInflater();

        mRegisteredInflaters.put(WebView.class.getName(), webViewInflater);
        mRegisteredInflaters.put(WebView.class.getSimpleName(), webViewInflater);

        JSONViewPagerInflater viewPagerInflater = new JSONViewPagerInflater();

        // ViewPager and ContentFrameLayout are keyed only by fully qualified name, so JSON layouts
        // must name them that way.
        mRegisteredInflaters.put(ViewPager.class.getName(), viewPagerInflater);

        JSONContentFrameLayoutInflater contentFrameLayoutInflater = new JSONContentFrameLayoutInflater();

        mRegisteredInflaters.put(ContentFrameLayout.class.getName(), contentFrameLayoutInflater);
    }

    /**
     * Only getName() is used, so a class registered here matches only its fully qualified name.
     * HashMap.put replaces any inflater already stored under that key.
     */
    public void registerInflater(Class<? extends View> viewClass, JSONViewInflater inflaterClass) {
        mRegisteredInflaters.put(viewClass.getName(), inflaterClass);
    }

    public void registerInflater(String className, JSONViewInflater inflaterClass) {
        mRegisteredInflaters.put(className, inflaterClass);
    }

    /**
     * Reads an asset file into memory, parses it as a single JSON object and delegates to the
     * object overload. Any failure to open, read or parse is wrapped in JSONInflaterException.
     */
    public View inflate(Context context, String fileName, ViewGroup parent, boolean attachToParent, final EventHandler eventHandler) throws JSONInflaterException {
        final JSONObject viewObject;
        try {
            InputStream viewInputStream = context.getAssets().open(fileName);
            // The buffer is sized from available(). The loop then fills it, stopping once it is
            // full or when read returns zero or -1.
            int bufferSize = viewInputStream.available();
            byte[] buffer = new byte[bufferSize];

            int off = 0, n;
            while (off < bufferSize && (n = viewInputStream.read(buffer, off, bufferSize - off)) > 0) { off += n; }
            viewInputStream.close();

            // Bytes are decoded with the platform default charset.
            String fileContents = new String(buffer);
            viewObject = new JSONObject(fileContents);
        } catch (Exception e) {
            throw new JSONInflaterException(e);
        }
        return inflate(context, viewObject, parent, attachToParent, eventHandler);
    }

    /**
     * Wraps the public EventHandler so each callback also receives the root view.
     */
    public View inflate(final Context context, final JSONObject viewObject, final ViewGroup parent, boolean attachToParent, final EventHandler eventHandler) throws JSONInflaterException {
        // A one-element array lets the anonymous handler read the root, which only exists after
        // the inner inflate returns.
        final View[] inflaterViewHolder = new View[1];
        inflaterViewHolder[0] = inflate(
                context,
                viewObject,
                parent,
                attachToParent,
                new EventHandlerInternal() {
                    @Override
                    public boolean onEvent(View target, String eventId, String eventExtras) {
                        // With a null handler, every event reports as unhandled (false). Events
                        // fired during inflation (root still null, e.g. android:checked) are dropped.
                        return eventHandler != null && inflaterViewHolder[0] != null && eventHandler.onEvent(inflaterViewHolder[0], target, eventId, eventExtras);
                    }
                }
        );

        return inflaterViewHolder[0];
    }

    /**
     * Chooses the inflater by the object's "class" string. optString returns an empty string when
     * the key is absent. A name with no registered inflater gives a null lookup, and its use fails
     * and is rethrown as JSONInflaterException.
     */
    public View inflate(Context context, JSONObject viewObject, ViewGroup parent, boolean attachToParent, EventHandlerInternal eventHandler) throws JSONInflaterException {
        try {
            JSONViewInflater inflaterInstance = mRegisteredInflaters.get(viewObject.optString("class"));
            View viewInstance = inflaterInstance.inflate(context, this, viewObject, eventHandler);

            // With a parent, the parent's registered inflater, found by its runtime class name,
            // sets the child's layout parameters even when the child is not attached. A later
            // addView, as in inflateAsync, then gets params matching that parent type.
            if (parent != null) {
                // A parent whose inflater is not a JSONViewGroupInflater raises ClassCastException
                // here, which is reported as JSONInflaterException.
                try {
                    ((JSONViewGroupInflater) mRegisteredInflaters.get(parent.getClass().getName())).applyLayoutParameters(context, viewInstance, viewObject);
                } catch (ClassCastException cce) {
                    throw new JSONInflaterException(cce);
                }

                // Attachment needs both a parent and attachToParent. A null parent skips layout
                // parameters and attachment alike.
                if (attachToParent) {
                    parent.addView(viewInstance);
                }
            }

            return viewInstance;
        } catch (Exception e) {
            throw new JSONInflaterException(e);
        }
    }

    /**
     * Binds with no event handler, so events from bound views report as unhandled.
     */
    public void bindData(View parentView, JSONObject dataBundle) throws JSONInflaterException {
        bindData(parentView, dataBundle, null);
    }

    public void bindData(final View parentView, JSONObject dataBundle, EventHandler eventHandler) throws JSONInflaterException {
        bindData(parentView, parentView, dataBundle, eventHandler);
    }

    /**
     * Depth-first: the view's own inflater binds first, then each child in index order, all with
     * the same data bundle. Every view in the tree needs its runtime class name registered,
     * because the lookup result is used directly.
     */
    private void bindData(final View rootView, final View parentView, final JSONObject dataBundle, final EventHandler eventHandler) throws JSONInflaterException {
        mRegisteredInflaters.get(parentView.getClass().getName()).setBinding(
                this,
                parentView.getContext(),
                parentView,
                dataBundle,
                new EventHandlerInternal() {
                    @Override
                    public boolean onEvent(View target, String eventId, String eventExtras) {
                        // rootView stays fixed through the recursion, so the handler receives the
                        // view bindData was first called on, whichever descendant fired the event.
                        return eventHandler != null && eventHandler.onEvent(rootView, target, eventId, eventExtras);
                    }
                }
        );

        if (parentView instanceof ViewGroup) {
            ViewGroup parentViewGroup = (ViewGroup) parentView;

            for (int childIndex = 0; childIndex < parentViewGroup.getChildCount(); childIndex++) {
                bindData(rootView, parentViewGroup.getChildAt(childIndex), dataBundle, eventHandler);
            }
        }
    }

    /**
     * Inflation runs on the inflater thread with attachToParent forced to false, so addView and
     * both listener callbacks happen only on the main thread. Parent layout parameters are still
     * applied on the worker thread when a parent is given.
     */
    public void inflateAsync(
            final Context context,
            final String jsonObjectAssetPath,
            final ViewGroup parent,
            final boolean attachToParent,
            final EventHandler handler,
            final JSONInflaterListener listener
    ) {
        JSONInflaterExecutors.runOnInflaterThread(new Runnable() {
            @Override
            public void run() {
                try {
                    final View view = JSONInflaterEngine.this.inflate(context, jsonObjectAssetPath, parent, false, handler);
                    JSONInflaterExecutors.postToMainThread(new Runnable() {
                        @Override
                        public void run() {
                            // Attachment happens before onViewInflated, so the listener sees the
                            // view already in its parent when both a parent and attachToParent
                            // were given.
                            if (parent != null && attachToParent) {
                                parent.addView(view);
                            }
                            // The listener is called without a null check, so callers must supply
                            // one.
                            listener.onViewInflated(view);
                        }
                    });
                } catch (final JSONInflaterException e) {
                    JSONInflaterExecutors.postToMainThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onInflationError(e);
                        }
                    });
                }
            }
        });
    }

    /**
     * Same flow as the asset-path variant, but it starts from an already parsed JSONObject, so no
     * file is read.
     */
    public void inflateAsync(
            final Context context,
            final JSONObject jsonObject,
            final ViewGroup parent,
            final boolean attachToParent,
            final EventHandler handler,
            final JSONInflaterListener listener
    ) {
        JSONInflaterExecutors.runOnInflaterThread(new Runnable() {
            @Override
            public void run() {
                try {
                    final View view = JSONInflaterEngine.this.inflate(context, jsonObject, parent, false, handler);
                    JSONInflaterExecutors.postToMainThread(new Runnable() {
                        @Override
                        public void run() {
                            if (parent != null && attachToParent) {
                                parent.addView(view);
                            }
                            listener.onViewInflated(view);
                        }
                    });
                } catch (final JSONInflaterException e) {
                    JSONInflaterExecutors.postToMainThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onInflationError(e);
                        }
                    });
                }
            }
        });
    }

    /**
     * inflateAsync posts these callbacks to the main thread. onViewInflated receives the view
     * after any attachment, and onInflationError receives the wrapped failure.
     */
    public interface JSONInflaterListener {
        void onViewInflated(View view);

        void onInflationError(JSONInflaterException inflaterException);
    }

}
