/*
 * Subclasses the library's MaterialEditText to apply android:focusable and
 * android:focusableInTouchMode from layout attributes, both defaulting to true. It skips setError
 * calls whose text matches the current error, and it accepts text watchers only after its own init
 * has run.
 */
package chat.meet.date.me.core.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextWatcher;
import android.util.AttributeSet;

import chat.meet.date.me.R;

public class MaterialEditText extends com.rengwuxian.materialedittext.MaterialEditText {
    /**
     * Becomes true at the end of init, which every constructor calls after super returns.
     */
    private boolean mInitialized = false;

    public MaterialEditText(Context context) {
        super(context);
        init(context, null);
    }

    public MaterialEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public MaterialEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MaterialEditText, 0, 0);
            if (typedArray != null) {
                setFocusable(typedArray.getBoolean(R.styleable.MaterialEditText_android_focusable, true));
                setFocusableInTouchMode(typedArray.getBoolean(R.styleable.MaterialEditText_android_focusableInTouchMode, true));
                typedArray.recycle();
            }
        }

        mInitialized = true;
    }

    @Override
    public void setError(CharSequence error) {
        // Both sides go through String.valueOf, so null becomes the text null and clearing an
        // error that is already absent returns early.
        if (String.valueOf(error).equals(String.valueOf(getError()))) {
            return;
        }

        super.setError(error);
    }

    @Override
    public void addTextChangedListener(TextWatcher watcher) {
        // Watchers added by the superclass constructor are ignored
        if (mInitialized) {
            super.addTextChangedListener(watcher);
        }
    }
}
