package tr.com.pelmelin.ads.adapter.internal

/**
 * A wrapping policy with indexed inner adapter. Positions of the inner adapter is adjusted by outer adapter indices and
 * transferred to the composite version when necessary.
 */
class IndexedWrappingDisplayStrategy : WrappingDisplayStrategy() {
	/** This indices must be sorted in ascending order. */
	var outerAdapterPositions: List<Int> = emptyList()

	/** Outer adapter positions list, limited to the current size of the outer adapter. */
	private val validOuterAdapterPositions: List<Int>
		get() = outerAdapterPositions.subList(0, outerAdapterSize)

	override fun isOuterAdapterPosition(compositePosition: Int): Boolean {
		return compositePosition in validOuterAdapterPositions
	}

	/**
	 * For example, with outer positions [2, 5], composite 4 skips one outer slot and gives inner
	 * 3, and composite 6 gives inner 4.
	 */
	override fun toInnerAdapterPosition(compositePosition: Int): Int {
		var hiddenDisplayCount = 0
		for (outerAdapterPosition in validOuterAdapterPositions) {
			if (compositePosition > outerAdapterPosition) ++hiddenDisplayCount
			else break
		}
		return compositePosition - hiddenDisplayCount
	}

	/**
	 * Returns -1 when compositePosition is not an outer slot.
	 */
	override fun toOuterAdapterPosition(compositePosition: Int): Int {
		return validOuterAdapterPositions.indexOf(compositePosition)
	}

	/**
	 * For example, with outer positions [2, 5], inner 3 becomes composite 4, and inner 4 becomes
	 * 6, because 4 + 1 >= 5 also counts.
	 */
	override fun fromInnerToCompositePosition(innerAdapterPosition: Int): Int {
		var hiddenDisplayCount = 0
		for (outerAdapterPosition in validOuterAdapterPositions) {
			if (innerAdapterPosition + hiddenDisplayCount >= outerAdapterPosition) hiddenDisplayCount++
			else break
		}
		return innerAdapterPosition + hiddenDisplayCount
	}

	/**
	 * Throws for an index at or beyond outerAdapterSize.
	 */
	override fun fromOuterToCompositePosition(outerAdapterPosition: Int): Int {
		return validOuterAdapterPositions[outerAdapterPosition]
	}
}
