// Stand-in for androidx.emoji:emoji-appcompat's EmojiAppCompatButton (not served):
// shows text as the plain widget does; the platform draws emoji itself.
package androidx.emoji.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

public class EmojiAppCompatButton extends AppCompatButton {

    public EmojiAppCompatButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
