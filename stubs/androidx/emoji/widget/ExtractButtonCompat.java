// Stand-in for androidx.emoji:emoji's ExtractButtonCompat (not served): a plain Button.
package androidx.emoji.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class ExtractButtonCompat extends Button {

    public ExtractButtonCompat(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
