package tr.com.pelmelin.ads.adapter.internal

/**
 * An abstract adapter display strategy which defines inner and outer concepts as an abstraction for its child classes:
 *
 * 1. The inner adapter source list is always resting at the center.
 * 2. The outer adapter source list is always surrounding the inner adapter source list.
 */
abstract class WrappingDisplayStrategy : DisplayStrategy(ADAPTER_COUNT) {
	/** Some constants concerning the child adapters. */
	companion object {
		/** Number of child adapters that this strategy wraps. */
		private const val ADAPTER_COUNT = 2

		/** Adapter index of the inner adapter. */
		private const val INDEX_INNER_ADAPTER = 0

		/** Adapter index of the outer adapter. */
		private const val INDEX_OUTER_ADAPTER = 1
	}

	/** Stored size of the inner adapter. */
	var innerAdapterSize: Int
		get() = getAdapterSize(INDEX_INNER_ADAPTER)
		set(value) = setAdapterSize(INDEX_INNER_ADAPTER, value)

	/** Stored size of the outer adapter. */
	var outerAdapterSize: Int
		get() = getAdapterSize(INDEX_OUTER_ADAPTER)
		set(value) = setAdapterSize(INDEX_OUTER_ADAPTER, value)

	/** Dispatches size changes to the inner or outer size change callback. */
	protected final override fun onAdapterSizeChanged(adapterIndex: Int, oldSize: Int, newSize: Int) {
		// Index 0 is the inner adapter and every other index is outer. The composite adapter
		// therefore must receive the inner adapter first and the outer adapter second.
		if (adapterIndex == INDEX_INNER_ADAPTER) onInnerAdapterSizeChanged(oldSize, newSize)
		else onOuterAdapterSizeChanged(oldSize, newSize)
	}

	/** Allows a concrete implementation to track inner adapter size changes. */
	protected open fun onInnerAdapterSizeChanged(oldSize: Int, newSize: Int) {}

	/** Allows a concrete implementation to track outer adapter size changes. */
	protected open fun onOuterAdapterSizeChanged(oldSize: Int, newSize: Int) {}

	/** Checks if a concrete implementation determines the given [composite position][compositePosition] is inner or not. */
	open fun isInnerAdapterPosition(compositePosition: Int) = !isOuterAdapterPosition(compositePosition)

	/** Checks if a concrete implementation determines the given [composite position][compositePosition] is outer or not. */
	abstract fun isOuterAdapterPosition(compositePosition: Int): Boolean

	/** Calls immediate inner or outer concept methods instead of indice positions. */
	final override fun isAdapterPosition(adapterIndex: Int, compositePosition: Int): Boolean {
		// Like the other dispatchers here, anything but index 0 is answered as outer.
		return if (adapterIndex == INDEX_INNER_ADAPTER) {
			isInnerAdapterPosition(compositePosition)
		} else isOuterAdapterPosition(compositePosition)
	}

	/** Converts [compositePosition] to an adapter index by interpreting from the [isInnerAdapterPosition] method. */
	final override fun toAdapterIndex(compositePosition: Int): Int {
		// The outer test decides. The inner test defaults to its complement, so every position
		// maps to exactly one of the two children.
		return if (isInnerAdapterPosition(compositePosition)) INDEX_INNER_ADAPTER
		else INDEX_OUTER_ADAPTER
	}

	/** Converts [compositePosition] to an adapter position by delegating to the inner or outer conversion for [adapterIndex]. */
	final override fun toAdapterPosition(adapterIndex: Int, compositePosition: Int): Int {
		// Any index other than 0 takes the outer conversion, which for a non-outer position may
		// return an out-of-range value such as -1.
		return if (adapterIndex == INDEX_INNER_ADAPTER) {
			toInnerAdapterPosition(compositePosition)
		} else toOuterAdapterPosition(compositePosition)
	}

	/**
	 * This is the inverse of toAdapterPosition. For a valid pair, mapping back and forth returns
	 * the same composite position.
	 */
	final override fun toCompositePosition(adapterIndex: Int, adapterPosition: Int): Int {
		return if (adapterIndex == INDEX_INNER_ADAPTER) {
			fromInnerToCompositePosition(adapterPosition)
		} else fromOuterToCompositePosition(adapterPosition)
	}

	/** Converts a [compositePosition] to an inner adapter position. */
	abstract fun toInnerAdapterPosition(compositePosition: Int): Int

	/** Converts a [compositePosition] to an outer adapter position. */
	abstract fun toOuterAdapterPosition(compositePosition: Int): Int

	/** Concrete composite position calculation from an [innerAdapterPosition]. */
	abstract fun fromInnerToCompositePosition(innerAdapterPosition: Int): Int

	/** Concrete composite position calculation from an [outerAdapterPosition]. */
	abstract fun fromOuterToCompositePosition(outerAdapterPosition: Int): Int
}
