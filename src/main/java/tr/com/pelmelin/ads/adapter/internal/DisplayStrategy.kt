package tr.com.pelmelin.ads.adapter.internal

/** A strategy class to provide info about sizes and maps composite view (position, index etc.) to concrete adapter counterparts. */
abstract class DisplayStrategy(adapterCount: Int) {
	/** Adapter sizes stored in an array after being set. */
	private val adapterSizes = IntArray(adapterCount)

	/** Sets size of the child adapter at [adapterIndex]. */
	fun setAdapterSize(adapterIndex: Int, newSize: Int) {
		// The old size is read before overwriting so the callback receives both values.
		val oldSize = getAdapterSize(adapterIndex)
		adapterSizes[adapterIndex] = newSize
		onAdapterSizeChanged(adapterIndex, oldSize, newSize)
	}

	/** Gets size of the child adapter at [adapterIndex]. */
	open fun getAdapterSize(adapterIndex: Int): Int {
		// Every size is 0 until set. An index outside the adapter count throws.
		return adapterSizes[adapterIndex]
	}

	/** Checks if a [compositePosition] belongs to the child adapter at given [adapterIndex]. */
	abstract fun isAdapterPosition(adapterIndex: Int, compositePosition: Int): Boolean

	/** Allows a concrete implementation to track adapter size changes. */
	protected open fun onAdapterSizeChanged(adapterIndex: Int, oldSize: Int, newSize: Int) {}

	/** Gets child adapter index from given [compositePosition]. */
	abstract fun toAdapterIndex(compositePosition: Int): Int

	/** Gets child adapter position from given [compositePosition] and related [adapterIndex]. */
	abstract fun toAdapterPosition(adapterIndex: Int, compositePosition: Int): Int

	/** Gets composite position from given [adapterIndex] and stored within it in [adapterPosition]. */
	abstract fun toCompositePosition(adapterIndex: Int, adapterPosition: Int): Int
}
