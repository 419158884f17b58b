// Stand-in for androidx.emoji:emoji ExtractButtonCompat: a plain AppCompatButton (no emoji replacement).
package androidx.emoji.widget;

import android.content.Context;
import android.util.AttributeSet;
import androidx.appcompat.widget.AppCompatButton;

public class ExtractButtonCompat extends AppCompatButton {
    public ExtractButtonCompat(Context context) {
        super(context);
    }

    public ExtractButtonCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExtractButtonCompat(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
