/*
 * Shows the paginated list of blocked users and lets the user open a profile or unblock someone.
 * The base paginated fragment drives loading from a BlockedUsersWarehouse and feeds the inner
 * adapter, which binds each BlockedUserItem into a row view holder. The unblock button goes
 * through BlockReportHelper, and its response asks the core application's warehouse factory to
 * refresh. onDataRefreshed rebuilds the options menu only when the refreshed warehouse is the very
 * instance this fragment holds.
 */
package chat.meet.date.me.blockedusers

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import chat.meet.date.me.R
import chat.meet.date.me.app.DateMeApplication
import chat.meet.date.me.app.DateMeRecyclerViewPaginatedFragment
import chat.meet.date.me.profile.ProfileActivity
import chat.meet.date.me.utils.OnlineIconUtils
import chat.meet.date.me.utils.SingleClickListener
import com.android.volley.view.CircularNetworkImageView
import org.json.JSONObject
import pelmelin.core.app.VLCoreApplication
import pelmelin.core.recyclerview.VLRecyclerViewPaginatedAdapter
import pelmelin.core.util.ContextUtils
import pelmelin.core.volley.CustomJsonRequest
import pelmelin.core.warehouse.BlockedUsersWarehouse
import pelmelin.core.warehouse.base.Warehouse
import pelmelin.core.warehouse.helper.BlockReportHelper

class BlockedUsersFragment : DateMeRecyclerViewPaginatedFragment() {
    fun newInstance(): Fragment {
        return BlockedUsersFragment()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_vl_recycler_view
    }

    override fun getEmptyIconId(): Int {
        return R.drawable.icons_empty_state_block_users
    }

    override fun getEmptyTextId(): Int {
        return R.string.empty_screen_blocked_users
    }

    override fun getEmptyButtonTextId(): Int {
        // No text is given for the empty-screen button, and showEmptyScreen hides that button as
        // well.
        return 0
    }

    private var mBlockedUserWarehouse: BlockedUsersWarehouse<BlockedUserItem>? = null
    /**
     * Fetched on the first call and cached. The adapter constructor and the identity check in
     * onDataRefreshed then see one and the same instance.
     */
    override fun getWarehouse(): BlockedUsersWarehouse<BlockedUserItem> {
        if (mBlockedUserWarehouse == null) {
            mBlockedUserWarehouse = DateMeApplication.getInstance().blockedUserWarehouseFactory.instance
        }
        return this.mBlockedUserWarehouse!!
    }

    override fun onEmptyButtonClick() {}
    override fun onEmptyScreenInitialized() {}
    override fun onDataRefreshed(warehouse: Warehouse<*>) {
        super.onDataRefreshed(warehouse)
        // Identity comparison: refreshes of any other warehouse pass through without touching the
        // menu.
        if (getWarehouse() === warehouse) {
            try {
                // activity!! throws once the fragment is detached. The catch swallows that, so a
                // late refresh does nothing.
                activity!!.invalidateOptionsMenu()
            } catch (ignored: Exception) {
            }
        }
    }

    override fun getAdapter(): BlockedUserItemAdapter {
        // Created once on first use. Its constructor casts activity and reads the warehouse's
        // adBoard with !!, so that first call needs an attached fragment and a non-null adBoard.
        if (mBlockedUserItemAdapter == null) {
            mBlockedUserItemAdapter = BlockedUserItemAdapter()
        }
        return mBlockedUserItemAdapter!!
    }
    private var mBlockedUserItemAdapter: BlockedUserItemAdapter? = null

    /**
     * An inner class, so binding code can reach the fragment's activity, context, resources and
     * warehouse.
     */
    inner class BlockedUserItemAdapter : VLRecyclerViewPaginatedAdapter<BlockedUserItem>(activity as Activity, getWarehouse().adBoard!!) {
        override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view = ContextUtils.inflateLayoutWithFallback(parent.context as Activity, R.layout.blocked_user_list_item_layout, parent, false)
            return BlockedUserItemViewHolder(view)
        }

        override fun onCreateFooterViewHolder(parent: ViewGroup): FooterViewHolder {
            val view = LayoutInflater.from(parent.context as Activity).inflate(R.layout.layout_loading_more_content, parent, false)
            return FooterViewHolder(view)
        }

