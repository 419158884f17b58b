// Stand-in for androidx.emoji:emoji's EmojiExtractEditText (not served):
// shows text as the plain widget does; the platform draws emoji itself.
package androidx.emoji.widget;

import android.content.Context;
import android.inputmethodservice.ExtractEditText;
import android.util.AttributeSet;

public class EmojiExtractEditText extends ExtractEditText {

    public EmojiExtractEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
