// Stand-in for androidx.emoji:emoji EmojiButton: a plain Button (no emoji replacement).
package androidx.emoji.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class EmojiButton extends Button {
    public EmojiButton(Context context) {
        super(context);
    }

    public EmojiButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmojiButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
