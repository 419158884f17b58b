/*
 * Hosts the blocked-users list: onCreate sets the title and toolbar, then puts a new
 * BlockedUsersFragment into content_frame. The screen reports SCREEN_BLOCKED_USERS as its ad board
 * address.
 */
package chat.meet.date.me.blockedusers

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import chat.meet.date.me.R
import chat.meet.date.me.settings.ActivityBasePreference
import pelmelin.core.adconfig.board.StaticAdBoardAddress

class BlockedUsersDatemeActivity : ActivityBasePreference() {
    fun startActivity(activity: Activity) {
        // Explicit intent with no extras.
        activity.startActivity(Intent(activity, BlockedUsersDatemeActivity::class.java))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.my_blocked_user)
        setToolbar()
        supportFragmentManager.beginTransaction().replace(R.id.content_frame, BlockedUsersFragment())
                .commit()
    }

    override fun getAdBoardAddress(): StaticAdBoardAddress {
        return StaticAdBoardAddress.SCREEN_BLOCKED_USERS
    }
}
