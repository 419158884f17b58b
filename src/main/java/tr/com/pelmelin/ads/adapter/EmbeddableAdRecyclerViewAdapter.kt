/*
 * Supplies ad slots as RecyclerView rows, each backed by a FrameLayout that is registered with an
 * ad board group, which loads the ad when the row is bound. The row count is adCount, which the
 * mediator sets before it notifies this adapter.
 */
package tr.com.pelmelin.ads.adapter

import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView

import tr.com.pelmelin.ads.embeddable.EmbeddableAdBoardGroup
import tr.com.pelmelin.ads.embeddable.EmbeddableAdManager

/**
 * Recycler view adapter for embeddable ads
 */
class EmbeddableAdRecyclerViewAdapter(
    address: String,
    embeddableAdManager: EmbeddableAdManager,
    owner: LifecycleOwner? = null
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val embeddableAdBoardGroup: EmbeddableAdBoardGroup = embeddableAdManager.createAdBoardGroupFor(address, owner)

    /**
     * Using the position as the view type makes RecyclerView pass the slot index to
     * onCreateViewHolder, so each slot gets its own holder and holders are not reused across
     * slots.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    /**
     * Set by EmbeddableAdRecyclerViewAdapterMediator; changing it without notifyDataSetChanged
     * leaves RecyclerView with a stale count.
     */
    var adCount = 0

    override fun onCreateViewHolder(viewGroup: ViewGroup, index: Int): RecyclerView.ViewHolder {
        val container = FrameLayout(viewGroup.context)
        // index is the view type, which equals the position, so this container is tied to that ad
        // slot.
        embeddableAdBoardGroup.registerAdHolderForIndex(index, container)
        return object : RecyclerView.ViewHolder(container) {
        }
    }

    override fun getItemCount(): Int {
        return adCount
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        embeddableAdBoardGroup.loadAd(position)
    }

    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
    }
}
