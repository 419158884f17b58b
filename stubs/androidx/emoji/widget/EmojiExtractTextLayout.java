// Stand-in for androidx.emoji:emoji's EmojiExtractTextLayout (not served): a vertical LinearLayout
// that keeps the replace strategy it is given (the platform draws emoji itself).
package androidx.emoji.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class EmojiExtractTextLayout extends LinearLayout {

    private int mEmojiReplaceStrategy;

    public EmojiExtractTextLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
    }

    public void setEmojiReplaceStrategy(int replaceStrategy) {
        mEmojiReplaceStrategy = replaceStrategy;
    }
}
