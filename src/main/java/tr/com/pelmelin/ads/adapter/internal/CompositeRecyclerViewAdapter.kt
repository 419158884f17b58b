/*
 * Combines several child RecyclerView adapters into one list. Each composite position goes through
 * the DisplayStrategy, which picks a child adapter index and the position inside that child. Each
 * child view type goes through ItemViewTypeLookup, which assigns composite view types so that
 * equal types from different children stay distinct. Holder callbacks find their child from
 * holder.itemViewType through the same lookup. Child data changes reach a StrategicObserver, which
 * stores the new size in the strategy and then refreshes the whole composite.
 */
package tr.com.pelmelin.ads.adapter.internal

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/** A composite [RecyclerView.Adapter]. Its child adapters are combined by using a [DisplayStrategy]. */
internal class CompositeRecyclerViewAdapter(
	adapters: List<RecyclerView.Adapter<out RecyclerView.ViewHolder>>,
	private val displayStrategy: DisplayStrategy
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

	/**
	 * Holds one SparseIntArray per child, so it is sized by the number of adapters passed in.
	 */
	private val itemViewTypeLookup = ItemViewTypeLookup(adapters.size)

	/** Copied list of provided adapters. */
	@Suppress("UNCHECKED_CAST")
	private val adapters = adapters.toList() as List<RecyclerView.Adapter<RecyclerView.ViewHolder>>

	/** [DisplayStrategy] observers to track nested adapter data set changes. */
	private val observers: List<StrategicObserver> =
		adapters.mapIndexed { adapterIndex, adapter -> StrategicObserver(adapterIndex, adapter, this, displayStrategy) }

	/**
	 * Runs after the property initializers. It calls super.setHasStableIds because this class's
	 * override throws. It seeds the strategy with each child's current count because no observer
	 * is registered before attach.
	 */
	init {
		// Set stable ids flag
		super.setHasStableIds(isAllAdaptersHasStableIds())

		// Initialize display strategy with initial size of child adapters
		adapters.forEachIndexed { adapterIndex, adapter -> displayStrategy.setAdapterSize(adapterIndex, adapter.itemCount) }
	}

	/**
	 * RecyclerView asks getItemViewType for a position before creating a holder of that type, so
	 * the lookup already holds an entry for compositeViewType.
	 */
	override fun onCreateViewHolder(parent: ViewGroup, compositeViewType: Int): RecyclerView.ViewHolder {
		val adapterIndex = itemViewTypeLookup.getAdapterIndex(compositeViewType)
		val adapter = adapters[adapterIndex]
		val adapterItemViewType = itemViewTypeLookup.getAdapterItemViewType(compositeViewType)
		return adapter.onCreateViewHolder(parent, adapterItemViewType)
	}

	override fun onBindViewHolder(holder: RecyclerView.ViewHolder, compositePosition: Int) {
		// Example with IndexedWrappingDisplayStrategy, outer positions [2, 5] and outer size 2:
		// composite 3 is not outer, so it maps to the inner adapter; one outer slot (2) lies
		// before it, so the inner position is 3 - 1 = 2.
		val adapterIndex = displayStrategy.toAdapterIndex(compositePosition)
		val adapterPosition = displayStrategy.toAdapterPosition(adapterIndex, compositePosition)
		adapters[adapterIndex].onBindViewHolder(holder, adapterPosition)
	}

	/**
	 * Same mapping as the two-argument overload; payloads are forwarded unchanged.
	 */
	override fun onBindViewHolder(holder: RecyclerView.ViewHolder, compositePosition: Int, payloads: MutableList<Any>) {
		val adapterIndex = displayStrategy.toAdapterIndex(compositePosition)
		val adapterPosition = displayStrategy.toAdapterPosition(adapterIndex, compositePosition)
		adapters[adapterIndex].onBindViewHolder(holder, adapterPosition, payloads)
	}

	/** Counts items of all adapters aggregately by including sizes provided by the display strategy. */
	override fun getItemCount() = (0 until adapters.size).sumBy(displayStrategy::getAdapterSize)

	override fun getItemViewType(compositePosition: Int): Int {
		val adapterIndex = displayStrategy.toAdapterIndex(compositePosition)
		val adapterPosition = displayStrategy.toAdapterPosition(adapterIndex, compositePosition)
		val adapterItemViewType = adapters[adapterIndex].getItemViewType(adapterPosition)
		// Composite types are handed out in first-seen order. For example, child 1 type 7 seen
		// first becomes 0, and child 0 type 7 seen next becomes 1.
		return itemViewTypeLookup.getCompositeItemViewType(adapterIndex, adapterItemViewType)
	}

	/** Don't call this method on [CompositeRecyclerViewAdapter]. Instead, call on all child adapters. */
	override fun setHasStableIds(hasStableIds: Boolean) {
		// The stable-ids flag is derived from the children once, in init, so changing it later is
		// rejected.
		throw IllegalStateException(
			"setHasStableIds() should not be called on CompositeRecyclerViewAdapter. " +
				"Instead call this method on provided adapters before instantiating CompositeRecyclerViewAdapter."
		)
	}

	override fun getItemId(compositePosition: Int): Long {
		val adapterIndex = displayStrategy.toAdapterIndex(compositePosition)
		val adapterPosition = displayStrategy.toAdapterPosition(adapterIndex, compositePosition)
		// The id is the child's own id at the mapped position.
		return adapters[adapterIndex].getItemId(adapterPosition)
	}

	override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
		// itemViewType is the composite type, so the lookup recovers the owning child. The next
		// three callbacks resolve the child the same way.
		val itemViewType = holder.itemViewType
		val adapterIndex = itemViewTypeLookup.getAdapterIndex(itemViewType)
		adapters[adapterIndex].onViewRecycled(holder)
	}

	override fun onFailedToRecycleView(holder: RecyclerView.ViewHolder): Boolean {
		val itemViewType = holder.itemViewType
		val adapterIndex = itemViewTypeLookup.getAdapterIndex(itemViewType)
		return adapters[adapterIndex].onFailedToRecycleView(holder)
	}

	override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
		val itemViewType = holder.itemViewType
		val adapterIndex = itemViewTypeLookup.getAdapterIndex(itemViewType)
		adapters[adapterIndex].onViewAttachedToWindow(holder)
	}

	override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
		val itemViewType = holder.itemViewType
		val adapterIndex = itemViewTypeLookup.getAdapterIndex(itemViewType)
		adapters[adapterIndex].onViewDetachedFromWindow(holder)
	}

	override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
		adapters.forEachIndexed { index, adapter ->
			adapter.registerAdapterDataObserver(observers[index])
			adapter.onAttachedToRecyclerView(recyclerView)
		}
	}

	override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
		adapters.forEachIndexed { index, adapter ->
			adapter.unregisterAdapterDataObserver(observers[index])
			adapter.onDetachedFromRecyclerView(recyclerView)
		}
	}

	private fun isAllAdaptersHasStableIds(): Boolean {
		// all() is true for an empty list, so the isNotEmpty check makes zero adapters report no
		// stable ids.
		return adapters.all(RecyclerView.Adapter<*>::hasStableIds) && adapters.isNotEmpty()
	}

	/**
	 * Every change callback ignores the reported range. It re-reads the child's itemCount and does
	 * a full refresh, so child ranges never need mapping to composite ranges.
	 */
	private class StrategicObserver(
		private val adapterIndex: Int,
		private val adapter: RecyclerView.Adapter<*>,
		private val compositeAdapter: RecyclerView.Adapter<*>,
		private val strategy: DisplayStrategy
	) : RecyclerView.AdapterDataObserver() {

		override fun onChanged() {
			// The size must be stored before notifying, because the refresh reads item counts and
			// positions back from the strategy.
			strategy.setAdapterSize(adapterIndex, adapter.itemCount)
			compositeAdapter.notifyDataSetChanged()
		}

		override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {
			strategy.setAdapterSize(adapterIndex, adapter.itemCount)
			compositeAdapter.notifyDataSetChanged()
		}

		override fun onItemRangeMoved(fromPosition: Int, toPosition: Int, itemCount: Int) {
			strategy.setAdapterSize(adapterIndex, adapter.itemCount)
			compositeAdapter.notifyDataSetChanged()
		}

		override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
			strategy.setAdapterSize(adapterIndex, adapter.itemCount)
			compositeAdapter.notifyDataSetChanged()
		}

		override fun onItemRangeChanged(positionStart: Int, itemCount: Int) {
			strategy.setAdapterSize(adapterIndex, adapter.itemCount)
			compositeAdapter.notifyDataSetChanged()
		}

		override fun onItemRangeChanged(positionStart: Int, itemCount: Int, payload: Any?) {
			strategy.setAdapterSize(adapterIndex, adapter.itemCount)
			compositeAdapter.notifyDataSetChanged()
		}
	}
}