        override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val item = getItem(position)
            // Nothing is bound when getItem returns null for this position.
            if (item != null) {
                val blockedUserItemViewHolder = holder as BlockedUserItemViewHolder
                blockedUserItemViewHolder.mTxtUsername.text = item.displayName
                OnlineIconUtils.showOnlineIcon(blockedUserItemViewHolder.mImgUserOnline, item.onlineIcon, item.onlineIconColor, 4)
                blockedUserItemViewHolder.mImgUserPhoto.setImageUrl(item.photoSrc350square,
                        VLCoreApplication.getInstance().imageLoader)
                // Shows the country alone when city is null or empty. Otherwise callstate_duration
                // is formatted with the city first and the country second, for example "Lyon" and
                // "France".
                blockedUserItemViewHolder.mTxtLocation.text = if (item.city.isNullOrEmpty()) item.country else
                    context.getString(R.string.callstate_duration, item.city, item.country)
                blockedUserItemViewHolder.mIvVipBadge.visibility = if (item.isSubscribed) View.VISIBLE else View.GONE
                blockedUserItemViewHolder.mIvVerifyBadge.visibility = if (item.isVerified) View.VISIBLE else View.GONE
                // Both listeners are set again on every bind, so a recycled holder always acts on
                // the item it currently shows.
                blockedUserItemViewHolder.itemView.setOnClickListener(object : SingleClickListener() {
                    override fun performClick(v: View) {
                        val activity = this@BlockedUsersFragment.activity
                        // The activity can be null after detach, and the click then does nothing.
                        if (activity != null) ProfileActivity.startActivity(activity, item.username, item.userId)
                    }
                })
                blockedUserItemViewHolder.mBlockButton.setOnClickListener(object : SingleClickListener() {
                    override fun performClick(v: View) {
                        // Inside this anonymous listener, javaClass.simpleName names the anonymous
                        // SingleClickListener subclass, not the fragment. It is passed along with
                        // the user's id and username, an empty string and false.
                        BlockReportHelper.blockReportUser(this@BlockedUsersFragment, item.userId,
                                item.username, "", false, javaClass.simpleName,
                                object : CustomJsonRequest.JsonRequestListener<JSONObject> {
                                    override fun onResponse(response: JSONObject, cacheHit: Boolean, cacheSameFlag: Boolean) {
                                        // A missing isUserBlocked key also reads as false and
                                        // shows the toast. The username fills the unblock_text
                                        // format.
                                        if (!response.optBoolean("isUserBlocked")) {
                                            Toast.makeText(context, String.format(this@BlockedUsersFragment.resources.getString(R.string.unblock_text),
                                                    item.username), Toast.LENGTH_LONG).show()
                                        }
                                        // Runs whatever the outcome. It goes through
                                        // VLCoreApplication's factory, so onDataRefreshed reacts
                                        // only if this is the same instance the fragment got from
                                        // DateMeApplication.
                                        VLCoreApplication.getInstance().blockedUserWarehouseFactory.instance.refreshData()
                                    }
                                })
                    }
                })
            }
        }

        override fun getLayoutManagerType(): Int {
            return 0
        }

        /**
         * Each row view is looked up once per holder. A cast throws if the layout lacks an id or
         * uses a different view type.
         */
        inner class BlockedUserItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val mTxtLocation: TextView = itemView.findViewById<View>(R.id.tv_location) as TextView
            val mImgUserPhoto: CircularNetworkImageView = itemView.findViewById<View>(R.id.niv_user_profile) as CircularNetworkImageView
            val mTxtUsername: TextView = itemView.findViewById<View>(R.id.tv_name_age) as TextView
            val mImgUserOnline: ImageView = itemView.findViewById<View>(R.id.iv_online_status) as ImageView
            val mIvVipBadge: ImageView = itemView.findViewById<View>(R.id.iv_vip_avatar_badge) as ImageView
            val mIvVerifyBadge: ImageView = itemView.findViewById<View>(R.id.iv_verified_badge) as ImageView
            val mBlockButton: TextView = itemView.findViewById<View>(R.id.tv_block_button) as TextView
        }
    }

    override fun showEmptyScreen() {
        super.showEmptyScreen()
        // Hidden every time the empty screen appears, since no button text is set. The null check
        // covers the case where the base class has not created the button.
        if (mEmptyScreenButton != null) mEmptyScreenButton.setVisibility(View.GONE)
    }
}
