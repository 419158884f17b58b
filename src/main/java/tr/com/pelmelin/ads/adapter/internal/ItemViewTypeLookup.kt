package tr.com.pelmelin.ads.adapter.internal

import android.util.SparseIntArray

/** A lookup object to store easy access to the various item view types of child adapters. */
internal class ItemViewTypeLookup(adapterSize: Int) {
	companion object {
		/** Only for readability and indirect use. */
		private const val LOOKUP_INDEX_ADAPTER_INDEX = 0

		/** Only for readability and indirect use. */
		private const val LOOKUP_INDEX_ADAPTER_ITEM_VIEW_TYPE = 1

		/** An invalid composite view type number. */
		private const val UNDEFINED_ITEM_VIEW_TYPE = -1
	}

	/**
	 * Per child, this maps the child view type to the composite view type.
	 */
	private val compositeItemViewTypeLookup: Array<SparseIntArray> = Array(adapterSize) { SparseIntArray() }

	/**
	 * Indexed by composite view type, each entry holding [adapter index, child view type].
	 */
	private val adapterItemViewTypeLookup = mutableListOf<IntArray>()

	fun getCompositeItemViewType(adapterIndex: Int, adapterItemViewType: Int): Int {
		val lookup = compositeItemViewTypeLookup[adapterIndex]
		var compositeItemViewType = lookup.get(adapterItemViewType, UNDEFINED_ITEM_VIEW_TYPE)
		if (compositeItemViewType == UNDEFINED_ITEM_VIEW_TYPE) {
			// Composite types are dense and issued from 0 in first-seen order, so they never
			// collide with the -1 sentinel. Entries are never removed.
			compositeItemViewType = adapterItemViewTypeLookup.size
			lookup.put(adapterItemViewType, compositeItemViewType)
			adapterItemViewTypeLookup += intArrayOf(adapterIndex, adapterItemViewType)
		}
		return compositeItemViewType
	}

	fun getAdapterItemViewType(compositeItemViewType: Int): Int {
		return adapterItemViewTypeLookup[compositeItemViewType][LOOKUP_INDEX_ADAPTER_ITEM_VIEW_TYPE]
	}

	/**
	 * Throws for a composite type that has not been issued yet.
	 */
	fun getAdapterIndex(compositeItemViewType: Int): Int {
		return adapterItemViewTypeLookup[compositeItemViewType][LOOKUP_INDEX_ADAPTER_INDEX]
	}
}
