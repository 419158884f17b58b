/*
 * Watches the item adapter and, on every kind of data change, recomputes ad positions for the new
 * item count. It stores them in the shared display strategy, sets the ad adapter's count to match
 * and refreshes that adapter. The call in init makes the positions valid right after construction,
 * before any change arrives.
 */
package tr.com.pelmelin.ads.adapter

import androidx.recyclerview.widget.RecyclerView

import tr.com.pelmelin.ads.adapter.internal.IndexedWrappingDisplayStrategy

/**
 * Recycler view adapter mediator for mediating ad planting for [EmbeddableAdRecyclerViewAdapter]
 */
class EmbeddableAdRecyclerViewAdapterMediator(
    private val itemAdapter: RecyclerView.Adapter<*>,
    private val adAdapter: EmbeddableAdRecyclerViewAdapter,
    private val adPositioner: AdPositioner,
    private val strategy: IndexedWrappingDisplayStrategy
) : RecyclerView.AdapterDataObserver() {

    init {
        notifyAdSize()
    }

    override fun onChanged() {
        notifyAdSize()
    }

    override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {
        notifyAdSize()
    }

    override fun onItemRangeMoved(fromPosition: Int, toPosition: Int, itemCount: Int) {
        notifyAdSize()
    }

    override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
        notifyAdSize()
    }

    override fun onItemRangeChanged(positionStart: Int, itemCount: Int) {
        notifyAdSize()
    }

    override fun onItemRangeChanged(positionStart: Int, itemCount: Int, payload: Any?) {
        notifyAdSize()
    }

    private fun notifyAdSize() {
        // Positions are recomputed from the whole item count rather than the changed range, so
        // every event leads to a full refresh.
        strategy.outerAdapterPositions = adPositioner.getAdPositionsForItemSize(itemAdapter.itemCount)
        // adCount follows the position list so the ad adapter reports exactly as many slots as the
        // strategy has positions.
        adAdapter.adCount = strategy.outerAdapterPositions.size
        // Needed because adCount is a plain field that RecyclerView does not observe.
        adAdapter.notifyDataSetChanged()
    }

}
