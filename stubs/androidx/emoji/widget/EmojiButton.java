// Stand-in for androidx.emoji:emoji's EmojiButton (not served); only its class name is used (a registry key).
package androidx.emoji.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class EmojiButton extends Button {

    public EmojiButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
