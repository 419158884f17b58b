// Stand-in for androidx.emoji:emoji EmojiExtractTextLayout: a plain LinearLayout (no emoji replacement).
package androidx.emoji.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class EmojiExtractTextLayout extends LinearLayout {
    public EmojiExtractTextLayout(Context context) {
        super(context);
    }

    public EmojiExtractTextLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmojiExtractTextLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Accepted and unused: the stand-in replaces no emoji. */
    public void setEmojiReplaceStrategy(int replaceStrategy) {
    }
}
