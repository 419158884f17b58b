/*
 * Fills the fragment's tab strip and pager fields from its root view, throwing if either id is
 * missing or holds the wrong view type, and nulls both fields on unbind.
 */
package chat.meet.date.me.chat;

import android.view.View;

import androidx.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import chat.meet.date.me.R;

import pelmelin.core.view.PagerSlidingTabStrip;

public class ChatContentFragment_ViewBinding implements Unbinder
{
    private ChatContentFragment target;

    @UiThread
    public ChatContentFragment_ViewBinding(ChatContentFragment target, View source)
    {
        this.target = target;

        target.mTabs = Utils.findRequiredViewAsType(source, android.R.id.tabs, "field 'mTabs'", PagerSlidingTabStrip.class);
        target.mVpChatContent = Utils.findRequiredViewAsType(source, R.id.vp_chat_content, "field 'mVpChatContent'", ViewPager.class);
    }

    @Override
    public void unbind()
    {
        ChatContentFragment target = this.target;
        if (target == null)
        {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Nulling the target first makes a second unbind call throw "Bindings already cleared."
        this.target = null;

        target.mTabs = null;
        target.mVpChatContent = null;
    }
}
