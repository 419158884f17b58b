// Stand-in for androidx.emoji:emoji EmojiExtractEditText: a plain ExtractEditText (no emoji replacement).
package androidx.emoji.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.inputmethodservice.ExtractEditText;

public class EmojiExtractEditText extends ExtractEditText {
    public EmojiExtractEditText(Context context) {
        super(context);
    }

    public EmojiExtractEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmojiExtractEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
